/*
 * Sets up app-wide state once per process: it initializes the Mobile Ads SDK, stores the installed
 * version, a device label and the Android ID in static fields of sc, and applies the saved music
 * setting. changeMusicState and playPauseMusic share the mp player and one Handler. Toggling
 * creates a new looping player or stops and releases the old one. A pause waits 200 ms and is
 * cancelled if play arrives first.
 */
package com.ixsaren.RE21;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.google.android.gms.ads.MobileAds;
import com.ixsaren.RE21.Classes.sc;

public class BWTApplication extends Application {

    public MediaPlayer mp;
    SharedPreferences sound;
    Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, both fields keep whatever values they held.
            sc.codeVersion = pInfo.versionName;
            sc.numberver = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        // For example, "MAKER MODEL" on SDK 30 becomes "MAKER MODEL_(SDK_30)".
        deviceName = String.format("%s_(SDK_%s)", deviceName, Build.VERSION.SDK_INT + "");
        sc.build = deviceName;

        sc.android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);


        // This must be opened before changeMusicState runs, because a toggle writes the new state
        // here.
        sound = getSharedPreferences("sound", MODE_PRIVATE);

        sc.init(this);

        // Passing false applies the stored state without flipping it.
        changeMusicState(false);

    }


    public void changeMusicState(boolean changeState) {

        // With changeState true, the flag is inverted and committed synchronously before the
        // player is started or stopped.
        boolean onMusic = sc.getMusicState();
        if (changeState) {
            onMusic = !onMusic;
            sound.edit().putBoolean("sound", onMusic).commit();
        }
        if (onMusic) {
            //start background music
            mp = MediaPlayer.create(this, R.raw.bkgmusic);
            mp.setLooping(true);
            mp.start();

            sc.onSounds(true);
        } else {
            sc.onSounds(false);
            //stop background music
            if (mp != null) {
                mp.stop();
                mp.release();
                mp = null;
            }
        }

    }

    public void playPauseMusic(boolean onPlay) {
        if (mp != null) {
            if (onPlay) {
                // Removes every pending callback on this handler, so a pause posted just before is
                // dropped and music keeps playing.
                handler.removeCallbacksAndMessages(null);
                mp.start();
            } else {
                //pause timeout
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        mp.pause();
                    }
                };
                // The pause runs only if no play request cancels it within 200 ms.
                handler.postDelayed(r, 200);
            }
        }
    }
}
