/*
 * Supplies the mode-selection pager with a fixed list of seven entries, each pairing an image,
 * name and description resource with a mode key. The constructor locks the "unlimited" and "solo"
 * entries according to stored boolean flags, and either swaps in an unavailable description or,
 * for unlimited, adds the saved record to the entry's value text. Binding loads the entry image
 * with Glide and overlays a lock image on unavailable entries.
 */
package com.ixsaren.RE21.Classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixsaren.RE21.R;

public class ModeAdapter extends RecyclerView.Adapter<ModeAdapter.SliderViewHolder> {
    /**
     * Array order is page order; the mode strings are the keys that GameClass's constructor
     * switches on.
     */
    public Toy[] toys;

    public ModeAdapter(Context con) {
        toys = new Toy[]{new Toy(R.drawable.chest, R.string.shopheaderdesc, R.string.shopdesc, "shop"),
                new Toy(R.drawable.toy5, R.string.multiplayermodeheaderdesc, R.string.multiplayermodedesc, "multiplayer"),
                new Toy(R.drawable.toy6, R.string.customgoalheaderdesc, R.string.customgoaldesc, "customgoal"),
                new Toy(R.drawable.toy3, R.string.alltrumpsmodeheaderdesc, R.string.alltrumpsmodedesc, "alltrumps"),
                new Toy(R.drawable.toy1, R.string.simplemodeheaderdesc, R.string.simplemodedesc, "simple"),
                new Toy(R.drawable.toy2, R.string.unlimitedmodeheaderdesc, R.string.unlimitedmodedesc, "unlimited"),
                new Toy(R.drawable.toy4, R.string.solomodeheaderdesc, R.string.solomodedesc, "solo")};
        for(Toy toy : toys) {
            if(toy.mode.equals("unlimited")) {
                // A locked unlimited entry gets a replacement description, while an unlocked one
                // gets a value suffix such as a newline, the record label and a stored record that
                // defaults to 0.
                toy.available = sc.settings.getBoolean("unlimited", false);
                if(!toy.available) toy.desc = R.string.unlimitedunavailable;
                else toy.value = "\n" + con.getString(R.string.record) + " " + sc.values.getInt("record", 0);
            } else if(toy.mode.equals("solo")) {
                toy.available = sc.settings.getBoolean("solo", false);
                if(!toy.available) toy.desc = R.string.solounavailable;
            }
        }
    }
    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.viewpager_item, parent, false
        );

        return new SliderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SliderViewHolder holder, int position) {
        holder.bind();
    }

    @Override
    public int getItemCount(){
        return toys.length;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions, which works because the array is fixed after
        // construction.
        return position;
    }

    class SliderViewHolder extends RecyclerView.ViewHolder {
        ImageView img, lockedImg;
        TextView tv;

        public SliderViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.modeImg);
            lockedImg = itemView.findViewById(R.id.lockedImg);
            tv = itemView.findViewById(R.id.modeNameTv);
        }

        public void bind() {
            // A reused holder may still show the lock of the toy it held before, so an unlocked
            // toy clears it.
            if(!toys[getAdapterPosition()].available)
                Glide.with(lockedImg).load(R.drawable.locked).placeholder(R.drawable.locked).into(lockedImg);
            else {
                Glide.with(lockedImg).clear(lockedImg);
                lockedImg.setImageDrawable(null);
            }
            tv.setText(toys[getAdapterPosition()].name);
            Glide.with(img).load(toys[getAdapterPosition()].image).placeholder(toys[getAdapterPosition()].image).into(img);
        }
    }

    /**
     * Plain holder for one pager entry; value defaults to empty and available to true, and desc
     * and value may be replaced by the adapter's constructor.
     */
    public static class Toy {
        public int image, name;
        public int desc;
        public String mode, value = "";
        public boolean available = true;

        public Toy(int image, int name, int desc, String mode) {
            this.image = image;
            this.name = name;
            this.desc = desc;
            this.mode = mode;
        }
    }
}
