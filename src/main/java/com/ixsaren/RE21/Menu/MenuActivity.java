/*
 * Runs the main menu: it fades the buttons in, then plays a door or note animation before moving
 * to mode selection, the first-run tutorial or the rules note. A settings document fetched from
 * Firestore supplies a semicolon-separated admin list, and a long press on the achievements button
 * opens DeveloperActivity when sc.android_id is in that list. The "back" extra, set by screens
 * returning here, shortens the start-up fade and changes which buttons enableButtons touches.
 */
package com.ixsaren.RE21.Menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.firebase.firestore.FirebaseFirestore;
import com.ixsaren.RE21.Classes.BaseActivity;
import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.Developer.DeveloperActivity;
import com.ixsaren.RE21.R;

import java.util.ArrayList;
import java.util.Arrays;

public class MenuActivity extends BaseActivity {

    /**
     * Set once a play or rules transition starts, so back no longer ends the process during it.
     */
    private boolean inAnim = false;
    private final ArrayList<String> admins = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        findViewById(R.id.settingsBtn).setOnTouchListener(sc.touchListener);
        findViewById(R.id.noteBtn).setOnTouchListener(sc.touchListener);

        if (getIntent().getBooleanExtra("back", false)) {
            // When coming back it waits 700 ms and then fades in over 700 ms; a fresh start fades
            // in over 1500 ms straight away.
            new Handler().postDelayed(() -> enableButtons(true, 700), 700);
        } else {
            enableButtons(true, 1500);
        }

        FirebaseFirestore.getInstance().collection("game").document("settings").get().addOnSuccessListener(snapshot -> {
            if (snapshot != null){
                String adms = snapshot.getString("admins");
                if (adms != null) {
                    admins.clear();
                    // A value "a;b" gives the entries "a" and "b". Until the fetch succeeds the
                    // list is empty, and the long press does nothing.
                    admins.addAll(Arrays.asList(adms.split(";")));
                }
            }
        });

        findViewById(R.id.achBtn).setOnLongClickListener(v -> {
            if (sc.android_id != null) {
                if (admins.contains(sc.android_id))
                    startActivity(new Intent(this, DeveloperActivity.class));
            }
            // Returning false leaves the long press unconsumed.
            return false;
        });
    }

    private void enableButtons(boolean enable, int duration) {
        AlphaAnimation a = enable ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        a.setDuration(duration);
        // Keeps the final alpha after the animation ends instead of snapping back.
        a.setFillAfter(true);
        // On a fresh start with the tutorial flag still set, only the note button's enabled state
        // changes and only it is animated. Play and settings are left as the layout set them.
        if (sc.settings.getBoolean("tutorial", true) && !getIntent().getBooleanExtra("back", false)) {
            findViewById(R.id.noteBtn).setEnabled(enable);
        }
        else {
            findViewById(R.id.playBtn).setEnabled(enable);
            findViewById(R.id.settingsBtn).setEnabled(enable);
            findViewById(R.id.noteBtn).setEnabled(enable);
            findViewById(R.id.playBtn).startAnimation(a);
            findViewById(R.id.settingsBtn).startAnimation(a);
        }
        findViewById(R.id.noteBtn).startAnimation(a);
    }

    public void playClicked(View v) {
        inAnim = true;
        enableButtons(false, 700);
        new Handler().postDelayed(() -> {
            // The door creak sound starts 300 ms after the door animation begins.
            new Handler().postDelayed(() -> sc.playSound(sc.s_doorCreak), 300);
            Animation a = AnimationUtils.loadAnimation(MenuActivity.this, R.anim.dooropen);
            findViewById(R.id.menuLay).startAnimation(a);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Intent intent;
                    if (sc.settings.getBoolean("tutorial", true)) {
                        sc.mode = "simple";
                        intent = new Intent(MenuActivity.this, LoadingActivity.class);
                        intent.putExtra("tutorial", true);
                        // The flag is cleared and saved before leaving, so the next play goes to
                        // mode selection instead of the tutorial.
                        sc.settings.edit().putBoolean("tutorial", false).commit();
                        sc.dataSave();
                    } else {
                        intent = new Intent(MenuActivity.this, ChoseModeActivity.class);
                    }
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.fadein, R.anim.dooropen);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }, 700);
    }

    public void rulesClicked(View v) {
        inAnim = true;
        enableButtons(false, 700);
        new Handler().postDelayed(() -> {
            Animation a = AnimationUtils.loadAnimation(MenuActivity.this, R.anim.rulesin);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Intent intent = new Intent(getApplicationContext(), NoteActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            findViewById(R.id.menuLay).startAnimation(a);
        }, 700);
    }

    public void settingsClicked(View v) {
        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back ends the whole process, but it is ignored once a transition has started.
        if (!inAnim)
            android.os.Process.killProcess(android.os.Process.myPid());
    }
}
