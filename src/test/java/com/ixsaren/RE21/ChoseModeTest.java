/*
 * Checks the mode chooser under Robolectric. Each test builds ChoseModeActivity and turns its
 * ViewPager2 with page(). It then reads the start button and description that the page change
 * leaves. Each test reassigns the shared chooser field before page or desc use it, so those
 * helpers act on the screen built last. Locked modes are unlocked by committing the "unlimited"
 * and "solo" flags and building the chooser again. The last two tests follow start into the
 * screens it opens.
 */
package com.ixsaren.RE21;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.GameProcess.GameActivity;
import com.ixsaren.RE21.Menu.ChoseModeActivity;
import com.ixsaren.RE21.Menu.LoadingActivity;
import com.ixsaren.RE21.Multiplayer.SearchRoomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the mode chooser's pages (ModeAdapter), their locks and where start leads. */
public class ChoseModeTest extends AppTestCase {

    private Activity chooser;

    /** Opens the chooser, turns to the given page as a swipe would, and returns the start button. */
    private TextView page(int position) {
        ViewPager2 pager = chooser.findViewById(R.id.pager);
        // Passing false skips the smooth scroll, and idling the main looper lets the page-change
        // callback run, which rewrites the start button, the description and sc.mode before they
        // are read.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return chooser.findViewById(R.id.startBtn);
    }

    private String desc() {
        return ((TextView) chooser.findViewById(R.id.modeDescTv)).getText().toString();
    }

    @Test
    public void opensOnSimpleAndKeepsUnlimitedAndSoloLockedUntilSet() {
        chooser = Robolectric.buildActivity(ChoseModeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Page 4 is the one shown at open, and its mode is set in sc.mode without any swipe.
        assertEquals(4, ((ViewPager2) chooser.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("simple", sc.mode);
        assertTrue(chooser.findViewById(R.id.startBtn).isEnabled());

        // Without the unlock flags, pages 5 and 6 show their unavailable descriptions and a
        // disabled start button.
        TextView start = page(5);
        assertEquals(chooser.getString(R.string.unlimitedunavailable), desc());
        assertFalse(start.isEnabled());
        assertEquals(chooser.getString(R.string.unavailable), start.getText().toString());
        start = page(6);
        assertEquals(chooser.getString(R.string.solounavailable), desc());
        assertFalse(start.isEnabled());

        // commit writes at once, so the rebuilt chooser below sees both flags; the record 7 is
        // what page 5's description then appends.
        sc.settings.edit().putBoolean("unlimited", true).putBoolean("solo", true).commit();
        sc.values.edit().putInt("record", 7).commit();
        chooser = Robolectric.buildActivity(ChoseModeActivity.class).setup().get();
        start = page(5);
        // The expected text is the mode description, a newline, the record label, a space and the
        // stored record.
        assertEquals(chooser.getString(R.string.unlimitedmodedesc) + "\n" + chooser.getString(R.string.record) + " 7", desc());
        assertTrue(start.isEnabled());
        assertEquals("unlimited", sc.mode);
        start = page(6);
        assertTrue(start.isEnabled());
        assertEquals(chooser.getString(R.string.start), start.getText().toString());
    }

    @Test
    public void multiplayerStartSearchesForARoom() {
        chooser = Robolectric.buildActivity(ChoseModeActivity.class).setup().get();
        // Page 1 is the multiplayer page, whose start button reads as a room search.
        TextView start = page(1);
        assertEquals(chooser.getString(R.string.searchgame), start.getText().toString());
        start.performClick();
        // Only the started intent is checked; the search screen itself is not built here.
        assertEquals(SearchRoomActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customGoalStartsAGameWithTheChosenGoal() {
        chooser = Robolectric.buildActivity(ChoseModeActivity.class).setup().get();
        // Page 2 is the custom goal page; its start leads to LoadingActivity with the goal picker
        // shown.
        page(2).performClick();
        Activity loading = follow(chooser);
        assertTrue(loading instanceof LoadingActivity);
        assertEquals(View.VISIBLE, loading.findViewById(R.id.customGoalLay).getVisibility());
        // Choosing 17 and then tapping the loading text starts the game, whose goal label must
        // then end in 17.
        loading.findViewById(R.id.goal17Btn).performClick();
        loading.findViewById(R.id.loadingText).performClick();
        Activity game = follow(loading);
        assertTrue(game instanceof GameActivity);
        assertEquals(game.getString(R.string.goal) + " 17", ((TextView) game.findViewById(R.id.goalTv)).getText().toString());
    }
}
