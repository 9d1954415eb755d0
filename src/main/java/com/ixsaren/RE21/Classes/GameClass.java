/*
 * Holds the whole state of one 21-style card match: the shared draw pile, each side's hand and
 * cached points, HP, bets, the current goal, and the trump cards each side holds and has dropped
 * this round. The constructor sets HP and opponent counters from the mode string, and restartRound
 * or restartMP resets the per-round fields between rounds. Callers must call updatePoints after a
 * hand changes, because getPoints returns the cached sum. The two dropped-trump lists are the
 * round's history: getLastTrump, useAbuse, useDummy, useDestruction and getPreviousGoal all read
 * or rewrite them.
 */
package com.ixsaren.RE21.Classes;

import androidx.annotation.Nullable;

import com.ixsaren.RE21.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class GameClass {
    public String mode;
    /**
     * leftEnemies starts at simpleModeEnemies (5) through the field initializer, and some modes
     * overwrite it in the constructor; HP values always come from the constructor's switch.
     */
    public int myHp, enemyHp, leftEnemies = simpleModeEnemies, defeatedEnemies = 0, enemyBet = 1, myBet = 1;
    /**
     * Cached hand sums, refreshed only by updatePoints and zeroed by restartRound.
     */
    private int myPoints = 0, enemyPoints = 0;
    public boolean enemyShield = false, enemyHeal = false, enemyPassed = false, myShield = false, myHeal = false, myPassed = false, enemyMove = false, buyback = true;
    public ArrayList<Integer> myDeck = new ArrayList<>();
    public ArrayList<TrumpCard> myTrumps = new ArrayList<>();
    public ArrayList<TrumpCard> enemyTrumps = new ArrayList<>();
    public ArrayList<Integer> enemyDeck = new ArrayList<>();
    /**
     * Filled by shuffleDeck, so it is non-null after construction; restartMP empties it without
     * refilling.
     */
    public ArrayList<Integer> currentDeck;
    private ArrayList<TrumpCard> myDroppedTrumps = new ArrayList<>();
    private ArrayList<TrumpCard> enemyDroppedTrumps = new ArrayList<>();
    /**
     * curGoal is the target for the current round, and both restart methods set it back to
     * defaultGoal.
     */
    public int defaultGoal = 21, curGoal = 21;
    private static Integer[] defaultDeck = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    public static final int simpleModeEnemies = 5;

    public GameClass(String name) {
        mode = name;
        sc.loadPaidTrumps();
        shuffleDeck();
        // Any mode not listed, such as "simple", takes the default branch with 10 HP each and
        // keeps five opponents.
        switch (mode) {
            case "multiplayer":
                myHp = 0;
                enemyHp = 0;
                break;
            case "solo":
                enemyTrumps.add(new TrumpCard.LucasUniqueTrump());
                // Solo is a single opponent with a unique trump, and the defeated count starts at
                // simpleModeEnemies rather than zero.
                defeatedEnemies = simpleModeEnemies;
                leftEnemies = 1;
                myHp = 10;
                enemyHp = 20;
                break;
            case "customgoal":
            case "unlimited":
                myHp = 10;
                enemyHp = 10;
                // Integer.MAX_VALUE keeps leftEnemies from reaching zero in practice, even though
                // newEnemy decrements it each time.
                leftEnemies = Integer.MAX_VALUE;
                break;
            case "alltrumps":
                for(String trump : sc.allTrumps) {
                    try {
                        // Each class name is instantiated twice so that the two sides hold
                        // separate objects; any exception skips the remaining steps for that name.
                        myTrumps.add((TrumpCard) Class.forName(trump).newInstance());
                        enemyTrumps.add((TrumpCard) Class.forName(trump).newInstance());
                        // GetCardTrump is created without a number, so here it is set up as the
                        // card that draws 1.
                        if(trump.equals(TrumpCard.GetCardTrump.class.getName())) {
                            ((TrumpCard.GetCardTrump) myTrumps.get(myTrumps.size()-1)).init(1, R.string.nget1, R.string.dget1, R.drawable.get1);
                            ((TrumpCard.GetCardTrump) enemyTrumps.get(enemyTrumps.size()-1)).init(1, R.string.nget1, R.string.dget1, R.drawable.get1);
                        }
                    } catch (Exception e) {}
                }
                for(String trump : sc.allPaidTrumps) {
                    try {
                        myTrumps.add((TrumpCard) Class.forName(trump).newInstance());
                        enemyTrumps.add((TrumpCard) Class.forName(trump).newInstance());
                    } catch (Exception e) {}
                }
                leftEnemies = 1;
                defeatedEnemies = simpleModeEnemies;
                myHp = 5;
                enemyHp = 5;
                break;
            default:
                myHp = 10;
                enemyHp = 10;
                break;
        }
    }

    public void shuffleDeck() {
        //Shuffle the base deck
        currentDeck = new ArrayList<>(Arrays.asList(defaultDeck));
        Collections.shuffle(currentDeck);
        //Insert a zero card at a random position
        Random r = new Random();
        // nextInt(11 - 4) yields 0 to 6, so the zero card lands among the first seven of the
        // twelve cards.
        currentDeck.add(r.nextInt(defaultDeck.length - 4), 0);
    }

    /**
     * Keeps HP, held trumps and opponent counters, but clears hands, dropped trumps, bets, points,
     * flags and the goal, then deals a new shuffled pile.
     */
    public void restartRound() {
        myDroppedTrumps.clear();
        enemyDroppedTrumps.clear();
        myDeck.clear();
        enemyDeck.clear();
        enemyBet = 1;
        curGoal = defaultGoal;
        myBet = 1;
        enemyPoints = 0;
        myPoints = 0;
        enemyPassed = false;
        myPassed = false;
        enemyHeal = false;
        myHeal = false;
        enemyShield = false;
        myShield = false;
        shuffleDeck();
    }

    /**
     * Resets the same round fields as restartRound, except that it empties the pile instead of
     * reshuffling it and leaves the cached points as they are.
     */
    public void restartMP() {
        myDroppedTrumps.clear();
        enemyDroppedTrumps.clear();
        myDeck.clear();
        enemyDeck.clear();
        currentDeck.clear();
        enemyPassed = false;
        myPassed = false;
        enemyHeal = false;
        myHeal = false;
        enemyShield = false;
        myShield = false;
        enemyBet = 1;
        myBet = 1;
        curGoal = defaultGoal;
    }

    public int getPoints(boolean enemy) {
        return enemy ? enemyPoints : myPoints;
    }

    /**
     * Recomputes the cached sum from the hand; for example, a hand of [3, 11, 0] stores 14.
     */
    public void updatePoints(boolean enemy) {
        if (enemy) {
            int tempPoints = 0;
            for(int i=0; i < enemyDeck.size(); i++) tempPoints += enemyDeck.get(i);
            enemyPoints = tempPoints;
        } else {
            int tempPoints = 0;
            for(int i=0; i < myDeck.size(); i++) tempPoints += myDeck.get(i);
            myPoints = tempPoints;
        }
    }

    /**
     * Only the opponent side is reset: its trumps are removed and its HP is set to 10, while the
     * player's HP and trumps carry over.
     */
    public void newEnemy() {
        leftEnemies--;
        defeatedEnemies++;
        enemyTrumps.clear();
        enemyHp = 10;
    }

    public int getEnemyName() {
        switch (mode) {
            case "unlimited":
            case "customgoal":
                return R.string.unlimitedname;
            case "solo":
                return R.string.lucas;
            default:
                // Indexes by leftEnemies - 1, so with five left it reads entry 4 and with one left
                // entry 0; leftEnemies must be at least 1 here.
                return sc.enemiesNames[leftEnemies-1];
        }
    }

    @Nullable
    public TrumpCard getLastTrump(boolean enemy) {
        // Returns the most recently dropped trump of the chosen side, or null if that side has
        // dropped none this round.
        if(enemy && enemyDroppedTrumps.size() > 0) return enemyDroppedTrumps.get(enemyDroppedTrumps.size()-1);
        else if(!enemy && myDroppedTrumps.size() > 0) return myDroppedTrumps.get(myDroppedTrumps.size()-1);
        else return null;
    }

    public void dropTrump(TrumpCard trump, boolean enemy) {
        if(enemy) {
            enemyDroppedTrumps.add(trump);
            enemyTrumps.remove(trump);
        }
        else {
            myDroppedTrumps.add(trump);
            myTrumps.remove(trump);
        }
    }

    public boolean checkTrumpDropped(Class c, boolean enemy) {
        for(TrumpCard trump : enemy ? enemyDroppedTrumps : myDroppedTrumps) {
            // Compares exact runtime classes, so a subclass of c does not count as a match.
            if(trump.getClass().equals(c)) return true;
        }

        return false;
    }

    public boolean checkTrumpDropped(int card, boolean enemy) {
        for(TrumpCard trump : enemy ? enemyDroppedTrumps : myDroppedTrumps) {
            // Matches only GetCardTrump instances whose number equals card.
            if(trump instanceof TrumpCard.GetCardTrump && ((TrumpCard.GetCardTrump) trump).getNumber() == card) return true;
        }

        return false;
    }

    @Nullable
    public TrumpCard useAbuse(boolean enemy) {
        if(enemy && enemyDroppedTrumps.size() > 0) {
            // Scanning starts one before the newest entry and moves back, skipping AbuseTrump
            // entries; for example, [PlusTwo, Abuse, Abuse] returns PlusTwo, and null comes back
            // if none is found.
            for(int i = enemyDroppedTrumps.size()-2; i >= 0; i--) {
                if(!enemyDroppedTrumps.get(i).getClass().equals(TrumpCard.AbuseTrump.class)) {
                    return enemyDroppedTrumps.get(i);
                }
            }
            return null;
        }
        else if(!enemy && myDroppedTrumps.size() > 1) {
            for(int i = myDroppedTrumps.size()-2; i >= 0; i--) {
                if(!myDroppedTrumps.get(i).getClass().equals(TrumpCard.AbuseTrump.class)) {
                    return myDroppedTrumps.get(i);
                }
            }
        }

        return null;
    }

    public void useDummy(boolean enemy) {
        if(enemy) {
            // Replaces this side's newest dropped trump with the opponent's newest one. This
            // side's list must be non-empty, and if the opponent has dropped nothing, null is
            // appended.
            enemyDroppedTrumps.remove(enemyDroppedTrumps.size()-1);
            enemyDroppedTrumps.add(getLastTrump(false));
        }
        else {
            myDroppedTrumps.remove(myDroppedTrumps.size()-1);
            myDroppedTrumps.add(getLastTrump(true));
        }
    }

    public void useDestruction(boolean enemy) {
        // The goal and any bet change are worked out from the dropped lists before the opponent's
        // list is cleared below, so this order must be kept.
        curGoal = getPreviousGoal(enemy);
        if(checkTrumpDropped(TrumpCard.AllInTrump.class, !enemy)) {
            ArrayList<TrumpCard> trumpsList = enemy ? enemyDroppedTrumps : myDroppedTrumps;
            // The bet becomes 1 plus 2 for each PlusTwoTrump in this side's dropped list, so two
            // of them give 5; with a single dropped trump it stays 1.
            int multiplier = 1;
            if(trumpsList.size() > 1) {
                for(int i = trumpsList.size()-1; i >= 0; i--)
                    if(trumpsList.get(i) instanceof TrumpCard.PlusTwoTrump) multiplier += 2;
            }
            if(enemy) {
                enemyBet = multiplier;
                myBet = 1;
            }
            else {
                myBet = multiplier;
                enemyBet = 1;
            }
        }

        if(!enemy) enemyDroppedTrumps.clear();
        else myDroppedTrumps.clear();
    }

    public int getPreviousGoal(boolean enemy) {
        ArrayList<TrumpCard> trumpsList = enemy ? enemyDroppedTrumps : myDroppedTrumps;
        // Walks from the newest dropped trump to the oldest, and the first goal-setting trump
        // decides the goal: for example, [Goal24, Goal17] returns 17, and TrickTrump returns the
        // side's current points.
        for (int i = trumpsList.size()-1; i >= 0; i--) {
            if(trumpsList.get(i).getClass().equals(TrumpCard.TrickTrump.class))
                return getPoints(enemy);
            else if(trumpsList.get(i).getClass().equals(TrumpCard.Goal17Trump.class))
                return 17;
            else if(trumpsList.get(i).getClass().equals(TrumpCard.Goal24Trump.class))
                return 24;
            else if(trumpsList.get(i).getClass().equals(TrumpCard.Goal27Trump.class))
                return 27;
        }

        return defaultGoal;
    }
}
