/*
 * Lets the player pick a game mode from a swiped carousel and then opens the screen for it. Each
 * page change writes the selected mode into the global sc.mode and updates the description and the
 * start button's label and enabled state. startClicked later reads sc.mode to choose between the
 * shop, the multiplayer room search and the loading screen that leads into the game.
 */
package com.ixsaren.RE21.Menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.ixsaren.RE21.Classes.BaseActivity;
import com.ixsaren.RE21.Classes.ModeAdapter;
import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.Multiplayer.SearchRoomActivity;
import com.ixsaren.RE21.R;

public class ChoseModeActivity extends BaseActivity {

    private static final String TAG = "_______________";
    ViewPager2 pager;
    ModeAdapter adapter;
    int currentInd = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chosemode);
        findViewById(R.id.startBtn).setOnTouchListener(sc.touchListener);

        pager = findViewById(R.id.pager);
        final CompositePageTransformer composite = new CompositePageTransformer();
        composite.addTransformer((page, position) -> {
            // Scales pages by their distance from the centre: position 0 gives 1.0, a neighbour at
            // ±1 gives 0.85, and a page halfway at 0.5 gives 0.925.
            final float r = 0.85f + (1 - Math.abs(position)) * 0.15f;
            page.setScaleY(r);
        });
        // Turning off clipping and padding both sides of the pager lets the neighbouring pages
        // show at the edges.
        pager.setClipChildren(false);
        pager.setOffscreenPageLimit(3);
        pager.setClipToPadding(false);
        int p = getResources().getDimensionPixelSize(R.dimen._40sdp);
        pager.setPadding(p, 0, p, 0);
        pager.setPageTransformer(composite);

        TextView modeDesc = findViewById(R.id.modeDescTv);

        adapter = new ModeAdapter(ChoseModeActivity.this);
        // The pager's first child is its inner RecyclerView, where the overscroll glow is turned
        // off.
        pager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Registered before the adapter and the initial item are set, so the first selection also
        // fills in the description, sc.mode and the button.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentInd = position;
                modeDesc.setText(adapter.toys[position].desc);
                // The description is the mode's desc text followed directly by its value.
                modeDesc.setText(modeDesc.getText().toString() + adapter.toys[position].value);
                sc.mode = adapter.toys[position].mode;

                findViewById(R.id.startBtn).setEnabled(adapter.toys[position].available);
                if (adapter.toys[position].available) {
                    if (sc.mode.equals("shop")){
                        ((TextView)findViewById(R.id.startBtn)).setText(R.string.check);
                    }
                    else {
                        ((TextView) findViewById(R.id.startBtn)).setText(R.string.start);
                    }
                }
                else{
                    ((TextView)findViewById(R.id.startBtn)).setText(R.string.unavailable);
                }
                // Multiplayer always shows the search label, replacing whatever the availability
                // branch set, while the enabled state still follows availability.
                if (sc.mode.equals("multiplayer")){
                    ((TextView)findViewById(R.id.startBtn)).setText(R.string.searchgame);
                }
            }
        });
        pager.setAdapter(adapter);
        // Opens on the third item from the end; with 6 items that is index 3.
        pager.setCurrentItem(adapter.getItemCount() - 3, false);
    }

    @Override
    public void onBackPressed() {
        // The "back" extra makes MenuActivity use its shorter delayed fade-in.
        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra("back", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.doorclose, R.anim.fadeout);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void startClicked(View v){
        Intent intent;
        if (sc.mode.equals("shop")){
            intent = new Intent(getApplicationContext(), ShopActivity.class);
        }
        else if(sc.mode.equals("multiplayer")){
            intent = new Intent(this, SearchRoomActivity.class);
        }
        else {
            intent = new Intent(this, LoadingActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // This screen is finished, so back from the next screen does not return here unless that
        // screen starts it again.
        finish();
    }
}
