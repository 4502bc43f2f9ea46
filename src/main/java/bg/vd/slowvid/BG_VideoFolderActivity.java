/*
 * Lists the device's .mp4 videos from MediaStore, grouped by parent folder, in a two-column grid.
 * Each onResume starts a Get_Video AsyncTask. Its background step queries video rows
 * newest-modified first, builds a VideoData for each .mp4 path and groups them into
 * VideoFolderData. onPostExecute replaces the contents of myVideo and folderData and notifies
 * BG_VF_Adapter, which holds the same folderData list given to it in init. An adaptive banner ad
 * is loaded alongside.
 */
package bg.vd.slowvid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bg.vd.slowvid.adapter.BG_VF_Adapter;
import bg.vd.slowvid.model.VideoData;
import bg.vd.slowvid.model.VideoFolderData;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.util.ArrayList;

public class BG_VideoFolderActivity extends AppCompatActivity {

    ArrayList<VideoData> myVideo = new ArrayList<>();
    RecyclerView list;
    BG_VF_Adapter vf_adapter;
    TextView title;
    ImageView back;
    /**
     * Static, and reassigned to the newest instance in every onCreate, so other code reaching this
     * screen through it gets the latest one.
     */
    public static Activity mContext;
    /**
     * The adapter keeps this exact list object, so it must be changed in place with clear and
     * addAll, never replaced.
     */
    ArrayList<VideoFolderData> folderData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_activity_video_folder);
        mContext = this;
        BG_Help.FS(mContext);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        adContainerView.addView(adView);
        loadBanner();

        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        init();
        setLay();
    }

    void init() {
        list = findViewById(R.id.list);
        list.setLayoutManager(new GridLayoutManager(mContext, 2));
        vf_adapter = new BG_VF_Adapter(mContext, folderData);
        list.setAdapter(vf_adapter);
    }

    void setLay() {
        BG_Help.setSize(back, 90, 90, false);
        title.setTypeface(BG_Help.getTypeface(mContext, "arialbd.ttf"));
        BG_Help.setMargin(list, 20, 0, 20, 0, false);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onResume() {
        super.onResume();
        // Rescanning on every resume picks up videos added while the user was away. Overlapping
        // tasks each overwrite the lists, so the last one to finish wins.
        new Get_Video().execute();
    }

    class Get_Video extends AsyncTask<String, String, String> {
        // The scan fills lists of its own. The screen's lists change only on the UI thread, in
        // onPostExecute, so a second scan or the grid never sees them half built.
        ArrayList<VideoData> videos = new ArrayList<>();
        ArrayList<VideoFolderData> folders = new ArrayList<>();

        @SuppressLint({"InlinedApi", "Recycle"})
        @Override
        protected String doInBackground(String... strings) {
            String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.MIME_TYPE};
            // With newest first, videos within a folder run newest to oldest, and folders, added
            // in order of first appearance, are ordered by their newest video.
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    // A row with a null duration is skipped. The rows after it are still read.
                    if (duration == null) continue;
                    // Stays empty if the duration does not parse.
                    String formattedDuration = "";
                    try {
                        formattedDuration = BG_Help.getDuration(Long.parseLong(duration));
                    } catch (Exception e) {
                        BG_Help.showLog(e.toString());
                    }
                    String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                    String size = BG_Help.getFileSize(Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE))));
                    // Width and height are joined as text, such as 1920 and 1080 giving
                    // "1920x1080".
                    String resolution = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH)) + "x" + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

                    // The suffix match is case-sensitive, so a path ending in ".MP4" is left out.
                    if (filePath.endsWith(".mp4")) {
                        videos.add(new VideoData(displayName, filePath, formattedDuration, mimeType, resolution, size));
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

            // Group the videos by their parent folder
            // Groups by parent directory path, with folders in order of first appearance. Each
            // video is a linear search over the folders found so far.
            for (int i = 0; i < videos.size(); i++) {
                // The folder key is the full parent directory path, so folders with the same name
                // in different places stay separate groups.
                File file = new File(videos.get(i).getPlayUrl());
                String fname = file.getParent();
                int found = 0;
                int folderIndex = 0;

                // The search does not stop at a match. Folder paths are unique by construction, so
                // at most one entry matches.
                for (int j = 0; j < folders.size(); j++) {
                    if (folders.get(j).getFolder().equals(fname)) {
                        found = 1;
                        folderIndex = j;
                    }
                }

                if (found == 1) {
                    folders.get(folderIndex).getVideos().add(videos.get(i));
                } else {
                    ArrayList<VideoData> videoData = new ArrayList<>();
                    videoData.add(videos.get(i));
                    folders.add(new VideoFolderData(fname, videoData));
                }
            }

            // The result is unused; onPostExecute reads the task's own lists instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread. Replaced, not added to, so repeated resumes don't pile up
            // duplicates.
            myVideo.clear();
            myVideo.addAll(videos);
            folderData.clear();
            folderData.addAll(folders);
            // Redraws the whole grid, since the list was replaced rather than changed item by
            // item.
            vf_adapter.notifyDataSetChanged();
        }
    }

    AdView adView;
    private FrameLayout adContainerView;

    private void loadBanner() {
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Same adaptive banner sizing as the trim screen: the window width in pixels divided by
        // density gives the ad width in dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
