/*
 * Shows the rules note and plays its opening sound once the message queue reaches the posted task.
 * Both back and the next-step button return to MenuActivity with the "back" extra, using the note
 * slide-out transition, which gives the menu its shorter return fade.
 */
package com.ixsaren.RE21.Menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ixsaren.RE21.Classes.BaseActivity;
import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.R;

public class NoteActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        new Handler().post(() -> sc.playSound(sc.s_openNote));
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra("back", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.rulesout, R.anim.fadeout);
    }

    public void nextStepClicked(View v) {
        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra("back", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.rulesout, R.anim.fadeout);
    }
}
