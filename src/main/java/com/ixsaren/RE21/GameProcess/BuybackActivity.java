/*
 * Shows the buyback screen and reports the choice to the caller: RESULT_OK when the buyback button
 * is pressed, RESULT_CANCELED on back or exit, each closing with a fade-out.
 */
package com.ixsaren.RE21.GameProcess;

import android.os.Bundle;
import android.view.View;

import com.ixsaren.RE21.Classes.BaseNoMusicActivity;
import com.ixsaren.RE21.R;

public class BuybackActivity extends BaseNoMusicActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyback);
    }

    public void buybackClicked(View v){
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0, R.anim.fadeout);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, R.anim.fadeout);
    }

    /**
     * The exit button reuses the back path, so both report RESULT_CANCELED.
     */
    public void exitClicked(View v){
        onBackPressed();
    }
}
