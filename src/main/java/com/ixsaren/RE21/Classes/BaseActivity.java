/*
 * Base activity that, when the system recreates it from saved state, restarts the app at
 * LaunchActivity instead of restoring itself, and pauses and resumes the application's music along
 * with the activity.
 */
package com.ixsaren.RE21.Classes;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsaren.RE21.BWTApplication;
import com.ixsaren.RE21.LaunchActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle arrives only on recreation, and finishing here discards this restored
        // instance.
        if (savedInstanceState != null) {
            startActivity(new Intent(this, LaunchActivity.class));
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sc.cancelToast();
        sc.onSounds(false);
        ((BWTApplication) this.getApplicationContext()).playPauseMusic(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sc.onSounds(true);
        ((BWTApplication) this.getApplicationContext()).playPauseMusic(true);
    }
}
