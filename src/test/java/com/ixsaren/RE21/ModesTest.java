package com.ixsaren.RE21;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixsaren.RE21.Classes.GameClass;
import com.ixsaren.RE21.Classes.TrumpCard;
import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.GameProcess.GameActivity;
import com.ixsaren.RE21.GameProcess.PauseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The single-player modes other than simple: unlimited, solo, alltrumps, customgoal. */
public class ModesTest extends AppTestCase {

    /** Starts GameActivity as LoadingActivity does: sc.mode from the chooser, the goal extra. */
    private static GameActivity start(String mode, int goal) {
        sc.mode = mode;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        // Goal 0 means no goal extra at all, not an extra of 0.
        if (goal > 0) intent.putExtra("goal", goal);
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    private static GameClass game(GameActivity a) throws Exception {
        // Read by reflection, as GameActivity.game cannot be reached from this package.
        java.lang.reflect.Field f = GameActivity.class.getDeclaredField("game");
        f.setAccessible(true);
        return (GameClass) f.get(a);
    }

    /** Orders the pile the next deal takes from (its top first), the trump card at the bottom. */
    private static void stack(GameClass g, int... dealt) {
        // The 0 always sits at the bottom; then the cards 1..11 not dealt, in rising order; then
        // the dealt ones reversed, so dealt[0] ends up on top.
        List<Integer> pile = new ArrayList<>();
        pile.add(0);
        for (int c = 1; c <= 11; c++) {
            boolean out = false;
            for (int d : dealt) out |= d == c;
            if (!out) pile.add(c);
        }
        // stack(g, 10, 9, 11, 8) gives [0, 1..7, 8, 11, 9, 10]; the player draws 10, the enemy 9,
        // the player 11, the enemy 8: 21 against 17.
        for (int i = dealt.length - 1; i >= 0; i--) pile.add(dealt[i]);
        g.currentDeck.clear();
        g.currentDeck.addAll(pile);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the game, taps away a shown trump and passes when it is the player's move. */
    private static void play(GameActivity a, boolean pass, BooleanSupplier until) {
        View field = a.findViewById(R.id.trumpsCloseLay), pas = a.findViewById(R.id.pasBtn);
        // At most 200 steps of 200 ms, 40 s of game time, before the game counts as stuck.
        for (int t = 0; t < 200 && !until.getAsBoolean(); t++) {
            runFor(200);
            // A shown trump makes the field clickable; it is tapped away first, and a pass comes
            // only when nothing is shown.
            if (field.isClickable()) field.performClick();
            else if (pass && pas.isEnabled()) pas.performClick();
        }
        assertTrue("the game got stuck", until.getAsBoolean());
    }

    /** Deals a round (the player taps its start trump away) until the player may move. */
    private static void deal(GameActivity a) {
        View pas = a.findViewById(R.id.pasBtn);
        // pass = false: the player never passes while the round is dealt.
        play(a, false, pas::isEnabled);
    }

    private static String endScreen(GameActivity a) {
        PauseActivity end = (PauseActivity) follow(a);
        // The end message is loaded into the WebView as data, so it is read from the last load.
        return shadowOf((WebView) end.findViewById(R.id.pauseMessage)).getLastLoadData().data;
    }

    @Test
    public void unlimitedUnlocksSoloAtFiveAndKeepsTheRecord() throws Exception {
        sc.values.edit().putInt("record", 3).commit();
        GameActivity a = start("unlimited", 0);
        GameClass g = game(a);
        // Four enemies beaten, the fifth at its last hit point; the player holds 21.
        g.defeatedEnemies = 4;
        g.enemyHp = 1;
        // The player gets 10 + 11 = 21, the enemy 9 + 8 = 17.
        stack(g, 10, 9, 11, 8);
        deal(a);
        // With no enemy trumps the dealt cards decide the round.
        g.enemyTrumps.clear();
        play(a, true, () -> g.defeatedEnemies == 5);
        assertTrue(sc.settings.getBoolean("solo", false));
        // Beating the fifth enemy leaves the keys at 1, and solo is unlocked.
        assertEquals(1, sc.getKeys());
        // The sixth enemy starts at 10 hit points.
        assertEquals(10, g.enemyHp);
        assertEquals("Stranger\nEnemies defeated: 5", text(a, R.id.winnerText));

        // The next enemy wins the round that takes the player's last hit point (its pile is
        // shuffled 0.5 s after it shows and dealt 3 s later).
        runFor(1000);
        // The player gets 2 + 3 = 5, the enemy 10 + 11 = 21.
        stack(g, 2, 10, 3, 11);
        g.myHp = 1;
        deal(a);
        g.enemyTrumps.clear();
        play(a, true, () -> shadowOf(a).peekNextStartedActivity() != null);
        // The stored record 3 is replaced by the 5 enemies beaten.
        assertEquals(5, sc.values.getInt("record", 0));
        assertEquals(a.getString(R.string.unlimitedlosemessage), endScreen(a));
    }

    @Test
    public void recordOnlyGrowsAndOnlyInUnlimited() {
        sc.values.edit().putInt("record", 7).commit();
        GameClass g = new GameClass("unlimited");
        g.defeatedEnemies = 6;
        // 6 is below the stored 7, so the record stays; customgoal's 9 is ignored; unlimited's 8
        // replaces it.
        sc.changeRecord(g);
        assertEquals(7, sc.values.getInt("record", 0));
        g = new GameClass("customgoal");
        g.defeatedEnemies = 9;
        sc.changeRecord(g);
        assertEquals(7, sc.values.getInt("record", 0));
        g = new GameClass("unlimited");
        g.defeatedEnemies = 8;
        sc.changeRecord(g);
        assertEquals(8, sc.values.getInt("record", 0));
    }

    @Test
    public void soloEnemyHealsOnceWithItsTrumpAndItsDefeatGivesFiveKeys() throws Exception {
        GameActivity a = start("solo", 0);
        GameClass g = game(a);
        // The solo enemy starts with 20 hit points and exactly one trump, Lucas's own.
        assertEquals(20, g.enemyHp);
        assertEquals(1, g.enemyTrumps.size());
        assertTrue(g.enemyTrumps.get(0) instanceof TrumpCard.LucasUniqueTrump);
        assertEquals("Lucas", text(a, R.id.winnerText));

        stack(g, 10, 9, 11, 8);
        deal(a);
        // Drops any trump dealt at the round start, so only Lucas's heal can act.
        g.enemyTrumps.removeIf(t -> !(t instanceof TrumpCard.LucasUniqueTrump));
        g.enemyHp = 1;
        // At its last hit point Lucas plays his trump: 5 hit points back.
        play(a, true, () -> g.enemyHp != 1);
        // 1 + 5 = 6 hit points.
        assertEquals(6, g.enemyHp);
        assertTrue(g.getLastTrump(true) instanceof TrumpCard.LucasUniqueTrump);

        // Later in the fight he is at 1 again, with no trump left; the player's 21 ends it.
        g.enemyHp = 1;
        play(a, true, () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(5, sc.getKeys());
        assertEquals(a.getString(R.string.solowinmessage), endScreen(a));
    }

    @Test
    public void alltrumpsDealsEveryTrumpToBothAndItsWinGivesOneKey() throws Exception {
        GameActivity a = start("alltrumps", 0);
        GameClass g = game(a);
        // Every free trump and every paid one, each once, in that order, in both hands.
        int every = sc.allTrumps.length + sc.allPaidTrumps.length;
        for (List<TrumpCard> hand : List.of(g.myTrumps, g.enemyTrumps)) {
            assertEquals(every, hand.size());
            for (int i = 0; i < sc.allTrumps.length; i++)
                assertEquals(sc.allTrumps[i], hand.get(i).getClass().getName());
            for (int i = 0; i < sc.allPaidTrumps.length; i++)
                assertEquals(sc.allPaidTrumps[i], hand.get(sc.allTrumps.length + i).getClass().getName());
        }
        // Both sides start with 5 hit points in this mode.
        assertEquals(5, g.myHp);
        assertEquals(5, g.enemyHp);
        assertEquals(a.getString(R.string.alltrumpsmodeheaderdesc), text(a, R.id.winnerText));

        stack(g, 10, 9, 11, 8);
        deal(a);
        // The deal adds one more trump to the player's full hand.
        assertEquals(every + 1, g.myTrumps.size());
        // A long fight: the enemy has spent its trumps and is at its last hit point.
        g.enemyTrumps.clear();
        g.enemyHp = 1;
        play(a, true, () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(1, sc.getKeys());
        assertEquals(a.getString(R.string.alltrumpswinmessage), endScreen(a));
    }

    @Test
    public void customgoalKeepsItsGoalFromRoundToRound() throws Exception {
        GameActivity a = start("customgoal", 17);
        GameClass g = game(a);
        assertEquals("Goal: 17", text(a, R.id.goalTv));
        // The player's 17 beats the enemy's 21, which is over this goal.
        stack(g, 9, 10, 8, 11);
        deal(a);
        g.enemyTrumps.clear();
        g.enemyHp = 1;
        play(a, true, () -> g.defeatedEnemies == 1);
        // A beaten enemy in customgoal gives no key.
        assertEquals(0, sc.getKeys());
        assertEquals("Stranger\nEnemies defeated: 1", text(a, R.id.winnerText));
        deal(a);
        // The next round's goal is still 17, not reset.
        assertEquals(17, g.curGoal);
        assertEquals("Goal: 17", text(a, R.id.goalTv));
    }

    @Test
    public void endScreensOfTheModes() {
        // customgoal's loss shows unlimited's message; alltrumps shows the plain loss message.
        String[][] cases = {
                {"solo", "lose", "sololosemessage"}, {"customgoal", "lose", "unlimitedlosemessage"},
                {"alltrumps", "lose", "losemessage"}, {"unlimited", "lose", "unlimitedlosemessage"}};
        for (String[] c : cases) {
            sc.mode = c[0];
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PauseActivity.class).putExtra("type", c[1]);
            PauseActivity end = Robolectric.buildActivity(PauseActivity.class, intent).setup().get();
            // The expected message is looked up by resource name, as the table holds names.
            int id = end.getResources().getIdentifier(c[2], "string", end.getPackageName());
            assertEquals(c[0], end.getString(id), shadowOf((WebView) end.findViewById(R.id.pauseMessage)).getLastLoadData().data);
            // End screens hide Continue.
            assertEquals(View.GONE, end.findViewById(R.id.continueBtn).getVisibility());
        }
    }
}
