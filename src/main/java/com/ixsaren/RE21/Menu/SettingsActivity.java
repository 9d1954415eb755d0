package com.ixsaren.RE21.Menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsaren.RE21.BWTApplication;
import com.ixsaren.RE21.Classes.BaseActivity;
import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.R;

/**
 * Settings screen: music on/off, daily notification on/off and the version; back returns to the
 * menu with "back" so it uses the short fade-in.
 */
public class SettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Both buttons get the shared touch listener.
        findViewById(R.id.musicBtn).setOnTouchListener(sc.touchListener);
        findViewById(R.id.notifBtn).setOnTouchListener(sc.touchListener);
        ((TextView) findViewById(R.id.versionTv)).setText(getString(R.string.settingsversion, sc.codeVersion));
        // Sets both words from the stored state as the screen opens.
        updateButtons();
    }

    /**
     * Each button's word follows the stored state, so it is rewritten after every change.
     */
    private void updateButtons() {
        ((TextView) findViewById(R.id.musicBtn)).setText(getString(R.string.settingsmusic,
                getString(sc.getMusicState() ? R.string.settingson : R.string.settingsoff)));
        ((TextView) findViewById(R.id.notifBtn)).setText(getString(R.string.settingsnotif,
                getString(sc.notifEnabled() ? R.string.settingson : R.string.settingsoff)));
    }

    public void musicClicked(View v) {
        // Flips and commits the stored "sound" flag, then starts or releases the music player.
        ((BWTApplication) getApplication()).changeMusicState(true);
        sc.playSound(sc.s_changeSet);
        // Rewritten only after the state changed, so the word shows the new value.
        updateButtons();
    }

    public void notifClicked(View v) {
        // Flipped before the alarm call, so notifEnabled below already reads the new state.
        sc.changeNotifState();
        // Schedules the daily alarm when now on, cancels it when now off.
        sc.setAlarmNotif(this, sc.notifEnabled());
        sc.playSound(sc.s_changeSet);
        // Rewritten after the flip, so the word matches what was just stored.
        updateButtons();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MenuActivity.class);
        // MenuActivity takes "back" as the sign to use its short fade-in.
        intent.putExtra("back", true);
        startActivity(intent);
        finish();
        // Comes after startActivity and finish, so this fade replaces the default transition.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
