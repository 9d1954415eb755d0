/*
 * Shows a loading screen before GameActivity in one of three ways chosen at creation. For the
 * tutorial it shows the tutorial text and, after 4 seconds, reveals a start label that launches
 * the game when tapped. For the "customgoal" mode it offers a goal of 17, 24 or 27, passed to
 * GameActivity in the "goal" extra, and starts on tap. Otherwise it shows a random tip, pulses the
 * label on a background thread and launches the game after 2.5 seconds.
 */
package com.ixsaren.RE21.Menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixsaren.RE21.Classes.BaseActivity;
import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.GameProcess.GameActivity;
import com.ixsaren.RE21.R;

import java.util.Random;

public class LoadingActivity extends BaseActivity {
    /**
     * Background thread that drives the pulse animation; it is created only in the plain loading
     * path and interrupted in onDestroy.
     */
    Thread scaleAnim;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // Schedules the notification alarm only when notifications are enabled.
        if (sc.notifEnabled()) sc.setAlarmNotif(this, true);

        // One intent is shared by every launch path, so extras added to it later, such as the
        // goal, are included when it is finally started.
        Intent intent = new Intent(this, GameActivity.class);

        TextView tip = findViewById(R.id.tip);
        String[] tips = getResources().getStringArray(R.array.tips);

        if (getIntent().getBooleanExtra("tutorial", false)) {
            TextViewCompat.setTextAppearance(tip, R.style.PrimaryText);
            tip.setTextColor(getResources().getColor(R.color.white));
            // The dimension is already in pixels, so it is set as pixels.
            tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen._6ssp));

            tip.setText(getResources().getString(R.string.tutorial));
            ((TextView) findViewById(R.id.loadingText)).setText(R.string.start);
            findViewById(R.id.loadingText).setAlpha(0);
            new Handler().postDelayed(() -> {
                findViewById(R.id.loadingText).animate().alpha(1).setDuration(500).start();
                findViewById(R.id.loadingText).setOnClickListener(clicked -> {
                    // Removing the listener before starting means a second tap cannot start
                    // GameActivity again.
                    clicked.setOnClickListener(null);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                });
            }, 4000);
        }
        else {
            if (sc.mode.equals("customgoal")){
                findViewById(R.id.customGoalLay).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.loadingText)).setText(R.string.start);
                findViewById(R.id.loadingText).setOnClickListener(clicked -> {
                    clicked.setOnClickListener(null);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                });
                RadioGroup gr = findViewById(R.id.goalChooserGroup);
                // Each change of the checked button overwrites the "goal" extra on the shared
                // intent. The listener is set before the default 24 is checked, so that default
                // check already writes goal 24.
                gr.setOnCheckedChangeListener((radioGroup, id) -> {
                    switch (radioGroup.getCheckedRadioButtonId()){
                        case R.id.goal17Btn:
                            intent.putExtra("goal", 17);
                            break;
                        case R.id.goal24Btn:
                            intent.putExtra("goal", 24);
                            break;
                        case R.id.goal27Btn:
                            intent.putExtra("goal", 27);
                            break;
                    }
                });
                ((RadioButton)findViewById(R.id.goal24Btn)).setChecked(true);
            }
            else {
                tip.setText(tips[new Random().nextInt(tips.length)]);
                int size = getResources().getDimensionPixelSize(R.dimen._40sdp);
                // Loads the icon at a square size of _40sdp pixels and places it to the right of
                // the loading text, which becomes visible only once the drawable is attached.
                Glide.with(this).load(R.drawable.icongame).placeholder(R.drawable.icongame).into(new CustomTarget<Drawable>(size, size) {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        ((TextView) findViewById(R.id.loadingText)).setCompoundDrawablesWithIntrinsicBounds(null, null, resource, null);
                        findViewById(R.id.loadingText).post(() -> findViewById(R.id.loadingText).setVisibility(View.VISIBLE));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });

                // Launches the game 2.5 seconds after creation whatever the user does, since back
                // is ignored in this path.
                new Handler().postDelayed(() -> {
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }, 2500);

                // Switches the target scale every 500 ms, the same as each animation's duration.
                // Even counts grow to full size and odd counts shrink to 0.7, so f = 0, 1, 2 gives
                // 1, 0.7, 1.
                scaleAnim = new Thread(() -> {
                    int f = 0;
                    while (true) {
                        int finalF = f;
                        // View work is posted to the UI thread because this loop runs off it.
                        runOnUiThread(() -> {
                            if (finalF % 2 == 0) {
                                findViewById(R.id.loadingText).animate().scaleX(1).scaleY(1).setDuration(500).start();
                            } else {
                                findViewById(R.id.loadingText).animate().scaleX(0.7f).scaleY(0.7f).setDuration(500).start();
                            }
                        });
                        f++;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // An interrupt during sleep ends the loop. An interrupt arriving
                            // between sleeps stays pending and makes the next sleep throw, so the
                            // thread still stops.
                            break;
                        }
                    }
                });
                scaleAnim.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (scaleAnim != null){
            // Stops the pulse thread so it does not keep posting animations after the activity is
            // gone.
            scaleAnim.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Only the custom-goal screen can be left with back, which returns to mode selection. In
        // the other paths back is ignored, and the timed or tapped launch still happens.
        if (sc.mode.equals("customgoal")){
            startActivity(new Intent(this, ChoseModeActivity.class));
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }
}
