/*
 * Drives a running game's pause screen through each of its three buttons, and checks which enemy
 * the simple mode's win screen names. Back opens the pause screen, and deliver hands that screen's
 * outcome back to the game. After continue, the same game object must stay alive and go on to
 * deal. Restart leads to the loading screen, and exit leads to the mode chooser. The second test
 * rebuilds the end screen until it names the last enemy in the history array.
 */
package com.ixsaren.RE21.GameProcess;

import android.app.Activity;
import android.content.Intent;

import com.ixsaren.RE21.AppTestCase;
import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.Menu.ChoseModeActivity;
import com.ixsaren.RE21.Menu.LoadingActivity;
import com.ixsaren.RE21.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.ixsaren.RE21.GameProcess.GameTest.assertNext;
import static com.ixsaren.RE21.GameProcess.GameTest.deliver;
import static com.ixsaren.RE21.GameProcess.GameTest.message;
import static com.ixsaren.RE21.GameProcess.GameTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Back in a game opens the pause screen: continue, restart, exit. */
public class PauseTest extends AppTestCase {

    @Test
    public void pause() {
        GameActivity g = start(0);
        runFor(1000);
        g.onBackPressed();
        Activity pause = follow(g);
        assertEquals(g.getString(R.string.pausemessage), message(pause));
        pause.findViewById(R.id.continueBtn).performClick();
        // Nothing started after the result is delivered shows that continue only returns to the
        // game, with no navigation.
        deliver(pause, g);
        assertFalse(g.isFinishing());
        assertNull(shadowOf(g).getNextStartedActivity());
        // the same game goes on: the deal comes
        GameTest.deal(g, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
        // Two cards in the player's hand show the deal reached this game object, so it was not
        // replaced when play resumed.
        assertEquals(2, g.game.myDeck.size());

        g.onBackPressed();
        pause = follow(g);
        pause.findViewById(R.id.restartBtn).performClick();
        assertNext(g, pause, LoadingActivity.class);

        // A fresh game is started because restart has taken the first one on to the loading
        // screen.
        GameActivity other = start(0);
        other.onBackPressed();
        pause = follow(other);
        pause.findViewById(R.id.exitBtn).performClick();
        assertNext(other, pause, ChoseModeActivity.class);
    }

    /** The simple mode's win screen tells of one of the beaten enemies, the last one too. */
    @Test
    public void simpleWinCanTellOfEveryEnemy() {
        // The end screen's text depends on sc.mode, so the mode is set before the screen is built.
        sc.mode = sc.mode_simple;
        Intent win = new Intent(Intent.ACTION_MAIN).putExtra("type", "win");
        Activity end = Robolectric.buildActivity(PauseActivity.class, win).setup().get();
        String[] enemies = end.getResources().getStringArray(R.array.enemieshistory);
        // The expected text is the simple win message followed directly by the last entry of
        // enemieshistory, with nothing in between.
        String last = end.getString(R.string.simplewinmessage) + enemies[enemies.length - 1];
        // The screen is built at most 101 times in all, and the test fails only if none of those
        // builds names the last enemy.
        for (int t = 0; t < 100 && !message(end).equals(last); t++)
            end = Robolectric.buildActivity(PauseActivity.class, win).setup().get();
        assertEquals(last, message(end));
    }
}
