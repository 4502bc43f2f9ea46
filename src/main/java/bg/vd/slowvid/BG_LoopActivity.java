/*
 * Previews a video and, on request, builds a looping clip from it with four ffmpeg commands run
 * one after another: strip the audio, reverse the silent copy, join the silent copy and its
 * reverse, then double the speed. Each command starts the next from its success callback, and the
 * intermediate paths pass through the fields video1 and video2 and through files in a ".temp"
 * folder. If an interstitial ad is loaded, it is shown first and the chain starts when it closes.
 * On final success the temp folder is removed, the output is scanned into the media store and the
 * player screen is opened.
 */
package bg.vd.slowvid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bg.vd.slowvid.view.video.MediaPlayer;
import bg.vd.slowvid.view.video.VideoView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.netcompss.ffmpeg4android.CommandExecutor;
import com.netcompss.ffmpeg4android.FfResponse;

import java.io.File;

public class BG_LoopActivity extends AppCompatActivity {
    Activity mContext;
    /**
     * path is the source video; video1 and video2 are set by the first two ffmpeg steps and read
     * together by MergeVideo.
     */
    String path, video1, video2;
    ImageView back, videoThumb, play_pause, loop_video;
    TextView title;
    VideoView videoView;
    Handler seekHandler = new Handler();
    ProgressDialog progress;
    InterstitialAd interstitialAd;

    /**
     * Calls seekUpdation, which posts this runnable again, so the two form a loop every 10 ms
     * until stopplay clears the handler.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_activity_loop);
        mContext = this;
        BG_Help.FS(this);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Reads the source path from a static field, so it must be set before this activity
        // starts.
        path = BG_Help.mVideoPath;
        // init must run first because setClick and setLay use the views and the dialog it looks
        // up; the ad object is created before the screen can take any click.
        init();
        setClick();
        setLay();
        loadInterstitial();
    }

    void init() {
        videoView = findViewById(R.id.videoView);
        videoThumb = findViewById(R.id.videoThumb);
        play_pause = findViewById(R.id.play_pause);
        // The same dialog is shown by each ffmpeg step and dismissed on the final success, on any
        // error, or when the player is prepared.
        progress = BG_Help.setPD(mContext, "Creating Loop...", false);
        loop_video = findViewById(R.id.loop_video);
    }

    void setClick() {
        // Loads the thumbnail with disk and memory caching off, so an image cached from another
        // file at the same path is not shown.
        Glide.with(mContext).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).
                into(videoThumb);
        videoView.setVideoPath(path);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progress.dismiss();
                // A zero duration is taken to mean the file cannot be played, so the screen closes
                // instead of showing an empty player.
                if (mediaPlayer.getDuration() == 0) {
                    BG_Help.Toast(mContext, "Video Not Supported");
                    onBackPressed();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                play_pause.setImageResource(R.drawable.play_button1);
            }
        });
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    stopplay();
                } else {
                    // Starts the 10 ms position polling and hides the thumbnail before playback
                    // starts.
                    seekUpdation();
                    videoThumb.setVisibility(View.GONE);
                    videoView.start();
                    play_pause.setImageResource(R.drawable.pause_button1);
                }
            }
        });
        loop_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback and shows the thumbnail before the work starts, as onPause does.
                videoThumb.setVisibility(View.VISIBLE);
                stopplay();
                // With a loaded ad, the conversion waits until the ad is closed; otherwise it
                // starts at once.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            RemoveAudio(path);
                        }
                    });
                    interstitialAd.show();
                } else {
                    RemoveAudio(path);
                }
            }
        });
    }
    void setLay(){
        title.setTypeface(BG_Help.getTypeface(mContext, "arialbd.ttf"));
        BG_Help.setSize(back, 90, 90, false);
        BG_Help.setSize(play_pause, 200, 200,
                false);
        BG_Help.setSize(loop_video,970,180,
                false);
        BG_Help.setMargin(loop_video,0,100
                ,0,100,true);
    }
    @Override
    protected void onPause() {
        super.onPause();
        videoThumb.setVisibility(View.VISIBLE);
        stopplay();
    }

    @Override
    public void onBackPressed() {
        videoView.stopPlayback();
        super.onBackPressed();
    }

    public void seekUpdation() {
        BG_Help.getDuration(videoView.getCurrentPosition());
        // Reposts run, which calls this method again; only removeCallbacksAndMessages in stopplay
        // ends the cycle.
        seekHandler.postDelayed(run, 10);
    }

    void stopplay() {
        // A null token removes every pending callback and message on this handler, which stops the
        // polling loop.
        seekHandler.removeCallbacksAndMessages(null);
        videoView.pause();
        play_pause.setImageResource(R.drawable.play_button1);
    }
    void RemoveAudio(String path){
        // Intermediate files go into ".temp" under the app folder; mkdirs does nothing when the
        // folder already exists.
        File file = new File(BG_Help.getFolderPath(mContext)+"/.temp");
        file.mkdirs();
        String opath = file.getAbsolutePath() + "/noAudio.mp4";
        File file1 = new File(opath);
        // Removes a file left at this output path by an earlier run before ffmpeg writes there
        // again.
        if(file1.exists()){
            file1.delete();
        }
        // "-c copy" copies the streams without re-encoding and "-an" drops the audio, so the
        // output is the source video with no sound.
        String in[] = {"ffmpeg", "-i",path,"-c",
                "copy","-an","-preset","ultrafast",
                opath};
        new CommandExecutor(mContext,in,new FfResponse() {
            @Override
            public void onStart() {
                progress.show();
                BG_Help.showLog("Remove Start");
            }

            @Override
            public void onSuccess() {
                BG_Help.showLog("Remove Success");
                // Keeps the silent copy as the first segment of the merge, then passes it on to be
                // reversed.
                video1 = opath;
                ReverseVideo(opath);
            }

            @Override
            public void onError(String s) {
                // The toast and the dialog dismissal are posted to the UI thread, whatever thread
                // calls onError.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BG_Help.Toast(mContext,"Saved Failed");
                        progress.dismiss();
                    }
                });
            }

            @Override
            public void onStop() {

            }
        }).execute();

    }
    void ReverseVideo(String path) {
        File file = new File(BG_Help.getFolderPath(mContext)+"/.temp");
        file.mkdirs();
        String opath = file.getAbsolutePath() + "/Reverse_.mp4";
        File file1 = new File(opath);
        if(file1.exists()){
            file1.delete();
        }
        // The reverse filter plays the frames backward, and "-an" keeps this output silent so it
        // matches the first segment.
        String in[] = {"ffmpeg", "-i",path,"-vf",
                "reverse","-an","-preset","ultrafast",
                opath};
        new CommandExecutor(mContext, in, new FfResponse() {
            @Override
            public void onStart() {
                BG_Help.showLog("Start Reverse");
                progress.show();
            }

            @Override
            public void onSuccess() {
                BG_Help.showLog("Success Reverse");
                // The reversed clip becomes the second segment; MergeVideo reads both fields
                // instead of taking arguments.
                video2 = opath;
               MergeVideo();
            }

            @Override
            public void onError(String s) {
                BG_Help.showLog(s);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BG_Help.Toast(mContext,"Saved Failed");
                        progress.dismiss();
                    }
                });
            }

            @Override
            public void onStop() {

            }
        }).execute();
    }
    void MergeVideo(){
        File file = new File(BG_Help.getFolderPath(mContext)+"/.temp");
        file.mkdirs();
        String opath = file.getAbsolutePath() + "/Merge_.mp4";
        File file1 = new File(opath);
        if(file1.exists()){
            file1.delete();
        }
        // concat joins the first video stream of each input (n=2 segments, one video output, no
        // audio) into the label [v], which "-map" then writes out. For example, a 10 s source
        // gives 10 s forward followed by 10 s backward, 20 s in all.
        String in[] = {"ffmpeg", "-i", video1,"-i",video2,"-filter_complex","[0:v:0] [1:v:0] concat=n=2:v=1 [v]",
                "-map","[v]","-preset", "ultrafast",
                opath};
        new CommandExecutor(mContext, in, new FfResponse() {
            @Override
            public void onStart() {
                BG_Help.showLog("Start Merge");
                progress.show();
            }

            @Override
            public void onSuccess() {
                BG_Help.showLog("Success Merge");
                SpeedVideo(opath);
            }

            @Override
            public void onError(String s) {
                BG_Help.showLog(s);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BG_Help.Toast(mContext,"Saved Failed");
                        progress.dismiss();
                    }
                });
            }

            @Override
            public void onStop() {

            }
        }).execute();
    }
    void SpeedVideo(String path) {
        // The final file goes into the app folder itself, not into ".temp", so it survives the
        // cleanup on success.
        File file = new File(BG_Help.getFolderPath(mContext));
        file.mkdirs();
        // A millisecond timestamp gives each run its own file name, so earlier loops are kept.
        String opath = file.getAbsolutePath() + "/Loop_" +
                System.currentTimeMillis() + ".mp4";
        File file1 = new File(opath);
        if(file1.exists()){
            file1.delete();
        }
        // setpts=0.5*PTS halves every frame timestamp, so the 20 s merged clip from the example
        // plays in 10 s, the length of the source.
        String in[] = {"ffmpeg", "-i", path,
                "-filter:v", "setpts=0.5*PTS","-preset",
                "ultrafast", opath};
        new CommandExecutor(mContext, in, new FfResponse() {
            @Override
            public void onStart() {
                BG_Help.showLog("Start Speeding");
                progress.show();
            }

            @Override
            public void onSuccess() {
                progress.dismiss();
                BG_Help.showLog("Success Speeding");
                // Deletes the ".temp" folder with the noAudio, Reverse_ and Merge_ files once the
                // final output exists.
                BG_Help.deleteRecursive(new File(BG_Help.getFolderPath(mContext) + "/.temp"));
                // Registers the new file with the media store so gallery apps can list it.
                MediaScannerConnection.scanFile(mContext, new String[]
                        {opath}, new String[]{"video/*"}, null);
                // The player screen reads this static path, so it must be set before that screen
                // is opened.
                BG_Help.mVideoPath = opath;
                BG_Help.nextwithnew(mContext, BG_Video_Player.class);
                // Closes the earlier screens through their static context fields when those are
                // set, then finishes this one.
                if (BG_VideoFolderActivity.mContext != null) {
                    BG_VideoFolderActivity.mContext.finish();
                }
                if (BG_SVActivity.mContext != null) {
                    BG_SVActivity.mContext.finish();
                }
                finish();
            }

            @Override
            public void onError(String s) {
                BG_Help.showLog(s);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BG_Help.Toast(mContext,"Saved Failed");
                        progress.dismiss();
                    }
                });
            }

            @Override
            public void onStop() {

            }
        }).execute();

    }
    private void loadInterstitial() {
        // A fresh ad is requested each time the activity is created; the loop button checks
        // isLoaded before showing it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        AdRequest interstitialAdRequest = ConsentSDK.getAdRequest(BG_LoopActivity.this);
        interstitialAd.loadAd(interstitialAdRequest);
    }
}
