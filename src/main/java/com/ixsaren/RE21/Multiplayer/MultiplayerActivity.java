/*
 * Runs a two-player card round against a remote opponent, keeping the two clients in step through
 * a shared room in Firebase Realtime Database. The activity first claims an empty seat. A
 * background thread then waits for that seat and registers listeners on the opponent's seat, the
 * move list and the deck. Each side sends its own moves as keys ("get", "pas", "ready" or a trump
 * class name) through mpClass.setMove and acts on them in successMove, while the opponent's keys
 * arrive through the move listener and checkEnemyTurn. Both clients draw from the same published
 * deck in the same order, so they build identical hands without sending cards. A round ends when
 * both players pass in a row; setWinner then reveals the face-down cards and settles the round,
 * and endRound and waitStart loop into the next one.
 */
package com.ixsaren.RE21.Multiplayer;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.ixsaren.RE21.Classes.BaseNoMusicActivity;
import com.ixsaren.RE21.Classes.GameClass;
import com.ixsaren.RE21.Classes.TrumpAdapter;
import com.ixsaren.RE21.Classes.TrumpCard;
import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.R;

import java.util.Random;

public class MultiplayerActivity extends BaseNoMusicActivity implements TrumpCard.TrumpUseInterface, MPClass.MPInterface {

    private static final String TAG = "____________";


    private AdRequest adRequest;
    /**
     * Request code for the exit confirmation screen; an OK result from it shows an ad and leaves
     * the game.
     */
    private static final int RQ_PAUSE = 1;

    /**
     * Set by showAds' load callback and cleared when a load fails, so showAds can only show an ad
     * kept from an earlier load.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Built by waitInit once a seat is known and kept as fields so disconnect can unregister them;
     * deckListener removes itself after the first non-empty deck it reads.
     */
    ValueEventListener deckListener;
    ValueEventListener otherPlayerListener;
    ChildEventListener movesListener;


    /**
     * Any result other than OK from the confirmation screen leaves the game running.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RQ_PAUSE && resultCode == RESULT_OK) {
            showAds();

            exit();
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so its delayed steps run on
     * the UI thread. setWinner, enemyLeftOrNotConnected and onDestroy clear its whole queue, which
     * drops every pending card, button or speech step.
     */
    Handler mainHandler = new Handler();

    /**
     * Set from main-thread callbacks and polled by waitStartThread, hence volatile. Both must be
     * true before a round's deck is dealt, and the thread resets them for the next round.
     */
    volatile boolean myReady = false;
    volatile boolean enemyReady = false;

    boolean myTurn = true;
    /**
     * Null until the seat write succeeds, then "p1" or "p2", with enemyPlace holding the other
     * one. Written on the main thread and polled by waitInit, hence volatile.
     */
    volatile String myPlace;
    volatile String enemyPlace;
    /**
     * Singleton for the room, obtained with this activity passed in; it supplies the room, moves
     * and deck references and sends moves through setMove.
     */
    MPClass mpClass;


    /**
     * Replaced by loadTable on each reset; decks, hands, bets, hp, shields and pass flags for the
     * round are read and written here.
     */
    GameClass game;
    /**
     * Background threads that sleep or poll; each returns when interrupted, which
     * enemyLeftOrNotConnected and onDestroy use to stop them.
     */
    Thread waitStartThread;
    Thread waitInit;
    Thread dropCardsThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        adRequest = new AdRequest.Builder().build();
        // The ad loads while the game runs, so that leaving it finds one to show.
        if(sc.adsEnabled()) showAds();

        // The table is built before the seat is claimed, so the waiting screen shows while the
        // room is read.
        loadTable();

        mpClass = MPClass.getInstance(this);

        // Reads the room once and takes the first free seat. A seat counts as free when it is
        // missing or holds an empty string, which is what disconnect and the onDisconnect hook
        // leave behind. With p1 free this client becomes p1; otherwise, with p2 free, it becomes
        // p2; with both taken it shows a toast and leaves.
        mpClass.getRoomRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if ((snapshot.child("p1").getValue() != null && snapshot.child("p1").getValue().equals(""))
                 || (snapshot.child("p1").getValue() == null) ) {

                    // The place fields are set only after the write succeeds, and that is what
                    // releases waitInit.
                    mpClass.getRoomRef().child("p1")
                            .setValue(sc.android_id)
                            .addOnSuccessListener(unused -> {
                                myPlace = "p1";
                                enemyPlace = "p2";
                                mpClass.setMyPlace(myPlace);
                            });
                } else {
                    if ((snapshot.child("p2").getValue() != null && snapshot.child("p2").getValue().equals(""))
                            || (snapshot.child("p2").getValue() == null)) {

                        mpClass.getRoomRef().child("p2")
                                .setValue(sc.android_id)
                                .addOnSuccessListener(unused -> {
                                    myPlace = "p2";
                                    enemyPlace = "p1";
                                    mpClass.setMyPlace(myPlace);
                                });
                    } else {
                        sc.showToast(MultiplayerActivity.this,getString(R.string.fullroom));
                        exit();
                    }
                }

            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                sc.showToast(MultiplayerActivity.this,getString(R.string.connectfailedtocloud));
                exit();
            }
        });
        // Polls every 100 ms until a seat write lands. Both place fields are set together in the
        // success listeners, so once either is non-null the other is too.
        waitInit = new Thread(() -> {
            while (myPlace == null && enemyPlace == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }

            // The deck arrives as numbers joined by "/", e.g. "7/3/11" appends 7, 3 and 11 to
            // currentDeck. An empty or missing value, as left by waitStart's removeValue, is
            // skipped, so the listener keeps waiting for the shuffling player's write.
            deckListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.getValue() == null || snapshot.getValue().equals(""))
                        return;

                    // Removed before parsing, so a later write to the deck in the same round can't
                    // append a second copy; waitStartThread registers it again for the next round.
                    mpClass.getDeckRef().removeEventListener(this);
                    for (String i : ((String) snapshot.getValue()).split("/")) {
                        game.currentDeck.add(Integer.parseInt(i));
                    }
                    startGame();
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            };

            // Watches the opponent's seat. An empty or missing seat means the opponent left or
            // hasn't joined yet; any other value means they are present, which hides the waiting
            // screen and starts a round.
            otherPlayerListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.getValue() == null || snapshot.getValue().equals("")) {
                        enemyLeftOrNotConnected();
                    } else {
                        findViewById(R.id.winnerText).animate().alpha(0).setDuration(300).start();
                        findViewById(R.id.blackScreen).animate().alpha(0).setDuration(300).start();
                        // As p1 this client lets the opponent move first, so p2 opens the first
                        // round and shuffles the deck in waitStart.
                        game.enemyMove = myPlace.equals("p1");
                        // enemyLeftOrNotConnected checks this image, so only a departure after the
                        // opponent joined resets the table.
                        findViewById(R.id.enemyImg).setVisibility(View.VISIBLE);
                        waitStart();
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            };


            // Each move is stored as "place_key". Entries under this client's own place are
            // ignored here, because own moves are handled in successMove. A move can arrive as a
            // new child or as a change to an existing one, and both are handled alike.
            movesListener = new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                    if (snapshot.getValue() != null && ((String) snapshot.getValue()).split("_")[0].equals(enemyPlace)) {
                        checkEnemyTurn(snapshot.getValue().toString().split("_")[1]);
                    }
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                    if (snapshot.getValue() != null && ((String) snapshot.getValue()).split("_")[0].equals(enemyPlace)) {
                        checkEnemyTurn(snapshot.getValue().toString().split("_")[1]);
                    }
                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) { }
            };

            // Registered only now, because the listener path and the filter on move owners both
            // need enemyPlace.
            mpClass.getRoomRef().child(enemyPlace).addValueEventListener(otherPlayerListener);
            mpClass.getMovesRef().addChildEventListener(movesListener);

            // Server-side hooks: if this client drops, its seat is emptied and the moves and deck
            // are deleted, which the opponent's seat listener sees as a departure.
            mpClass.getRoomRef().child(myPlace).onDisconnect().setValue("");
            mpClass.getMovesRef().onDisconnect().removeValue();
            mpClass.getDeckRef().onDisconnect().removeValue();

        });
        waitInit.start();
    }

    /**
     * Starts a fresh ad load and, independently, shows whatever ad is already held. The load
     * completes later, so the ad shown comes from a previous call, such as the one in onCreate.
     */
    void showAds() {
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });

        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }
    }

    /**
     * Builds a fresh GameClass and sets the table to the waiting state: buttons disabled, dark
     * overlay, waiting text, enemy image hidden. It is also called again after the opponent
     * leaves, on a newly set content view.
     */
    private void loadTable() {
        game = new GameClass("multiplayer");

        enableButtons(false);
        enableTrumpBtn(false);
        findViewById(R.id.blackScreen).setAlpha(1);
        findViewById(R.id.winnerText).animate().alpha(1).setDuration(300).start();
        findViewById(R.id.blackScreen).animate().alpha(0.6f).setDuration(300).start();
        ((TextView)findViewById(R.id.winnerText)).setText(R.string.waitenemy);


        findViewById(R.id.pasBtn).setOnTouchListener(sc.touchListener);
        findViewById(R.id.getBtn).setOnTouchListener(sc.touchListener);
        findViewById(R.id.trumpBtn).setOnTouchListener(sc.touchListener);

        // Drop target for dragging a trump out of the grid; the drag label carries the trump's
        // index in myTrumps. The trump is removed from the hand and only its key is sent; the card
        // shown on the table is a new instance built from that key in successMove. A drop while it
        // isn't my turn is accepted but does nothing.
        findViewById(R.id.trumpsCloseLay).setOnDragListener((v, event) -> {
            if (event.getAction() == DragEvent.ACTION_DROP && myTurn) {
                String tag = (String) event.getClipData().getDescription().getLabel();

                closeTrumps(false);

                TrumpCard trump = game.myTrumps.get(Integer.parseInt(tag));
                String key = trump.getClass().getName();
                // A card-number trump appends its number, as in "<class name>/5", because the
                // receiver rebuilds it with a no-argument constructor and needs the number for
                // init.
                if (trump instanceof TrumpCard.GetCardTrump) {
                    key += "/"+((TrumpCard.GetCardTrump)trump).getNumber();
                }

                game.myTrumps.remove(Integer.parseInt(tag));
                mpClass.setMove(key);
            }
            return true;
        });

        Glide.with(getApplicationContext()).load(R.drawable.unlimitedenemy).placeholder(R.drawable.unlimitedenemy).into((ImageView)findViewById(R.id.enemyImg));

        findViewById(R.id.enemyTimer).setVisibility(View.VISIBLE);
        findViewById(R.id.myTimer).setVisibility(View.VISIBLE);

        ((ProgressBar)findViewById(R.id.enemyTimer)).getProgressDrawable().setColorFilter(getResources().getColor(R.color.enemy), PorterDuff.Mode.SRC_IN);
        ((ProgressBar)findViewById(R.id.myTimer)).getProgressDrawable().setColorFilter(getResources().getColor(R.color.my), PorterDuff.Mode.SRC_IN);

        findViewById(R.id.enemyImg).setVisibility(View.INVISIBLE);
        // Stays unclickable until openTrumpsClicked, so taps on the close layer do nothing while
        // no grid is shown.
        findViewById(R.id.trumpsCloseLay).setClickable(false);


        // Positioned inside post because sizes are still zero before the first layout pass; the
        // trump button ends up 1.1 of its height from the parent's right edge.
        TextView trumpBtn = findViewById(R.id.trumpBtn);
        trumpBtn.post(() -> trumpBtn.setX(((View)trumpBtn.getParent()).getWidth()-1.1f*trumpBtn.getHeight()));
        TextView goalTv = findViewById(R.id.goalTv);
        goalTv.post(() -> goalTv.setX(goalTv.getX()-goalTv.getHeight()));

        // Pivot at the left middle, so the speech bubble's scale animation grows out from its left
        // edge.
        findViewById(R.id.enemyReplic).post(() -> {
            findViewById(R.id.enemyReplic).setPivotY(findViewById(R.id.enemyReplic).getHeight()/2);
            findViewById(R.id.enemyReplic).setPivotX(0);
        });

        restartTable();
    }

    /**
     * Slides every card and trump on both sides left by half their layout's width over 500 ms,
     * then removes them when the slide ends. It also resets the speech bubble, goal, shields,
     * points and the bet and hp display from the current game.
     */
    void restartTable() {

        FrameLayout enemyCardLayout = findViewById(R.id.enemyCardLayout);
        for (int i = 0; i < enemyCardLayout.getChildCount(); i++) {
            enemyCardLayout.getChildAt(i).animate().translationX(-enemyCardLayout.getWidth()/2).setDuration(500).start();
        }

        FrameLayout myCardLayout = findViewById(R.id.myCardLayout);
        for (int i = 0; i < myCardLayout.getChildCount(); i++) {
            myCardLayout.getChildAt(i).animate().translationX(-myCardLayout.getWidth()/2).setDuration(500).start();
        }

        FrameLayout enemyTrumpLayout = findViewById(R.id.enemyTrumpLayout);
        for (int i = 0; i < enemyTrumpLayout.getChildCount(); i++) {
            enemyTrumpLayout.getChildAt(i).animate().translationX(-enemyTrumpLayout.getWidth()/2).setDuration(500).start();
        }

        FrameLayout myTrumpLayout = findViewById(R.id.myTrumpLayout);
        for (int i = 0; i < myTrumpLayout.getChildCount(); i++) {
            myTrumpLayout.getChildAt(i).animate().translationX(-myTrumpLayout.getWidth()/2).setDuration(500).start();
        }

        mainHandler.postDelayed(() -> {
            enemyTrumpLayout.removeAllViews();
            myTrumpLayout.removeAllViews();
            enemyCardLayout.removeAllViews();
            myCardLayout.removeAllViews();
        }, 500);

        ((TextView)findViewById(R.id.enemyReplic)).setText("");
        findViewById(R.id.enemyReplic).setScaleX(0);
        findViewById(R.id.enemyReplic).setScaleY(0);

        changeGoal(game.curGoal);
        enableShield(false, true);
        enableShield(false, false);
        updatePoints(true);
        updatePoints(false);
        updateValues(true);
        updateValues(false);

    }


    /**
     * Deals the opening hands once currentDeck holds the round's deck. Both clients run this on
     * the same deck, so each draw takes the same value on both sides.
     */
    private void startGame() {

        // Two 0 entries go on top of the deck. getCard draws from the end and treats 0 as a trump,
        // so the first two draws give each player one trump.
        game.currentDeck.add(0);
        game.currentDeck.add(0);

        dropCardsThread = new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
            // Any exception from these first two draws is swallowed, so the thread carries on to
            // the number cards.
            runOnUiThread(() -> {
                try {
                    getCard(true, null);
                    getCard(false, null);
                }catch (Exception ignored) { }
            });

            try {
                Thread.sleep(700);
            } catch (InterruptedException e) {
                return;
            }

            // Four number cards alternate, starting with the side that moves first: with
            // game.enemyMove true the order is enemy, me, enemy, me, 400 ms apart.
            for (int i = 0; i < 4; i++) {
                if (i % 2 == 0) {
                    runOnUiThread(() -> getCard(game.enemyMove, null));
                } else {
                    runOnUiThread(() -> getCard(!game.enemyMove, null));
                }
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    return;
                }
            }

            // The trump button is enabled on both clients, but get and pas are enabled only for
            // the player whose turn it is, since enableButtons also checks myTurn.
            runOnUiThread(() -> {
                enableTrumpBtn(true);
                if (myTurn) {
                    enableButtons(true);
                }
            });
        });
        dropCardsThread.start();

    }

    /**
     * Left empty; the opponent's moves reach this activity through movesListener and
     * checkEnemyTurn.
     */
    @Override
    public void enemyMove() {

    }


    /**
     * Resets the table when the opponent's seat becomes empty. Threads are interrupted and pending
     * handler steps dropped, so nothing from the old round touches the new GameClass. After a 200
     * ms fade the layout is set again and loadTable restores the waiting screen, while the
     * Firebase listeners stay registered for the next opponent.
     */
    private void enemyLeftOrNotConnected() {
        // The enemy image becomes visible only after the opponent joined, so an empty seat seen
        // before that, including the first read, changes nothing.
        if (findViewById(R.id.enemyImg).getVisibility() == View.VISIBLE) {
            cancelTimer();
            sc.showToast(this,getString(R.string.enemydisconnected));

            if (waitInit != null) waitInit.interrupt();
            if (waitStartThread != null) waitStartThread.interrupt();
            if (dropCardsThread != null) dropCardsThread.interrupt();
            mainHandler.removeCallbacksAndMessages(null);

            findViewById(R.id.blackScreen).animate().alpha(1).setDuration(200).start();
            mainHandler.postDelayed(() -> {
                setContentView(R.layout.activity_game);
                loadTable();
            }, 200);
        }
    }


    /**
     * Starts a round: it resets the game state and the table, clears the published deck and sends
     * "ready". waitStartThread waits until both ready flags are set, then starts the mover's
     * timer. The first mover shuffles and publishes the deck while the other listens for it, and
     * both then call startGame.
     */
    void waitStart() {
        game.restartMP();
        restartTable();

        // Cleared so the waiting deckListener can't pick up the previous round's deck; it skips
        // empty values.
        mpClass.getDeckRef().removeValue();
        mpClass.setMove("ready");
        // The opposite of game.enemyMove, so in the first round p2, whose enemyMove is false, gets
        // the turn.
        myTurn = !game.enemyMove;

        waitStartThread = new Thread(() -> {
            while (!enemyReady || !myReady) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }

            // Reset before dealing, so the next waitStart waits for fresh "ready" moves from both
            // sides.
            enemyReady = false;
            myReady = false;

            // The timer runs for whoever moves first: the opponent's bar when game.enemyMove is
            // true, otherwise mine.
            runOnUiThread(() -> startTimer(game.enemyMove));

            if (game.enemyMove) {
                mpClass.getDeckRef().addValueEventListener(deckListener);
            } else {
                game.shuffleDeck();

                // Joins the shuffled deck with "/" and then cuts the trailing "/" left by the
                // loop, e.g. [7, 3] gives "7/3".
                String deck = "";
                for (int i : game.currentDeck) {
                    deck += i + "/";
                }
                deck = deck.substring(0, deck.length()-1);

                // The shuffler starts dealing only after the deck write succeeds, when the other
                // client's deckListener can read the same sequence.
                mpClass.getDeckRef().setValue(deck).addOnSuccessListener(unused -> startGame());
            }
        });

        waitStartThread.start();
    }



    CountDownTimer timer;
    /**
     * Does nothing when no timer has been started.
     */
    void cancelTimer() {
        if (timer != null) timer.cancel();
    }

    private void startTimer(boolean enemy) {
        cancelTimer();
        ProgressBar progressBar = enemy ? findViewById(R.id.enemyTimer) : findViewById(R.id.myTimer);
        ProgressBar elseProgressBar = !enemy ? findViewById(R.id.enemyTimer) : findViewById(R.id.myTimer);
        elseProgressBar.setProgress(100);

        final int maxTime = 30000;
        final int interval = 500;
        timer = new CountDownTimer(maxTime, interval) {
            public void onTick(long millisUntilFinished) {
                int progress = (int)(millisUntilFinished*100/maxTime);
                progressBar.setProgress(progress);
            }
            public void onFinish() {
                if (!enemy) {
                    sc.showToast(MultiplayerActivity.this,getString(R.string.notime));
                    exit();
                }
            }
        }.start();
    }



    /**
     * Called through MPInterface with my own move key. Each case starts the opponent's timer.
     * "get" draws a card for me, "pas" marks my pass and ends the round if the opponent passed
     * last, and "ready" marks me ready for waitStartThread. Any other key is a trump rebuilt by
     * reflection and played on my side.
     */
    @Override
    public void successMove(String key) {
        switch(key) {
            case "get":
                startTimer(true);
                // getCard clears both pass flags, so a pass ends the round only when the other
                // side passes right after it.
                getCard(false, null);

                break;
            case "pas":
                startTimer(true);
                game.myPassed = true;
                if (game.enemyPassed)
                    setWinner();
                break;
            case "ready":
                startTimer(true);
                myReady = true;
                break;
            default:
                try {
                    // Trump keys are class names, so reflection needs an accessible no-argument
                    // constructor. A number trump's resources are found by name: for ".../5" they
                    // are the strings "nget5" and "dget5" and the drawable "get5". Any failure,
                    // such as an unknown class or a bad number, drops the move silently.
                    if (key.contains(TrumpCard.GetCardTrump.class.getName())) {
                        Class clazz = Class.forName(key.split("/")[0]);
                        TrumpCard.GetCardTrump trump = (TrumpCard.GetCardTrump) clazz.newInstance();

                        String i = key.split("/")[1];
                        int nameRes = getResources().getIdentifier("nget" + i,"string",getPackageName());
                        int descRes = getResources().getIdentifier("dget" + i,"string",getPackageName());
                        int imgRes = getResources().getIdentifier("get" + i,"drawable",getPackageName());
                        trump.init(Integer.parseInt(i),nameRes,descRes,imgRes);
                        dropTrump(trump,false,true);
                    } else {
                        Class clazz = Class.forName(key);
                        TrumpCard trump = (TrumpCard) clazz.newInstance();
                        dropTrump(trump,false,true);
                    }
                }catch (Exception ignored) { }

                break;
        }
    }

    void checkEnemyTurn(String key) {

        switch(key) {
            case "get":
                String[] enemyMore = getResources().getStringArray(R.array.enemymore);
                enemyReplic(enemyMore[new Random().nextInt(enemyMore.length)]);

                startTimer(false);
                myTurn = true;

                getCard(true, null);
                mainHandler.postDelayed(() -> enableButtons(true),400);

                break;
            case "pas":
                enemyReplic(getString(R.string.pas));

                startTimer(false);
                myTurn = true;

                // The round is settled only when the opponent's pass directly follows mine; a draw
                // or trump in between would have cleared myPassed.
                game.enemyPassed = true;
                if (game.myPassed)
                    setWinner();
                else
                    enableButtons(true);
                break;
            case "ready":
                startTimer(false);
                enemyReady = true;
                break;
            default:
                try {
                    String[] enemyTrump = getResources().getStringArray(R.array.enemytrump);
                    enemyReplic(enemyTrump[new Random().nextInt(enemyTrump.length)]);

                    if (key.contains(TrumpCard.GetCardTrump.class.getName())) {
                        Class clazz = Class.forName(key.split("/")[0]);
                        TrumpCard.GetCardTrump trump = (TrumpCard.GetCardTrump) clazz.newInstance();

                        String i = key.split("/")[1];
                        int nameRes = getResources().getIdentifier("nget" + i,"string",getPackageName());
                        int descRes = getResources().getIdentifier("dget" + i,"string",getPackageName());
                        int imgRes = getResources().getIdentifier("get" + i,"drawable",getPackageName());
                        trump.init(Integer.parseInt(i),nameRes,descRes,imgRes);
                        dropTrump(trump,true,true);
                    } else {
                        Class clazz = Class.forName(key);
                        TrumpCard trump = (TrumpCard) clazz.newInstance();
                        dropTrump(trump,true,true);
                    }

                }catch (Exception ignored) { }
        }
    }

    /**
     * Stores the goal and colours the label: 17, 21, 24 and 27 each have their own colour, and any
     * other value falls back to the trick colour.
     */
    @Override
    public void changeGoal(int newGoal) {
        game.curGoal = newGoal;
        TextView goalTv = findViewById(R.id.goalTv);
        goalTv.setText(getString(R.string.goal) + " " + game.curGoal);
        switch (game.curGoal) {
            case 17:
                goalTv.setTextColor(getResources().getColor(R.color.goal17));
                break;
            case 21:
                goalTv.setTextColor(getResources().getColor(R.color.white));
                break;
            case 24:
                goalTv.setTextColor(getResources().getColor(R.color.goal24));
                break;
            case 27:
                goalTv.setTextColor(getResources().getColor(R.color.goal27));
                break;
            default:
                goalTv.setTextColor(getResources().getColor(R.color.trick));
        }
    }

    /**
     * Refreshes one side's points label after recomputing in game.
     */
    @Override
    public void updatePoints(boolean enemy) {
        game.updatePoints(enemy);

        if (enemy) {
            TextView tv = findViewById(R.id.enemyPoints);
            // The opponent's first card is face down, so their points are shown minus that card
            // plus "?", e.g. enemyDeck [5, 8] with 13 points shows "8\n+?"; with fewer than two
            // cards only "?" is shown.
            if (game.enemyDeck.size()<2)
                tv.setText("?");
            else
                tv.setText((game.getPoints(true)-game.enemyDeck.get(0))+"\n+?");
        } else {
            TextView tv = findViewById(R.id.myPoints);
            tv.setText(""+game.getPoints(false));
        }

    }

    /**
     * Refreshes one side's bet icon and its hp and bet texts. Colour: no filter at exactly 1, the
     * goal24 colour for other values below 4, goal27 for 4 and 5, and the trick colour from 6 up.
     */
    @Override
    public void updateValues(boolean enemy) {
        ImageView betImg = enemy?findViewById(R.id.enemyBetImg):findViewById(R.id.myBetImg);
        TextView hp = enemy?findViewById(R.id.enemyHp):findViewById(R.id.myHp);
        TextView bet = enemy?findViewById(R.id.enemyBet):findViewById(R.id.myBet);

        int betCount = enemy?game.enemyBet:game.myBet;
        if (betCount==1)
            betImg.setColorFilter(null);
        else {
            // The icon's tag holds the bet shown last time, so it spins only when the bet went up;
            // before the first call there is no tag and nothing spins.
            if (betImg.getTag() != null && (int)betImg.getTag()<betCount) {
                betImg.setRotation(0);
                betImg.animate().rotation(360).setDuration(500).start();
            }
            if (betCount < 4)
                betImg.setColorFilter(getResources().getColor(R.color.goal24));
            else if (betCount < 6)
                betImg.setColorFilter(getResources().getColor(R.color.goal27));
            else
                betImg.setColorFilter(getResources().getColor(R.color.trick));
        }
        betImg.setTag(betCount);

        if (enemy) {
            hp.setText(""+game.enemyHp);
            bet.setText(""+game.enemyBet);
        } else {
            hp.setText(""+game.myHp);
            bet.setText(""+game.myBet);
        }
    }

    /**
     * Writes the shield flag into game and swaps the hp icon between the shield and the plain
     * image; only switching a shield on plays the pop-in animation.
     */
    @Override
    public void enableShield(boolean status, boolean enemy) {
        View imgHp;
        if (enemy) {
            imgHp= findViewById(R.id.enemyHpImg);
        } else {
            imgHp = findViewById(R.id.myHpImg);
        }
        if (enemy) {
            game.enemyShield = status;
        } else {
            game.myShield = status;
        }
        if (status) {
            imgHp.setScaleY(0f);
            imgHp.setScaleX(0f);
            imgHp.animate().setDuration(300).scaleY(1f).scaleX(1).start();
        }
        int shieldImg = status?R.drawable.hpshield:R.drawable.hp;
        if (enemy)
            Glide.with(getApplicationContext()).load(shieldImg).placeholder(shieldImg).into((ImageView)findViewById(R.id.enemyHpImg));
        else
            Glide.with(getApplicationContext()).load(shieldImg).placeholder(shieldImg).into((ImageView)findViewById(R.id.myHpImg));
    }

    /**
     * Enabling is conditional: it happens only while the trump button is enabled and it is my
     * turn, so calls during a trump dialog or the opponent's turn leave the buttons off. get is
     * enabled only while my points are below the goal, e.g. 21 points against a goal of 21 keeps
     * it disabled.
     */
    @Override
    public void enableButtons(boolean status) {
        if (status) {
            if (findViewById(R.id.trumpBtn).isEnabled() && myTurn) {
                findViewById(R.id.disableTrumpsLay).setClickable(false);
                findViewById(R.id.pasBtn).setEnabled(true);
                if (game.getPoints(false)< game.curGoal) {
                    ((TextView) findViewById(R.id.getBtn)).setTextColor(getResources().getColor(R.color.white));
                    findViewById(R.id.getBtn).setEnabled(true);
                }
                ((TextView) findViewById(R.id.pasBtn)).setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            // Disabling also makes disableTrumpsLay clickable, which the enable path turns off
            // again.
            findViewById(R.id.disableTrumpsLay).setClickable(true);
            findViewById(R.id.pasBtn).setEnabled(false);
            findViewById(R.id.getBtn).setEnabled(false);
            ((TextView)findViewById(R.id.pasBtn)).setTextColor(getResources().getColor(R.color.disabledbtn));
            ((TextView)findViewById(R.id.getBtn)).setTextColor(getResources().getColor(R.color.disabledbtn));
        }
    }
    @Override
    public void enableTrumpBtn(boolean isEnable) {
        findViewById(R.id.trumpBtn).setEnabled(isEnable);
        if (isEnable) {
            ((TextView)findViewById(R.id.trumpBtn)).setTextColor(getResources().getColor(R.color.white));
        } else {
            ((TextView)findViewById(R.id.trumpBtn)).setTextColor(getResources().getColor(R.color.disabledbtn));
        }
    }

    /**
     * Draws the top card, the last element of currentDeck, for one side. Both pass flags are
     * cleared first, so any draw breaks a run of passes. A 0 is a trump: a random trump from
     * sc.generateTrumpCard goes into that side's trump list and a card back slides in. After 800
     * ms the trump's info is shown to me, or callBack runs for the opponent, and the back fades
     * out. Any other value goes to getCardWithValue.
     */
    @Override
    public void getCard(boolean enemy, Runnable callBack) {
        game.myPassed = false;
        game.enemyPassed = false;
        // currentDeck must not be empty here; getBtnClicked checks that before sending get.
        int value = game.currentDeck.get(game.currentDeck.size() - 1);
        if (value == 0) {
            sc.playSound(sc.s_getTrump);

            ImageView trumpCard = new ImageView(this);
            trumpCard.setAdjustViewBounds(true);
            Glide.with(getApplicationContext()).load(R.drawable.trumprubashka).placeholder(R.drawable.trumprubashka).into(trumpCard);

            // The opponent's cards turn between 170 and 189 degrees, so they face the other way;
            // mine tilt between -10 and 9 degrees.
            int rotation = enemy?(new Random().nextInt(20)+170):(new Random().nextInt(20)-10);

            TrumpCard trump = sc.generateTrumpCard(enemy, this);
            FrameLayout layout;
            if (!enemy) {
                game.myTrumps.add(trump);
                layout = findViewById(R.id.myCardLayout);
            } else {
                game.enemyTrumps.add(trump);
                layout = findViewById(R.id.enemyCardLayout);
            }
            // Uses the same slot spacing as number cards: with three number cards in hand, 3 % 5 *
            // 0.19 puts the trump back at 57% of the layout's width.
            float offset = layout.getWidth()*((enemy?game.enemyDeck:game.myDeck).size()%5*0.19f);
            trumpCard.setTranslationX(layout.getWidth()*1.2f);

            // Trump backs are square, a sixth of the layout's width, and vertically centred.
            int size = layout.getWidth()/6;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.width = size;
            params.height = size;
            trumpCard.setLayoutParams(params);
            layout.addView(trumpCard);
            trumpCard.setRotation(rotation);

            updatePoints(enemy);
            game.currentDeck.remove(game.currentDeck.size() - 1);
            trumpCard.animate().translationX(offset).setDuration(sc.cardAnimationDuration).start();

            // show card
            mainHandler.postDelayed(() -> {
                if (!enemy) {
                    showTrumpInfo(trump,callBack);
                } else {
                    if (callBack!=null) callBack.run();
                }
                trumpCard.animate().alpha(0).setDuration(100).start();
                mainHandler.postDelayed(() -> {
                    layout.removeView(trumpCard);
                }, 100);
            }, 800);
        }
        else
            getCardWithValue(value, enemy);

    }

    @Override
    public void getCardWithValue(int value, boolean enemy) {
        sc.playSound(sc.s_getCard);

        int image = getResources().getIdentifier("card" + value,"drawable",getPackageName());

        View card;

        if (enemy && game.enemyDeck.size() == 0) {
            card = new ImageView(MultiplayerActivity.this);
            Glide.with(getApplicationContext()).load(R.drawable.rubashka).placeholder(R.drawable.rubashka).into(((ImageView)card));
        } else {
            // setWinner finds this FrameLayout among my cards to flip it face up.
            if (!enemy && game.myDeck.size() == 0) {
                card = new FrameLayout(MultiplayerActivity.this);
                ((FrameLayout)card).addView(new AppCompatImageView(MultiplayerActivity.this) {
                    {
                        Glide.with(getApplicationContext()).load(R.drawable.rubashka).placeholder(R.drawable.rubashka).into(this);
                        setAdjustViewBounds(true);
                    }
                });

                ((FrameLayout) card).addView(new AppCompatTextView(new ContextThemeWrapper(MultiplayerActivity.this, R.style.MyCardStyle)) {{
                    setText(value + "");
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 1, 200, 2, TypedValue.COMPLEX_UNIT_DIP);
                    int padding = getResources().getDimensionPixelSize(R.dimen._5sdp);
                    setScaleX(0.9f);
                    setPadding(padding, padding, padding, padding);
                }});
            } else {
                card = new ImageView(MultiplayerActivity.this);
                Glide.with(getApplicationContext()).load(image).placeholder(image).into(((ImageView)card));
            }
        }
        card.setTag("card"+value);

        int rotation = enemy?(new Random().nextInt(20)+170):(new Random().nextInt(20)-10);
        FrameLayout layout;
        if (!enemy) {
            game.myDeck.add(value);
            layout = findViewById(R.id.myCardLayout);

            // Tapping one of my cards moves it to child index 0, which the FrameLayout draws first
            // and so beneath the others.
            card.setOnClickListener(v -> {
                if (((FrameLayout)findViewById(R.id.myCardLayout)).indexOfChild(card) != 0) {
                    sc.playSound(sc.s_getCard);
                    ((FrameLayout) findViewById(R.id.myCardLayout)).removeView(card);
                    ((FrameLayout) findViewById(R.id.myCardLayout)).addView(card, 0);
                }
            });
        } else {
            game.enemyDeck.add(value);
            layout = findViewById(R.id.enemyCardLayout);
        }
        game.updatePoints(enemy);

        int width = layout.getWidth()/4;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT;
        params.width = width;
        card.setLayoutParams(params);

        float offset = layout.getWidth()*(((enemy?game.enemyDeck:game.myDeck).size()-1)%5*0.19f);
        card.setTranslationX(layout.getWidth()*1.2f);
        layout.addView(card);
        card.setRotation(rotation);
        updatePoints(enemy);
        // Removes by value rather than from the end, so the first entry equal to value is taken
        // wherever it sits in the deck.
        game.currentDeck.remove(game.currentDeck.indexOf(value));

        card.animate().translationX(offset).setDuration(sc.cardAnimationDuration).start();

    }


    /**
     * After a settled round both pass flags are still set, so the next round starts at once.
     * Otherwise the board folds away, is emptied and unfolds, and the next round starts after 500
     * ms.
     */
    @Override
    public void endRound() {
        if (game.enemyPassed && game.myPassed) {
            waitStart();
        } else {
            sc.playSound(sc.s_timeSwoosh);


            LinearLayout layout = findViewById(R.id.boardLay);
            layout.animate().scaleXBy(0).scaleY(0).rotationY(90).setDuration(500).start();
            mainHandler.postDelayed(() -> {
                ((ViewGroup)findViewById(R.id.myCardLayout)).removeAllViews();
                ((ViewGroup)findViewById(R.id.myTrumpLayout)).removeAllViews();
                ((ViewGroup)findViewById(R.id.enemyTrumpLayout)).removeAllViews();
                ((ViewGroup)findViewById(R.id.enemyCardLayout)).removeAllViews();
                layout.animate().scaleX(1).scaleY(1).rotationY(0).start();
                waitStart();
            }, 500);
        }
    }

    @Override
    public View getRootView() {
        return findViewById(R.id.rootLay);
    }

    /**
     * Puts a trump image at a random spot in one side's trump area: x up to 74% of the width, y up
     * to 29% of the height, turned up to 15 degrees either way, and flipped 180 for the opponent.
     * With successMove the trump is recorded in game, both pass flags are cleared and its effect
     * is applied 100 ms later. Without it, as when redrawn after its info was viewed, the image is
     * only shown again.
     */
    @Override
    public void dropTrump(TrumpCard card, boolean enemy, boolean successMove) {
        sc.playSound(sc.s_dropTrump);

        FrameLayout layout = findViewById(enemy?R.id.enemyTrumpLayout:R.id.myTrumpLayout);

        ImageView imageView = new ImageView(this);
        Glide.with(getApplicationContext()).load(card.getImage()).placeholder(card.getImage()).into(imageView);
        imageView.setAdjustViewBounds(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Trump images are square, two thirds of the layout's height.
        params.width = layout.getHeight()*2/3;
        params.height = params.width;
        imageView.setLayoutParams(params);

        imageView.setTranslationX(layout.getWidth()* (new Random().nextInt(75))/100F);
        imageView.setTranslationY(layout.getHeight()* (new Random().nextInt(30))/100F);

        if (enemy) {
            imageView.setRotation(new Random().nextInt(31)-15+180);
        } else {
            imageView.setRotation(new Random().nextInt(31)-15);
        }
        layout.addView(imageView);

        // Tapping a played trump lifts it off the table to show its info. Closing the info
        // re-enables the buttons and redraws it with successMove false, so its effect isn't
        // applied a second time.
        imageView.setOnClickListener(v -> {
            enableButtons(false);
            enableTrumpBtn(false);

            imageView.animate().alpha(0).setDuration(100).start();
            mainHandler.postDelayed(() -> {
                layout.removeView(imageView);
            }, 100);

            showTrumpInfo(card,() -> {
                enableTrumpBtn(true);
                enableButtons(true);
                dropTrump(card,enemy,false);
            });
        });
        imageView.setAlpha(0f);
        imageView.animate().alpha(1).setDuration(100).start();


        // use trump
        if (successMove) {
            game.dropTrump(card,enemy);

            game.enemyPassed = false;
            game.myPassed = false;
            // useTrump receives game, the side and this activity, whose methods (changeGoal,
            // enableShield, getCardWithValue and the rest) carry out the effect on screen.
            mainHandler.postDelayed(() -> {
                card.useTrump(game, enemy,this);
            }, 100);

        }
    }

    /**
     * Shows a trump's picture above its name, type and description over the dark overlay. The
     * close listener is attached only after the 300 ms fade-in, so a tap during the fade can't
     * close it, and closing runs callBack.
     */
    @Override
    public void showTrumpInfo(TrumpCard card, Runnable callBack) {
        TextView tv = findViewById(R.id.trumpsDesc);
        findViewById(R.id.trumpsGrid).setVisibility(View.GONE);

        int imgSize = getResources().getDimensionPixelSize(R.dimen._130sdp);
        Glide.with(getApplicationContext()).load(card.getImage()).placeholder(card.getImage()).into(new CustomTarget<Drawable>(imgSize,imgSize) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                tv.setCompoundDrawablesWithIntrinsicBounds(null,resource,null,null);
            }
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {}
        });
        tv.setText(String.format(getString(R.string.trumpdesc),getString(card.getName()),getString(card.getType()),getString(card.getDesc())));

        findViewById(R.id.blackScreen).animate().alpha(0.6f).setDuration(300).start();
        findViewById(R.id.trumpsCloseLay).animate().alpha(1).setDuration(300).start();

        mainHandler.postDelayed(() -> {
            findViewById(R.id.trumpsCloseLay).setOnClickListener(v -> closeTrumpInfo(callBack));
        },300);

    }
    /**
     * After the 300 ms fade-out it runs callBack, restores the help text and hands the close layer
     * back to closeTrumpsClicked, unclickable until the grid is opened again.
     */
    private void closeTrumpInfo(Runnable callBack) {
        findViewById(R.id.trumpsCloseLay).setClickable(false);

        findViewById(R.id.blackScreen).animate().alpha(0).setDuration(300).start();
        findViewById(R.id.trumpsCloseLay).animate().alpha(0).setDuration(300).start();

        mainHandler.postDelayed(() -> {
            if (callBack != null)
                callBack.run();
            ((TextView)findViewById(R.id.trumpsDesc)).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            ((TextView)findViewById(R.id.trumpsDesc)).setText(R.string.trumpdeschelp);
            findViewById(R.id.trumpsCloseLay).setOnClickListener(this::closeTrumpsClicked);
            findViewById(R.id.trumpsCloseLay).setClickable(false);
        },300);
    }



    /**
     * Only sends the move; the card itself is drawn in successMove. With an empty deck a toast is
     * shown and the turn and buttons stay as they are.
     */
    public void getBtnClicked(View view) {
        if (game.currentDeck.size() > 0) {
            myTurn = false;
            enableButtons(false);
            mpClass.setMove("get");
        } else {
            sc.showToast(MultiplayerActivity.this,getString(R.string.nocard));
        }
    }

    /**
     * Hands the turn over at once; the pass is recorded in successMove.
     */
    public void pasBtnClicked(View view) {
        myTurn = false;
        enableButtons(false);
        mpClass.setMove("pas");
    }

    /**
     * The grid is pushed down by its own height and then slides back up; the close layer accepts
     * taps only after the 300 ms slide.
     */
    public void openTrumpsClicked(View view) {
        enableButtons(false);
        enableTrumpBtn(false);

        GridView grid = findViewById(R.id.trumpsGrid);
        grid.setVisibility(View.VISIBLE);
        grid.setAdapter(new TrumpAdapter(game.myTrumps, this));
        grid.setTranslationY(grid.getTranslationY() + grid.getHeight());

        findViewById(R.id.blackScreen).animate().alpha(0.6f).setDuration(300).start();
        findViewById(R.id.trumpsCloseLay).animate().alpha(1).setDuration(300).start();

        grid.animate().translationY(0).setDuration(300).start();
        mainHandler.postDelayed(() -> {
            findViewById(R.id.trumpsCloseLay).setClickable(true);
        }, 300);
    }
    public void closeTrumpsClicked(View view) {
        closeTrumps(true);
    }
    /**
     * Slides the grid down and fades the overlay, then after 300 ms clears the description, hides
     * the grid and drops its adapter. The trump drop and setWinner pass false, so the buttons stay
     * off there.
     */
    private void closeTrumps(boolean isReenable) {
        findViewById(R.id.trumpsCloseLay).setClickable(false);

        GridView grid = findViewById(R.id.trumpsGrid);
        grid.animate().translationY(grid.getTranslationY() + grid.getHeight()).setDuration(300).start();

        findViewById(R.id.blackScreen).animate().alpha(0).setDuration(300).start();
        findViewById(R.id.trumpsCloseLay).animate().alpha(0).setDuration(300).start();

        mainHandler.postDelayed(() -> {
            ((TextView)findViewById(R.id.trumpsDesc)).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            ((TextView)findViewById(R.id.trumpsDesc)).setText(R.string.trumpdeschelp);

            if (isReenable) {
                enableTrumpBtn(true);
                enableButtons(true);
            }

            grid.setVisibility(View.INVISIBLE);
            grid.setAdapter(null);
        }, 300);
    }



    /**
     * Reveals and settles a round once both players have passed. The timers and every pending
     * handler step are cleared and a drum roll plays. After 2 s each side's face-down card turns
     * to its face in two 200 ms half turns. The result is then decided and damage applied, and
     * after another 2 s and a 1 s fade endRound starts the next round.
     */
    private void setWinner() {
        final int time = 1000;
        ((ProgressBar) findViewById(R.id.enemyTimer)).setProgress(100);
        ((ProgressBar) findViewById(R.id.myTimer)).setProgress(100);

        cancelTimer();
        // Clearing the queue drops any delayed button enabling or card removal still pending, so
        // nothing re-enables play during the reveal.
        mainHandler.removeCallbacksAndMessages(null);


        closeTrumps(false);
        enableTrumpBtn(false);
        final int drum = sc.playSound(sc.s_drumroll);

        findViewById(R.id.blackScreen).animate().alpha(0.6f).setDuration(time).start();

        final TextView winnerTV = findViewById(R.id.winnerText);
        winnerTV.setText(R.string.andyou);
        winnerTV.setAlpha(0);
        winnerTV.animate().alpha(1).setDuration(time).start();

        mainHandler.postDelayed(() -> {
            String[] replics = getResources().getStringArray(R.array.enemywait);
            enemyReplic(replics[new Random().nextInt(replics.length)]);
        }, time);
        mainHandler.postDelayed(() -> {
            sc.playSound(sc.s_rotateCard);

            final int animTime = 200;

            // My face-down card is the only FrameLayout among my cards, since getCardWithValue
            // builds just my first card that way; re-adding it makes it draw on top while it
            // flips.
            FrameLayout myLayout = findViewById(R.id.myCardLayout);
            FrameLayout cardImg = null;
            for (int i = 0; i < myLayout.getChildCount(); i++) {
                if (myLayout.getChildAt(i) instanceof FrameLayout) {
                    cardImg = (FrameLayout) myLayout.getChildAt(i);
                    break;
                }
            }
            myLayout.removeView(cardImg);
            myLayout.addView(cardImg);
            final FrameLayout finalCardImg = cardImg;
            cardImg.animate().rotationY(90).setDuration(animTime).start();

            // game.myDeck.get(0) is the value of the hidden card, the first one drawn into my
            // hand.
            final int returnImg = getResources().getIdentifier("card" + game.myDeck.get(0), "drawable", getPackageName());

            // enemy
            FrameLayout layout = findViewById(R.id.enemyCardLayout);
            // The opponent's face-down card is taken as the first child of their layout and moved
            // to the end so it draws on top while flipping.
            ImageView img = (ImageView) layout.getChildAt(0);
            layout.removeViewAt(0);
            layout.addView(img);
            img.animate().rotationY(90).setDuration(animTime).start();
            ((TextView)findViewById(R.id.enemyPoints)).setText(""+game.getPoints(true));
            final int image = getResources().getIdentifier("card" + game.enemyDeck.get(0), "drawable", getPackageName());

            // At the half turn both cards swap to their face images and rotate back from -90; my
            // card's value text is cleared because its face drawable now shows the value.
            mainHandler.postDelayed(() -> {
                Glide.with(getApplicationContext()).load(returnImg).placeholder(returnImg).into((ImageView) finalCardImg.getChildAt(0));
                ((TextView) finalCardImg.getChildAt(1)).setText("");
                final int animTimeReverse = 200;
                finalCardImg.setRotationY(-90);
                finalCardImg.animate().rotationY(0).setDuration(animTimeReverse).start();

                Glide.with(getApplicationContext()).load(image).placeholder(image).into(img);
                img.setRotationY(-90);
                img.animate().rotationY(0).setDuration(animTimeReverse).start();

                sc.stopSound(drum);
                sc.playSound(sc.s_winner);
                findViewById(R.id.blackScreen).setAlpha(0);

                String text;
                if ((Math.abs(game.curGoal-game.getPoints(false)) < Math.abs(game.curGoal-game.getPoints(true)) && game.getPoints(false) <= game.curGoal) || (game.getPoints(true) > game.curGoal && game.getPoints(false) <= game.curGoal)) {
                    // my win
                    game.enemyMove = false;
                    text = getString(R.string.win);
                    String[] replics = getResources().getStringArray(R.array.enemylose);
                    enemyReplic(replics[new Random().nextInt(replics.length)]);

                    findViewById(R.id.mySide).setVisibility(View.VISIBLE);
                    takeDamage(true);

                } else if ((Math.abs(game.curGoal-game.getPoints(true)) < Math.abs(game.curGoal-game.getPoints(false)) && game.getPoints(true) <= game.curGoal) || (game.getPoints(false) > game.curGoal && game.getPoints(true) <= game.curGoal)) {
                    // enemy win
                    game.enemyMove = true;
                    text = getString(R.string.lose);
                    String[] replics = getResources().getStringArray(R.array.enemywin);
                    enemyReplic(replics[new Random().nextInt(replics.length)]);

                    findViewById(R.id.enemySide).setVisibility(View.VISIBLE);
                    takeDamage(false);

                } else {
                    // In a draw both sides take damage, as if each had won.
                    text = getString(R.string.draw);

                    findViewById(R.id.enemySide).setVisibility(View.VISIBLE);
                    findViewById(R.id.mySide).setVisibility(View.VISIBLE);

                    String[] replics = getResources().getStringArray(R.array.enemylose);
                    enemyReplic(replics[new Random().nextInt(replics.length)]);
                    takeDamage(false);
                    takeDamage(true);
                }
                winnerTV.setText(text);
                winnerTV.animate().alpha(1).setDuration(200).start();
                // Two seconds after the result shows, the side markers, overlay, speech bubble and
                // result text are cleared, and endRound follows 1 s later.
                mainHandler.postDelayed(() -> {
                    findViewById(R.id.enemySide).setVisibility(View.GONE);
                    findViewById(R.id.mySide).setVisibility(View.GONE);

                    findViewById(R.id.blackScreen).setAlpha(0.6f);
                    findViewById(R.id.blackScreen).animate().alpha(0).setDuration(1000).start();
                    findViewById(R.id.enemyReplic).animate().scaleY(0f).scaleX(0f).setDuration(200).start();
                    winnerTV.animate().alpha(0).setDuration(200).start();
                    mainHandler.postDelayed(this::endRound, 1000);
                }, 2000);

            },animTime);

        }, 2000);
    }


    /**
     * Sets the opponent's speech bubble text and pops it in from zero scale.
     */
    void enemyReplic(String text) {
        ((TextView)findViewById(R.id.enemyReplic)).setText(text);
        findViewById(R.id.enemyReplic).setScaleX(0f);
        findViewById(R.id.enemyReplic).setScaleY(0f);
        findViewById(R.id.enemyReplic).animate().scaleY(1f).scaleX(1).setDuration(300).start();
    }

    /**
     * takeDamage(false) is applied for the opponent's win and takeDamage(true) for mine. The
     * winner's hp counter grows by the winner's bet unless the loser holds a shield, and if the
     * winner has heal, the loser's counter drops by sc.hpHeal. Only the winner's display is
     * refreshed.
     */
    void takeDamage(boolean enemy) {
        if (!enemy) {
            if (!game.myShield)
                game.enemyHp += game.enemyBet;
            if (game.enemyHeal)
                game.myHp -= sc.hpHeal;
        } else {
            if (!game.enemyShield)
                game.myHp += game.myBet;
            if (game.myHeal)
                game.enemyHp -= sc.hpHeal;
        }
        updateValues(!enemy);
    }


    /**
     * Returns to the room search screen and closes this activity with a fade.
     */
    public void exit() {
        startActivity(new Intent(this,SearchRoomActivity.class));
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void onBackPressed() {
        // The answer from the confirmation screen comes back in onActivityResult under RQ_PAUSE.
        startActivityForResult(new Intent(this, ConfirmExitActivity.class), RQ_PAUSE);
        overridePendingTransition(R.anim.fadein, 0);
    }

    /**
     * Leaves the room on purpose. The listeners are removed first, so the clearing below reaches
     * none of this client's callbacks. The server-side hooks are cancelled and their effects
     * carried out now: moves and deck deleted and my seat set to "", which the opponent's seat
     * listener sees as a departure.
     */
    void disconnect() {
        mpClass.getMovesRef().removeEventListener(movesListener);
        mpClass.getDeckRef().removeEventListener(deckListener);
        mpClass.getRoomRef().child(enemyPlace).removeEventListener(otherPlayerListener);

        mpClass.getMovesRef().onDisconnect().cancel();
        mpClass.getMovesRef().removeValue();

        mpClass.getDeckRef().onDisconnect().cancel();
        mpClass.getDeckRef().removeValue();

        mpClass.getRoomRef().child(myPlace).onDisconnect().cancel();
        mpClass.getRoomRef().child(myPlace).setValue("");

    }

    @Override
    protected void onDestroy() {
        // The handler, timer and threads are stopped before the room is released, so no queued
        // step runs against a destroyed activity.
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        cancelTimer();
        if (waitInit != null) waitInit.interrupt();
        if (waitStartThread != null) waitStartThread.interrupt();
        if (dropCardsThread != null) dropCardsThread.interrupt();
        // Without a seat (a full room, a failed read) there is nothing of ours to release.
        if (myPlace != null) disconnect();
    }

    /**
     * Called through MPInterface; shows a cloud connection failure toast and goes back to room
     * search.
     */
    @Override
    public void onDisconnect() {
        sc.showToast(this,getString(R.string.connectfailedtocloud));
        exit();
    }

}
