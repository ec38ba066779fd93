/*
 * Binds a list of video file paths into rows inflated from the video layout, each row showing an
 * image loaded by Glide and the file's name. Every bind sizes the row's image to the full screen
 * width and half that height, recomputed from the current display metrics. The list passed in is
 * kept by reference and read by index, so the row count and row content follow that same list
 * object.
 */
package com.elnorix.motionpicture;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    private ArrayList<String> videoPaths;
    private Context context;
    /**
     * Refreshed on every bind rather than cached once, so each row is sized from the metrics
     * current at bind time.
     */
    DisplayMetrics displayMetrics;

    public VideoListAdapter(Context context, ArrayList<String> videoPaths) {
        this.videoPaths = videoPaths;
        this.context = context;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup,int position) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video, viewGroup, false);
        return new VideoViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return videoPaths.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // width/2 is integer division done before the conversion to double, so the fraction is
        // dropped. A width of 1080 px gives a height of 540, and 1081 px also gives 540.
        double height = width/2;

        // Writes into the recycled view's existing layout params. Because every bind sets both
        // values, a reused row never keeps another row's size.
        holder.thumbnail.getLayoutParams().width = width;
        holder.thumbnail.getLayoutParams().height = (int) height;

        RequestBuilder<Drawable> imageLoader = Glide.with(context)
                .load(videoPaths.get(position));
        imageLoader.thumbnail(0.5F);
        imageLoader.into(holder.thumbnail);
        // Only the last path segment is shown; for example, a path ending in /Movies/clip.mp4
        // displays clip.mp4.
        File videoFile = new File(videoPaths.get(position));
        holder.nameText.setText(videoFile.getName());
    }


    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        TextView nameText;
        public VideoViewHolder(@NonNull View v) {
            super(v);

            thumbnail = v.findViewById(R.id.theme_img);
            ImageView playLayout = v.findViewById(R.id.paly_layout);
            nameText = v.findViewById(R.id.vname);

        }
    }
}
