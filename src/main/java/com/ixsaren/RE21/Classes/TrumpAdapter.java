/*
 * Fills the trumps grid from a reversed copy of a trump list, so the last card of the given list
 * shows first, and shows a single "no trumps" cell when the list is empty. Tapping a card writes
 * its name, type and description into the description view, with its image drawn above the text. A
 * long press starts a drag whose label is the card's index in the original list and whose text is
 * its class name. The drag listener hides only the matching card and makes it visible again when
 * the drag ends outside the drop area or lands on an image. The context must be an Activity whose
 * layout holds the grid, the description view and the drop area.
 */
package com.ixsaren.RE21.Classes;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixsaren.RE21.R;

import java.util.ArrayList;
import java.util.Collections;

public class TrumpAdapter extends BaseAdapter {
    ArrayList<TrumpCard> trumps;
    Context context;
    TextView descTv;
    View dropField;

    public TrumpAdapter(ArrayList<TrumpCard> cards, Context con) {
        // Copying first lets the reverse below leave the caller's list unchanged.
        trumps = new ArrayList<>(cards);
        this.context = con;
        Collections.reverse(trumps);
        Activity activity = ((Activity) con);
        GridView grid = activity.findViewById(R.id.trumpsGrid);
        // One column lets the empty-list placeholder span the grid, while cards use four.
        if(cards.size() == 0) grid.setNumColumns(1);
        else grid.setNumColumns(4);
        descTv = activity.findViewById(R.id.trumpsDesc);
        dropField = activity.findViewById(R.id.trumpsCloseLay);
    }

    @Override
    public int getCount() {
        // An empty list still reports one item so that the placeholder cell is drawn.
        return trumps.size() == 0 ? 1 : trumps.size();
    }

    @Override
    public Object getItem(int i) {
        return trumps.get(i);
    }

    boolean containsRect(DragEvent event) {
        // In multiplayer no point counts as inside the drop area.
        if(sc.mode.equals("multiplayer")) return false;
        int[] l = new int[2];
        dropField.getLocationInWindow(l);
        // The drop area's bounds in window coordinates, which the event's point is tested against.
        Rect s = new Rect(l[0], l[1], l[0] + dropField.getWidth(), l[1] + dropField.getHeight());

        if(s.contains((int) event.getX(), (int) event.getY())) return true;

        return false;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FrameLayout item;
        // Maps the shown position back to the index in the caller's list; with four trumps,
        // position 0 gives j = 3.
        final int j = trumps.size() - i - 1;
        // A new cell turns off clipping and gets padding, while a recycled cell is emptied before
        // it is filled again.
        if(view == null) {
            item = new FrameLayout(context);
            item.setOnClickListener(null);
            item.setClipChildren(false);
            item.setClipToPadding(false);
            int p = context.getResources().getDimensionPixelSize(R.dimen._5sdp);
            item.setPadding(p,p,p,p);
        } else {
            item = (FrameLayout) view;
            item.removeAllViews();
        }
        if(trumps.size() == 0) {
            TextView tv = new AppCompatTextView(new ContextThemeWrapper(context, R.style.PrimaryText)) {
                {
                    setTextColor(context.getResources().getColor(R.color.white));
                    // The dimension is already in pixels, so it is set as pixels.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen._8ssp));
                    setText(R.string.notrumps);
                    setGravity(Gravity.CENTER);
                }
            };
            item.addView(tv);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            params.gravity = Gravity.CENTER;
            tv.setLayoutParams(params);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The placeholder cell fills the grid in both directions.
            item.setLayoutParams(layoutParams);
        }
        else {
            ImageView img = new ImageView(context);
            img.setAdjustViewBounds(true);
            Glide.with(context).load(trumps.get(i).getImage()).placeholder(trumps.get(i).getImage()).into(img);
            // Square target size for the image drawn above the description text.
            final int w = context.getResources().getDimensionPixelSize(R.dimen._130sdp);
            img.setOnClickListener((View v) -> {
                descTv.setText(String.format(context.getString(R.string.trumpdesc), context.getString(trumps.get(i).getName()),
                        context.getString(trumps.get(i).getType()),
                        context.getString(trumps.get(i).getDesc())));
                Glide.with(v).load(trumps.get(i).getImage()).placeholder(trumps.get(i).getImage()).into(new CustomTarget<Drawable>(w, w) {
                    @Override
                    public void onResourceReady(@NonNull final Drawable resource,
                                                @Nullable Transition<? super Drawable> transition) {
                        // The loaded image is placed on top of the description text.
                        descTv.setCompoundDrawablesWithIntrinsicBounds(null, resource, null, null);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {}
                });
            });
            img.setOnDragListener((View v, DragEvent e) ->
            {
                if (e.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                    // A drag that ends outside the drop area shows the card again; one that ends
                    // inside leaves it hidden.
                    if(!containsRect(e)) {
                        img.setVisibility(View.VISIBLE);
                        return false;
                    }
                }
                else if (e.getAction() == DragEvent.ACTION_DROP)
                {
                    // A drop that lands on a card's image also shows it again.
                    img.setVisibility(View.VISIBLE);
                    return false;
                }
                else if (e.getAction() == DragEvent.ACTION_DRAG_STARTED)
                    if(Integer.parseInt((String) e.getClipDescription().getLabel()) == j)
                        img.setVisibility(View.INVISIBLE);
                return true;
            });
            img.setOnLongClickListener((View v) ->
            {
                DragShadowBuilder shadow = new DragShadowBuilder(v);
                // The drag label carries j as a string and the clip text carries the card's class
                // name; it passes no local state and no flags.
                v.startDrag(ClipData.newPlainText(j+"", trumps.get(i).getClass().getName()), shadow, null, 0);
                return false;
            });
            item.addView(img);
        }
        return item;
    }
}
