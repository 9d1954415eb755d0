/*
 * Shows a small dialog-sized window that reuses the pause layout with its restart button hidden,
 * and reports the player's choice to the caller as the activity result. Exit returns RESULT_OK,
 * while continue and back both return RESULT_CANCELED, and every path closes through closeActivity
 * with a fade-out.
 */
package com.ixsaren.RE21.Multiplayer;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixsaren.RE21.Classes.BaseNoMusicActivity;
import com.ixsaren.RE21.R;

public class ConfirmExitActivity extends BaseNoMusicActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pause);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Both sides come from the screen width, with integer division first: for a width of 1080,
        // the window is 108*9 = 972 wide and 108*14 = 1512 tall.
        getWindow().setLayout((size.x / 10) * 9, (size.x / 10) * 14);

        WebView pauseMessage = findViewById(R.id.pauseMessage) ;
        // Returning true consumes long presses, so the WebView shows no text selection or context
        // menu.
        pauseMessage.setOnLongClickListener(v -> true);
        pauseMessage.setBackgroundColor(Color.TRANSPARENT);
        pauseMessage.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        WebSettings webSettings = pauseMessage.getSettings();
        // The scalable dimension is converted to whole pixels and used as the page's default font
        // size.
        webSettings.setDefaultFontSize(getResources().getDimensionPixelOffset(R.dimen._6ssp));
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setBlockNetworkImage(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setNeedInitialFocus(false);
        webSettings.setSaveFormData(false);
        pauseMessage.loadData(getString(R.string.pausemessage), "text/html", null);

        findViewById(R.id.restartBtn).setVisibility(View.GONE);
    }

    void closeActivity() {
        finish();
        // 0 gives no enter animation for the screen underneath; only the fade-out plays.
        overridePendingTransition(0, R.anim.fadeout);
    }

    /**
     * Does nothing, since onCreate hides the restart button.
     */
    public void restartClicked(View v) {

    }

    public void continueClicked(View v) {
        // Routed through onBackPressed so continue and the back key give the same RESULT_CANCELED.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        closeActivity();
    }

    public void exitClicked(View v) {
        setResult(RESULT_OK);
        closeActivity();
    }
}
