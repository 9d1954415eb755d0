/*
 * Handles recreation the same way as BaseActivity, sending a restored instance back to
 * LaunchActivity, but it leaves the application's music untouched on pause and resume.
 */
package com.ixsaren.RE21.Classes;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsaren.RE21.LaunchActivity;

public class BaseNoMusicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            startActivity(new Intent(this, LaunchActivity.class));
            finish();
            // Passing zero for both animations makes the handoff show no transition.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sc.cancelToast();
        sc.onSounds(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sc.onSounds(true);
    }
}
