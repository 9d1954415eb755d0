/*
 * Runs one match of a card game against a computer opponent. It deals number and trump cards from
 * game.currentDeck into on-screen layouts, lets the player draw, pass or play trumps, chooses the
 * opponent's moves and settles each round. All rules state lives in the GameClass instance game,
 * and this activity mirrors it into views. Play moves forward through chained
 * mainHandler.postDelayed steps and two background threads that only sleep, poll and post back to
 * the UI thread. A round runs startRound, then getCard or dropTrump calls alternating with
 * enemyMove, until both sides pass and setWinner reveals the hidden first cards, applies damage
 * and calls endRound, which deals again, brings in the next opponent, or opens a result screen
 * answered in onActivityResult.
 */
package com.ixsaren.RE21.GameProcess;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixsaren.RE21.Classes.BaseNoMusicActivity;
import com.ixsaren.RE21.Classes.GameClass;
import com.ixsaren.RE21.Classes.TrumpAdapter;
import com.ixsaren.RE21.Classes.TrumpCard;
import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.Menu.ChoseModeActivity;
import com.ixsaren.RE21.Menu.LoadingActivity;
import com.ixsaren.RE21.R;

import java.util.Random;

/**
 * Passed as this to sc.generateTrumpCard and TrumpCard.useTrump, so trump cards reach this screen
 * through TrumpCard.TrumpUseInterface.
 */
public class GameActivity extends BaseNoMusicActivity implements TrumpCard.TrumpUseInterface {
    private static final String TAG = "__________";

    /**
     * Single source of match state: decks, points, HP, bets, shields, pass flags and mode. The
     * view updates here read from it, so change game before calling them.
     */
    GameClass game;
    /**
     * False between onPause and onResume. While it is false, endRound hands the result-screen
     * launch to waitThread, which polls this flag.
     */
    boolean actShowing = true;
    /**
     * Written on the UI thread and polled by dropCardsThread every 100 ms, hence volatile. It
     * stays true from the start of a deal until the player's opening trump panel has been closed.
     */
    volatile boolean waitStartTrump = false;
    /**
     * Request codes matched in onActivityResult: the pause menu, the final result screen and the
     * buyback offer.
     */
    private static final int RQ_PAUSE = 0, RQ_ENDGAME = 1, RQ_BUYBACK = 2;
    /**
     * Created while the activity is constructed on the main thread, so every posted step runs
     * there. onDestroy drops all of its pending callbacks.
     */
    Handler mainHandler = new Handler();
    /**
     * Set asynchronously by the load callback in showAds and null until a load succeeds.
     */
    private InterstitialAd mInterstitialAd;
    private AdRequest adRequest;
    /**
     * Background threads that only sleep and post to the UI thread. onDestroy interrupts them, and
     * each returns on InterruptedException.
     */
    Thread waitThread,dropCardsThread;
    /**
     * Wires the controls, positions views once they are measured and builds the GameClass for
     * sc.mode. After a 3 s black screen and a 1 s fade it deals the first round. restartRound is
     * called here because startRound(false) does not reset the round itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        adRequest  = new AdRequest.Builder().build();


        // The three action buttons share the touch feedback listener from sc.
        findViewById(R.id.pasBtn).setOnTouchListener(sc.touchListener);
        findViewById(R.id.getBtn).setOnTouchListener(sc.touchListener);
        findViewById(R.id.trumpBtn).setOnTouchListener(sc.touchListener);


        // Starts non-clickable so the invisible close layer does not swallow taps before a trump
        // panel opens.
        findViewById(R.id.trumpsCloseLay).setClickable(false);

        // Drop target for dragging a trump out of the grid. The drag label is parsed as an integer
        // index into game.myTrumps, the panel closes without re-enabling the buttons, and the
        // trump is played with active true, so its effect runs. Returning true for every action
        // keeps the listener receiving the whole drag, including the drop.
        findViewById(R.id.trumpsCloseLay).setOnDragListener((view,  dragEvent) -> {
            if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
                int trump = Integer.parseInt((String)dragEvent.getClipData().getDescription().getLabel());
                closeTrumps(false);
                dropTrump(game.myTrumps.get(trump),false,true);
            }
            return true;
        });

        TextView btn = findViewById(R.id.trumpBtn);
        // post runs after the first layout pass, so sizes are real here. The button is placed 1.1
        // of its height in from the parent's right edge.
        btn.post(() -> {
            btn.setX(((View) btn.getParent()).getWidth()-btn.getHeight()*1.1f);
        });


        TextView goal = findViewById(R.id.goalTv);
        // Shifts the goal label left by its own measured height.
        goal.post(() -> {
            goal.setX(goal.getX()-goal.getHeight());
        });


        // Puts the pivot at the left edge, vertically centred, so the scale-in in enemyReplic
        // grows the speech bubble from its left side.
        findViewById(R.id.enemyReplic).post(() -> {
            findViewById(R.id.enemyReplic).setPivotY(findViewById(R.id.enemyReplic).getHeight()/2);
            findViewById(R.id.enemyReplic).setPivotX(0);
        });

        // Input stays blocked and the screen stays black until the first deal finishes.
        enableButtons(false);
        findViewById(R.id.blackScreen).setAlpha(1);

        TextView enemy = findViewById(R.id.winnerText);

        // Built before the mode switch, which reads game.mode and, for customgoal, overwrites its
        // goals.
        game = new GameClass(sc.mode);


        // Sets the header shown over the black screen. customgoal also replaces the default and
        // current goal with the "goal" extra, falling back to 21.
        switch (game.mode){
            case "alltrumps":{
                enemy.setText(R.string.alltrumpsmodeheaderdesc);
                break;
            }
             case "customgoal":{
                  game.defaultGoal = getIntent().getIntExtra("goal",21);
                 game.curGoal = game.defaultGoal;
                 enemy.setText(String.format(getString(R.string.enemyinfo), getString(game.getEnemyName()), game.defeatedEnemies));
                 break;
             }
            case "solo":{
                enemy.setText(R.string.lucas);
                break;
            }
            default:{
                 enemy.setText(String.format(getString(R.string.enemyinfo), getString(game.getEnemyName()), game.defeatedEnemies));
            }
        }


        restartTable();
        setEnemyImage();
        game.restartRound();

        // At 3 s the black screen and header fade out over 1 s. At 4 s the first round is dealt
        // without a restart, since restartRound already ran above.
        mainHandler.postDelayed(() -> {
            findViewById(R.id.blackScreen).animate().alpha(0f).setDuration(1000).start();
            enemy.animate().alpha(0f).setDuration(1000).start();
            mainHandler.postDelayed(() -> {
                startRound(false);
            }, 1000);
        },3000);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, which sets the flag again; endRound reads it to decide whether it
        // may launch a screen now.
        actShowing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        actShowing = true;
    }

    @Override
    protected void onDestroy() {
        // Interrupting the threads ends their sleep loops. Removing all handler callbacks stops
        // queued animation and round steps from touching views after the activity is gone.
        if (dropCardsThread != null) {
            dropCardsThread.interrupt();
        }

        if (waitThread != null)
            waitThread.interrupt();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For RQ_PAUSE, RESULT_OK leaves for the mode chooser, result 1 goes to the loading screen
        // and any other result just resumes play. For RQ_ENDGAME, result 1 goes to the loading
        // screen and anything else to the mode chooser; in both cases this activity finishes.
        switch (requestCode){
            case RQ_PAUSE:{
                if(resultCode == RESULT_OK){
                    startActivity(new Intent(GameActivity.this, ChoseModeActivity.class));
                    finish();
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }else if(resultCode == 1){
                    startActivity(new Intent(GameActivity.this, LoadingActivity.class));
                    finish();
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
                break;
            }
            case RQ_ENDGAME:{
                if(resultCode == 1){
                    startActivity(new Intent(GameActivity.this, LoadingActivity.class));
                }else{
                    startActivity(new Intent(GameActivity.this, ChoseModeActivity.class));
                }
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            }
            case RQ_BUYBACK:{
                // Cleared before either branch. A declined offer re-enters endRound with both pass
                // flags still set, and because buyback is now false it reaches the lose screen
                // instead of offering again.
                game.buyback = false;
                if(resultCode == RESULT_OK){
                    // Accepting costs sc.buyback keys and restores 3 HP before a fresh round is
                    // dealt.
                    sc.saveKeys(-sc.buyback);

                    game.myHp = 3;
                    updateValues(false);

                    startRound(true);
                }else{
                   endRound();
                }
                break;
            }
        }
    }



    /**
     * InterstitialAd.load is asynchronous, so the show check below runs right after the request
     * and uses whatever ad the field holds at that moment. A failed load clears the field and
     * retries after 5 s on mainHandler.
     */
    void showAds(){
        InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                        mainHandler.postDelayed(GameActivity.this::showAds,5000);
                    }
                });

        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }

    }

    /**
     * Deals a round. With restart true, the round state and table are reset first; onCreate passes
     * false after its own restartRound. Control then goes to whichever side game.enemyMove names.
     */
    void startRound(boolean restart){

        if(restart) {
            game.restartRound();
            restartTable();
        }

        waitStartTrump = true;

        // getCard draws the last entry of currentDeck. The two 0 entries pushed here make the next
        // two draws trumps, one for each side.
        game.currentDeck.add(0);
        game.currentDeck.add(0);

        // This thread only sleeps and posts. Every game or view change happens inside the
        // runOnUiThread blocks.
        dropCardsThread = new Thread(() -> {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                     runOnUiThread(() -> {
                        try {
                            // Both opening draws hit a 0, so both are trumps. The player's
                            // callback runs only after its trump info panel is closed, and that is
                            // what lets the wait loop below end.
                            getCard(true, null);
                            getCard(false, () -> {
                                waitStartTrump = false;
                            });
                        }catch (Exception ignored){

                        }
                    });


                    // Polls every 100 ms until the player dismisses the opening trump panel.
                    while (waitStartTrump){
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }

                    // Cards go first to the side named by game.enemyMove, then alternate. With
                    // enemyMove true the order is enemy, player, enemy, player, 400 ms apart, each
                    // taking the current last entry of currentDeck.
                    for(int i=0;i<4;i++) {

                        if(i%2==0) runOnUiThread(() -> dropStartCard(game.enemyMove));
                        else runOnUiThread(() -> dropStartCard(!game.enemyMove));

                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }

                    // The side that receives the first card also acts first.
                    runOnUiThread(()-> {
                        if (game.enemyMove) {
                            enemyMove();
                        } else {
                            enableButtons(true);
                        }
                    });
            });

        dropCardsThread.start();

    }
    /**
     * Slides every card and trump view left by half its layout's width over 500 ms, then removes
     * all of them after 500 ms. It then resets the speech bubble, the goal label, both shields and
     * both point and HP/bet displays from game.
     */
    void restartTable() {



        FrameLayout enemyCardLay = findViewById(R.id.enemyCardLayout);
        for (int i = 0; i < enemyCardLay.getChildCount(); i++) {
            enemyCardLay.getChildAt(i).animate().translationX(-enemyCardLay.getWidth()/2).setDuration(500).start();
        }

        FrameLayout myCardLay = findViewById(R.id.myCardLayout);
        for (int i = 0; i < myCardLay.getChildCount(); i++) {
            myCardLay.getChildAt(i).animate().translationX(-myCardLay.getWidth()/2).setDuration(500).start();
        }

        FrameLayout enemyTrumpLay = findViewById(R.id.enemyTrumpLayout);
        for (int i = 0; i < enemyTrumpLay.getChildCount(); i++) {
            enemyTrumpLay.getChildAt(i).animate().translationX(-enemyTrumpLay.getWidth()/2).setDuration(500).start();
        }

        FrameLayout myTrumpLay = findViewById(R.id.myTrumpLayout);
        for (int i = 0; i < myTrumpLay.getChildCount(); i++) {
            myTrumpLay.getChildAt(i).animate().translationX(-myTrumpLay.getWidth()/2).setDuration(500).start();
        }


        mainHandler.postDelayed(() -> {
            enemyTrumpLay.removeAllViews();
            myTrumpLay.removeAllViews();
            enemyCardLay.removeAllViews();
            myCardLay.removeAllViews();
        },500);


        ((TextView) findViewById(R.id.enemyReplic)).setText("");
        findViewById(R.id.enemyReplic).setScaleX(0);
        findViewById(R.id.enemyReplic).setScaleY(0);

        // Re-applies the goal from game so the label text and colour match the round's goal.
        changeGoal(game.curGoal);

        enableShield(false,true);
        enableShield(false,false);
        updatePoints(true);
        updatePoints(false);

        updateValues(true);
        updateValues(false);

    }

    /**
     * Deals the last entry of currentDeck as a number card. startRound calls this only after the
     * two 0 entries it pushed have been drawn.
     */
    private void dropStartCard(boolean enemy){

        int curStartCard = game.currentDeck.get(game.currentDeck.size()-1);
        getCardWithValue(curStartCard,enemy);

    }

    /**
     * unlimited, customgoal, solo and alltrumps use fixed portraits. Other modes index
     * sc.enemiesImages by leftEnemies - 1, so leftEnemies must be at least 1; for example, 3 left
     * uses index 2.
     */
    void setEnemyImage(){

        int id;
        switch (game.mode) {
            case "unlimited":
            case "customgoal":{
                id = R.drawable.unlimitedenemy;break;
            }
            case "solo":{
                id = R.drawable.soloenemy;break;
            }
            case "alltrumps":{
                id = R.drawable.alltrumpsenemy;break;
            }
            default:{
                 id = sc.enemiesImages[game.leftEnemies - 1];
            }
        }

        Glide.with(this).load(id).placeholder(id).into((ImageView) findViewById(R.id.enemyImg));

    }

    /**
     * Stores the goal in game and colours the label by value: 17, 21, 24 and 27 each have their
     * own colour, and any other goal uses the trick colour.
     */
    @Override
    public void changeGoal(int goal) {

        game.curGoal = goal;

        TextView curGoalTv = findViewById(R.id.goalTv);
        curGoalTv.setText(getString(R.string.goal)+" "+ game.curGoal);



        switch (game.curGoal) {
            case 17:{
                curGoalTv.setTextColor(getResources().getColor(R.color.goal17)); break;
            }
            case 21: {
                curGoalTv.setTextColor(getResources().getColor(R.color.white));break;
            }
            case 24:{
                curGoalTv.setTextColor(getResources().getColor(R.color.goal24));break;
            }
            case 27:{
                curGoalTv.setTextColor(getResources().getColor(R.color.goal27));break;
            }
            default:{
                curGoalTv.setTextColor(getResources().getColor(R.color.trick));
            }
        }


    }

    /**
     * Recomputes the points in game first, then shows them. The player sees the full total. For
     * the opponent, the first card in enemyDeck, dealt face down, is subtracted and shown as "+?";
     * cards 6, 9 and 4 display 13 and +?. With fewer than two opponent cards only "?" shows.
     */
    @Override
    public void updatePoints(boolean enemy){
        game.updatePoints(enemy);

        if(!enemy) ((TextView)findViewById(R.id.myPoints)).setText(game.getPoints(false)+"");
        else{
            TextView npoints = findViewById(R.id.enemyPoints);
            if(game.enemyDeck.size()<2) npoints.setText("?");
            else npoints.setText((game.getPoints(true)-game.enemyDeck.get(0))+"\n+?");
        }


    }

    /**
     * Refreshes one side's HP and bet. The bet icon is untinted at a bet of 1, gets one tint at 2
     * or 3, another at 4 or 5, and the trick colour from 6 up. HP below 0 is shown as 0.
     */
    @Override
    public void updateValues(boolean enemy) {
        ImageView img = findViewById(enemy ? R.id.enemyBetImg : R.id.myBetImg);
        TextView hp = findViewById(enemy ? R.id.enemyHp : R.id.myHp);
        TextView bet = findViewById(enemy ? R.id.enemyBet : R.id.myBet);
        int b = enemy ? game.enemyBet : game.myBet;

        if(b==1){
            img.setColorFilter(null);
        }else{
            // The tag holds the last bet shown, so the icon spins once only when the bet rises. A
            // null tag means nothing has been shown yet, so the first update never spins.
            if(img.getTag() != null){
                if((int)img.getTag()<b){
                    img.setRotation(0);
                    img.animate().rotation(360).setDuration(500).start();
                }
            }

            if(b<4) img.setColorFilter(getResources().getColor(R.color.goal24));
            else if(b<6) img.setColorFilter(getResources().getColor(R.color.goal27));
            else img.setColorFilter(getResources().getColor(R.color.trick));

        }
        // The tag is stored for every bet, including 1, so the next call can compare against it.
        img.setTag(b);

        if(enemy) {
            hp.setText((game.enemyHp >= 0 ? game.enemyHp : 0)+"");
            bet.setText(game.enemyBet + "");
        }
        else {
            hp.setText((game.myHp >= 0 ? game.myHp : 0)+"");
            bet.setText(game.myBet + "");
        }
    }

    /**
     * Sets that side's shield flag in game and swaps its HP icon. Only turning the shield on plays
     * the pop-in animation.
     */
    @Override
    public void enableShield(boolean enable, boolean enemy) {

        View img = findViewById(enemy? R.id.enemyHpImg : R.id.myHpImg);

        if(enemy)game.enemyShield = enable;
        else game.myShield = enable;

        // The icon shrinks to zero and scales back up over 300 ms.
        if(enable) {
            img.setScaleY(0);
            img.setScaleX(0);
            img.animate().setDuration(300).scaleY(1).scaleX(1).start();
        }


        int id = enable? R.drawable.hpshield : R.drawable.hp;
        Glide.with(this).load(id).placeholder(id).into(enemy? (ImageView)findViewById(R.id.enemyHpImg) : (ImageView)findViewById(R.id.myHpImg));
    }

    /**
     * Turns the player's controls on or off. While they are off, the disable screen is made
     * clickable.
     */
    @Override
    public void enableButtons(boolean enable){
        findViewById(R.id.disableScreen).setClickable(!enable);
        findViewById(R.id.trumpBtn).setEnabled(enable);
        findViewById(R.id.pasBtn).setEnabled(enable);

        if(enable) {
            // Draw is re-enabled only while the player is below the goal. At or above it, the draw
            // button keeps the disabled state and colour set by the last disable.
            if (game.getPoints(false) < game.curGoal ) {
                ((TextView) findViewById(R.id.getBtn)).setTextColor(getResources().getColor(R.color.white));
                findViewById(R.id.getBtn).setEnabled(true);
            }

            ((TextView) findViewById(R.id.trumpBtn)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.pasBtn)).setTextColor(getResources().getColor(R.color.white));
        }else{
            findViewById(R.id.getBtn).setEnabled(false);

            ((TextView)findViewById(R.id.trumpBtn)).setTextColor(getResources().getColor(R.color.disabledbtn));
            ((TextView)findViewById(R.id.pasBtn)).setTextColor(getResources().getColor(R.color.disabledbtn));
            ((TextView)findViewById(R.id.getBtn)).setTextColor(getResources().getColor(R.color.disabledbtn));
        }
    }

    @Override
    public void enableTrumpBtn(boolean enable){
    }

    /**
     * Draws the last entry of currentDeck for one side. A non-zero entry is dealt as a number
     * card, and after 400 ms the turn passes to the other side; runnable is not used on this path.
     * A 0 entry is a trump: a card back slides in, a trump from sc.generateTrumpCard joins that
     * side's hand, and after 800 ms the player sees its info panel and runnable runs when the
     * panel closes. For the opponent, runnable runs directly if it is given.
     */
    @Override
    public void getCard(boolean enemy, Runnable runnable){

        // Any draw reopens the round, so both pass flags are cleared.
        game.myPassed = false;
        game.enemyPassed = false;

        int card = game.currentDeck.get(game.currentDeck.size()-1);

        if(!enemy) enableButtons(false);

        if(card != 0){
            getCardWithValue(card, enemy);
            mainHandler.postDelayed(()-> {
                // After the opponent draws, the player gets the controls back. After the player
                // draws, the opponent moves.
                if (enemy) enableButtons(true);
                else enemyMove();
            },400);
        }else {
            sc.playSound(sc.s_getTrump);
            ImageView rub = new ImageView(this);
            rub.setAdjustViewBounds(true);
            Glide.with(this).load(R.drawable.trumprubashka).placeholder(R.drawable.trumprubashka).into(rub);

            // Opponent cards sit upside down at 170 to 189 degrees; the player's sit at -10 to 9
            // degrees.
            int rotation = enemy ? new Random().nextInt(20) + 170 : new Random().nextInt(20) - 10;


            TrumpCard trump = sc.generateTrumpCard(enemy, this);

            FrameLayout layout;
            if(!enemy) {
                game.myTrumps.add(trump);
                layout = findViewById(R.id.myCardLayout);
            }else {
                game.enemyTrumps.add(trump);
                layout = findViewById(R.id.enemyCardLayout);
            }
            // Lands one slot past the side's last card. With 3 cards, 3 % 5 * 0.19 places it at
            // 0.57 of the width.
            float x = layout.getWidth()*((enemy? game.enemyDeck.size() : game.myDeck.size())%5*0.19f);

            rub.setTranslationX(layout.getWidth()*1.2f);



            int width = layout.getWidth() / 6;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.width = width;
            params.height = width;
            rub.setLayoutParams(params);
            // The card back is a sixth of the layout width, square and vertically centred, and
            // starts off the right edge.
            layout.addView(rub);

            rub.setRotation(rotation);

            updatePoints(enemy);

            // Trumps are removed from the deck by position here; number cards are removed by value
            // in getCardWithValue.
            game.currentDeck.remove(game.currentDeck.size() - 1);

            rub.animate().translationX(x).setDuration(sc.cardAnimationDuration).start();

            // The card back is only an animation. It fades over 100 ms and is then removed, since
            // the trump itself lives in the side's trump list.
            mainHandler.postDelayed(() -> {
                if(!enemy) showTrumpInfo(trump,runnable);
                else if(runnable!=null) runnable.run();
                rub.animate().alpha(0).setDuration(100).start();
                mainHandler.postDelayed(() -> layout.removeView(rub),100);
            }, 800);


        }
    }

    /**
     * Adds a number card to a side's deck and animates it in from beyond the right edge. Other
     * cards load the drawable named "card" plus the value; getIdentifier returns 0 when no such
     * drawable exists.
     */
    @Override
    public void getCardWithValue(int card, boolean enemy){
        sc.playSound(sc.s_getCard);

        int id = getResources().getIdentifier("card"+card,  "drawable", getPackageName());


        View cardImg;

        // Each side's first card is the hidden one. For the opponent it is a plain card back. For
        // the player it is a FrameLayout holding a card back plus the value as text, which
        // setWinner later finds by type and flips.
        if(enemy && game.enemyDeck.size() == 0) {
            cardImg = new ImageView(this);
            Glide.with(this).load(R.drawable.rubashka).placeholder(R.drawable.rubashka).into(((ImageView)cardImg));
        }else if(!enemy && game.myDeck.size() == 0){
            cardImg = new FrameLayout(this);
            ((FrameLayout)cardImg).addView(new AppCompatImageView(this){{
                Glide.with(this).load(R.drawable.rubashka).placeholder(R.drawable.rubashka).into(this);
                setAdjustViewBounds(true);
            }});

            ((FrameLayout)cardImg).addView(new AppCompatTextView(new ContextThemeWrapper(this,R.style.MyCardStyle)){{
                // The value text auto-sizes uniformly from 1 to 200 dip in steps of 2 to fit the
                // card.
                setText(card+"");
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this,1,200,2,TypedValue.COMPLEX_UNIT_DIP);
                int s = getResources().getDimensionPixelSize(R.dimen._5sdp);
                setScaleX(0.9f);
                setPadding(s,s,s,s);
            }});

        }
        else{
            cardImg= new ImageView(this);
            Glide.with(this).load(id).placeholder(id).into(((ImageView) cardImg));
        }

        cardImg.setTag("card"+card);

        int rotation = enemy ? new Random().nextInt(20) + 170 : new Random().nextInt(20) - 10;

        FrameLayout layout;
        if(!enemy) {
            game.myDeck.add(card);
            layout = findViewById(R.id.myCardLayout);
            // Tapping a player card that is not already first moves it to child index 0, so it is
            // drawn beneath the others.
            cardImg.setOnClickListener(view -> {
                if(((FrameLayout)findViewById(R.id.myCardLayout)).indexOfChild(view) != 0){
                    sc.playSound(sc.s_getCard);
                    ((FrameLayout) findViewById(R.id.myCardLayout)).removeView(view);
                    ((FrameLayout) findViewById(R.id.myCardLayout)).addView(view, 0);
                }
            });
        }else {
            game.enemyDeck.add(card);
            layout = findViewById(R.id.enemyCardLayout);
        }

        // Cards are a quarter of the layout wide.
        int width = layout.getWidth() / 4;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT;
        params.width = width;
        cardImg.setLayoutParams(params);



        // The nth card's left edge is ((n - 1) % 5) * 0.19 of the width: the 1st sits at 0, the
        // 2nd at 0.19, and the 6th wraps back to 0.
        float x = layout.getWidth() * (((enemy ? game.enemyDeck.size() : game.myDeck.size()) -1) % 5 * 0.19f);

        cardImg.setTranslationX(layout.getWidth()*1.2f);
        layout.addView(cardImg);

        cardImg.setRotation(rotation);

        // Points update after the card is already in the deck list.
        updatePoints(enemy);

        // Removes the first entry equal to card. The value must be in currentDeck, because indexOf
        // returns -1 otherwise and remove(-1) throws.
        game.currentDeck.remove(game.currentDeck.indexOf(card));


        cardImg.animate().translationX(x).setDuration(sc.cardAnimationDuration).start();
    }

    @Override
    public void endRound() {
        // When both sides have passed, there are four outcomes. The player is out at 0 HP or less,
        // and this is checked before the opponent's HP, so a double knock-out counts as a loss.
        // Otherwise the opponent may be out with more to come, or the last opponent may be beaten;
        // if neither, a new round is dealt.
        if(game.enemyPassed && game.myPassed){
            if(game.myHp<=0){
                sc.changeRecord(game);

                Intent intent;
                boolean buyback = false;
                // Buyback is offered only while game.buyback is set and the player holds enough
                // keys. Otherwise the lose screen opens.
                if(game.buyback && sc.getKeys() >= sc.buyback) {
                    intent = new Intent(GameActivity.this, BuybackActivity.class);
                    buyback = true;
                }else {
                    intent = new Intent(this, PauseActivity.class);
                    intent.putExtra("type", "lose");
                }
                // While paused, launching a result screen is deferred. waitThread polls actShowing
                // every 100 ms and launches from the UI thread once onResume sets it.
                if(actShowing) {
                    if(buyback) {
                        startActivityForResult(intent, RQ_BUYBACK);
                        overridePendingTransition(R.anim.fadein, 0);
                    } else {
                        sc.playSound(sc.s_endgame);
                        startActivityForResult(intent, RQ_ENDGAME);
                        overridePendingTransition(R.anim.rotatein, 0);
                    }
                } else {
                    Intent finalIntent = intent;
                    boolean finalBuyback = buyback;
                    waitThread = new Thread(() -> {
                        while (true) {
                            if (actShowing) {
                                break;
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }

                        runOnUiThread(()->{
                            if(finalBuyback) {
                                startActivityForResult(finalIntent, RQ_BUYBACK);
                                overridePendingTransition(R.anim.fadein, 0);
                            }else {
                                sc.playSound(sc.s_endgame);
                                startActivityForResult(finalIntent, RQ_ENDGAME);
                                overridePendingTransition(R.anim.rotatein, 0);
                            }
                        });
                    });
                    waitThread.start();
                }
            }
            else if(game.enemyHp<=0 && game.leftEnemies>1){
                if(sc.adsEnabled()) mainHandler.postDelayed(this::showAds,3000);

                // newEnemy runs before the header is built, so the header names the new opponent
                // and the updated defeat count.
                game.newEnemy();
                ((TextView) findViewById(R.id.winnerText)).setText(String.format(getString(R.string.enemyinfo), getString(game.getEnemyName()), game.defeatedEnemies));
                // Each win pays 1 key except in customgoal. In unlimited, the fifth defeat sets
                // the persisted solo flag once.
                if(!game.mode.equals("customgoal"))sc.saveKeys(1);
                switch (game.mode){
                    case "unlimited":{
                        if(game.defeatedEnemies == 5)
                            if (!sc.settings.getBoolean("solo",false)) {
                                sc.settings.edit().putBoolean("solo",true).commit();
                                sc.dataSave();
                            }
                        break;
                    }
                }

                // The black screen and header fade in over 500 ms, and the new portrait and a
                // fresh round are laid out. After 3 more seconds the overlay fades and the deal
                // begins.
                findViewById(R.id.blackScreen).animate().alpha(1).setDuration(500).start();
                findViewById(R.id.winnerText).animate().alpha(1).setDuration(500).start();
                mainHandler.postDelayed(() -> {
                    setEnemyImage();
                    game.restartRound();
                    restartTable();
                    mainHandler.postDelayed(() -> {
                        findViewById(R.id.blackScreen).animate().alpha(0).setDuration(500).start();
                        findViewById(R.id.winnerText).animate().alpha(0).setDuration(500).start();
                        startRound(false);
                    }, 3000);
                },500);
            }else if(game.enemyHp<=0){
                // Rewards for beating the final opponent: solo gives 5 keys, alltrumps 1 key, and
                // simple 1 key plus the persisted unlimited flag. Other modes get nothing from
                // this switch.
                if(sc.adsEnabled()) mainHandler.postDelayed(this::showAds,500);

                switch (game.mode){
                    case "solo":{
                        sc.saveKeys(5);break;
                    }
                    case "alltrumps":{
                        sc.saveKeys(1);break;
                    }
                    case "simple":{
                        sc.settings.edit().putBoolean("unlimited",true).commit();
                        sc.saveKeys(1);
                        sc.dataSave();
                        break;
                    }
                }

                Intent intent = new Intent(this, PauseActivity.class);
                intent.putExtra("type","win");
                if(actShowing) {
                    sc.playSound(sc.s_endgame);
                    startActivityForResult(intent, RQ_ENDGAME);
                    overridePendingTransition(R.anim.rotatein,0);
                } else {

                    waitThread = new Thread(() -> {
                        while (true) {
                            if (actShowing) {
                                break;
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }

                        runOnUiThread(()->{
                            sc.playSound(sc.s_endgame);
                            startActivityForResult(intent, RQ_ENDGAME);
                            overridePendingTransition(R.anim.rotatein,0);
                        });
                    });
                    waitThread.start();

                }
            }
            else startRound(true);
        }else{

            sc.playSound(sc.s_timeSwoosh);

            // Scaling Y to 0 and rotating Y to 90 folds the board edge-on. While it is hidden all
            // four layouts are cleared, then it unfolds as the new round is dealt.
            LinearLayout layout = findViewById(R.id.boardLay);
            layout.animate().scaleXBy(0).scaleY(0).rotationY(90).setDuration(500).start();

           mainHandler.postDelayed(()->{

               ((ViewGroup)findViewById(R.id.myCardLayout)).removeAllViews();
               ((ViewGroup)findViewById(R.id.myTrumpLayout)).removeAllViews();

               ((ViewGroup)findViewById(R.id.enemyTrumpLayout)).removeAllViews();
               ((ViewGroup)findViewById(R.id.enemyCardLayout)).removeAllViews();

               layout.animate().scaleX(1).scaleY(1).rotationY(0).start();
               startRound(true);
           },500);
        }
    }

    @Override
    public View getRootView() {
        return findViewById(R.id.rootLay);
    }

    /**
     * Plays the opponent's turn in a fixed priority: an attack trump first, then a draw, then a
     * defensive trump, and otherwise a pass. After a trump play nothing more happens here; the
     * trump's useTrump is scheduled by dropTrump.
     */
    @Override
    public void enemyMove(){

        // Computed once and used both to gate Deceit inside attackTrump and to decide the draw.
        boolean more = checkChance();

        if(attackTrump(more)){
            String[] phrases = getResources().getStringArray(R.array.enemytrump);
            enemyReplic(phrases[ new Random().nextInt(phrases.length)]);
        }else if(more){
            String[] replics = getResources().getStringArray(R.array.enemymore);
            enemyReplic(replics[new Random().nextInt(replics.length)]);

            mainHandler.postDelayed(() -> {
                // When the opponent's draw is a trump, this callback hands control back to the
                // player. A number draw does the same through getCard's own 400 ms step.
                getCard(true, () -> {
                    enableButtons(true);
                });
            },400);
        }else if(defendTrump()){
            String[] phrases = getResources().getStringArray(R.array.enemytrump);
            enemyReplic(phrases[ new Random().nextInt(phrases.length)]);
        }else{
            enemyReplic(getString(R.string.pas));
            game.enemyPassed = true;
            // A pass after the player has already passed goes straight to the showdown.
            if(game.myPassed) setWinner();
            else enableButtons(true);
        }
    }

    /**
     * Places a trump image on a side's strip at a random spot, x at 0 to 74 % of the width and y
     * at 0 to 29 % of the height. It is tilted by up to 15 degrees either way and turned 180
     * degrees for the opponent.
     */
    @Override
    public void dropTrump(TrumpCard trumpCard,boolean enemy, boolean active) {

        sc.playSound(sc.s_dropTrump);
        FrameLayout layout = findViewById(enemy? R.id.enemyTrumpLayout : R.id.myTrumpLayout);

        ImageView img = new ImageView(this);
        Glide.with(this).load(trumpCard.getImage()).placeholder(trumpCard.getImage()).into(img);
        img.setAdjustViewBounds(true);
        FrameLayout.LayoutParams trumpParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The image is square, two thirds of the strip's height.
        trumpParams.width = (layout.getHeight())*2/3;
        trumpParams.height = trumpParams.width;
        img.setLayoutParams(trumpParams);

        img.setTranslationX(layout.getWidth() * (new Random().nextInt(75)) / 100f);
        img.setTranslationY(layout.getHeight() * (new Random().nextInt(30))/100f);

        if(enemy) img.setRotation(new Random().nextInt(31)- 15 + 180);
        else img.setRotation(new Random().nextInt(31)- 15);



        layout.addView(img);

        // Tapping a placed trump shows its info. On close it is placed again with active false, so
        // only the view moves and the effect is not applied a second time.
        img.setOnClickListener((view)-> {
            enableButtons(false);
            img.animate().alpha(0).setDuration(100).start();
            mainHandler.postDelayed(() -> layout.removeView(img),100);
            showTrumpInfo(trumpCard, () -> {
                enableButtons(true);
                dropTrump(trumpCard,enemy,false);
            });
        });

        img.setAlpha(0f);
        img.animate().alpha(1).setDuration(100).start();

        // With active true, the trump is recorded in game, both pass flags are cleared, and its
        // effect runs 100 ms later through useTrump.
        if(active) {
            game.dropTrump(trumpCard, enemy);
            game.enemyPassed = false;
            game.myPassed = false;
            mainHandler.postDelayed(()-> trumpCard.useTrump(game,enemy,this),100);
        }

    }

    /**
     * Reuses the trump panel as a single-card view. The grid is hidden, and the card image, loaded
     * at _130sdp square, becomes the top drawable of the description text.
     */
    @Override
    public void showTrumpInfo(TrumpCard card,Runnable runnable) {
        TextView descText = findViewById(R.id.trumpsDesc);

        findViewById(R.id.trumpsGrid).setVisibility(View.GONE);
        int h = getResources().getDimensionPixelSize(R.dimen._130sdp);
        Glide.with(this).load(card.getImage()).placeholder(card.getImage()).into(new CustomTarget<Drawable>(h,h) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                descText.setCompoundDrawablesWithIntrinsicBounds(null,resource,null,null);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });


        descText.setText(String.format(getString(R.string.trumpdesc), getString(card.getName()),getString(card.getType()),getString(card.getDesc())));
        findViewById(R.id.blackScreen).animate().alpha(0.6f).setDuration(300).start();

        findViewById(R.id.trumpsCloseLay).animate().alpha(1f).setDuration(300).start();
        // The close tap is attached only after the 300 ms fade. setOnClickListener also makes the
        // layer clickable again, and closeTrumpInfo later runs runnable.
        mainHandler.postDelayed(() -> {
            findViewById(R.id.trumpsCloseLay).setOnClickListener((view)-> closeTrumpInfo(runnable));
        },300);

    }


    /**
     * Picks one offensive trump for the opponent and plays it, returning true, or returns false.
     * Checks run in order and the first match wins: solo pressure, unique trumps, exact-number
     * draws, difficulty tiers from 4 down to 2, then Jeweler and Deceit. Difficulty is
     * defeatedEnemies + 1, so the first opponent is difficulty 1.
     */
    private boolean attackTrump(boolean more){

        // In solo, whenever the player's bet is above 1 and the opponent is unshielded, one of
        // three new trump instances is played. nextInt(3) yields only 0, 1 or 2, so one branch
        // always matches.
        if(game.mode.equals("solo") && game.myBet > 1 && !game.enemyShield){
            int r = new Random().nextInt(3);
            if(r == 0) {
                dropTrump(new TrumpCard.ParadigmTrump(), true, true);
                return true;
            } else if(r==1){
                dropTrump(new TrumpCard.DestructionTrump(), true, true);
                return true;
            } else if (r == 2){
                dropTrump(new TrumpCard.ShieldTrump(), true,true);
                return true;
            }
        }

        if(checkUniqueTrumps()) return true;
        if(game.enemyTrumps.size()==0) return false;
        int difficulty = game.defeatedEnemies + 1;

        // diff is what the opponent still needs to reach the goal. For diff 1 to 11 it tries
        // number-draw trumps for diff, diff - 1 and diff - 2; with goal 21 and 17 points that is
        // 4, then 3, then 2.
        int diff = game.curGoal - game.getPoints(true);
        if(diff > 0 && diff < 12){
            for(int i=0;i<3;i++){
                if(diff-i<=0) break;

                TrumpCard trumpCard = getTrumpForEnemy(diff-i);

                boolean b = true;
                // A number is tried only if it is still unseen, either in currentDeck or as the
                // player's hidden card, and the opponent has not already played it.
                if(!game.currentDeck.contains(diff-i) && game.myDeck.get(0) != diff-i) b=false;


                if (trumpCard != null && b && !game.checkTrumpDropped(diff - i, true)) {
                    dropTrump(trumpCard, true, true);
                    return true;
                }
            }
        }

        //difficulty 4+
        if(difficulty >= 4) {
            // Steal: the player holds at least two cards, the opponent has not played Toss, and
            // taking the player's last card leaves the opponent 0 to 2 under the goal. With goal
            // 21, 15 points and a player's last card of 5, the gap is 1.
            TrumpCard trumpCard = getTrumpForEnemy(TrumpCard.StealTrump.class);
            if (trumpCard != null && game.myDeck.size()>1 && !game.checkTrumpDropped(TrumpCard.TossTrump.class, true)) {
                if (game.curGoal - game.getPoints(true) - game.myDeck.get(game.myDeck.size() - 1) >= 0 &&
                        game.curGoal - game.getPoints(true) - game.myDeck.get(game.myDeck.size() - 1) <= 2) {
                    dropTrump(trumpCard, true, true);
                    return true;
                }
            }

            // Deletion: the opponent holds at least two cards and the player has played Jeweler or
            // a number-draw trump.
            trumpCard = getTrumpForEnemy(TrumpCard.DeletionTrump.class);

            if (trumpCard != null && game.enemyDeck.size()>1 && (game.checkTrumpDropped(TrumpCard.JewelerTrump.class, false) || game.checkTrumpDropped(TrumpCard.GetCardTrump.class, false))) {
                dropTrump(trumpCard, true, true);
                return true;
            }

            // Toss: the opponent has not played Steal, and the player's visible total plus the
            // opponent's last card reaches the goal.
            trumpCard = getTrumpForEnemy(TrumpCard.TossTrump.class);

            if (trumpCard != null && !game.checkTrumpDropped(TrumpCard.StealTrump.class, true)) {
                if (game.getPoints(false) - game.myDeck.get(0) + game.enemyDeck.get(game.enemyDeck.size() - 1) >= game.curGoal) {
                    dropTrump(trumpCard, true, true);
                    return true;
                }
            }
        }

        //difficulty 3+

        if(difficulty >= 3) {
            // Exchange: the player's visible total is under the goal, but swapping last cards
            // would push it to the goal or over, while the opponent's own total after the swap
            // stays at or below the goal.
            TrumpCard trumpCard = getTrumpForEnemy(TrumpCard.ExchangeTrump.class);

            if (trumpCard != null && game.enemyDeck.size()>1 && game.myDeck.size()>1 && game.getPoints(false)-game.myDeck.get(0) < game.curGoal && game.getPoints(false)-game.myDeck.get(0)- game.myDeck.get(game.myDeck.size()-1)+game.enemyDeck.get(game.enemyDeck.size()-1) >= game.curGoal) {
                if (game.getPoints(true) + game.myDeck.get(game.myDeck.size() - 1) - game.enemyDeck.get(game.enemyDeck.size() - 1) <= game.curGoal) {
                    dropTrump(trumpCard, true, true);
                    return true;
                }
            }

            trumpCard = getTrumpForEnemy(TrumpCard.DummyTrump.class);

            // Dummy fires for 21 of the 100 random values (0 to 20), and only when the player's
            // last trump is of the notcancelable type and is not a number draw.
            if (trumpCard != null && new Random().nextInt(100) <= 20) {
                if (game.getLastTrump(false) != null && game.getLastTrump(false).getType() == R.string.notcancelable && !game.getLastTrump(false).getClass().equals(TrumpCard.GetCardTrump.class)) {
                    dropTrump(trumpCard, true, true);
                    return true;
                }
            }


        }

        //difficulty 2+


        if(difficulty >= 2){
            // Destruction: the player is shielded, or has played PlusTwo or AllIn, or has played a
            // goal trump while the opponent is over the current goal but not over the previous
            // one.
            TrumpCard trumpCard = getTrumpForEnemy(TrumpCard.DestructionTrump.class);


            if (trumpCard != null) {
                if(game.myShield || game.checkTrumpDropped(TrumpCard.PlusTwoTrump.class,false) || game.checkTrumpDropped(TrumpCard.AllInTrump.class,false) || ((game.checkTrumpDropped(TrumpCard.Goal17Trump.class,false) || game.checkTrumpDropped(TrumpCard.Goal27Trump.class,false) || game.checkTrumpDropped(TrumpCard.Goal24Trump.class,false) ||  game.checkTrumpDropped(TrumpCard.TrickTrump.class,false)) && game.getPreviousGoal(true) >= game.getPoints(true) && game.getPoints(true) > game.curGoal)){
                    dropTrump(trumpCard, true, true);
                    return true;
                }
            }

            trumpCard = getTrumpForEnemy(TrumpCard.PlusTwoTrump.class);

            // PlusTwo: the player is unshielded, and either the opponent sits 0 to 2 under the
            // goal or the player's visible total is already over it.
            if (trumpCard != null && !game.myShield) {
                if((game.curGoal - game.getPoints(true) >= 0 && game.curGoal - game.getPoints(true) <= 2) || game.getPoints(false)-game.myDeck.get(0) > game.curGoal){
                    dropTrump(trumpCard, true, true);
                    return true;
                }
            }
        }

        //Other trumps

        TrumpCard trumpCard = getTrumpForEnemy(TrumpCard.JewelerTrump.class);



            // Jeweler: the opponent still needs points, has not played Jeweler, and the exact
            // number it needs is the player's hidden card or still in currentDeck.
            if (trumpCard != null && diff > 0 && !game.checkTrumpDropped(TrumpCard.JewelerTrump.class, true)) {
                if(game.myDeck.get(0) == diff || game.currentDeck.contains(diff)){
                    dropTrump(trumpCard, true, true);
                    return true;
                }
            }


            trumpCard = getTrumpForEnemy(TrumpCard.DeceitTrump.class);


            // Deceit: only when the opponent wants another card and currentDeck holds more than
            // one entry, or exactly one entry that is not a 0.
            if (trumpCard != null && more && game.currentDeck.size() > 0 && ((!game.currentDeck.contains(0) && game.currentDeck.size() == 1) || game.currentDeck.size() > 1)) {
                dropTrump(trumpCard, true, true);
                return true;
        }


        return false;
    }

    /**
     * Only solo has a unique trump. It is played when the opponent is at exactly 1 HP and holds
     * it.
     */
    private boolean checkUniqueTrumps(){
        switch (game.mode){
            case "solo":{
                if(game.enemyHp == 1){
                    TrumpCard trumpCard = getTrumpForEnemy(TrumpCard.LucasUniqueTrump.class);
                    if(trumpCard != null){
                        dropTrump(trumpCard,true,true);
                        return true;
                    }
                }else return false;
            }
        }
        return false;
    }

    /**
     * Picks a defensive trump in a fixed order and plays it. Abuse, Toss, Heal, Goal17 and AllIn
     * are tried first. After the early return, only trumps that rescue an opponent who is over the
     * goal remain.
     */
    private boolean defendTrump(){

        // p is the opponent's full total, hidden card included.
        int p = game.getPoints(true);

        if(game.enemyTrumps.size() ==0) return false;

        int difficulty = game.defeatedEnemies + 1;

        if(difficulty >= 4){
            TrumpCard trumpCard = getTrumpForEnemy(TrumpCard.AbuseTrump.class);

            // Abuse at difficulty 4 and up: getLastTrump(true) exists and is neither Abuse nor a
            // number draw.
            if(trumpCard != null && game.getLastTrump(true) != null && !(game.getLastTrump(true) instanceof TrumpCard.AbuseTrump) && !(game.getLastTrump(true) instanceof TrumpCard.GetCardTrump)){
                dropTrump(trumpCard,true,true);
                return true;
            }
        }

        if(difficulty >= 3) {
            TrumpCard trumpCard = getTrumpForEnemy(TrumpCard.TossTrump.class);

            if (trumpCard != null && game.enemyDeck.size()>1 && !game.checkTrumpDropped(TrumpCard.StealTrump.class, true)) {
                if (p > game.curGoal) {
                    dropTrump(trumpCard, true, true);
                    return true;
                }
            }
        }

        if(difficulty >= 2){
            TrumpCard trumpCard = getTrumpForEnemy(TrumpCard.HealTrump.class);

            // Heal: checkEnemyPointsBetter holds, heal is not already active, and the opponent is
            // not over the goal.
            if(trumpCard != null && checkEnemyPointsBetter() && !game.enemyHeal){
                if(p<=game.curGoal){
                    dropTrump(trumpCard,true,true);
                    return true;
                }

            }
        }

        TrumpCard trumpCard = getTrumpForEnemy(TrumpCard.Goal17Trump.class);

        // Goal17 when the opponent holds 15, 16 or 17 and the goal is not already 17.
        if (trumpCard != null && game.curGoal != 17 && p <= 17 && p >= 15 ) {
            dropTrump(trumpCard, true, true);
            return true;
        }

        trumpCard = getTrumpForEnemy(TrumpCard.AllInTrump.class);

        // AllIn only at difficulty 1 or 2, and only if the opponent has not played it already.
        if(trumpCard != null && difficulty <= 2 && checkEnemyPointsBetter() && p<=game.curGoal){
            if(!game.checkTrumpDropped(TrumpCard.AllInTrump.class,true)){
                dropTrump(trumpCard,true,true);
                return true;
            }

        }

        // Every check below needs the opponent to be over the goal.
        if(p <= game.curGoal) return false;

        if(difficulty >= 3){
            trumpCard = getTrumpForEnemy(TrumpCard.ParadigmTrump.class);

            if(trumpCard != null) {
                // Paradigm at difficulty 3 and up, unless the opponent is shielded and the player
                // has played neither AllIn nor PlusTwo.
                if(!game.enemyShield || game.checkTrumpDropped(TrumpCard.AllInTrump.class,false) || game.checkTrumpDropped(TrumpCard.PlusTwoTrump.class,false)){
                    dropTrump(trumpCard,true,true);
                    return true;
                }
            }
        }

        if(difficulty >= 2){
            trumpCard = getTrumpForEnemy(TrumpCard.ExchangeTrump.class);

            if (trumpCard != null && game.enemyDeck.size()>1 && game.myDeck.size()>1) {
                // Exchange if swapping last cards brings the total back within the goal. With goal
                // 21, 24 points, an own last card of 8 and the player's last of 4, the result is
                // 20.
                if (p-game.enemyDeck.get(game.enemyDeck.size()-1)+game.myDeck.get(game.myDeck.size()-1) <= game.curGoal) {
                    dropTrump(trumpCard, true, true);
                    return true;
                }
            }
        }




        trumpCard = getTrumpForEnemy(TrumpCard.ReturnTrump.class);

        if (trumpCard != null) {
            // Return if removing the opponent's last card alone brings it to the goal or below.
            if (p-game.enemyDeck.get(game.enemyDeck.size()-1) <= game.curGoal) {
                dropTrump(trumpCard, true, true);
                return true;
            }
        }

        trumpCard = getTrumpForEnemy(TrumpCard.Goal24Trump.class);

        // Goal24, then Goal27, when the current total fits under that new goal. 23 points against
        // goal 21 picks Goal24.
        if (trumpCard != null && game.curGoal != 24 && p > game.curGoal && p <= 24) {
            dropTrump(trumpCard, true, true);
            return true;
        }

        trumpCard = getTrumpForEnemy(TrumpCard.Goal27Trump.class);

        if (trumpCard != null && game.curGoal != 27 && p > game.curGoal && p <= 27) {
            dropTrump(trumpCard, true, true);
            return true;
        }


        trumpCard = getTrumpForEnemy(TrumpCard.ShieldTrump.class);

        // Shield when the opponent is not already shielded.
        if (trumpCard != null && !game.enemyShield) {
            if(p > game.curGoal || game.myBet > 1){
                dropTrump(trumpCard, true, true);
                return true;
            }

        }

        return false;
    }


    /**
     * Counts the unseen numbers, which are the pool plus the player's hidden card with one 0 left
     * out, whose value plus points stays below the opponent's total. It returns true when at most
     * 30 % qualify. Example: goal 21 and a player visible total of 10 give points 11; with the
     * opponent at 19 and unseen cards 2, 5 and 7, the sums 13, 16 and 18 all qualify, so 3 of 3
     * gives false.
     */
    private boolean checkEnemyPointsBetter(){
        // points is the goal minus the player's visible total, which is the full total without the
        // hidden first card.
        int points = game.curGoal - (game.getPoints(false) - game.myDeck.get(0));
        if(points < game.curGoal){
            // The hidden card is appended for the count and one 0 is taken out. Afterwards the 0
            // returns to its old index and the last entry, still the appended card, is removed, so
            // currentDeck ends unchanged.
            game.currentDeck.add(game.myDeck.get(0));
            int zero;
            if(game.currentDeck.contains(0)){
                zero = game.currentDeck.indexOf(0);
                game.currentDeck.remove(zero);
            }else zero = -500;
            int c=0;
            for(int i=0;i<game.currentDeck.size();i++){
                if(game.currentDeck.get(i)+points < game.getPoints(true)){
                    c++;
                }
            }
            int size = game.currentDeck.size();
            if(zero != -500) game.currentDeck.add(zero,0);


            game.currentDeck.remove(game.currentDeck.size()-1);
            if((double) c/size <= 0.3){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first trump in the opponent's hand of exactly this class, or null. Subclasses do
     * not match.
     */
    private TrumpCard getTrumpForEnemy(Class trump){
        for(int i=0;i<game.enemyTrumps.size();i++){
            if(game.enemyTrumps.get(i).getClass().equals(trump)){
                return game.enemyTrumps.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first number-draw trump in the opponent's hand for this number, or null.
     */
    private TrumpCard getTrumpForEnemy(int value){
        for(int i=0;i<game.enemyTrumps.size();i++){
            if(game.enemyTrumps.get(i) instanceof  TrumpCard.GetCardTrump) {
                if (((TrumpCard.GetCardTrump) game.enemyTrumps.get(i)).getNumber() == value)
                    return game.enemyTrumps.get(i);
            }
        }
        return null;
    }

    /**
     * Decides whether the opponent draws. It returns false when the pool is empty, when the
     * player's visible total already reaches the goal, or when the opponent is at or over the
     * goal. Otherwise it inspects the unseen numbers, using the same temporary add-and-restore of
     * currentDeck as checkEnemyPointsBetter.
     */
    private boolean checkChance(){
        if(game.currentDeck.size()==0) return false;
        if(game.getPoints(false)-game.myDeck.get(0) >= game.curGoal) return false;
        int points = game.curGoal - game.getPoints(true);
        if(points>0){
            game.currentDeck.add(game.myDeck.get(0));
            int zero;
            if(game.currentDeck.contains(0)){
                zero = game.currentDeck.indexOf(0);
                game.currentDeck.remove(zero);
            }else zero = -500;


            int c = 0;
            int maxcard = -1;
            for(int i=0;i<game.currentDeck.size();i++){
                if(game.currentDeck.get(i) <= points){
                    c++;
                }
                // maxcard starts at -1, so any card value replaces it.
                if(game.currentDeck.get(i) > maxcard) maxcard = game.currentDeck.get(i);
            }
            int size = game.currentDeck.size();
            if(zero != -500) game.currentDeck.add(zero,0);

            game.currentDeck.remove(game.currentDeck.size()-1);
            // If the player's visible total plus the largest unseen card still falls short of the
            // opponent's total, the opponent holds instead of drawing.
            if(game.getPoints(false)-game.myDeck.get(0)+maxcard<game.getPoints(true)) {
                return false;
            }else{
                // The opponent draws when even the largest unseen card cannot push it over the
                // goal.
                if(game.curGoal - game.getPoints(true) >= maxcard) return true;
                else{
                    // Otherwise it draws when at least 40 % of unseen cards fit. With goal 21, the
                    // opponent at 16 needs 5; unseen 2, 4, 7 and 9 give 2 of 4, which is 0.5, so
                    // it draws.
                    if((double) c/size>=0.4){
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * Fades the panel, and after 300 ms runs the callback, resets the description and restores the
     * close-grid listener. setClickable(false) must follow setOnClickListener, because setting the
     * listener makes the view clickable.
     */
    private void closeTrumpInfo(Runnable trump){

        findViewById(R.id.trumpsCloseLay).setClickable(false);

        findViewById(R.id.blackScreen).animate().alpha(0).setDuration(300).start();
        findViewById(R.id.trumpsCloseLay).animate().alpha(0).setDuration(300).start();

        mainHandler.postDelayed(() -> {
            if(trump != null){
                trump.run();
            }
            ((TextView)findViewById(R.id.trumpsDesc)).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            ((TextView)findViewById(R.id.trumpsDesc)).setText(R.string.trumpdeschelp);
            findViewById(R.id.trumpsCloseLay).setOnClickListener(this::closeTrumpsClicked);
            findViewById(R.id.trumpsCloseLay).setClickable(false);
        },300);
    }

    /**
     * A player draw. The enemyMove callback is used only when the draw is a trump; otherwise
     * getCard hands over the turn itself.
     */
    public void getBtnClicked(View view) {
        if(game.currentDeck.size()>0) getCard(false,this::enemyMove);
        else
            sc.showToast(this,getString(R.string.nocard));
    }

    /**
     * Passing after the opponent has passed goes straight to the showdown; otherwise the opponent
     * moves.
     */
    public void pasBtnClicked(View view) {
        enableButtons(false);
        game.myPassed = true;
        if(game.enemyPassed) setWinner();
        else enemyMove();
    }

    /**
     * Builds a new adapter over game.myTrumps on each open. The grid starts one height lower and
     * slides up, and the close layer accepts taps only after the 300 ms animation.
     */
    public void openTrumpsClicked(View view) {
        enableButtons(false);
        GridView grid = findViewById(R.id.trumpsGrid);
        grid.setVisibility(View.VISIBLE);

        grid.setAdapter(new TrumpAdapter(game.myTrumps,this));
        grid.setTranslationY(grid.getTranslationY() + grid.getHeight());



        findViewById(R.id.blackScreen).animate().alpha(0.6f).setDuration(300).start();
        findViewById(R.id.trumpsCloseLay).animate().alpha(1f).setDuration(300).start();

        grid.animate().translationY(0).setDuration(300).start();

        mainHandler.postDelayed(() -> {
            findViewById(R.id.trumpsCloseLay).setClickable(true);
        },300);
    }

    /**
     * Slides the grid back down. After 300 ms it resets the description, hides the grid and drops
     * its adapter. needEnableBtn is false on the drag-and-drop path.
     */
    private void closeTrumps(boolean needEnableBtn){
        findViewById(R.id.trumpsCloseLay).setClickable(false);

        GridView grid = findViewById(R.id.trumpsGrid);
        grid.animate().translationY(grid.getTranslationY() + grid.getHeight()).setDuration(300).start();

        findViewById(R.id.blackScreen).animate().alpha(0).setDuration(300).start();
        findViewById(R.id.trumpsCloseLay).animate().alpha(0).setDuration(300).start();

        mainHandler.postDelayed(() -> {
            ((TextView)findViewById(R.id.trumpsDesc)).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            ((TextView)findViewById(R.id.trumpsDesc)).setText(R.string.trumpdeschelp);
            if(needEnableBtn)enableButtons(true);
            grid.setVisibility(View.INVISIBLE);
            grid.setAdapter(null);
        },300);
    }

    public void closeTrumpsClicked(View view) {
        closeTrumps(true);
    }

    void enemyReplic(String text){
        ((TextView) findViewById(R.id.enemyReplic)).setText(text);
        // The bubble restarts from zero scale so each new line pops in.
        findViewById(R.id.enemyReplic).setScaleX(0);
        findViewById(R.id.enemyReplic).setScaleY(0);

        findViewById(R.id.enemyReplic).animate().scaleY(1).scaleX(1).setDuration(300).start();
    }

    /**
     * The side named by enemy loses HP equal to the other side's bet unless its shield is up. The
     * other side gains sc.hpHeal if its heal flag is set. For example, if the opponent loses, the
     * player's bet is 3 and the opponent is unshielded, its 5 HP becomes 2.
     */
    void takeDamage(boolean enemy){
        if(!enemy) {
            if(!game.myShield)game.myHp-= game.enemyBet;
            if(game.enemyHeal) game.enemyHp+=sc.hpHeal;
        } else {
            if(!game.enemyShield) game.enemyHp-= game.myBet;
            if(game.myHeal) game.myHp+=sc.hpHeal;
        }
        updateValues(enemy);
        updateValues(!enemy);
    }



    /**
     * Runs the showdown after both sides pass. A drumroll plays and the screen dims, an opponent
     * line appears at 1 s, and both hidden cards flip at 2 s. At 2.2 s their faces show, the
     * result appears and damage is taken. The overlay clears at 4.2 s and endRound runs at 5.2 s.
     */
    private void setWinner(){

        int id = sc.playSound(sc.s_drumroll);

        findViewById(R.id.blackScreen).animate().alpha(0.6f).setDuration(1000).start();

        TextView tv = findViewById(R.id.winnerText);
        tv.setText(R.string.andyou);
        tv.setAlpha(0);
        tv.animate().alpha(1f).setDuration(1000).start();
        mainHandler.postDelayed(() -> {
            String[] wait = getResources().getStringArray(R.array.enemywait);
            enemyReplic(wait[new Random().nextInt(wait.length)]);
        },1000);

        mainHandler.postDelayed(() -> {

            sc.playSound(sc.s_rotateCard);
            FrameLayout lay = findViewById(R.id.myCardLayout);
            // The player's hidden card is the only FrameLayout among its cards, so it is found by
            // type whatever order taps have left. Re-adding it last draws it on top.
            FrameLayout child = null;
            for(int i=0;i<lay.getChildCount();i++){
                if(lay.getChildAt(i) instanceof FrameLayout){
                    child = (FrameLayout) lay.getChildAt(i);
                    break;
                }
            }
            FrameLayout myCard = child;
            lay.removeView(myCard);
            lay.addView(myCard);

            myCard.animate().rotationY(90).setDuration(200).start();
            int myCardImg = getResources().getIdentifier("card"+game.myDeck.get(0),  "drawable", getPackageName());

            FrameLayout eLay = findViewById(R.id.enemyCardLayout);
            // The opponent's hidden card stays at index 0 because opponent cards have no tap
            // reordering; it is also moved to the top.
            ImageView enemyCard = ((ImageView)eLay.getChildAt(0));
            eLay.removeViewAt(0);
            eLay.addView(enemyCard);

            enemyCard.animate().rotationY(90).setDuration(200).start();
            ((TextView)findViewById(R.id.enemyPoints)).setText(game.getPoints(true)+"");
            int enemyCardImg = getResources().getIdentifier("card"+game.enemyDeck.get(0),  "drawable", getPackageName());


            mainHandler.postDelayed(()->{

                Glide.with(this).load(myCardImg).placeholder(myCardImg).into(((ImageView) myCard.getChildAt(0)));
                ((TextView) myCard.getChildAt(1)).setText("");

                // The card finishes its turn from -90 degrees so the new face rotates into view.
                myCard.setRotationY(-90);
                myCard.animate().rotationY(0).setDuration(200).start();

                Glide.with(this).load(enemyCardImg).placeholder(enemyCardImg).into(enemyCard);
                enemyCard.setRotationY(-90);
                enemyCard.animate().rotationY(0).setDuration(200).start();

                sc.stopSound(id);
                sc.playSound(sc.s_winner);


                findViewById(R.id.blackScreen).setAlpha(0f);
                // && binds tighter than ||. The player wins when within the goal and either
                // strictly closer or the opponent is over; goal 21 with 20 against 22 is a win.
                // Equal distances, or both over, fall to the draw branch, where both take damage.
                // The round's winner moves first next deal through game.enemyMove, and a draw
                // leaves it unchanged.
                if(Math.abs(game.curGoal- game.getPoints(false))<Math.abs(game.curGoal- game.getPoints(true)) && game.getPoints(false) <= game.curGoal || game.getPoints(true) > game.curGoal && game.getPoints(false) <= game.curGoal){
                    String text = getString(R.string.win);
                    game.enemyMove = false;

                    String[] phrases = getResources().getStringArray(R.array.enemylose);
                    enemyReplic(phrases[ new Random().nextInt(phrases.length)]);

                    findViewById(R.id.mySide).setVisibility(View.VISIBLE);
                    takeDamage(true);
                    tv.setText(text);
                    tv.animate().alpha(1).setDuration(200).start();

                }else if (Math.abs(game.curGoal- game.getPoints(true))<Math.abs(game.curGoal- game.getPoints(false)) && game.getPoints(true) <= game.curGoal || game.getPoints(false) > game.curGoal && game.getPoints(true) <= game.curGoal){
                    String text = getString(R.string.lose);
                    game.enemyMove = true;

                    String[] phrases = getResources().getStringArray(R.array.enemywin);
                    enemyReplic(phrases[ new Random().nextInt(phrases.length)]);

                    findViewById(R.id.enemySide).setVisibility(View.VISIBLE);
                    takeDamage(false);
                    tv.setText(text);
                    tv.animate().alpha(1).setDuration(200).start();
                }
                else{
                    String text = getString(R.string.draw);
                    findViewById(R.id.enemySide).setVisibility(View.VISIBLE);
                    findViewById(R.id.mySide).setVisibility(View.VISIBLE);

                    String[] phrases = getResources().getStringArray(R.array.enemylose);
                    enemyReplic(phrases[ new Random().nextInt(phrases.length)]);

                    takeDamage(false);
                    takeDamage(true);

                    tv.setText(text);
                    tv.animate().alpha(1).setDuration(200).start();
                }




                // After 2 s the result is cleared, and 1 s later endRound decides what follows.
                mainHandler.postDelayed(() -> {


                    findViewById(R.id.enemySide).setVisibility(View.GONE);
                    findViewById(R.id.mySide).setVisibility(View.GONE);

                    findViewById(R.id.blackScreen).setAlpha(0.6f);

                    findViewById(R.id.blackScreen).animate().alpha(0).setDuration(1000).start();

                    findViewById(R.id.enemyReplic).animate().scaleY(0).scaleX(0).setDuration(200).start();

                    tv.animate().alpha(0).setDuration(200).start();
                    mainHandler.postDelayed(this::endRound,1000);
                },2000);

            },200);
        },2000);





    }

    /**
     * Back opens the pause screen instead of leaving; its result arrives under RQ_PAUSE.
     */
    @Override
    public void onBackPressed() {
        startActivityForResult(new Intent(GameActivity.this, PauseActivity.class),RQ_PAUSE);
        overridePendingTransition(R.anim.fadein, 0);
    }

}
