/*
 * Shows the video at BG_Help.mVideoPath with a thumbnail and a play/pause toggle, and offers two
 * ffmpeg-based reverse actions that save a new Reverse_<millis>.mp4. The video-only action runs
 * RemoveAudio, which strips audio into .temp/noAudio.mp4 and chains to ReverseVideo. The audio
 * action checks for an audio track, then runs either ReverseWithAudio directly (when
 * BG_TrimActivity.videoTrim is true) or convertVideo, which re-encodes into .temp/myTemp.mp4 and
 * then chains to ReverseWithAudio. If an interstitial is loaded, it is shown first and the job
 * starts when it closes. On final success the .temp folder is deleted, the result is
 * media-scanned, and BG_Video_Player opens.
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
import com.google.android.gms.ads.InterstitialAd;
import com.netcompss.ffmpeg4android.CommandExecutor;
import com.netcompss.ffmpeg4android.FfResponse;

import java.io.File;

public class BG_ReverseActivity extends AppCompatActivity {

    ImageView back;
    TextView title;
    String path;
    VideoView videoView;
    ImageView videoThumb;
    ImageView play_pause;
    /**
     * seekHandler and run form a loop: run calls seekUpdation, which posts run again 10 ms later,
     * so the loop only ends when stopplay clears the handler.
     */
    Handler seekHandler = new Handler();
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };
    Activity mContext;
    /**
     * One dialog is shared by every ffmpeg step. It is shown in each onStart and dismissed only on
     * an error or on the final reverse success, so it stays up across a chained two-step job.
     */
    ProgressDialog progress;
    ImageView reverse_video, reverse_with_audio;
    /**
     * Replaced by a fresh instance each time loadInterstitial runs.
     */
    InterstitialAd interstitialAd ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_activity_reverse);
        mContext = this;
        BG_Help.FS(BG_ReverseActivity.this);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The path is read before setClick, which passes it to Glide, the VideoView and every
        // reverse job.
        path = BG_Help.mVideoPath;
        // init must run before setClick and setLay, because both use the views it finds.
        // loadInterstitial must run before any click, because the reverse handlers call
        // interstitialAd.isLoaded() without a null check.
        init();
        setClick();
        setLay();
        loadInterstitial();

    }

    void init() {
        videoView = findViewById(R.id.videoView);
        videoThumb = findViewById(R.id.videoThumb);
        play_pause = findViewById(R.id.play_pause);
        progress = BG_Help.setPD(mContext, "Reversing...", false);
        reverse_video = findViewById(R.id.reverse_video);
        reverse_with_audio = findViewById(R.id.reverse_with_audio);
    }

    void setClick() {
        // Both Glide caches are skipped, so the thumbnail is always decoded from the file at path
        // rather than from an earlier cached image.
        Glide.with(mContext).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(videoThumb);
        videoView.setVideoPath(path);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progress.dismiss();
                // A prepared video reporting a duration of 0 is treated as unplayable, and the
                // screen closes.
                if (mediaPlayer.getDuration() == 0) {
                    BG_Help.Toast(mContext, "Video Not Supported");
                    onBackPressed();
                }

            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Resets the icon when playback ends. The polling loop is not stopped here, only
                // by stopplay.
                play_pause.setImageResource(R.drawable.play_button1);
            }
        });
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    stopplay();
                } else {
                    // Starts position polling before playback and hides the thumbnail so the
                    // VideoView surface shows.
                    seekUpdation();
                    videoThumb.setVisibility(View.GONE);
                    videoView.start();
                    play_pause.setImageResource(R.drawable.pause_button1);
                }
            }
        });

        reverse_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses playback and shows the thumbnail again before the long encode starts.
                videoThumb.setVisibility(View.VISIBLE);
                stopplay();
                // With an ad ready, the job is deferred to onAdClosed and a new ad is requested
                // afterwards. Otherwise the job starts at once and the current ad object is kept.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            RemoveAudio(path);
                            loadInterstitial();
                        }
                    });
                    interstitialAd.show();
                } else {
                    RemoveAudio(path);
                }
            }
        });
        reverse_with_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoThumb.setVisibility(View.VISIBLE);
                stopplay();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // The audio check runs only after the ad closes, so the ad is shown
                            // even when the video turns out to have no audio track.
                            if (!BG_Help.isVideoHaveAudioTrack(path))
                                BG_Help.Toast(mContext, "Video has No Audio");
                            else {
                                // When videoTrim is false, the source first goes through
                                // convertVideo's plain re-encode before the reverse.
                                if (BG_TrimActivity.videoTrim)
                                    ReverseWithAudio(path);
                                else
                                    convertVideo(path);
                                loadInterstitial();
                            }
                        }
                    });
                    interstitialAd.show();
                } else {
                    // Same branching as the ad path, run immediately.
                    if (!BG_Help.isVideoHaveAudioTrack(path))
                        BG_Help.Toast(mContext, "Video has No Audio");
                    else {
                        if (BG_TrimActivity.videoTrim)
                            ReverseWithAudio(path);
                        else
                            convertVideo(path);

                    }
                }


            }
        });

    }

    void setLay() {
        title.setTypeface(BG_Help.getTypeface(mContext, "arialbd.ttf"));
        // Sizes and margins are delegated to BG_Help. The two reverse buttons get identical 458 by
        // 180 sizes.
        BG_Help.setSize(back, 90, 90, false);
        BG_Help.setSize(play_pause, 200, 200, false);
        BG_Help.setSize(reverse_video, 458, 180, false);
        BG_Help.setSize(reverse_with_audio, 458, 180, false);
        BG_Help.setMargin(reverse_video, 0, 100, 0, 100, true);
        // The extra 50 on the left spaces reverse_with_audio away from reverse_video.
        BG_Help.setMargin(reverse_with_audio, 50, 100, 0, 100, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground restores the thumbnail and halts both playback and the polling
        // loop.
        videoThumb.setVisibility(View.VISIBLE);
        stopplay();
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped before the activity closes. This also runs from the no-duration
        // check in onPrepared.
        videoView.stopPlayback();

        super.onBackPressed();
    }

    public void seekUpdation() {
        BG_Help.getDuration(videoView.getCurrentPosition());
        // keeps polling the playback position until stopplay() removes the callback
        seekHandler.postDelayed(run, 10);
    }

    void stopplay() {
        // The null token removes every pending callback on seekHandler, which ends the
        // seekUpdation loop. It works even when nothing is queued.
        seekHandler.removeCallbacksAndMessages(null);
        videoView.pause();
        play_pause.setImageResource(R.drawable.play_button1);
    }

    void ReverseVideo(String mFilePath) {

        // ReverseVideo is reached only from RemoveAudio's success, so its input is the silent
        // .temp/noAudio.mp4. The mkdirs result is not checked.
        File f = new File(BG_Help.getFolderPath(mContext));
        f.mkdirs();
        // The current time in milliseconds makes each output name new per run. The delete below
        // matters only if two runs share the same millisecond.
        final String opath = f.getAbsolutePath() + "/Reverse_" + System.currentTimeMillis() + ".mp4";
        File output = new File(opath);
        if (output.exists())
            output.delete();
        // Applies the reverse video filter and re-encodes to mpeg4 at 2097152 b/s (2 × 1024 ×
        // 1024). The audio settings (48000 b/s, 2 channels, 22050 Hz) have no stream to act on,
        // because the input was stripped of audio.
        String[] complexCommand = {
                "ffmpeg", "-i", mFilePath, "-vf", "reverse", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", "-preset", "ultrafast", opath
        };
        CommandExecutor command = new CommandExecutor(mContext, complexCommand, new FfResponse() {
            @Override
            public void onStart() {
                BG_Help.showLog("Start Reverse");
                progress.show();
            }


            @Override
            public void onSuccess() {
                progress.dismiss();
                BG_Help.showLog("Success Reverse");
                // Removes whichever intermediate file this job used (noAudio.mp4 or myTemp.mp4)
                // along with the rest of .temp.
                BG_Help.deleteRecursive(new File(BG_Help.getFolderPath(mContext) + "/.temp"));
                MediaScannerConnection.scanFile(mContext, new String[]{opath}, new String[]{"video/*"}, null);
                // The shared path is pointed at the new file before the player opens, so the
                // player reads the reversed result.
                BG_Help.mVideoPath = opath;
                BG_Help.nextwithnew(mContext, BG_Video_Player.class);
                // Earlier screens are finished through their static references when set, and then
                // this one, so backing out of the player does not return to them.
                if (BG_VideoFolderActivity.mContext != null)
                    BG_VideoFolderActivity.mContext.finish();
                if (BG_SVActivity.mContext != null)
                    BG_SVActivity.mContext.finish();
                finish();
            }

            @Override
            public void onError(String message) {

                BG_Help.showLog(message);
                // The toast and dialog dismissal are posted to the UI thread, so they run there
                // whichever thread delivers the error.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BG_Help.Toast(mContext, "Saved Failed");
                        progress.dismiss();
                    }
                });
            }

            @Override
            public void onStop() {

            }
        });
        command.execute();
    }

    void ReverseWithAudio(final String mFilePath) {

        File f = new File(BG_Help.getFolderPath(mContext));
        f.mkdirs();
        final String opath = f.getAbsolutePath() + "/Reverse_" + System.currentTimeMillis() + ".mp4";
        File output = new File(opath);
        if (output.exists())
            output.delete();
        // Same encode as ReverseVideo plus the areverse audio filter, which reverses the sound
        // track along with the picture. It is used both on the original file and on convertVideo's
        // temp output.
        String[] complexCommand = {
                "ffmpeg", "-i", mFilePath, "-vf", "reverse", "-af", "areverse", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", "-preset", "ultrafast", opath
        };
        CommandExecutor command = new CommandExecutor(mContext, complexCommand, new FfResponse() {
            @Override
            public void onStart() {
                BG_Help.showLog("Start Reverse");
                progress.show();
            }


            @Override
            public void onSuccess() {
                progress.dismiss();
                BG_Help.showLog("Success Reverse");
                BG_Help.deleteRecursive(new File(BG_Help.getFolderPath(mContext) + "/.temp"));
                MediaScannerConnection.scanFile(mContext, new String[]{opath}, new String[]{"video/*"}, null);
                BG_Help.mVideoPath = opath;
                BG_Help.nextwithnew(mContext, BG_Video_Player.class);
                if (BG_VideoFolderActivity.mContext != null)
                    BG_VideoFolderActivity.mContext.finish();
                if (BG_SVActivity.mContext != null)
                    BG_SVActivity.mContext.finish();
                finish();
            }

            @Override
            public void onError(String message) {
                BG_Help.showLog(message);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BG_Help.Toast(mContext, "Saved Failed");
                        progress.dismiss();
                    }
                });
            }

            @Override
            public void onStop() {

            }
        });
        command.execute();
    }


    void RemoveAudio(final String mFilePath) {
        File f = new File(BG_Help.getFolderPath(mContext) + "/.temp");
        f.mkdirs();
        // The name is fixed, so any file left from a previous run is deleted before ffmpeg writes
        // it.
        final String opath = f.getAbsolutePath() + "/noAudio.mp4";
        File output = new File(opath);
        if (output.exists())
            output.delete();
        // The -c copy option copies streams without re-encoding and -an drops audio, so this step
        // only removes the sound before the slower reverse.
        String[] complexCommand = {
                "ffmpeg", "-i", mFilePath, "-c", "copy", "-an", "-preset", "ultrafast", opath
        };
        CommandExecutor command = new CommandExecutor(mContext, complexCommand, new FfResponse() {
            @Override
            public void onStart() {
                progress.show();
                BG_Help.showLog("Remove Start");
            }

            @Override
            public void onSuccess() {
                BG_Help.showLog("Remove Success");
                // The dialog is left showing. ReverseVideo's onStart shows it again and its own
                // success or error dismisses it.
                ReverseVideo(opath);
            }

            @Override
            public void onError(String message) {
                // Unlike the reverse steps, the error message is not logged here.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BG_Help.Toast(mContext, "Saved Failed");
                        progress.dismiss();
                    }
                });
            }

            @Override
            public void onStop() {

            }
        });
        command.execute();
    }

    void convertVideo(String mFilePath) {
        File f = new File(BG_Help.getFolderPath(mContext) + "/.temp");
        f.mkdirs();
        // The fixed temp name is deleted first, like noAudio.mp4, and is later removed with .temp
        // after a successful reverse.
        final String opath = f.getAbsolutePath() + "/myTemp.mp4";
        File output = new File(opath);
        if (output.exists())
            output.delete();
        // No codecs are given, so ffmpeg re-encodes with its defaults for the .mp4 output before
        // the reverse runs on the result.
        String[] complexCommand = {
                "ffmpeg", "-i", mFilePath, "-preset", "ultrafast", opath
        };
        CommandExecutor command = new CommandExecutor(mContext, complexCommand, new FfResponse() {
            @Override
            public void onStart() {
                BG_Help.showLog("Start Convert");
                progress.show();
            }

            @Override
            public void onSuccess() {
                BG_Help.showLog("Success Convert");
                // Chains into the audio reverse on the re-encoded temp file. The dialog stays up
                // through both steps.
                ReverseWithAudio(opath);
            }

            @Override
            public void onError(String message) {

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BG_Help.Toast(mContext, "Saved Failed");
                        progress.dismiss();
                    }
                });
            }

            @Override
            public void onStop() {

            }
        });
        command.execute();
    }

    private void loadInterstitial() {
        // Each call creates a new ad object, so a listener set on the previous one no longer
        // applies to the field.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        // The ad request comes from ConsentSDK.getAdRequest, built for this activity.
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

}
