/*
 * Holds app-wide static state and helpers for a card game. init loads four SharedPreferences
 * stores and the sound effects, and the other methods read and write those stores afterwards.
 * Ownership flags in the trumps store decide which paid trump class names generateTrumpCard may
 * pick, and it creates the chosen class by reflection. Key and record changes are committed
 * locally and then copied to Firestore by dataSave on a background thread.
 */
package com.ixsaren.RE21.Classes;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.firestore.FirebaseFirestore;
import com.ixsaren.RE21.R;
import com.ixsaren.RE21.Services.NotificationClass;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class sc {

    /**
     * Mode identifiers; changeRecord compares GameClass.mode against mode_unlimited with equals,
     * so these exact strings must match what the game stores.
     */
    public static final String
            mode_simple = "simple",
            mode_multiplayer = "multiplayer",
            mode_solo = "solo",
            mode_unlimited = "unlimited",
            mode_alltrumps = "alltrumps",
            mode_customgoal = "customgoal";

    public static final int
            cardAnimationDuration = 400,
            trumpPrice = 3,
            buyback = 2,
            hpHeal = 2;

    /**
     * android_id is the Firestore document id in dataSave and build is uploaded there as
     * _userPhone, so both must be set before dataSave runs.
     */
    public static String mode = "", locale, android_id, codeVersion, build;
    public static SharedPreferences settings, values, trumps, sound;
    @SuppressLint("StaticFieldLeak")
    static Toast toast;
    public static int numberver;

    //init methods
    public static void init(Context c) {
        settings = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        values = c.getSharedPreferences("values", Context.MODE_PRIVATE);
        trumps = c.getSharedPreferences("trumps", Context.MODE_PRIVATE);
        sound = c.getSharedPreferences("sound", Context.MODE_PRIVATE);
        locale = c.getResources().getConfiguration().locale.toString();
        loadMusic(c);
    }

    /**
     * Each load returns a sample id that playSound, stopSound and onSounds use later; loading is
     * asynchronous, so a play call made right after init may not sound yet.
     */
    private static void loadMusic(Context c) {
        s_changeSet = sound_pool.load(c, R.raw.changesetting, 1);
        s_doorCreak = sound_pool.load(c, R.raw.doorcreak, 1);
        s_dropTrump = sound_pool.load(c, R.raw.droptrump, 1);
        s_getCard = sound_pool.load(c, R.raw.getcard, 1);
        s_getTrump = sound_pool.load(c, R.raw.gettrump, 1);
        s_openChest = sound_pool.load(c, R.raw.openchest, 1);
        s_openNote = sound_pool.load(c, R.raw.opennote, 1);
        s_rotateCard = sound_pool.load(c, R.raw.rotatecard, 1);
        s_timeSwoosh = sound_pool.load(c, R.raw.timeswoosh, 1);
        s_drumroll = sound_pool.load(c, R.raw.drumroll, 1);
        s_winner = sound_pool.load(c, R.raw.winner, 1);
        s_endgame = sound_pool.load(c, R.raw.endgame, 1);
    }

    //trumps methods
    public static ArrayList<String> myAdditionalTrumps;

    //initializing available paid trumps
    public static void loadPaidTrumps() {
        myAdditionalTrumps = new ArrayList<>();
        if (trumps.getBoolean("2131886297", false))
            myAdditionalTrumps.add(TrumpCard.DummyTrump.class.getName());
        if (trumps.getBoolean("2131886338", false))
            myAdditionalTrumps.add(TrumpCard.StealTrump.class.getName());
        if (trumps.getBoolean("2131886339", false))
            myAdditionalTrumps.add(TrumpCard.TossTrump.class.getName());
        if (trumps.getBoolean("2131886289", false))
            myAdditionalTrumps.add(TrumpCard.AllInTrump.class.getName());
        if (trumps.getBoolean("2131886288", false))
            myAdditionalTrumps.add(TrumpCard.AbuseTrump.class.getName());
        if (trumps.getBoolean("2131886311", false))
            myAdditionalTrumps.add(TrumpCard.Goal17Trump.class.getName());
        if (trumps.getBoolean("2131886295", false))
            myAdditionalTrumps.add(TrumpCard.DeceitTrump.class.getName());
        if (trumps.getBoolean("2131886314", false))
            myAdditionalTrumps.add(TrumpCard.HealTrump.class.getName());
        if (trumps.getBoolean("2131886340", false))
            myAdditionalTrumps.add(TrumpCard.TrickTrump.class.getName());
    }

    //enabled ads
    public static boolean adsEnabled() {
        return settings.getBoolean("ads", true);
    }

    //notification functions

    public static boolean notifEnabled() {
        return settings.getBoolean("notif", true);
    }

    /**
     * Flips the stored flag using the same default of true, so the first call on a fresh install
     * stores false; commit writes synchronously.
     */
    public static void changeNotifState() {
        boolean newState = !settings.getBoolean("notif", true);
        settings.edit().putBoolean("notif", newState).commit();
    }

    /**
     * Both branches use request code 100 and an identical intent, so the PendingIntent built to
     * disable matches the one built to enable and cancel removes that alarm.
     */
    public static void setAlarmNotif(Context c, boolean enable) {
        Intent intent = new Intent(c, NotificationClass.class);
        PendingIntent pendingIntent;
        // From Android S onward a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(c, 100, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(c, 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        //каждый день
        AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        // The first alarm fires six hours from now and then repeats every day, waking the device
        // since RTC_WAKEUP is used.
        if (enable)
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR * 6, AlarmManager.INTERVAL_DAY, pendingIntent);
        else {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }


    /**
     * Returns false on any exception, such as a failed DNS lookup; it does network I/O, so it must
     * not be called on the main thread.
     */
    public static boolean isInternetAvailable() {

        try {
            return !InetAddress.getByName("google.com").equals("");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs on a new thread because the DNS lookup in isInternetAvailable would be blocked on the
     * main thread; without a connection nothing is uploaded.
     */
    public static void dataSave() {
        new Thread(() -> {
            if (isInternetAvailable()) {
                Map<String, Object> user = new HashMap<>();
                FirebaseFirestore db = FirebaseFirestore.getInstance();

                Map<String, Object> vls = new HashMap<>();
                Map<String, Object> stngs = new HashMap<>();
                Map<String, Object> trps = new HashMap<>();

                vls.put("keys", values.getInt("keys", 0));
                vls.put("record", values.getInt("record", 0));
                vls.put("multiplayer_games", values.getInt("multiplayer_games", 0));

                stngs.put("ads", settings.getBoolean("ads", true));
                stngs.put("unlimited", settings.getBoolean("unlimited", false));
                stngs.put("solo", settings.getBoolean("solo", false));
                stngs.put("tutorial", settings.getBoolean("tutorial", true));

                // Uses the same preference keys as loadPaidTrumps but uploads them under readable
                // names.
                trps.put("dummy", trumps.getBoolean("2131886297", false));
                trps.put("steal", trumps.getBoolean("2131886338", false));
                trps.put("toss", trumps.getBoolean("2131886339", false));
                trps.put("goal17", trumps.getBoolean("2131886311", false));
                trps.put("allin", trumps.getBoolean("2131886289", false));
                trps.put("therapy", trumps.getBoolean("2131886314", false));
                trps.put("deceit", trumps.getBoolean("2131886295", false));
                trps.put("abuse", trumps.getBoolean("2131886288", false));
                trps.put("trick", trumps.getBoolean("2131886340", false));

                user.put("_userPhone", build);

                // The timestamp is formatted in GMT, so a save at 15:30 local time in a GMT+3 zone
                // is stored as "GMT - dd/MM/yyyy 12:30:00".
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("GMT"));

                user.put("_date", "GMT - " + format.format(new Date()));
                user.put("_locale", locale);
                user.put("settings", stngs);
                user.put("values", vls);
                user.put("trumps", trps);
                user.put("_loadFromDb", false);

                // set overwrites the whole document for this android_id, so each save replaces the
                // previous snapshot.
                db.collection("new_users").document(android_id).set(user);

            }
        }).start();
    }

    //sounds setup
    public static boolean getMusicState() {
        return sound.getBoolean("sound", true);
    }

    private static float vol = 1.f;
    /**
     * At most 7 streams play at once.
     */
    private static SoundPool sound_pool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
    public static int s_rotateCard, s_openChest, s_timeSwoosh, s_changeSet, s_doorCreak, s_dropTrump,
            s_getCard, s_getTrump, s_openNote, s_drumroll, s_winner, s_endgame;

    private static Handler soundHandler = new Handler();

    /**
     * The vol field changes at once and governs later playSound calls; the per-sample setVolume
     * calls run 200 ms later only when muting, and unmuting instead drops any such pending mute.
     */
    public static void onSounds(boolean sounds) { // on/off sounds
        final float newVol = (getMusicState() && sounds) ? 1.f : 0.f; // choose vol
        vol = newVol;

        Runnable r = () -> {
            sound_pool.setVolume(s_getTrump, newVol, newVol);
            sound_pool.setVolume(s_dropTrump, newVol, newVol);
            sound_pool.setVolume(s_getCard, newVol, newVol);
            sound_pool.setVolume(s_changeSet, newVol, newVol);
            sound_pool.setVolume(s_doorCreak, newVol, newVol);
            sound_pool.setVolume(s_changeSet, newVol, newVol);
            sound_pool.setVolume(s_openChest, newVol, newVol);
            sound_pool.setVolume(s_openNote, newVol, newVol);
            sound_pool.setVolume(s_timeSwoosh, newVol, newVol);
            sound_pool.setVolume(s_drumroll, newVol, newVol);
            sound_pool.setVolume(s_winner, newVol, newVol);
            sound_pool.setVolume(s_endgame, newVol, newVol);
        };

        if (sounds && getMusicState()) {
            soundHandler.removeCallbacksAndMessages(null);
        } else {
            soundHandler.postDelayed(r, 200);
        }
    }

    /**
     * Returns the stream id from SoundPool, which is 0 when playback fails; that stream id, not
     * the sample id, is what stopSound expects.
     */
    public static int playSound(int id) {
        return sound_pool.play(id, vol, vol, 1, 0, 1.0f);
    }

    public static void stopSound(int id) {
        sound_pool.stop(id);
    }


    /**
     * With ad set the pool is all 11 base names plus all 8 in allPaidTrumps, 19 in total, so each
     * has a 1 in 19 chance. Otherwise it is the base names plus owned ones, e.g. 13 names when two
     * are owned.
     */
    public static TrumpCard generateTrumpCard(boolean ad, Context c) {
        ArrayList<String> trumps = new ArrayList<>(Arrays.asList(allTrumps));
        if (ad)
            trumps.addAll(Arrays.asList(allPaidTrumps));
        else {
            trumps.addAll(myAdditionalTrumps);
        }
        Collections.shuffle(trumps);

        // The list is never empty because allTrumps always contributes its 11 names.
        String cardName = trumps.get(0);
        TrumpCard card = null;

        try {

            // If the class lookup or instantiation throws, the exception is swallowed and null is
            // returned, so callers must handle a null card.
            Class<?> trump_class = Class.forName(cardName);
            card = (TrumpCard) trump_class.newInstance();

            int i;
            if (card instanceof TrumpCard.GetCardTrump) {
                // i ranges from 1 to 11 and picks matching resources by name, e.g. i = 3 looks up
                // the strings nget3 and dget3 and the drawable get3.
                i = new Random().nextInt(11) + 1;
                int nam = c.getResources().getIdentifier("nget" + i, "string", c.getPackageName()),
                        des = c.getResources().getIdentifier("dget" + i, "string", c.getPackageName()),
                        pic = c.getResources().getIdentifier("get" + i, "drawable", c.getPackageName());
                ((TrumpCard.GetCardTrump) card).init(i, nam, des, pic);
            }

        } catch (Exception ex) {
        }

        return card;
    }

    public static String[] allTrumps = new String[]{
            TrumpCard.DestructionTrump.class.getName(),
            TrumpCard.ShieldTrump.class.getName(),
            TrumpCard.DeletionTrump.class.getName(),
            TrumpCard.ReturnTrump.class.getName(),
            TrumpCard.Goal24Trump.class.getName(),
            TrumpCard.PlusTwoTrump.class.getName(),
            TrumpCard.ExchangeTrump.class.getName(),
            TrumpCard.ParadigmTrump.class.getName(),
            TrumpCard.JewelerTrump.class.getName(),
            TrumpCard.Goal27Trump.class.getName(),
            TrumpCard.GetCardTrump.class.getName()
    };

    /**
     * TrickTrump is absent here, so it can only be drawn through myAdditionalTrumps.
     */
    public static String[] allPaidTrumps = new String[]{
            TrumpCard.Goal17Trump.class.getName(),
            TrumpCard.DeceitTrump.class.getName(),
            TrumpCard.AbuseTrump.class.getName(),
            TrumpCard.HealTrump.class.getName(),
            TrumpCard.TossTrump.class.getName(),
            TrumpCard.StealTrump.class.getName(),
            TrumpCard.DummyTrump.class.getName(),
            TrumpCard.AllInTrump.class.getName()
    };

    /**
     * The stored record only ever rises and only in unlimited mode. With a record of 5 and 7
     * defeated enemies, 7 is stored and uploaded; with 4 nothing changes.
     */
    public static void changeRecord(GameClass gc) {
        if (gc.mode.equals(mode_unlimited))
            if (values.getInt("record", 0) < gc.defeatedEnemies) {
                values.edit().putInt("record", gc.defeatedEnemies).commit();
                dataSave();
            }
    }

    //enemies storage
    public static int[] enemiesNames = new int[]{
            R.string.name5,
            R.string.name4,
            R.string.name3,
            R.string.name2,
            R.string.name1
    };
    public static int[] enemiesImages = new int[]{
            R.drawable.enemy5,
            R.drawable.enemy4,
            R.drawable.enemy3,
            R.drawable.enemy2,
            R.drawable.enemy1
    };

    public static int getKeys() {
        return values.getInt("keys", 0);
    }

    /**
     * Adds k to the stored count rather than replacing it, so with 10 keys saveKeys(-3) leaves 7.
     * Every call also triggers a Firestore upload.
     */
    public static void saveKeys(int k) {
        values.edit().putInt("keys", getKeys() + k).commit();
        dataSave();
    }

    /**
     * Cancels the previous toast first, so a new message replaces the old one at once instead of
     * queueing behind it.
     */
    public static void showToast(Context c, String msg) {
        cancelToast();

        toast = Toast.makeText(c, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) toast.cancel();
    }

    /**
     * Gives a press-shrink effect to any view it is attached to.
     */
    public static View.OnTouchListener touchListener = (v, event) -> {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The tag records that this view was shrunk, so ACTION_UP or ACTION_CANCEL grows it
                // back only once per press.
                v.setTag(true);
                // Pressing shrinks the view by 0.1 of its scale on each axis, for example from 1.0
                // to 0.9, and release or a cancelled press adds the same 0.1 back.
                v.setScaleX(v.getScaleX() - 0.1f);
                v.setScaleY(v.getScaleY() - 0.1f);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (v.getTag() != null)
                    if ((boolean) v.getTag()) {
                        v.setTag(false);
                        v.setScaleX(v.getScaleX() + 0.1f);
                        v.setScaleY(v.getScaleY() + 0.1f);
                    }
                break;
        }

        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // after the scaling.
        return false;
    };

}
