package com.ixsaren.RE21.GameProcess;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsaren.RE21.AppTestCase;
import com.ixsaren.RE21.Classes.TrumpCard;
import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.Menu.ChoseModeActivity;
import com.ixsaren.RE21.Menu.LoadingActivity;
import com.ixsaren.RE21.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The single-player game in simple mode, started as LoadingActivity starts it. Each round's pile
 * is laid out by the test (last entries dealt first: me, enemy, me, enemy, then the draws) and
 * the enemy's start trump is taken away, so the enemy's play follows from the cards alone.
 */
public class GameTest extends AppTestCase {

    @Test
    public void simpleModeRound() {
        GameActivity g = start(0);
        // me 10 + 9, enemy 11 + 8; my draw is the 3, the enemy's the 7
        deal(g, 1, 2, 4, 6, 5, 7, 3, 8, 9, 11, 10);
        assertEquals(Arrays.asList(10, 9), g.game.myDeck);
        assertEquals(Arrays.asList(11, 8), g.game.enemyDeck);
        assertEquals(2, ((ViewGroup) g.findViewById(R.id.myCardLayout)).getChildCount());
        assertEquals(1, g.game.myTrumps.size());
        assertEquals("19", text(g, R.id.myPoints));
        // The enemy's first card stays hidden: only the 8 shows, with "+?" for the 11.
        assertEquals("8\n+?", text(g, R.id.enemyPoints));

        g.findViewById(R.id.getBtn).performClick();
        // The enemy passes after my draw, by which time my 3 is added: 10 + 9 + 3 = 22.
        until(() -> text(g, R.id.enemyReplic).equals(g.getString(R.string.pas)));
        assertEquals(Arrays.asList(10, 9, 3), g.game.myDeck);
        assertEquals("22", text(g, R.id.myPoints));

        // the trumps grid: a tap describes the trump, a drag onto the field plays it
        g.game.myTrumps.add(new TrumpCard.Goal24Trump());
        g.findViewById(R.id.trumpBtn).performClick();
        // 400 ms for the grid to open before its cells are tapped.
        runFor(400);
        GridView grid = g.findViewById(R.id.trumpsGrid);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(text(g, R.id.trumpsDesc).startsWith(g.getString(R.string.ngoal24)));
        // Dropped on the description field, which counts as the table; the index is the trump's
        // place in myTrumps.
        drag(g, g.game.myTrumps.size() - 1, TrumpCard.Goal24Trump.class.getName(), g.findViewById(R.id.trumpsDesc));
        until(() -> g.findViewById(R.id.pasBtn).isEnabled());
        assertEquals(24, g.game.curGoal);
        assertEquals(g.getString(R.string.goal) + " 24", text(g, R.id.goalTv));
        // Playing it takes it from the hand: 2 back to 1.
        assertEquals(1, g.game.myTrumps.size());
        // it lies on the table, to be seen
        ImageView played = (ImageView) ((ViewGroup) g.findViewById(R.id.myTrumpLayout)).getChildAt(0);
        assertEquals(1f, played.getAlpha(), 0);
        assertEquals(255, played.getImageAlpha());

        // Enemy 11 + 8 + 7 = 26 is over the goal of 24, so my 22 wins and the enemy loses 1 of its
        // 10 hit points.
        reveal(g);
        assertEquals(Arrays.asList(11, 8, 7), g.game.enemyDeck);
        assertEquals(g.getString(R.string.win), text(g, R.id.winnerText));
        assertEquals("26", text(g, R.id.enemyPoints));
        assertEquals(9, g.game.enemyHp);
        assertEquals(10, g.game.myHp);
    }

    /** The reveal: the loser pays the winner's bet, a shield stops it, a draw costs both. */
    @Test
    public void revealSettlesTheRound() {
        GameActivity g = start(0);
        // 10 + 9 against 11 + 8, and no small card the enemy would draw for
        deal(g, 3, 4, 5, 6, 7, 8, 9, 11, 10);
        // 19 against 19 is a draw: the shield keeps my 10 hit points while the enemy drops to 9.
        g.game.myShield = true;
        reveal(g);
        assertEquals(g.getString(R.string.draw), text(g, R.id.winnerText));
        assertEquals(10, g.game.myHp);
        assertEquals(9, g.game.enemyHp);

        // 2 + 3 against 10 + 11, the enemy having raised its bet to 2
        deal(g, 1, 4, 5, 6, 7, 8, 9, 11, 3, 10, 2);
        // Set after the deal, so my 5 against 21 costs 2: my hit points go from 10 to 8.
        g.game.enemyBet = 2;
        reveal(g);
        assertEquals(g.getString(R.string.lose), text(g, R.id.winnerText));
        assertEquals(8, g.game.myHp);
        assertEquals(9, g.game.enemyHp);

        // the enemy won, so it is dealt first: 9 + 8 against 10 + 11, with a heal the player
        // wins 2 hit points back, shown at once
        deal(g, 1, 2, 3, 4, 5, 6, 7, 11, 8, 10, 9);
        // Set after the deal: the win and the heal take my 8 back to 10.
        g.game.myHeal = true;
        reveal(g);
        assertEquals(10, g.game.myHp);
        assertEquals("10", text(g, R.id.myHp));
    }

    /** A trump released over the grid shows again there; dropped on the table it is played,
     * and the jeweler at the goal draws nothing. */
    @Test
    public void trumpReleasedOverTheGridStaysInIt() {
        GameActivity g = start(0);
        // me 10 + 11, at the goal; a trump card is still in the pile
        deal(g, 0, 1, 2, 3, 4, 5, 6, 7, 8, 11, 9, 10);
        g.game.myTrumps.add(new TrumpCard.JewelerTrump());
        g.findViewById(R.id.trumpBtn).performClick();
        runFor(400);
        GridView grid = g.findViewById(R.id.trumpsGrid);
        View jeweler = ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
        int index = g.game.myTrumps.size() - 1;
        // Dropped on another grid cell, not the table, so the trump stays in hand and its cell
        // shows again.
        drag(g, index, TrumpCard.JewelerTrump.class.getName(), grid.getChildAt(1));
        runFor(400);
        assertEquals(View.VISIBLE, jeweler.getVisibility());
        assertEquals(2, g.game.myTrumps.size());

        drag(g, index, TrumpCard.JewelerTrump.class.getName(), g.findViewById(R.id.trumpsDesc));
        until(() -> g.findViewById(R.id.pasBtn).isEnabled());
        assertEquals(1, g.game.myTrumps.size());
        assertEquals(Arrays.asList(10, 11), g.game.myDeck);
        assertTrue(g.game.currentDeck.contains(0));
    }

    @Test
    public void beatingTheFiveEnemies() {
        // Cleared, so the check below shows that beating the fifth enemy is what turns unlimited
        // on.
        sc.settings.edit().putBoolean("unlimited", false).commit();
        GameActivity g = start(0);
        // One hit point, so a single lost round beats this enemy.
        g.game.enemyHp = 1;
        win(g);
        ImageView picture = g.findViewById(R.id.enemyImg);
        // The picture changes after the win's pause, so the test waits on one sampled pixel of it.
        until(() -> pixel(picture.getDrawable()) == pixel(g.getDrawable(R.drawable.enemy2)));
        assertEquals(String.format(g.getString(R.string.enemyinfo), g.getString(R.string.name2), 1), text(g, R.id.winnerText));
        assertEquals(10, g.game.enemyHp);
        assertEquals("10", text(g, R.id.enemyHp));
        // Each beaten enemy gives 1 key: 0 to 1 here, and 2 after the fifth.
        assertEquals(1, sc.getKeys());

        // four beaten: the fifth ends the game
        g.game.leftEnemies = 1;
        g.game.defeatedEnemies = 4;
        g.game.enemyHp = 1;
        win(g);
        Activity end = follow(g);
        assertEquals("win", end.getIntent().getStringExtra("type"));
        assertTrue(message(end).startsWith(g.getString(R.string.simplewinmessage)));
        assertTrue(sc.settings.getBoolean("unlimited", false));
        assertEquals(2, sc.getKeys());
        // Time for the end screen to come up before its button is tapped.
        runFor(1500);
        end.findViewById(R.id.restartBtn).performClick();
        assertNext(g, end, LoadingActivity.class);
    }

    @Test
    public void losing() {
        // 2 keys: buy back in at 3 hit points
        GameActivity g = start(2);
        g.game.myHp = 1;
        lose(g);
        Activity buyback = follow(g);
        assertTrue(buyback instanceof BuybackActivity);
        ((BuybackActivity) buyback).buybackClicked(null);
        // The buyback screen finishes with a result the game acts on, so it is handed back here.
        deliver(buyback, g);
        assertEquals(0, sc.getKeys());
        assertEquals(3, g.game.myHp);
        assertEquals("3", text(g, R.id.myHp));
        // Play goes on, and the next round deals the player 2 cards.
        deal(g, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
        assertEquals(2, g.game.myDeck.size());

        // or leave: the lose screen, whose other button leads to the mode chooser
        GameActivity left = start(3);
        left.game.myHp = 1;
        lose(left);
        buyback = follow(left);
        ((BuybackActivity) buyback).exitClicked(null);
        deliver(buyback, left);
        Activity end = follow(left);
        assertEquals("lose", end.getIntent().getStringExtra("type"));
        assertEquals(g.getString(R.string.losemessage), message(end));
        // Leaving costs nothing: the 3 keys stay.
        assertEquals(3, sc.getKeys());
        runFor(1500);
        end.findViewById(R.id.exitBtn).performClick();
        assertNext(left, end, ChoseModeActivity.class);

        // fewer than 2 keys: the lose screen at once
        GameActivity poor = start(1);
        poor.game.myHp = 1;
        lose(poor);
        end = follow(poor);
        // Below 2 keys there is no buyback; the game goes straight to PauseActivity with type
        // "lose".
        assertTrue(end instanceof PauseActivity);
        assertEquals("lose", end.getIntent().getStringExtra("type"));
    }

    static GameActivity start(int keys) {
        // Keys and mode are stored before the game is built, since it reads them as it starts.
        sc.values.edit().putInt("keys", keys).commit();
        sc.mode = sc.mode_simple;
        return Robolectric.buildActivity(GameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)).setup().get();
    }

    /** Lays out the next round's pile, closes the player's start trump with a tap on the field
     * and waits for the player's move. */
    static void deal(GameActivity g, Integer... pile) {
        // Waits for a new round: the player's hand is empty and the pile has been refilled.
        until(() -> g.game.myDeck.isEmpty() && g.game.currentDeck.size() >= 12);
        ArrayList<Integer> deck = new ArrayList<>(Arrays.asList(pile));
        // start trumps not yet drawn stay on top
        for (int i = g.game.currentDeck.size() - 1; g.game.currentDeck.get(i) == 0; i--) deck.add(0);
        g.game.currentDeck = deck;
        String help = g.getString(R.string.trumpdeschelp);
        // The description leaves its help text once the start trump is shown.
        until(() -> !text(g, R.id.trumpsDesc).equals(help));
        runFor(400);
        // Cleared after the start trumps are dealt, so the enemy plays no trump this round.
        g.game.enemyTrumps.clear();
        g.findViewById(R.id.trumpsCloseLay).performClick();
        until(() -> g.findViewById(R.id.pasBtn).isEnabled());
    }

    /** Passes whenever it is the player's move, until the reveal shows its result. */
    static void reveal(GameActivity g) {
        String[] results = {g.getString(R.string.win), g.getString(R.string.lose), g.getString(R.string.draw)};
        until(() -> {
            // The turn may come back several times, so the player passes on each one until the
            // result shows.
            if (g.findViewById(R.id.pasBtn).isEnabled()) g.findViewById(R.id.pasBtn).performClick();
            return Arrays.asList(results).contains(text(g, R.id.winnerText));
        });
    }

    static void win(GameActivity g) {
        // Me 10 + 11 = 21 against the enemy's 9 + 8.
        deal(g, 1, 2, 3, 4, 5, 6, 7, 8, 11, 9, 10);
        reveal(g);
        assertEquals(g.getString(R.string.win), text(g, R.id.winnerText));
        // 3500 ms covers the pause after the result, before the next round or screen.
        runFor(3500);
    }

    static void lose(GameActivity g) {
        // Me 2 + 3 against the enemy's 10 + 11.
        deal(g, 1, 4, 5, 6, 7, 8, 9, 11, 3, 10, 2);
        reveal(g);
        assertEquals(g.getString(R.string.lose), text(g, R.id.winnerText));
        runFor(3500);
    }

    /** A drag from the trumps grid as the window delivers it: started, dropped on the given
     * view, ended. The clip is the one TrumpAdapter starts the drag with. */
    static void drag(GameActivity g, int index, String trump, View field) {
        // The label is the index as text and the text is the trump's class name, as TrumpAdapter
        // builds them.
        ClipData clip = ClipData.newPlainText(index + "", trump);
        View window = g.getWindow().getDecorView();
        int[] at = new int[2];
        field.getLocationInWindow(at);
        // The drop lands in the middle of the field in window coordinates, so the decor view
        // routes it to that view.
        float x = at[0] + field.getWidth() / 2f, y = at[1] + field.getHeight() / 2f;
        // A view gets the drop only if it took part from DRAG_STARTED, so that is sent first.
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setClipDescription(clip.getDescription()).build());
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setX(x).setY(y).setClipData(clip).setClipDescription(clip.getDescription()).build());
        // ENDED closes the drag for every view, as the window would.
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED)
                .setX(x).setY(y).setResult(true).build());
    }

    /** Hands the finished screen's result back to the screen that started it, as the system does. */
    static void deliver(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        // receiveResult hands the request intent, result code and data to the starting activity's
        // onActivityResult.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static void assertNext(GameActivity g, Activity end, Class<?> next) {
        deliver(end, g);
        assertEquals(next.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        assertTrue(g.isFinishing());
    }

    static int pixel(Drawable d) {
        // Sampling (5, 5) needs a bitmap of at least 6 by 6 pixels. Any two non-bitmap drawables
        // both give 0 and compare equal.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(5, 5) : 0;
    }

    static String message(Activity end) {
        return shadowOf((WebView) end.findViewById(R.id.pauseMessage)).getLastLoadData().data;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void until(BooleanSupplier done) {
        // Up to 30 000 ms of looper time, 600 steps of 50 ms, then the test fails.
        for (int t = 0; t < 30000; t += 50) {
            if (done.getAsBoolean()) return;
            runFor(50);
        }
        fail("timed out");
    }
}
