package com.ixsaren.RE21.Menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.DragEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.ixsaren.RE21.Classes.BaseActivity;
import com.ixsaren.RE21.Classes.TrumpAdapter;
import com.ixsaren.RE21.Classes.TrumpCard;
import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.R;

import java.util.ArrayList;

/**
 * Shop: the paid trumps not yet owned, in the same grid as the game's trumps; a trump dragged
 * onto the field is bought for sc.trumpPrice keys.
 */
public class ShopActivity extends BaseActivity {
    /**
     * Grid order. A drag label is an index into this list, so the list and the adapter must stay
     * in step.
     */
    private final ArrayList<TrumpCard> shopTrumps = new ArrayList<>();
    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        grid = findViewById(R.id.trumpsGrid);
        ((TextView) findViewById(R.id.trumpsCloseLay)).setText(getString(R.string.shopdrop, sc.trumpPrice));

        findViewById(R.id.trumpsCloseLay).setOnDragListener((view, dragEvent) -> {
            if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
                // As in the game, the drag label is the trump's index in the list given to the
                // adapter.
                buyTrump(Integer.parseInt((String) dragEvent.getClipData().getDescription().getLabel()));
            }
            // True for every event, so the field keeps getting the drag through to the drop.
            return true;
        });

        // Owned flags live under the trump's name string id, the keys sc.loadPaidTrumps reads.
        for (String name : sc.allPaidTrumps) {
            try {
                // Each entry is a class name; one that can't be loaded or built is not listed.
                TrumpCard card = (TrumpCard) Class.forName(name).newInstance();
                // Only trumps whose owned flag is false or absent are offered.
                if (!sc.trumps.getBoolean(String.valueOf(card.getName()), false)) shopTrumps.add(card);
            } catch (Exception e) {}
        }
        showTrumps();
    }

    private void showTrumps() {
        grid.setAdapter(new TrumpAdapter(shopTrumps, this));
        ((TextView) findViewById(R.id.keysTv)).setText(getString(R.string.shopkeys, sc.getKeys()));
    }

    private void buyTrump(int index) {
        // Checked before the remove, so without enough keys the grid and the keys stay as they
        // were.
        if (sc.getKeys() < sc.trumpPrice) {
            sc.showToast(this, getString(R.string.shopnokeys, sc.trumpPrice));
            return;
        }
        // Later trumps shift down one place; showTrumps gives a new adapter so the labels match
        // again.
        TrumpCard card = shopTrumps.remove(index);
        // saveKeys already starts a cloud save, and dataSave reads the owned flags, so the flag is
        // committed first.
        sc.trumps.edit().putBoolean(String.valueOf(card.getName()), true).commit();
        // A negative amount spends the price.
        sc.saveKeys(-sc.trumpPrice);
        sc.playSound(sc.s_openChest);
        showTrumps();
    }

    @Override
    public void onBackPressed() {
        // Back leads to the mode chooser, not the menu.
        startActivity(new Intent(this, ChoseModeActivity.class));
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
