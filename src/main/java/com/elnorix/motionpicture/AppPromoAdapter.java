/*
 * Binds a fixed list of promoted entries into rows inflated from the myframe layout, each row
 * showing a drawable and a title. The caller passes two parallel arrays that are matched by index.
 * Glide loads each image into the row's thumbnail. The view holder looks up the row's views once,
 * so each bind only sets their content.
 */
package com.elnorix.motionpicture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

public class AppPromoAdapter extends RecyclerView.Adapter<AppPromoAdapter.AppPromoViewHolder>{

    private Context context;
    /**
     * Drawable resource ids; entry i pairs with titles[i]. The row count comes from this array
     * alone, so titles must be at least as long or binding a row throws.
     */
    private int[] themeImages;
    private String[] titles;
    AppPromoAdapter(Context context, int[] themeImages, String[] titles) {
        this.context = context;
        this.themeImages = themeImages;
        this.titles = titles;
    }

    @Override
    public int getItemCount() {
        return themeImages.length;
    }

    @Override
    public void onBindViewHolder(AppPromoViewHolder holder, int position) {
        System.out.println("wsws......."+themeImages[position]);
        // The int is a resource id, so Glide loads the drawable from the app's resources into the
        // recycled ImageView. This replaces whatever the row showed before.
        Glide.with(context).load(themeImages[position])
                .into(holder.thumbnail);
        holder.titleText.setText(titles[position]);
    }

    @NonNull
    @Override
    public AppPromoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v= LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.myframe,viewGroup,false);
        return new AppPromoViewHolder(v);
    }

    class AppPromoViewHolder extends RecyclerView.ViewHolder{
        ImageView thumbnail;
        TextView titleText;
        /**
         * Runs once per created row, so the findViewById lookups are not repeated on every bind.
         */
        AppPromoViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail=itemView.findViewById(R.id.theme_img);
            LinearLayout linearHolder=itemView.findViewById(R.id.eeee);
            titleText=itemView.findViewById(R.id.type);
        }
    }
}
