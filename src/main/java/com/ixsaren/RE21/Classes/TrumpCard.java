/*
 * Implements the trump cards of a two-sided card game, player against enemy. Each concrete
 * subclass applies one effect to the shared GameClass state and drives the screen through a
 * TrumpUseInterface. The boolean player argument tells which side used the card: true for the
 * player, false for the enemy. Effects that move card views first start an animation, then post
 * the deck changes to a Handler after the animation duration. Most effects finish through endUse,
 * which passes the turn on, and the getters return Android resource ids for display.
 */
package com.ixsaren.RE21.Classes;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixsaren.RE21.R;

import java.util.Random;

public abstract class TrumpCard {
    /*Settings*/
    int duration=sc.cardAnimationDuration;

    /*Functions*/
    protected void endUse(boolean player, TrumpUseInterface tui){
        // Hands control on once a trump's effect is applied. A player's use schedules
        // tui.enemyMove 1200 ms later so the effect can play out first. An enemy's use re-enables
        // the trump button and the other buttons after 500 ms. new Handler() binds to the calling
        // thread's Looper, so this must run on a thread that has one. Any exception while posting
        // is swallowed, and then the buttons stay as they were.
        try {
            if (player) {
                new Handler().postDelayed(tui::enemyMove, 1200);
            } else {
                //GUI
                new Handler().postDelayed(() -> {
                    tui.enableTrumpBtn(true);
                    tui.enableButtons(true);
                }, 500);
            }
        }catch(Exception ignored){}
    }

    /**
     * player is true when the player uses the card and false for the enemy; the subclasses end by
     * handing control on, in most cases through endUse.
     */
    public abstract void useTrump(GameClass gc, boolean player, TrumpUseInterface tui);//Applies the effect of the trump
    public abstract int getName();//Returns the name
    public abstract int getDesc();//Returns the description
    public abstract int getImage();//Returns the image
    /**
     * The shown subclasses return a string resource id here, R.string.cancelable or
     * R.string.notcancelable, rather than a boolean.
     */
    public abstract int getType();//Returns whether or not the trump can be cancelled

    /**
     * Callbacks through which the trumps reach the game screen and turn flow; getRootView is the
     * only way they get at the card and trump layouts.
     */
    public interface TrumpUseInterface{
        /*General*/
        void enableButtons(boolean enable);
        void updateValues(boolean player);
        void updatePoints(boolean player);
        void changeGoal(int newGoal);
        void enableTrumpBtn(boolean enable);
        void dropTrump(TrumpCard trump, boolean player, boolean active);
        void showTrumpInfo(TrumpCard trump, Runnable action);
        void endRound();
        void enemyMove();
        void getCard(boolean player, Runnable action);
        void enableShield(boolean enable, boolean player);
        /**
         * Every trump that calls this first checks that the value is in gc.currentDeck, takes it
         * from there, or adds it there just before the call.
         */
        void getCardWithValue(int value, boolean player);

        /*Misc*/
        View getRootView();
    }

    /*Specific classes*/
    /**Normal Trumps**/
    public static class GetCardTrump extends TrumpCard{
        /**
         * Card value this trump draws, as set by init.
         */
        public int getNumber() {
            return number;
        }

        int number;
        /**
         * Resource ids for name, description and image, returned unchanged by the getters.
         */
        int name;
        int desc;
        int image;
        int type=R.string.notcancelable;

        /**
         * A single class serves every draw-a-specific-card trump, so init must be called before
         * use to set the card value and its resource ids; without it all four stay 0.
         */
        public void init(int number, int name, int desc, int image){
            this.number=number;
            this.name=name;
            this.desc=desc;
            this.image=image;
        }

        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            // Draws only when the value is still in the draw pile. For example, with number 3 and
            // currentDeck [1, 5, 7] nothing is drawn and the turn simply ends. Both branches
            // finish through endUse.
            if(gc.currentDeck.contains(number)) {
                if (player) {
                    tui.getCardWithValue(number, true);
                } else {
                    tui.getCardWithValue(number, false);
                }
                endUse(player, tui);
            }
            else{
                endUse(player, tui);
            }
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public int getName() {
            return name;
        }

        @Override
        public int getDesc() {
            return desc;
        }

        @Override
        public int getImage() {
            return image;
        }
    }

    /**
     * Sets the target score to 17 through the interface alone; GameClass is not touched here.
     */
    public static class Goal17Trump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            //Change Values
            tui.changeGoal(17);
            endUse(player, tui);
        }

        @Override
        public int getName() {
            return R.string.ngoal17;
        }

        @Override
        public int getDesc() {
            return R.string.dgoal17;
        }

        @Override
        public int getImage() {
            return R.drawable.goal17;
        }

        @Override
        public int getType() {
            return R.string.cancelable;
        }
    }

    /**
     * Same as Goal17Trump with a target of 24.
     */
    public static class Goal24Trump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            tui.changeGoal(24);
            endUse(player, tui);
        }

        @Override
        public int getName() {
            return R.string.ngoal24;
        }

        @Override
        public int getDesc() {
            return R.string.dgoal24;
        }

        @Override
        public int getImage() {
            return R.drawable.goal24;
        }

        @Override
        public int getType() {
            return R.string.cancelable;
        }
    }

    /**
     * Same as Goal17Trump with a target of 27.
     */
    public static class Goal27Trump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            tui.changeGoal(27);
            endUse(player, tui);
        }

        @Override
        public int getName() {
            return R.string.ngoal27;
        }

        @Override
        public int getDesc() {
            return R.string.dgoal27;
        }

        @Override
        public int getImage() {
            return R.drawable.goal27;
        }

        @Override
        public int getType() {
            return R.string.cancelable;
        }
    }

    public static class StealTrump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            // When the player uses it, the last card of gc.myDeck is slid out, removed, appended
            // to currentDeck and handed to the player with getCardWithValue. The enemy branch does
            // the same with gc.enemyDeck. The deck must hold more than one card, so a single card
            // is left alone and only endUse runs.
            if(player && gc.myDeck.size()>1) {
                int value=gc.myDeck.get(gc.myDeck.size()-1);
                // Card views are found by the tag "card" plus the value, so value 7 looks for the
                // view tagged card7.
                String cardtag="card"+value;
                View leftView=tui.getRootView().findViewWithTag(cardtag);
                // Slides the card right by its parent's full width before it is taken out of the
                // layout.
                leftView.animate().translationX(((View) leftView.getParent()).getWidth()).setDuration(duration).start();
                // The deck and view changes wait until the slide finishes. endUse runs only after
                // them, so the next move sees the updated decks.
                new Handler().postDelayed(() -> {
                    // The cast to Integer removes the element equal to value, not the element at
                    // that index. With myDeck [2, 9, 4] and value 4, remove by index would be out
                    // of range.
                    gc.myDeck.remove((Integer)value);
                    ((ViewGroup) leftView.getParent()).removeView(leftView);
                    // Appending the card to currentDeck first lets getCardWithValue find it there
                    // on the next lines.
                    gc.currentDeck.add(value);
                    tui.getCardWithValue(value, player);
                    tui.updatePoints(false);
                    endUse(player,tui);
                }, duration);
            }
            else if(!player && gc.enemyDeck.size()>1){
                int value=gc.enemyDeck.get(gc.enemyDeck.size()-1);
                String cardtag="card"+value;
                View leftView=tui.getRootView().findViewWithTag(cardtag);
                leftView.animate().translationX(((View) leftView.getParent()).getWidth()).setDuration(duration).start();
                new Handler().postDelayed(() -> {
                    gc.enemyDeck.remove((Integer)value);
                    ((ViewGroup) leftView.getParent()).removeView(leftView);
                    gc.currentDeck.add(value);
                    tui.getCardWithValue(value, player);
                    tui.updatePoints(true);
                    endUse(player,tui);
                }, duration);
            }
            else{
                endUse(player, tui);
            }
        }

        @Override
        public int getName() {
            return R.string.nsteal;
        }

        @Override
        public int getDesc() {
            return R.string.dsteal;
        }

        @Override
        public int getImage() {
            return R.drawable.steal;
        }

        @Override
        public int getType() {
            return R.string.notcancelable;
        }
    }

    public static class DeceitTrump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            // Does nothing when the draw pile is empty.
            if(gc.currentDeck.size()>0) {
                // Reads the last card of the draw pile. For example, [5, 8, 0] hands over 8, [5,
                // 8] hands over 8, and [0] alone hands over nothing.
                int value = gc.currentDeck.get(gc.currentDeck.size() - 1);
                //A 0 on top is skipped in favour of the card below it
                if (value != 0 || gc.currentDeck.size()>=2) tui.getCardWithValue(value == 0 ? gc.currentDeck.get(gc.currentDeck.size() - 2) : value, player);
            }
            // After one animation duration a 0 is appended to currentDeck and a card is drawn for
            // the user. This trump never calls endUse, so the callbacks given to getCard do the
            // hand-over themselves. The player's callback waits another duration before enemyMove,
            // and the enemy's re-enables the trump button and the other buttons.
            new Handler().postDelayed(() -> {
                gc.currentDeck.add(0);
                if(player) tui.getCard(true, () -> new Handler().postDelayed(tui::enemyMove, duration));
                else tui.getCard(false, () -> {
                    tui.enableTrumpBtn(true);
                    tui.enableButtons(true);
                });
            }, duration);
        }

        @Override
        public int getName() {
            return R.string.ndeceit;
        }

        @Override
        public int getDesc() {
            return R.string.ddeceit;
        }

        @Override
        public int getImage() {
            return R.drawable.deceit;
        }

        @Override
        public int getType() {
            return R.string.notcancelable;
        }
    }

    public static class TossTrump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            // Mirrors StealTrump with the decks swapped. The player's use takes the last card of
            // gc.enemyDeck and the enemy's use the last of gc.myDeck. The card goes back to
            // currentDeck and is handed through getCardWithValue to the side given by !player.
            // More than one card is needed, otherwise only endUse runs.
            if(player && gc.enemyDeck.size()>1) {
                int value=gc.enemyDeck.get(gc.enemyDeck.size()-1);
                //Tag Gleichheit
                String cardtag="card"+value;
                View leftView=tui.getRootView().findViewWithTag(cardtag);
                leftView.animate().translationX(((View) leftView.getParent()).getWidth()).setDuration(duration).start();
                new Handler().postDelayed(() -> {
                    gc.enemyDeck.remove((Integer) value);
                    ((ViewGroup) leftView.getParent()).removeView(leftView);
                    gc.currentDeck.add(value);
                    tui.getCardWithValue(value, !player);
                    tui.updatePoints(true);
                    endUse(player, tui);
                }, duration);
            }
            else if(!player && gc.myDeck.size()>1){
                int value=gc.myDeck.get(gc.myDeck.size()-1);
                //Tag Gleichheit
                String cardtag="card"+value;
                View leftView=tui.getRootView().findViewWithTag(cardtag);
                leftView.animate().translationX(((View) leftView.getParent()).getWidth()).setDuration(duration).start();
                new Handler().postDelayed(() -> {
                    gc.myDeck.remove((Integer)value);
                    ((ViewGroup) leftView.getParent()).removeView(leftView);
                    gc.currentDeck.add(value);
                    tui.getCardWithValue(value, !player);
                    tui.updatePoints(false);
                    endUse(player,tui);
                }, duration);
            }
            else{
                endUse(player, tui);
            }
        }

        @Override
        public int getName() {
            return R.string.ntoss;
        }

        @Override
        public int getDesc() {
            return R.string.dtoss;
        }

        @Override
        public int getImage() {
            return R.drawable.toss;
        }

        @Override
        public int getType() {
            return R.string.notcancelable;
        }
    }

    public static class ReturnTrump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            // Here the enemy's use acts on the player's card layout and deck, and the player's use
            // on the enemy's. Nothing moves unless the layout holds more than one child view.
            if(!player){
                ViewGroup myLayout=tui.getRootView().findViewById(R.id.myCardLayout);
                if(myLayout.getChildCount()>1){
                    int value=gc.myDeck.get(gc.myDeck.size()-1);
                    String cardtag="card"+value;
                    int i;
                    // Searches the layout for the child whose tag matches the deck's last value,
                    // so value 6 matches card6, and starts its slide. The loop leaves i at the
                    // found index for the removal below.
                    for(i=0; i<myLayout.getChildCount(); i++){
                        if(myLayout.getChildAt(i).getTag().equals(cardtag)) {
                            myLayout.getChildAt(i).animate().translationX(myLayout.getWidth()*1.2f).setDuration(duration).start();
                            break;
                        }
                    }
                    myLayout.getChildAt(i).animate().translationX(myLayout.getWidth()).setDuration(duration).start();
                    // The delayed lambda needs an effectively final copy of the loop index.
                    int finalI = i;
                    new Handler().postDelayed(() -> {
                        gc.myDeck.remove((Integer)value);
                        myLayout.removeViewAt(finalI);
                        // Reinserts the card at a random index from 0 to size-1, so it always
                        // lands before the current last card. For example, with 4 cards nextInt(4)
                        // gives 0 to 3.
                        gc.currentDeck.add(new Random().nextInt(gc.currentDeck.size()), value);
                        tui.updatePoints(false);
                    }, duration);
                }
            }
            else{
                // The enemy layout's last child is taken as the view of the enemy deck's last
                // card, with no tag search.
                ViewGroup enemyLayout=tui.getRootView().findViewById(R.id.enemyCardLayout);
                if(enemyLayout.getChildCount()>1){
                    int value=gc.enemyDeck.get(gc.enemyDeck.size()-1);
                    enemyLayout.getChildAt(enemyLayout.getChildCount()-1).animate().translationX(enemyLayout.getWidth()).setDuration(duration).start();
                    new Handler().postDelayed(() -> {
                        gc.enemyDeck.remove((Integer)value);
                        enemyLayout.removeViewAt(enemyLayout.getChildCount()-1);
                        gc.currentDeck.add(new Random().nextInt(gc.currentDeck.size()), value);
                        tui.updatePoints(true);
                    }, duration);
                }
            }
            // Runs at once, without waiting for the delayed removal, so the hand-over timers start
            // while the card is still sliding.
            endUse(player, tui);
        }

        @Override
        public int getName() {
            return R.string.nreturn;
        }

        @Override
        public int getDesc() {
            return R.string.dreturn;
        }

        @Override
        public int getImage() {
            return R.drawable.change2;
        }

        @Override
        public int getType() {
            return R.string.notcancelable;
        }
    }

    public static class DeletionTrump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            // Same steps as ReturnTrump, but the player's use works on the player's own card
            // layout and gc.myDeck, and the enemy's use on the enemy layout and gc.enemyDeck.
            if(player){
                ViewGroup myLayout=tui.getRootView().findViewById(R.id.myCardLayout);
                if(myLayout.getChildCount()>1){
                    int value=gc.myDeck.get(gc.myDeck.size()-1);
                    String cardtag="card"+value;
                    int i;
                    for(i=0; i<myLayout.getChildCount(); i++){
                        if(myLayout.getChildAt(i).getTag().equals(cardtag)) {
                            myLayout.getChildAt(i).animate().translationX(myLayout.getWidth()*1.2f).setDuration(duration).start();
                            break;
                        }
                    }
                    myLayout.getChildAt(i).animate().translationX(myLayout.getWidth()).setDuration(duration).start();
                    int finalI = i;
                    new Handler().postDelayed(() -> {
                        gc.myDeck.remove((Integer)value);
                        myLayout.removeViewAt(finalI);
                        gc.currentDeck.add(new Random().nextInt(gc.currentDeck.size()), value);
                        tui.updatePoints(false);
                    }, duration);
                }
            }
            else{
                ViewGroup enemyLayout=tui.getRootView().findViewById(R.id.enemyCardLayout);
                if(enemyLayout.getChildCount()>1){
                    int value=gc.enemyDeck.get(gc.enemyDeck.size()-1);
                    enemyLayout.getChildAt(enemyLayout.getChildCount()-1).animate().translationX(enemyLayout.getWidth()).setDuration(duration).start();
                    new Handler().postDelayed(() -> {
                        gc.enemyDeck.remove((Integer)value);
                        enemyLayout.removeViewAt(enemyLayout.getChildCount()-1);
                        gc.currentDeck.add(new Random().nextInt(gc.currentDeck.size()), value);
                        tui.updatePoints(true);
                    }, duration);
                }
            }
            endUse(player, tui);
        }

        @Override
        public int getName() {
            return R.string.nremove;
        }

        @Override
        public int getDesc() {
            return R.string.dremove;
        }

        @Override
        public int getImage() {
            return R.drawable.change1;
        }

        @Override
        public int getType() {
            return R.string.notcancelable;
        }
    }

    public static class ExchangeTrump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            // Both last values are read before the size check, so each deck must hold at least one
            // card when this runs.
            int value1=gc.myDeck.get(gc.myDeck.size()-1);
            int value2=gc.enemyDeck.get(gc.enemyDeck.size()-1);
            // Needs more than one card on each side. The myDeck card's view is found by its tag.
            // The enemy card's view is taken at the deck's last index, which relies on the enemy
            // layout's children following enemyDeck order.
            if(gc.myDeck.size()>1 && gc.enemyDeck.size()>1) {
                ViewGroup enemyLayout=tui.getRootView().findViewById(R.id.enemyCardLayout);
                ViewGroup myLayout=tui.getRootView().findViewById(R.id.myCardLayout);
                //Tag Gleichheit
                String cardtag="card"+value1;
                int i;
                for(i=0; i<myLayout.getChildCount(); i++){
                    if(myLayout.getChildAt(i).getTag().equals(cardtag)) {
                        myLayout.getChildAt(i).animate().translationX(myLayout.getWidth()*1.2f).setDuration(duration).start();
                        break;
                    }
                }
                int i2=gc.enemyDeck.size()-1;
                enemyLayout.getChildAt(i2).animate().translationX(enemyLayout.getWidth()).setDuration(duration).start();
                int finalI = i;
                // After the slide both cards leave their decks and views and are appended to
                // currentDeck. Then value1, from myDeck, goes to getCardWithValue with true, and
                // value2, from enemyDeck, with false. Adding both before drawing lets each call
                // find its value in the pile.
                new Handler().postDelayed(() -> {
                    gc.myDeck.remove((Integer)value1);
                    gc.enemyDeck.remove((Integer)value2);
                    myLayout.removeViewAt(finalI);
                    enemyLayout.removeViewAt(i2);
                    gc.currentDeck.add(value1);
                    gc.currentDeck.add(value2);
                    tui.getCardWithValue(value1, true);
                    tui.getCardWithValue(value2, false);
                    endUse(player,tui);
                }, duration);
            }
            else{
                endUse(player, tui);
            }
        }

        @Override
        public int getName() {
            return R.string.nexchange;
        }

        @Override
        public int getDesc() {
            return R.string.dexchange;
        }

        @Override
        public int getImage() {
            return R.drawable.change0;
        }

        @Override
        public int getType() {
            return R.string.notcancelable;
        }
    }

    public static class PlusTwoTrump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            // Raises the opposing side's bet by 2. For example, an enemyBet of 1 becomes 3 when
            // the player uses it. Only updateValues(player) is called afterwards.
            if(player){
                gc.enemyBet+=2;
            }
            else{
                gc.myBet+=2;
            }
            tui.updateValues(player);
            endUse(player, tui);
        }

        @Override
        public int getName() {
            return R.string.nplustwo;
        }

        @Override
        public int getDesc() {
            return R.string.dplustwo;
        }

        @Override
        public int getImage() {
            return R.drawable.dmg0;
        }

        @Override
        public int getType() {
            return R.string.cancelable;
        }
    }

    public static class DestructionTrump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            // When the player uses it, every view in myTrumpLayout slides left by half the layout
            // width over 500 ms, and the layout is cleared once the slide ends. Meanwhile myBet is
            // reset to 1, myHeal is cleared and enableShield gets false, false. The enemy branch
            // does the same with the enemy fields.
            if(player){
                ViewGroup myLayout=tui.getRootView().findViewById(R.id.myTrumpLayout);
                //Remove Trumps
                for(int i=0; i<myLayout.getChildCount(); i++){
                    myLayout.getChildAt(i).animate().translationX(-myLayout.getWidth()/2).setDuration(500).start();
                }
                new Handler().postDelayed(myLayout::removeAllViews, 500);
                //Betting shenanigans
                gc.myBet=1;
                gc.myHeal=false;
                tui.enableShield(false, false);
            }
            else{
                ViewGroup enemyLayout=tui.getRootView().findViewById(R.id.enemyTrumpLayout);
                //Remove Trumps
                for(int i=0; i<enemyLayout.getChildCount(); i++){
                    enemyLayout.getChildAt(i).animate().translationX(-enemyLayout.getWidth()/2).setDuration(500).start();
                }
                new Handler().postDelayed(enemyLayout::removeAllViews, 500);
                //Betting shenanigans
                gc.enemyBet=1;
                gc.enemyHeal=false;
                tui.enableShield(false, true);
            }

            //Betting shenanigans
            gc.useDestruction(player);

            // Both sides are refreshed and the goal is reapplied from gc.curGoal after
            // gc.useDestruction has run, so the screen shows the state it leaves behind.
            tui.updateValues(true);
            tui.updateValues(false);

            tui.changeGoal(gc.curGoal);

            endUse(player, tui);
        }

        @Override
        public int getName() {
            return R.string.ndestroy;
        }

        @Override
        public int getDesc() {
            return R.string.ddestroy;
        }

        @Override
        public int getImage() {
            return R.drawable.rare0;
        }

        @Override
        public int getType() {
            return R.string.notcancelable;
        }
    }

    public static class AbuseTrump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            // gc.useAbuse returns a trump or null. A non-null result that is not itself an
            // AbuseTrump is copied as a fresh instance of the same class, which needs a reachable
            // no-argument constructor. The player's use adds the copy to gc.enemyTrumps and the
            // enemy's use to gc.myTrumps. A reflection failure is ignored and the turn still ends.
            TrumpCard trump=gc.useAbuse(player);
            if(trump!=null && !trump.getClass().equals(AbuseTrump.class)){
                try {
                    if (player) gc.enemyTrumps.add(trump.getClass().newInstance());
                    else gc.myTrumps.add(trump.getClass().newInstance());
                }catch (Exception e){}
            }
            endUse(player, tui);
        }

        @Override
        public int getName() {
            return R.string.nabuse;
        }

        @Override
        public int getDesc() {
            return R.string.dabuse;
        }

        @Override
        public int getImage() {
            return R.drawable.abuse;
        }

        @Override
        public int getType() {
            return R.string.notcancelable;
        }
    }

    public static class LucasUniqueTrump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            // Only the player's use changes anything: gc.enemyHp grows by 5, for example 10
            // becomes 15, and the values for true are refreshed. The enemy's use only ends the
            // turn.
            if(player){
                gc.enemyHp+=5;
                tui.updateValues(true);
            }
            //GUI
            endUse(player, tui);
        }

        @Override
        public int getName() {
            return R.string.nlucasunique;
        }

        @Override
        public int getDesc() {
            return R.string.dlucasunique;
        }

        @Override
        public int getImage() {
            return R.drawable.lucasunique;
        }

        @Override
        public int getType() {
            return R.string.notcancelable;
        }
    }

    public static class TrickTrump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            // Sets the goal to the user's current points. For example, 19 points makes the goal
            // 19.
            tui.changeGoal(gc.getPoints(player));
            endUse(player, tui);
        }

        @Override
        public int getName() {
            return R.string.ntrick;
        }

        @Override
        public int getDesc() {
            return R.string.dtrick;
        }

        @Override
        public int getImage() {
            return R.drawable.trick;
        }

        @Override
        public int getType() {
            return R.string.cancelable;
        }
    }

    public static class JewelerTrump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            // Computes the card value missing to reach the goal. For example, goal 21 and 16
            // points gives 5. The card is drawn only if the value is positive and still in
            // currentDeck, so at or over the goal nothing is drawn.
            int i=gc.curGoal-gc.getPoints(player);
            if(i>0 && gc.currentDeck.contains(i)){
                tui.getCardWithValue(i, player);
            }
            endUse(player,tui);
        }

        @Override
        public int getName() {
            return R.string.njeweler;
        }

        @Override
        public int getDesc() {
            return R.string.djeweler;
        }

        @Override
        public int getImage() {
            return R.drawable.rare1;
        }

        @Override
        public int getType() {
            return R.string.notcancelable;
        }
    }

    public static class ParadigmTrump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            // Ends the round directly. This trump does not call endUse, so the turn hand-over is
            // left to endRound.
            tui.endRound();
        }

        @Override
        public int getName() {
            return R.string.nrestart;
        }

        @Override
        public int getDesc() {
            return R.string.drestart;
        }

        @Override
        public int getImage() {
            return R.drawable.rare2;
        }

        @Override
        public int getType() {
            return R.string.notcancelable;
        }
    }

    public static class HealTrump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            // Sets the opposing side's heal flag: the player's use sets gc.enemyHeal, the enemy's
            // gc.myHeal. DestructionTrump clears the flag of the side using it.
            if(player){
                gc.enemyHeal=true;
            }
            else{
                gc.myHeal=true;
            }
            endUse(player,tui);
        }

        @Override
        public int getName() {
            return R.string.nheal;
        }

        @Override
        public int getDesc() {
            return R.string.dheal;
        }

        @Override
        public int getImage() {
            return R.drawable.heal;
        }

        @Override
        public int getType() {
            return R.string.cancelable;
        }
    }

    public static class ShieldTrump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            // Turns the shield on for the using side. DestructionTrump turns it off again with
            // enableShield(false, ...).
            tui.enableShield(true, player);
            endUse(player,tui);
        }

        @Override
        public int getName() {
            return R.string.nshield;
        }

        @Override
        public int getDesc() {
            return R.string.dshield;
        }

        @Override
        public int getImage() {
            return R.drawable.dmg1;
        }

        @Override
        public int getType() {
            return R.string.cancelable;
        }
    }

    public static class DummyTrump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            // Looks up the other side's last trump. Without one, the card only ends the turn;
            // otherwise gc.useDummy runs before the reveal.
            TrumpCard tc=gc.getLastTrump(!player);
            if(tc!=null) {
                //Trick
                gc.useDummy(player);
                //GFX
                ViewGroup tempLayout;
                // The player's use works on the enemy trump layout and the enemy's use on the
                // player's. The layout's last child is taken as the trump view to reveal.
                if(player) tempLayout=tui.getRootView().findViewById(R.id.enemyTrumpLayout);
                else tempLayout=tui.getRootView().findViewById(R.id.myTrumpLayout);
                ImageView trumpImage=(ImageView)tempLayout.getChildAt(tempLayout.getChildCount()-1);
                //Add Click Listener
                trumpImage.setOnClickListener((v)-> {
                    tui.enableTrumpBtn(false);
                    tui.enableButtons(false);
                    v.animate().alpha(0).setDuration(100).start();
                    new Handler().postDelayed(() ->
                            tempLayout.removeView(trumpImage), 100);
                    //Show dummy trump
                    tui.showTrumpInfo(tc, () -> {
                        tui.enableTrumpBtn(true);
                        tui.enableButtons(true);
                        tui.dropTrump(tc, player, false);
                    });
                });
                //Unveil Animation
                if(player) trumpImage.animate().rotation(-180-new Random().nextInt(25)+12).setDuration(duration).start();
                else trumpImage.animate().rotation(360-new Random().nextInt(25)+12).setDuration(duration).start();
                //Replace Picture
                new Handler().postDelayed(() -> {
                    // Runs 200 ms after the random tilt starts. The tilt ends between -192 and
                    // -168 degrees for the player, or between 348 and 372 for the enemy. Glide
                    // then loads the revealed trump's image into the layout's current last child,
                    // and that trump's own effect runs for the same user. Its code, not this one,
                    // finishes the turn.
                    Glide.with(tempLayout)
                            .load(tc.getImage())
                            .placeholder(tc.getImage())
                            .into(((ImageView) tempLayout.getChildAt(tempLayout.getChildCount()-1)));
                    //Trick
                    tc.useTrump(gc, player, tui);
                }, 200);
            }
            else endUse(player,tui);
        }

        @Override
        public int getName() {
            return R.string.ndummy;
        }

        @Override
        public int getDesc() {
            return R.string.ddummy;
        }

        @Override
        public int getImage() {
            return R.drawable.dummy;
        }

        @Override
        public int getType() {
            return R.string.notcancelable;
        }
    }

    public static class AllInTrump extends TrumpCard{
        @Override
        public void useTrump(GameClass gc, boolean player, TrumpUseInterface tui) {
            //Change Values
            if(player){
                // Sets both bets to one side's HP. The player's use sets both to gc.enemyHp and
                // the enemy's use both to gc.myHp, so enemyHp 7 gives bets of 7 and 7.
                gc.enemyBet=gc.enemyHp;
                gc.myBet=gc.enemyHp;
            }
            else{
                gc.myBet=gc.myHp;
                gc.enemyBet=gc.myHp;
            }
            // Both sides are refreshed because both bets changed.
            tui.updateValues(player);
            tui.updateValues(!player);
            endUse(player, tui);
        }

        @Override
        public int getName() {
            return R.string.nallin;
        }

        @Override
        public int getDesc() {
            return R.string.dallin;
        }

        @Override
        public int getImage() {
            return R.drawable.allin;
        }

        @Override
        public int getType() {
            return R.string.cancelable;
        }
    }
}
