/*
 * Lets the user pick a time range of the video at BG_Help.mVideoPath with a two-thumb slice bar,
 * preview it, and pass on either the original file or a trimmed copy made with ffmpeg. When the
 * VideoView is prepared, its duration sets the range of both seek bars. Moving a thumb seeks the
 * preview. Play starts a 10 ms polling loop (seekUpdation, seekHandler, run) that pauses at the
 * right thumb. Done either passes the path on unchanged or runs TrimVideo, whose success callback
 * calls Next; Next stores the chosen path back in BG_Help.mVideoPath and opens the screen chosen
 * by BG_MainActivity.action.
 */
package bg.vd.slowvid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import bg.vd.slowvid.view.TimeLineView;
import bg.vd.slowvid.view.VideoSliceSeekBarH;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.netcompss.ffmpeg4android.CommandExecutor;
import com.netcompss.ffmpeg4android.FfResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class BG_TrimActivity extends AppCompatActivity {

    /**
     * Source video path, copied from BG_Help.mVideoPath in onCreate before init and setClick read
     * it.
     */
    String path;
    VideoView videoView;
    ImageView videoThumb, play_pause, back, done;
    TextView left_pointer, right_pointer, start_time, end_time, title;
    VideoSliceSeekBarH seek_bar;
    RelativeLayout center_lay;
    LinearLayout play_seek_bg;
    SeekBar player_seek;
    TimeLineView timeLineView;
    Activity mContext;
    ProgressDialog progress;
    /**
     * Reset to false in each onCreate and set true only when ffmpeg succeeds, so it tells whether
     * the path handed on is the trimmed temp file rather than the original.
     */
    public static boolean videoTrim;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_activity_trim);
        mContext = this;
        BG_Help.FS(this);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        adContainerView.addView(adView);
        // The ad unit id is set and the view attached before loadBanner, which sets the size and
        // then requests an ad.
        loadBanner();

        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        title = findViewById(R.id.title);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback and polling and shows the thumbnail again before trimming starts.
                videoThumb.setVisibility(View.VISIBLE);
                stopplay();
                progress.setMessage("Trimming...");
                // Whole video selected: skip trimming and pass the original file on
                if (seek_bar.getLeftProgress() == 0 & seek_bar.getRightProgress() == seek_bar.getMax()) {
                    Next(path);
                } else {
                    TrimVideo(path);
                }
            }
        });

        // Must be set before setClick, which loads this path into the thumbnail, the timeline and
        // the video view.
        path = BG_Help.mVideoPath;

        // Order matters: init finds the views and creates the progress dialog, setClick wires
        // listeners onto those views, and setLay styles them.
        init();
        setClick();
        setLay();
        videoTrim = false;
    }

    void init() {
        videoView = findViewById(R.id.videoView);
        videoThumb = findViewById(R.id.videoThumb);
        left_pointer = findViewById(R.id.left_pointer);
        right_pointer = findViewById(R.id.right_pointer);
        seek_bar = findViewById(R.id.seek_bar);
        timeLineView = findViewById(R.id.timeLineView);
        play_pause = findViewById(R.id.play_pause);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        player_seek = findViewById(R.id.player_seek);
        play_seek_bg = findViewById(R.id.play_seek_bg);
        center_lay = findViewById(R.id.center_lay);

        // Dismissed once the video is prepared, then reused for trimming after the done button
        // changes its message.
        progress = BG_Help.setPD(mContext, "Loading...", false);
    }

    void setClick() {
        Glide.with(mContext).load(path).into(videoThumb);
        timeLineView.setVideo(Uri.parse(path));

        videoView.setVideoPath(path);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Durations are in milliseconds; a 65000 ms video shows "00:01:05.000" on the
                // right pointer. Both thumbs start at the ends, and a minimum gap of 0 lets them
                // meet.
                right_pointer.setText(duration(mp.getDuration()));
                end_time.setText(BG_Help.getDuration(mp.getDuration()));
                seek_bar.setMaxValue(mp.getDuration());
                player_seek.setMax(mp.getDuration());
                seek_bar.setLeftProgress(0);
                seek_bar.setRightProgress(mp.getDuration());
                seek_bar.setProgressMinDiff(0);
                progress.dismiss();

                // Runs after the bars are set up; a zero-length video leaves the screen, since
                // there is nothing to trim.
                if (mp.getDuration() == 0) {
                    BG_Help.Toast(mContext, "Video Not Supported");
                    onBackPressed();
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false tells MediaPlayer the error was not handled, so the completion
                // listener still runs and resets the play icon.
                return false;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                play_pause.setImageResource(R.drawable.play_button);
            }
        });

        seek_bar.setSeekBarChangeListener(new VideoSliceSeekBarH.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                // Each thumb move hides the still thumbnail so the preview frame shows, and always
                // seeks to the left thumb, even when only the right one moved.
                videoThumb.setVisibility(View.GONE);
                videoView.seekTo(leftThumb);
                player_seek.setProgress(leftThumb);
                start_time.setText(BG_Help.getDuration(leftThumb));
                right_pointer.setText(duration(rightThumb));
                left_pointer.setText(duration(leftThumb));
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    stopplay();
                } else {
                    // Playback always restarts from the left thumb, not from where it was paused.
                    int currentPosition = seek_bar.getLeftProgress();
                    videoView.seekTo(currentPosition);

                    videoThumb.setVisibility(View.GONE);
                    videoView.start();
                    play_pause.setImageResource(R.drawable.pause_button);
                    // Starts the polling loop that stops playback at the right thumb, at once
                    // when the thumbs meet.
                    seekUpdation();
                }
            }
        });

        player_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; without this check, the progress that seekUpdation sets
                // every 10 ms would feed back into seekTo.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    void setLay() {
        title.setTypeface(BG_Help.getTypeface(mContext, "arialbd.ttf"));
        start_time.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
        end_time.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
        left_pointer.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
        right_pointer.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));

        BG_Help.setSize(back, 90, 90, false);
        BG_Help.setSize(done, 90, 90, false);
        BG_Help.setSize(play_pause, 98, 98, false);
        BG_Help.setSize(play_seek_bg, 976, 152, false);
        BG_Help.setMargin(play_seek_bg, 0, 50, 0, 50, false);
        BG_Help.setSize(center_lay, 976, 812, false);
        BG_Help.setMargin(center_lay, 0, 50, 0, 0, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing also clears the polling loop, so no callbacks keep running while the screen is
        // in the background.
        videoThumb.setVisibility(View.VISIBLE);
        stopplay();
    }

    @Override
    public void onBackPressed() {
        videoView.stopPlayback();
        super.onBackPressed();
    }

    /**
     * Created during construction on the main thread, so the posted run executes on the UI looper
     * and may touch views.
     */
    Handler seekHandler = new Handler();
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    public void seekUpdation() {
        // Reschedules itself every 10 ms while the position is before the right thumb. With the
        // right thumb at 5000 ms, the first poll at or after 5000 calls stopplay, so playback can
        // run up to one poll past the thumb.
        if (videoView.getCurrentPosition() < seek_bar.getRightProgress()) {
            player_seek.setMax(videoView.getDuration());
            String time = BG_Help.getDuration(videoView.getCurrentPosition());
            start_time.setText(time);
            player_seek.setProgress(videoView.getCurrentPosition());
            seekHandler.postDelayed(run, 10);
        } else {
            stopplay();
        }
    }

    void stopplay() {
        // Clearing every pending post on this handler is what ends the seekUpdation loop.
        seekHandler.removeCallbacksAndMessages(null);
        videoView.pause();
        play_pause.setImageResource(R.drawable.play_button);
        seek_bar.removeVideoStatusThumb();
    }

    /**
     * Formats milliseconds as HH:mm:ss.SSS by treating them as an instant since the epoch in UTC,
     * so no local offset is added. For example, 3723456 becomes "01:02:03.456". HH is the hour of
     * day, so values of 24 hours or more wrap around.
     */
    String duration(long dur) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simple = new SimpleDateFormat("HH:mm:ss.SSS");
        Date date = new Date(dur);
        simple.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simple.format(date);
    }

    void TrimVideo(String inputPath) {
        // Each trim writes to the same Trim.mp4 in a .temp folder; an earlier file is deleted
        // first, and -y also allows overwriting.
        File mediaStorageDir = new File(BG_Help.getFolderPath(mContext) + "/.temp");
        mediaStorageDir.mkdirs();

        String outputPath = mediaStorageDir.getAbsolutePath() + "/Trim.mp4";
        File f = new File(outputPath);
        if (f.exists()) {
            f.delete();
        }

        // With thumbs at 2500 and 7000, this gives -ss 00:00:02.500 and -t 00:00:04.500. The
        // second value is a length, not an end time.
        String startTime = duration(seek_bar.getLeftProgress());
        String length = duration(seek_bar.getRightProgress() - seek_bar.getLeftProgress());

        // Re-encodes rather than copying streams: mpeg4 video at 2097152 bit/s, and stereo audio
        // at 48000 bit/s sampled at 22050 Hz.
        String[] command = {"ffmpeg", "-ss", startTime, "-y", "-i", inputPath, "-t", length, "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", "-preset", "ultrafast", outputPath};

        CommandExecutor commandExecutor = new CommandExecutor(mContext, command, new FfResponse() {
            @Override
            public void onStart() {
                BG_Help.showLog("Start CUT");
                progress.show();
            }

            @Override
            public void onSuccess() {
                BG_Help.showLog("Success CUT");
                // Set before Next so the following screen can see that it received the trimmed
                // file.
                videoTrim = true;
                progress.dismiss();
                Next(outputPath);
            }

            @Override
            public void onError(String errorMessage) {
                BG_Help.showLog(errorMessage);
                // Toast and dismiss are posted to the UI thread, because this callback is not
                // assumed to run there.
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
        commandExecutor.execute();
    }

    /**
     * BG_Help.mVideoPath is the shared slot this screen read in onCreate, so the next screen picks
     * up either the original or the trimmed path. If action is none of "sm", "rev" or "loop", no
     * screen opens but this one still finishes.
     */
    void Next(String videoPath) {
        BG_Help.mVideoPath = videoPath;
        if (BG_MainActivity.action.equals("sm")) {
            BG_Help.nextwithnew(mContext, BG_SpeedActivity.class);
        } else if (BG_MainActivity.action.equals("rev")) {
            BG_Help.nextwithnew(mContext, BG_ReverseActivity.class);
        } else if (BG_MainActivity.action.equals("loop")) {
            BG_Help.nextwithnew(mContext, BG_LoopActivity.class);
        }
        finish();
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
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the pixel width to dp by dividing by density. For example, 1080 px at 2.75
        // gives 392.7, which the cast truncates to 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
