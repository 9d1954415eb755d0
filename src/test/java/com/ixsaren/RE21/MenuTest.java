/*
 * Covers the menu's play and rules buttons. The first play opens a loading screen with the
 * tutorial tip. After 4.5 s its loading text reads start, and tapping it opens a simple-mode game
 * and clears the tutorial flag. Once that flag is cleared, play opens the mode chooser instead.
 * The rules test checks that a cancelled press leaves the button at full size, and that both next
 * and back on the rules screen return to a menu.
 */
package com.ixsaren.RE21;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.GameProcess.GameActivity;
import com.ixsaren.RE21.Menu.ChoseModeActivity;
import com.ixsaren.RE21.Menu.LoadingActivity;
import com.ixsaren.RE21.Menu.MenuActivity;
import com.ixsaren.RE21.Menu.NoteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 3 and 4: the menu's play (tutorial first, then the mode chooser) and the rules. */
public class MenuTest extends AppTestCase {

    @Test
    public void firstPlayRunsTheTutorialThenPlayOpensTheModeChooser() {
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.playBtn).performClick();
        // The press is given 1.5 s before the started screen is read.
        runFor(1500);
        Activity loading = follow(menu);
        assertTrue(loading instanceof LoadingActivity);
        TextView start = loading.findViewById(R.id.loadingText);
        assertEquals(loading.getString(R.string.tutorial), ((TextView) loading.findViewById(R.id.tip)).getText().toString());
        // After 4.5 s more, the loading text has turned into the start text and can be tapped.
        runFor(4500);
        assertEquals(loading.getString(R.string.start), start.getText().toString());
        start.performClick();
        Activity game = follow(loading);
        assertTrue(game instanceof GameActivity);
        assertEquals("simple", sc.mode);
        // The tutorial flag is now false, which is why the next play goes to the mode chooser.
        assertFalse(sc.settings.getBoolean("tutorial", true));

        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.playBtn).performClick();
        runFor(1500);
        assertTrue(follow(menu) instanceof ChoseModeActivity);
    }

    @Test
    public void rulesNextAndBackReturnToTheMenu() {
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // a press that a scroll takes over leaves the button at its size
        View rules = menu.findViewById(R.id.noteBtn);
        // Two down-then-cancel pairs. A scale of 1 afterwards shows that each cancel undoes the
        // press effect.
        for (int i = 0; i < 2; i++) {
            rules.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            rules.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        }
        assertEquals(1f, rules.getScaleX(), 0.001f);
        rules.performClick();
        runFor(1500);
        NoteActivity note = (NoteActivity) follow(menu);
        // The handler is called directly with a null view, as the test has no view to pass.
        note.nextStepClicked(null);
        menu = follow(note);
        assertTrue(menu instanceof MenuActivity);

        // The new menu also gets 1.5 s before its rules button is pressed.
        runFor(1500);
        menu.findViewById(R.id.noteBtn).performClick();
        runFor(1500);
        note = (NoteActivity) follow(menu);
        note.onBackPressed();
        assertTrue(follow(note) instanceof MenuActivity);
    }
}
