/*
 * Lists the videos of the folder held in the static folder field. A tap on a row stores that
 * video's path in BG_Help.mVideoPath and opens the trim screen. The folder grid must set folder
 * before starting this screen, because onCreate reads it for the title and the adapter reads it
 * for every row.
 */
package bg.vd.slowvid;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bg.vd.slowvid.model.VideoData;
import bg.vd.slowvid.model.VideoFolderData;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * The videos of the folder picked in the grid, newest first. A tap opens the trim screen on it.
 */
public class BG_SVActivity extends AppCompatActivity {

    /**
     * Static, so the save steps of the later screens can finish it.
     */
    public static Activity mContext;
    /**
     * Set by the folder grid before it opens this screen.
     */
    public static VideoFolderData folder;
    TextView title;
    ImageView back;
    RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_activity_sv);
        // Must be set before the adapter is attached, as the adapter inflates rows and loads
        // thumbnails with it.
        mContext = this;
        BG_Help.FS(this);

        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only the last path segment is shown, so "/storage/emulated/0/DCIM/Camera" shows as
        // "Camera".
        title.setText(new File(folder.getFolder()).getName());

        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new VideoAdapter());

        title.setTypeface(BG_Help.getTypeface(mContext, "arialbd.ttf"));
        BG_Help.setSize(back, 90, 90, false);
        BG_Help.setMargin(list, 20, 0, 20, 0, false);
    }

    /**
     * Reads folder's list on every call, so rows keep the list's own order and count.
     */
    class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(mContext).inflate(R.layout.bg_sv_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final VideoData video = folder.getVideos().get(position);
            // Glide is given the file path and shows a frame of the video as the thumbnail.
            Glide.with(mContext).load(video.getPlayUrl()).into(holder.thumb);
            holder.name.setText(video.getName());
            // Duration and size arrive as ready-made text and are shown as they are.
            holder.duration.setText(video.getDuration());
            holder.size.setText(video.getSize());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the trim screen starts, since that screen takes its video from
                    // here.
                    BG_Help.mVideoPath = video.getPlayUrl();
                    BG_Help.nextwithnew(mContext, BG_TrimActivity.class);
                }
            });
        }

        @Override
        public int getItemCount() {
            return folder.getVideos().size();
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView thumb;
            TextView name, duration, size;

            Holder(View itemView) {
                super(itemView);
                thumb = itemView.findViewById(R.id.thumb);
                name = itemView.findViewById(R.id.name);
                duration = itemView.findViewById(R.id.duration);
                size = itemView.findViewById(R.id.size);
            }
        }
    }
}
