package com.ixsaren.RE21.GameProcess;

import android.app.Activity;

import com.ixsaren.RE21.AppTestCase;
import com.ixsaren.RE21.Menu.ChoseModeActivity;
import com.ixsaren.RE21.Menu.LoadingActivity;
import com.ixsaren.RE21.R;

import org.junit.Test;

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
        deliver(pause, g);
        assertFalse(g.isFinishing());
        assertNull(shadowOf(g).getNextStartedActivity());
        // the same game goes on: the deal comes
        GameTest.deal(g, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
        assertEquals(2, g.game.myDeck.size());

        g.onBackPressed();
        pause = follow(g);
        pause.findViewById(R.id.restartBtn).performClick();
        assertNext(g, pause, LoadingActivity.class);

        GameActivity other = start(0);
        other.onBackPressed();
        pause = follow(other);
        pause.findViewById(R.id.exitBtn).performClick();
        assertNext(other, pause, ChoseModeActivity.class);
    }
}
