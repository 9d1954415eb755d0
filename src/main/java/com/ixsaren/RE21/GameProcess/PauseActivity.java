/*
 * Shows a dialog-sized window that serves as both the pause menu and the end-of-round screen, and
 * returns the choice to the caller as the result code: RESULT_CANCELED to continue, RESULT_OK to
 * exit and 1 to restart. With no "type" extra it shows the pause text with all buttons usable.
 * With a "type" of "win" or "lose" it hides continue and picks a message from that type and the
 * global sc.mode. It then fades the restart and exit buttons in after a delay.
 */
package com.ixsaren.RE21.GameProcess;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixsaren.RE21.Classes.BaseNoMusicActivity;
import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.R;

import java.util.Random;

public class PauseActivity extends BaseNoMusicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pause);

        String type = getIntent().getStringExtra("type");
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width is nine tenths of the screen width and height is fourteen tenths of the width,
        // dividing first; a 1080-pixel-wide screen gives 972 by 1512.
        getWindow().setLayout((size.x / 10) * 9, (size.x / 10) * 14);

        WebView msg = findViewById(R.id.pauseMessage);
        // Consuming long clicks keeps the WebView from starting text selection or a context menu.
        msg.setOnLongClickListener(v -> true);
        msg.setBackgroundColor(Color.TRANSPARENT);
        msg.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings ws = msg.getSettings();
        ws.setDefaultFontSize(getResources().getDimensionPixelOffset(R.dimen._6ssp));
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setAppCacheEnabled(false);
        ws.setBlockNetworkImage(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setGeolocationEnabled(false);
        ws.setNeedInitialFocus(false);
        ws.setSaveFormData(false);

        if (type == null){
            msg.loadData(getString(R.string.pausemessage), "text/html", null);
        }
        else{
            // In end-of-round mode these two start invisible and are faded in by the delayed task
            // at the bottom.
            findViewById(R.id.restartBtn).setAlpha(0);
            findViewById(R.id.exitBtn).setAlpha(0);

            findViewById(R.id.continueBtn).setVisibility(View.GONE);
            // Here the exit button's click goes to continueClicked, so it reports RESULT_CANCELED
            // rather than RESULT_OK.
            findViewById(R.id.exitBtn).setOnClickListener(this::continueClicked);

            // The generic lose text loads first, and any mode-specific loadData below replaces it.
            // So "solo", "unlimited" and "customgoal" show their own lose text, while "simple" and
            // "alltrumps" keep this one.
            if(type.equals("lose")){
                msg.loadData(getString(R.string.losemessage), "text/html", null);
            }

            switch (sc.mode){
                case "simple":
                    if (type.equals("win")){
                        String[] enemies = getResources().getStringArray(R.array.enemieshistory);
                        // Appends one random entry from the enemieshistory array to the win text.
                        msg.loadData(getString(R.string.simplewinmessage) + enemies[new Random().nextInt(enemies.length)], "text/html", null);
                    }
                    break;
                case "solo":
                    if(type.equals("win")){
                        msg.loadData(getString(R.string.solowinmessage), "text/html", null);
                    }
                    else{
                        msg.loadData(getString(R.string.sololosemessage), "text/html", null);
                    }
                    break;
                case "unlimited":
                case "customgoal":
                    if (type.equals("lose")){
                        msg.loadData(getString(R.string.unlimitedlosemessage), "text/html", null);
                    }
                    break;
                case "alltrumps":
                    if (type.equals("win")){
                        msg.loadData(getString(R.string.alltrumpswinmessage), "text/html", null);
                    }
                    break;
            }
        }
        // Runs 1300 ms after creation and fades over 200 ms; in pause mode it does nothing because
        // those buttons were never hidden.
        new Handler().postDelayed(() -> {
            if(type != null) {
                findViewById(R.id.restartBtn).animate().setDuration(200).alpha(1).start();
                findViewById(R.id.exitBtn).animate().setDuration(200).alpha(1).start();
            }
        }, 1300);
    }

    public void continueClicked(View v){
        onBackPressed();
    }

    void closeActivity(){
        finish();
        overridePendingTransition(0, R.anim.fadeout);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        closeActivity();
    }

    public void exitClicked(View v){
        setResult(RESULT_OK);
        closeActivity();
    }

    public void restartClicked(View v){
        // 1 is a custom code distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller
        // can tell a restart apart from the other choices.
        setResult(1);
        closeActivity();
    }
}
