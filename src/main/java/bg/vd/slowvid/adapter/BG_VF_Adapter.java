/*
 * Grid cells for video folders. Each cell shows the folder's last path segment, its video count
 * and a thumbnail of its first video. A tap hands the folder to the video list through the static
 * BG_SVActivity.folder and then starts that screen, so the field is set before the screen reads it
 * in onCreate.
 */
package bg.vd.slowvid.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bg.vd.slowvid.BG_Help;
import bg.vd.slowvid.BG_SVActivity;
import bg.vd.slowvid.R;
import bg.vd.slowvid.model.VideoFolderData;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * The folder grid: each cell shows the folder's name, its video count and its first video. A tap
 * opens that folder's videos.
 */
public class BG_VF_Adapter extends RecyclerView.Adapter<BG_VF_Adapter.Holder> {

    Activity mContext;
    ArrayList<VideoFolderData> folderData;

    public BG_VF_Adapter(Activity mContext, ArrayList<VideoFolderData> folderData) {
        this.mContext = mContext;
        this.folderData = folderData;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.bg_vf_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final VideoFolderData folder = folderData.get(position);
        holder.name.setText(new File(folder.getFolder()).getName());
        // The word is fixed, so a single video reads "1 Videos".
        holder.count.setText(folder.getVideos().size() + " Videos");
        // Uses the first video, so every folder given to this adapter must hold at least one
        // video, or get(0) throws.
        Glide.with(mContext).load(folder.getVideos().get(0).getPlayUrl()).into(holder.thumb);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passed through a static field rather than the intent; the list screen reads it
                // when it starts.
                BG_SVActivity.folder = folder;
                BG_Help.nextwithnew(mContext, BG_SVActivity.class);
            }
        });
    }

    @Override
    public int getItemCount() {
        return folderData.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView name, count;

        Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            name = itemView.findViewById(R.id.name);
            count = itemView.findViewById(R.id.count);
        }
    }
}
