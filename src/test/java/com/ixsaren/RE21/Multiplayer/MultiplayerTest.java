/*
 * Plays MultiplayerActivity on seat p1 of room "9" against a scripted opponent on p2, all through
 * the Firebase Realtime Database. The test writes the seats, the deck and the opponent's moves,
 * prefixed "p2_", and reads back the app's moves, prefixed "p1_". The read helper waits 50 ms for
 * a single snapshot, and until polls for up to 20 s of simulated time. startGame seats both
 * players, readies them and writes the deck. leaveRoom shuts the screen down and deletes the room
 * after every test, so each test starts without leftover state. The tests cover a shared deck and
 * moves, a full room, an opponent leaving, a bust and the next deal, and the turn timer.
 */
package com.ixsaren.RE21.Multiplayer;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.view.DragEvent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixsaren.RE21.AppTestCase;
import com.ixsaren.RE21.Classes.TrumpCard;
import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app plays seat p1 of room "9"; the test is the player on p2, writing what its device would write. */
public class MultiplayerTest extends AppTestCase {
    /**
     * Every test uses this one room, and leaveRoom deletes it afterwards.
     */
    static final String ROOM = "9";
    /**
     * A get-card trump move is written as this class name, a slash and the card value, for example
     * GET_CARD + "/9".
     */
    static final String GET_CARD = TrumpCard.GetCardTrump.class.getName();

    /**
     * Set by startGame or by a test itself; leaveRoom ends it unless the test has already
     * destroyed the activity.
     */
    ActivityController<MultiplayerActivity> game;
    MultiplayerActivity app;

    /** This version's rooms, as MPClass names them (MPClass.getInstance would take the app's callbacks). */
    static DatabaseReference rooms(String path) {
        // The path may span several levels, as in ROOM + "/moves", because child accepts a
        // slash-separated path.
        return FirebaseDatabase.getInstance().getReference("rooms_ver" + sc.numberver).child(path);
    }

    /**
     * An empty string marks a free seat, so room("", "") is an open room and room("a", "b") is a
     * full one.
     */
    static Map<String, Object> room(String p1, String p2) {
        Map<String, Object> r = new HashMap<>();
        r.put("p1", p1);
        r.put("p2", p2);
        return r;
    }

    /** What the database holds there now. */
    static DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener hand its snapshot out of the callback.
        DataSnapshot[] out = new DataSnapshot[1];
        rooms(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        // If the value has not arrived within 50 ms, or the read is cancelled, the method returns
        // null.
        runFor(50);
        return out[0];
    }

    static List<Object> moves() {
        List<Object> out = new ArrayList<>();
        // Push keys sort by creation time, so the children come back in the order the moves were
        // written.
        for (DataSnapshot move : read(ROOM + "/moves").getChildren()) out.add(move.getValue());
        return out;
    }

    static void until(BooleanSupplier done) {
        // At most 400 steps of 50 ms, which is 20 s. The assertion afterwards turns a stuck
        // condition into a failure instead of an endless loop.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) runFor(50);
        assertTrue(done.getAsBoolean());
    }

    /** Like follow(), but keeps the controller so the test can end the screen as the system would. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        // This consumes the next started intent, so a second call sees only a later start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup();
    }

    void opponent(String move) {
        // push adds a new child under moves, as the opponent's device would. The 100 ms lets the
        // app's listener react.
        rooms(ROOM + "/moves").push().setValue("p2_" + move);
        runFor(100);
    }

    String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    /** The app sits on p1, the opponent sits on p2, both are ready and the opponent deals the given deck. */
    void startGame(String deck) {
        rooms(ROOM).setValue(room("", ""));
        // The room is chosen before the activity is built, so the app joins this room.
        MPClass.getInstance(null).setRoom(ROOM);
        game = Robolectric.buildActivity(MultiplayerActivity.class).setup();
        app = game.get();
        // Once movesListener is set, the app has taken p1, which then holds DEVICE_ID.
        until(() -> app.movesListener != null);
        assertEquals(DEVICE_ID, read(ROOM + "/p1").getValue());
        assertEquals(app.getString(R.string.waitenemy), text(R.id.winnerText));

        // Filling p2 is what makes the app write p1_ready.
        rooms(ROOM + "/p2").setValue("device-2");
        until(() -> moves().contains("p1_ready"));
        opponent("ready");
        // The deck is written only after both sides are ready; an enabled trump button means the
        // app has finished dealing.
        rooms(ROOM + "/deck").setValue(deck);
        until(() -> app.findViewById(R.id.trumpBtn).isEnabled());
    }

    /** A tap: only an enabled view takes it. */
    static void tap(View v) {
        // performClick does not check the enabled state itself, so this assertion keeps the test
        // from pressing what a user could not.
        assertTrue(v.isEnabled());
        v.performClick();
    }

    @After
    public void leaveRoom() {
        // Pause, stop and destroy run in the order the system uses, and are skipped when the test
        // has already destroyed the activity.
        if (game != null && !app.isDestroyed()) game.pause().stop().destroy();
        rooms(ROOM).removeValue();
        runFor(50);
    }

    @Test
    public void bothDealTheSameDeckThenMovesTrumpsAndTheRoundResultGoThroughTheRoom() {
        // Top of the pile last: the dealing side (p2) draws first.
        startGame("6/7/0/9/11/5/4/1/3/8/2/10");
        // The top of the pile is the last entry. p2 draws 10, p1 draws 2, p2 draws 8 and p1 draws
        // 3, giving p1 [2, 3] and p2 [10, 8].
        assertEquals(Arrays.asList(2, 3), app.game.myDeck);
        assertEquals(Arrays.asList(10, 8), app.game.enemyDeck);

        opponent(TrumpCard.PlusTwoTrump.class.getName());
        runFor(300);
        // The bet starts at 1, and the opponent's PlusTwoTrump raises it to 3.
        assertEquals("3", text(R.id.enemyBet));
        opponent("get");
        // The next pile entry, 1, goes to the opponent.
        assertEquals(Arrays.asList(10, 8, 1), app.game.enemyDeck);
        // The first card, 10, stays hidden, so the visible total is 8 + 1 = 9 with "+?".
        assertEquals("9\n+?", text(R.id.enemyPoints));
        assertEquals(3, ((ViewGroup) app.findViewById(R.id.enemyCardLayout)).getChildCount());

        // The hand is replaced by a single GetCardTrump with value 5, so the drop must fetch card
        // 5 from the pile.
        TrumpCard.GetCardTrump five = new TrumpCard.GetCardTrump();
        five.init(5, R.string.nget5, R.string.dget5, R.drawable.get5);
        app.game.myTrumps.clear();
        app.game.myTrumps.add(five);
        app.findViewById(R.id.trumpsCloseLay).performClick();
        runFor(500);
        tap(app.findViewById(R.id.trumpBtn));
        runFor(400);
        // What the grid's long press hands the system (label: index in myTrumps), and what the system then sends.
        ClipData clip = ClipData.newPlainText("0", GET_CARD);
        View field = app.findViewById(R.id.trumpsCloseLay);
        field.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setClipDescription(clip.getDescription()).build());
        field.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setClipData(clip).setClipDescription(clip.getDescription()).build());
        // The app's move carries the trump class and the value 5, and card 5 joins the app's hand.
        until(() -> app.game.myDeck.size() == 3 && app.findViewById(R.id.getBtn).isEnabled());
        assertEquals("p1_" + GET_CARD + "/5", moves().get(moves().size() - 1));
        assertEquals(Arrays.asList(2, 3, 5), app.game.myDeck);

        tap(app.findViewById(R.id.getBtn));
        runFor(200);
        assertEquals("p1_get", moves().get(moves().size() - 1));
        // With 5 taken out of the pile, its new top, 4, comes next, giving the app 2 + 3 + 5 + 4 =
        // 14.
        assertEquals(Arrays.asList(2, 3, 5, 4), app.game.myDeck);

        opponent("pas");
        runFor(500);
        tap(app.findViewById(R.id.pasBtn));
        runFor(200);
        assertEquals("p1_pas", moves().get(moves().size() - 1));
        // Both sides pass, with the app on 14 against the opponent's 10 + 8 + 1 = 19, so the app
        // loses.
        until(() -> text(R.id.winnerText).equals(app.getString(R.string.lose)));
        assertEquals("3", text(R.id.enemyHp));
        assertEquals("0", text(R.id.myHp));
    }

    /** The room filled before a seat was taken: back to the search, the room left as it was. */
    @Test
    public void aRoomThatFilledSendsBackToTheSearch() {
        // Both seats are taken before the app arrives.
        rooms(ROOM).setValue(room("a", "b"));
        MPClass.getInstance(null).setRoom(ROOM);
        game = Robolectric.buildActivity(MultiplayerActivity.class).setup();
        app = game.get();
        runFor(300);
        assertEquals(app.getString(R.string.fullroom), ShadowToast.getTextOfLatestToast());
        assertEquals(SearchRoomActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        game.pause().stop().destroy();
        // The room is unchanged, so the app wrote nothing to a room it could not join.
        assertEquals(room("a", "b"), read(ROOM).getValue());
    }

    @Test
    public void opponentLeavingShowsTheWaitingTableAndExitFreesTheSeat() {
        startGame("6/7/0/9/11/5/4/1/3/8/2/10");
        // An empty p2 is how the room shows the opponent has gone.
        rooms(ROOM + "/p2").setValue("");
        runFor(500);
        assertEquals(app.getString(R.string.enemydisconnected), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.waitenemy), text(R.id.winnerText));
        assertEquals(View.INVISIBLE, app.findViewById(R.id.enemyImg).getVisibility());

        app.onBackPressed();
        Activity confirm = follow(app);
        assertEquals(ConfirmExitActivity.class, confirm.getClass());
        confirm.findViewById(R.id.exitBtn).performClick();
        // The confirm screen's result is handed to the game by hand, because the two activities
        // were built separately.
        shadowOf(app).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), null);
        assertEquals(SearchRoomActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        game.pause().stop().destroy();
        // After exit and destroy, p1 is empty again, freeing the seat.
        assertEquals("", read(ROOM + "/p1").getValue());
    }

    @Test
    public void aBustLosesAndTheWinnerDealsTheNextRoundInTheSameOrderOnBothSides() {
        // The top of the pile is the last entry, so p2 draws 11 and 10 and the app draws 2 and 3.
        // The opponent's trump then takes 9: 11 + 10 + 9 = 30, a bust.
        startGame("1/4/0/5/6/7/8/9/3/10/2/11");
        opponent(GET_CARD + "/9");
        runFor(300);
        assertEquals(Arrays.asList(11, 10, 9), app.game.enemyDeck);
        opponent("pas");
        tap(app.findViewById(R.id.pasBtn));
        until(() -> text(R.id.winnerText).equals(app.getString(R.string.win)));
        assertEquals("1", text(R.id.myHp));
        assertEquals("0", text(R.id.enemyHp));

        // The app's second ready starts the next round. After the opponent's ready, the app, as
        // winner, writes and deals the new deck.
        until(() -> Collections.frequency(moves(), "p1_ready") == 2);
        opponent("ready");
        until(() -> app.findViewById(R.id.trumpBtn).isEnabled());
        String[] deck = ((String) read(ROOM + "/deck").getValue()).split("/");
        int top = deck.length - 1;
        assertEquals(12, deck.length);
        // The winner draws first from the top, then the cards alternate: the app gets the top card
        // and the one two below it.
        assertEquals(Arrays.asList(deck[top], deck[top - 2]), Arrays.asList("" + app.game.myDeck.get(0), "" + app.game.myDeck.get(1)));
        assertEquals(Arrays.asList(deck[top - 1], deck[top - 3]), Arrays.asList("" + app.game.enemyDeck.get(0), "" + app.game.enemyDeck.get(1)));
    }

    @Test
    public void onlyTheAppsOwnTurnTimerRunningOutEndsTheGame() {
        startGame("6/7/0/9/11/5/4/1/3/8/2/10");
        // After the deal it is the opponent's turn. Letting 31 s pass there starts nothing in the
        // app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        opponent("get");
        // After the opponent's get it is the app's turn. Letting 31 s pass now shows the notime
        // toast and sends the app back to the room search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(app.getString(R.string.notime), ShadowToast.getTextOfLatestToast());
        assertEquals(SearchRoomActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
