/*
 * Buys a trump in the shop by dragging it onto the field. With 7 keys, dropping the trump at index
 * 2 costs 3 keys, leaving 4. The trump is stored as paid, so loadPaidTrumps lists only AbuseTrump,
 * and both this shop and a newly built one list 7 trumps instead of 8. With 2 keys, a drop changes
 * neither the keys nor the stored trumps nor the grid, and a toast states the price. The drop
 * helper replays the drag events the window would deliver, and listed counts the grid adapter's
 * entries.
 */
package com.ixsaren.RE21.Menu;

import android.app.Activity;
import android.content.ClipData;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.ixsaren.RE21.AppTestCase;
import com.ixsaren.RE21.Classes.TrumpCard;
import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ShopTest extends AppTestCase {

    @Test
    public void aTrumpDroppedOnTheFieldIsBoughtForThreeKeys() {
        sc.values.edit().putInt("keys", 7).commit();
        Activity chooser = Robolectric.buildActivity(ChoseModeActivity.class).setup().get();
        ((ViewPager2) chooser.findViewById(R.id.pager)).setCurrentItem(0, false);
        chooser.findViewById(R.id.startBtn).performClick();
        Activity shop = follow(chooser);
        // Eight trumps are on offer before any purchase.
        assertEquals(8, listed(shop));
        assertEquals("Keys: 7", ((TextView) shop.findViewById(R.id.keysTv)).getText().toString());

        drop(shop, 2); // the third of sc.allPaidTrumps: AbuseTrump
        // 7 keys minus the 3-key price leaves 4.
        assertEquals(4, sc.getKeys());
        assertEquals("Keys: 4", ((TextView) shop.findViewById(R.id.keysTv)).getText().toString());
        // Reloading from storage shows the purchase was persisted, not just kept in the screen.
        sc.loadPaidTrumps();
        assertEquals(Collections.singletonList(TrumpCard.AbuseTrump.class.getName()), sc.myAdditionalTrumps);
        assertEquals(7, listed(shop));
        // A newly built shop also lists 7, so a bought trump stays out of the offer.
        assertEquals(7, listed(Robolectric.buildActivity(ShopActivity.class).setup().get()));
        shop.onBackPressed();
        assertEquals(ChoseModeActivity.class, follow(shop).getClass());
    }

    @Test
    public void tooFewKeysBuyNothing() {
        sc.values.edit().putInt("keys", 2).commit();
        Activity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        drop(shop, 0);
        assertEquals(2, sc.getKeys());
        // The key is the resource id of ngoal17 turned into text; the stored value is still false,
        // so nothing was bought.
        assertFalse(sc.trumps.getBoolean(String.valueOf(R.string.ngoal17), false));
        assertEquals(8, listed(shop));
        GridView grid = shop.findViewById(R.id.trumpsGrid);
        // The first child of every grid cell stays visible, so a failed purchase hides no trump.
        for (int i = 0; i < grid.getChildCount(); i++)
            assertEquals(View.VISIBLE, ((ViewGroup) grid.getChildAt(i)).getChildAt(0).getVisibility());
        assertEquals("Not enough keys: a trump costs 3", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A drag of the listed trump at index as the window delivers it, with the ClipData that
     * TrumpAdapter builds (label = index): started to every view, dropped on the field, ended
     * (the system reports a consumed drop's end at 0, 0).
     */
    private static void drop(Activity shop, int index) {
        ClipData clip = ClipData.newPlainText(index + "", "trump");
        View root = shop.getWindow().getDecorView();
        root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setClipDescription(clip.getDescription()).build());
        // The drop goes straight to the field layout, with the clip whose label gives the index.
        shop.findViewById(R.id.trumpsCloseLay).dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DROP).setClipData(clip).build());
        root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setResult(true).build());
    }

    private static int listed(Activity shop) {
        // The adapter's count is the number of trumps still on offer.
        return ((GridView) shop.findViewById(R.id.trumpsGrid)).getAdapter().getCount();
    }
}
