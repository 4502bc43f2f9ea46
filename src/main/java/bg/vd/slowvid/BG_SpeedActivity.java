/*
 * Lets the user pick a slow-motion or fast-forward rate and a time range of the shared video,
 * preview it, and on done write a new video with ffmpeg. With no range chosen, the whole file is
 * re-timed in one pass. With a range, the selection is cut and re-timed, the untouched start
 * and/or end are cut separately, and the pieces are joined by a concat pass, each step started
 * from the previous step's success callback. The fields speed, twocuts and videopath1 to
 * videopath3 carry state between those chained steps, and a rate of "1" skips ffmpeg and just
 * copies the file. On success the static mVideoPath is pointed at the output and the player screen
 * opens.
 */
package bg.vd.slowvid;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bg.vd.slowvid.adapter.BG_Speed_Adapter;
import bg.vd.slowvid.model.FFModel;
import bg.vd.slowvid.view.TimeLineView;
import bg.vd.slowvid.view.VideoSliceSeekBarH2;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import static bg.vd.slowvid.BG_Help.Toast;
import static bg.vd.slowvid.BG_Help.copyFile;
import static bg.vd.slowvid.BG_Help.deleteRecursive;
import static bg.vd.slowvid.BG_Help.getDuration;
import static bg.vd.slowvid.BG_Help.getFolderPath;
import static bg.vd.slowvid.BG_Help.getTypeface;
import static bg.vd.slowvid.BG_Help.mVideoPath;
import static bg.vd.slowvid.BG_Help.nextwithnew;
import static bg.vd.slowvid.BG_Help.setMargin;
import static bg.vd.slowvid.BG_Help.setPD;
import static bg.vd.slowvid.BG_Help.setSize;
import static bg.vd.slowvid.BG_Help.showLog;

public class BG_SpeedActivity extends AppCompatActivity {

    Activity mContext;
    ImageView back, done;
    ImageView videoThumb, play_pause, slow_motion, fast_forward;
    VideoView videoView;
    TextView title, current_speed, left_pointer, right_pointer;
    /**
     * Shared by every encoding step: each onStart shows it, and it is dismissed only on final
     * success or on an error, so it stays up through the whole chain.
     */
    ProgressDialog progress;
    RelativeLayout center_lay;
    TimeLineView timeLineView;
    VideoSliceSeekBarH2 seek_bar;
    /**
     * Drives the playback cursor loop in seekUpdation; stopplay clears every pending post on it.
     */
    Handler seekHandler = new Handler();
    /**
     * path is the video being edited, taken from mVideoPath in onCreate; speed holds the chosen
     * ffmpeg filter graph, or "1" when no re-timing is wanted.
     */
    String path, speed;
    ArrayList<FFModel> mysm = new ArrayList<>();
    ArrayList<FFModel> myff = new ArrayList<>();
    /**
     * Segment files to join in time order: untouched start, re-timed selection, untouched end.
     * When only two pieces exist, only videopath1 and videopath2 are used, holding those two in
     * time order.
     */
    String videopath1, videopath2, videopath3;
    boolean video1, video2, video3;
    /**
     * Set by the done handler and read by Speed2, TrimVideo1, TrimVideo3 and MergeSpeedVideo to
     * choose the next step and the number of merge inputs.
     */
    boolean twocuts;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_activity_speed);
        mContext = BG_SpeedActivity.this;
        BG_Help.FS(this);
        loadInterstitial();
        done = findViewById(R.id.done);
        back = findViewById(R.id.back);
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
                // Stops playback and the seek updates before encoding starts.
                videoThumb.setVisibility(View.VISIBLE);
                stopplay();
                // When an ad is ready, encoding starts only after it is closed; otherwise the same
                // branch runs at once.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            progress.setMessage("Creating Video...");
                            // A rate of "1" means no change, so the source is copied rather than
                            // re-encoded.
                            if (speed.equals("1")) {
                                new CopyFile(mVideoPath).execute();
                            } else {
                                // Only one of the two ends is trimmed, so the result has two parts instead of three
                                twocuts = !(seek_bar.getLeftProgress() != 0 && seek_bar.getRightProgress() != seek_bar.getMax());
                                // If either thumb moved, only the selection is re-timed through
                                // the trim chain; otherwise the whole file goes through SpeedVideo
                                // in a single ffmpeg run.
                                if (seek_bar.getLeftProgress() != 0 || seek_bar.getRightProgress() != seek_bar.getMax()) {
                                    TrimVideo2(path);
                                } else {
                                    SpeedVideo(path);
                                }
                            }
                        }

                    });
                    interstitialAd.show();
                } else {

                    progress.setMessage("Creating Video...");
                    if (speed.equals("1")) {
                        new CopyFile(mVideoPath).execute();
                    } else {
                        twocuts = !(seek_bar.getLeftProgress() != 0 && seek_bar.getRightProgress() != seek_bar.getMax());
                        if (seek_bar.getLeftProgress() != 0 || seek_bar.getRightProgress() != seek_bar.getMax()) {
                            TrimVideo2(path);
                        } else {
                            SpeedVideo(path);
                        }
                    }
                }
            }
        });
        // path must be set before init and setClick, which load it into the timeline, thumbnail
        // and player.
        path = mVideoPath;
        init();
        setClick();
        setLay();
    }

    void init() {
        videoView = findViewById(R.id.videoView);
        videoThumb = findViewById(R.id.videoThumb);
        play_pause = findViewById(R.id.play_pause);
        slow_motion = findViewById(R.id.slow_motion);
        fast_forward = findViewById(R.id.fast_forward);
        center_lay = findViewById(R.id.center_lay);
        progress = setPD(mContext, "Loading...", false);
        // Lists are cleared first so that running init again doesn't duplicate entries. Each entry
        // holds a label, the filter graph passed to ffmpeg's -filter_complex, and a float that
        // SpeedDialog applies to the preview speed.
        mysm.clear();
        myff.clear();
        // The value "1" here is what the done handler checks to take the copy path instead of
        // ffmpeg.
        mysm.add(new FFModel("1x", "1", 1.0f));
        // setpts multiplies video timestamps by the slowdown factor and atempo scales audio tempo
        // by its inverse; both outputs are labelled [v] and [a] because the encode commands select
        // those labels with -map.
        mysm.add(new FFModel("-1.5x", "[0:v]setpts=1.5*PTS[v];[0:a]atempo=0.6667[a]", 1.0f));
        mysm.add(new FFModel("-2x", "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]", 1.0f));
        // Audio tempo is reached by chaining atempo stages that each stay between 0.5 and 2.0: 0.5
        // × 0.8 = 0.4 = 1/2.5, matching setpts=2.5.
        mysm.add(new FFModel("-2.5x", "[0:v]setpts=2.5*PTS[v];[0:a]atempo=0.5,atempo=0.8[a]", 1.0f));
        mysm.add(new FFModel("-3x", "[0:v]setpts=3.0*PTS[v];[0:a]atempo=0.5,atempo=0.67[a]", 1.0f));
        mysm.add(new FFModel("-3.5x", "[0:v]setpts=3.5*PTS[v];[0:a]atempo=0.5,atempo=0.57[a]", 1.0f));
        mysm.add(new FFModel("-4x", "[0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a]", 0.25f));
        // For speed-ups the setpts factor is the reciprocal of the rate, e.g. 3x uses 0.3333, and
        // audio uses chained atempo stages, 2.0 × 1.5 = 3.
        myff.add(new FFModel("1x", "1", 1.0f));
        myff.add(new FFModel("1.5x", "[0:v]setpts=0.6667*PTS[v];[0:a]atempo=1.5[a]", 1.0f));
        myff.add(new FFModel("2x", "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]", 1.0f));
        myff.add(new FFModel("2.5x", "[0:v]setpts=0.4*PTS[v];[0:a]atempo=2.0,atempo=1.25[a]", 1.0f));
        myff.add(new FFModel("3x", "[0:v]setpts=0.3333*PTS[v];[0:a]atempo=2.0,atempo=1.5[a]", 1.0f));
        myff.add(new FFModel("3.5x", "[0:v]setpts=0.2857*PTS[v];[0:a]atempo=2.0,atempo=1.75[a]", 1.0f));
        myff.add(new FFModel("4x", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]", 1.0f));
        // Starts at "1", so pressing done without choosing a rate copies the file unchanged.
        speed = "1";
        current_speed = findViewById(R.id.current_speed);
        left_pointer = findViewById(R.id.left_pointer);
        right_pointer = findViewById(R.id.right_pointer);
        seek_bar = findViewById(R.id.seek_bar);
        timeLineView = findViewById(R.id.timeLineView);
        timeLineView.setVideo(Uri.parse(path));
    }

    void setClick() {
        // Caching is disabled in memory and on disk, so the thumbnail is decoded from the file
        // each time.
        Glide.with(mContext).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(videoThumb);
        videoView.setVideoPath(path);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Once the length is known, the selection spans the whole video: the max and the
                // right thumb both equal the duration in ms, which the done handler compares
                // against to detect trimming.
                right_pointer.setText(duration(mp.getDuration()));
                seek_bar.setMaxValue(mp.getDuration());
                seek_bar.setLeftProgress(0);
                seek_bar.setRightProgress(mp.getDuration());
                seek_bar.setProgressMinDiff(0);
                progress.dismiss();
                // A zero duration is treated as unplayable, and the screen is left with a message.
                if (mp.getDuration() == 0) {
                    Toast(mContext, "Video Not Supported");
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
            public void onCompletion(MediaPlayer mp) {
                // Reaching the end stops the cursor loop and resets the button, so the next press
                // starts playback again.
                stopplay();
                play_pause.setImageResource(R.drawable.play_button1);
            }
        });
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting playback also starts the cursor loop and hides the still thumbnail laid
                // over the player.
                if (videoView.isPlaying()) {
                    stopplay();
                } else {
                    seekUpdation();
                    videoThumb.setVisibility(View.GONE);
                    videoView.start();
                    play_pause.setImageResource(R.drawable.pause_button1);
                }
            }
        });
        slow_motion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoThumb.setVisibility(View.VISIBLE);
                stopplay();
                // The speed dialogs only change the chosen rate and the preview; nothing is
                // encoded until done is pressed.
                SpeedDialog(mysm);
            }
        });
        fast_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoThumb.setVisibility(View.VISIBLE);
                stopplay();
                SpeedDialog(myff);
            }
        });
        seek_bar.setSeekBarChangeListener(new VideoSliceSeekBarH2.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {

                videoThumb.setVisibility(View.GONE);
                // Moving a thumb seeks the preview to the selection start and shows both ends as
                // HH:mm:ss.SSS.
                videoView.seekTo(leftThumb);
                right_pointer.setText(duration(rightThumb));
                left_pointer.setText(duration(leftThumb));
            }
        });
    }

    void setLay() {
        title.setTypeface(BG_Help.getTypeface(mContext, "arialbd.ttf"));
        left_pointer.setTypeface(getTypeface(mContext, "arial.ttf"));
        right_pointer.setTypeface(getTypeface(mContext, "arial.ttf"));
        setSize(back, 90, 90, false);
        setSize(done, 90, 90, false);
        setSize(play_pause, 200, 200, false);
        setSize(center_lay, 976, 812, false);
        setMargin(center_lay, 0, 50, 0, 50, false);
        setSize(slow_motion, 458, 180, false);
        setSize(fast_forward, 458, 180, false);
        setMargin(slow_motion, 0, 0, 0, 100, true);
        setMargin(fast_forward, 50, 0, 0, 100, true);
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

    /**
     * Sends the current position to the seek bar, then posts run, which calls back here after 10
     * ms, so the cursor keeps updating about every 10 ms until stopplay removes the posts.
     */
    public void seekUpdation() {
        getDuration(videoView.getCurrentPosition());
        seek_bar.videoPlayingProgress(videoView.getCurrentPosition());
        seekHandler.postDelayed(run, 10);

    }

    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    void stopplay() {
        // A null token removes every pending post of run, which ends the seekUpdation loop.
        seekHandler.removeCallbacksAndMessages(null);
        videoView.pause();
        play_pause.setImageResource(R.drawable.play_button1);
        seek_bar.removeVideoStatusThumb();
    }

    /**
     * Re-times the whole input in one ffmpeg run into a new timestamp-named file in the output
     * folder. The graph in speed must expose [v] and [a], since -map selects them; video is
     * re-encoded as mpeg4 at 2097152 bit/s and audio at 48000 bit/s, stereo, 22050 Hz.
     */
    void SpeedVideo(String path) {

        File fl = new File(getFolderPath(mContext));
        fl.mkdirs();
        final String opath = fl.getAbsolutePath() + "/Speed_" + System.currentTimeMillis() + ".mp4";

        File dl = new File(opath);
        if (dl.exists())
            dl.delete();

        String[] complexCommand = {
                "ffmpeg",
                "-i", path,
                "-filter_complex", speed,
                "-map", "[v]",
                "-map", "[a]",
                "-vcodec", "mpeg4",
                "-b:v", "2097152",
                "-b:a", "48000",
                "-ac", "2",
                "-ar", "22050",
                "-preset", "ultrafast", opath};

        CommandExecutor exe = new CommandExecutor(mContext, complexCommand, new FfResponse() {
            @Override
            public void onStart() {
                showLog("Start Speeding");
                progress.show();
            }

            @Override
            public void onSuccess() {
                progress.dismiss();
                showLog("Success Speeding");
                // Clears the .temp work folder used by the trim chain and registers the output
                // with the media scanner. It then points the shared mVideoPath at the output
                // before opening the player screen.
                deleteRecursive(new File(getFolderPath(mContext) + "/.temp"));
                MediaScannerConnection.scanFile(mContext, new String[]{opath}, new String[]{"video/*"}, null);
                mVideoPath = opath;
                nextwithnew(mContext, BG_Video_Player.class);
                // The earlier screens are finished through their static mContext when present, and
                // then this one is finished too.
                if (BG_VideoFolderActivity.mContext != null) {
                    BG_VideoFolderActivity.mContext.finish();
                }
                if (BG_SVActivity.mContext != null) {
                    BG_SVActivity.mContext.finish();
                }
                finish();
            }

            @Override
            public void onError(String message) {
                showLog(message);
                // The failure message and dialog dismissal are posted to the UI thread; the screen
                // stays open so the user can try again.
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast(mContext, "Saved Failed");
                        progress.dismiss();
                    }
                });

            }

            @Override
            public void onStop() {
            }

        });
        exe.execute();
    }

    /**
     * Shows one of the two rate lists in a title-less dialog with a transparent background, and
     * passes the current speed string to the adapter as well. Picking an entry stores its filter
     * graph in speed, applies its float to the preview, and shows its label.
     */
    void SpeedDialog(final ArrayList<FFModel> mylist) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bg_speed_popup);
        LinearLayout main_lay = dialog.findViewById(R.id.mainLay);
        setSize(main_lay, 902, 992, false);
        ListView list = dialog.findViewById(R.id.list);
        setMargin(list, 60, 30, 60, 30, false);
        list.setAdapter(new BG_Speed_Adapter(mContext, mylist, speed));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                speed = mylist.get(position).getValue();
                videoView.setPlaybackSpeed(mylist.get(position).getPlayback());
                current_speed.setText(mylist.get(position).getId());
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Formats a millisecond count as an ffmpeg time string by treating it as an instant in UTC, so
     * 83500 gives "00:01:23.500". The hour field wraps after 24 hours.
     */
    String duration(long milli) {

        Date date = new Date(milli);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);


    }

    /**
     * First step of the trim chain: cuts the selected range into .temp/Trim2.mp4, re-encoding it,
     * then passes the result to Speed2. With thumbs at 2000 and 7000 ms, the command gets -ss
     * 00:00:02.000 and -t 00:00:05.000, a start and a length rather than an end.
     */
    void TrimVideo2(String inputpath) {

        final File fl = new File(getFolderPath(mContext) + "/.temp");
        fl.mkdirs();
        final String opath = fl.getAbsolutePath() + "/Trim2.mp4";

        // Fixed work-file names are removed before reuse so that a leftover from an earlier run is
        // not picked up.
        File dl = new File(opath);
        if (dl.exists())
            dl.delete();

        String[] complexCommand = {"ffmpeg", "-ss", duration(seek_bar.getLeftProgress()), "-y", "-i", inputpath, "-t", duration(seek_bar.getRightProgress() - seek_bar.getLeftProgress()), "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", "-preset", "ultrafast", opath};

        CommandExecutor exe = new CommandExecutor(mContext, complexCommand, new FfResponse() {
            @Override
            public void onStart() {
                showLog("Start CUT");
                progress.show();
            }

            @Override
            public void onSuccess() {
                showLog("Success CUT");
                Speed2(opath);
            }

            @Override
            public void onError(String message) {
                showLog(message);
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast(mContext, "Saved Failed");
                        progress.dismiss();
                    }
                });

            }

            @Override
            public void onStop() {
            }

        });
        exe.execute();
    }

    /**
     * Applies speed to the cut selection, writing .temp/Speed2.mp4, then chooses the next cut from
     * twocuts and the left thumb.
     */
    void Speed2(String inputpath) {

        final File fl = new File(getFolderPath(mContext) + "/.temp");
        fl.mkdirs();
        final String opath = fl.getAbsolutePath() + "/Speed2.mp4";

        File dl = new File(opath);
        if (dl.exists())
            dl.delete();

        String[] complexCommand = {
                "ffmpeg",
                "-i", inputpath,
                "-filter_complex", speed,
                "-map", "[v]",
                "-map", "[a]",
                "-vcodec", "mpeg4",
                "-b:v", "2097152",
                "-b:a", "48000",
                "-ac", "2",
                "-ar", "22050",
                "-preset", "ultrafast", opath};

        CommandExecutor exe = new CommandExecutor(mContext, complexCommand, new FfResponse() {
            @Override
            public void onStart() {
                showLog("Start Speed");
                progress.show();
            }

            @Override
            public void onSuccess() {
                showLog("Success Speed");
                // With twocuts and the left thumb at 0, only the end was trimmed, so the re-timed
                // part comes first and the end is cut next. For a 10 s video with thumbs at 0 and
                // 6000 ms, videopath1 becomes Speed2.mp4 and TrimVideo3 cuts from 6 s to 10 s.
                if (twocuts) {
                    if (seek_bar.getLeftProgress() == 0) {
                        videopath1 = opath;
                        TrimVideo3(path);
                    } else {
                        // Left thumb moved, so a start piece exists and the re-timed part becomes
                        // the second segment.
                        videopath2 = opath;
                        TrimVideo1(path);
                    }
                } else {
                    // Both ends moved, so the re-timed part is the middle of three segments; the
                    // start is cut next and the end after it.
                    videopath2 = opath;
                    TrimVideo1(path);
                }
            }

            @Override
            public void onError(String message) {
                showLog(message);
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast(mContext, "Saved Failed");
                        progress.dismiss();
                    }
                });

            }

            @Override
            public void onStop() {
            }

        });
        exe.execute();
    }

    /**
     * Cuts the untouched start, from 0 to the left thumb, into .temp/Trim1.mp4 as videopath1.
     */
    void TrimVideo1(String inputpath) {

        final File fl = new File(getFolderPath(mContext) + "/.temp");
        fl.mkdirs();
        final String opath = fl.getAbsolutePath() + "/Trim1.mp4";

        File dl = new File(opath);
        if (dl.exists())
            dl.delete();

        String[] complexCommand = {"ffmpeg", "-ss", duration(0), "-y", "-i", inputpath, "-t", duration(seek_bar.getLeftProgress()), "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", "-preset", "ultrafast", opath};

        CommandExecutor exe = new CommandExecutor(mContext, complexCommand, new FfResponse() {
            @Override
            public void onStart() {
                showLog("Start CUT");
                progress.show();
            }

            @Override
            public void onSuccess() {
                showLog("Success CUT");
                videopath1 = opath;
                // With two pieces, the set is complete once the start is cut; with three, the end
                // is still missing, so TrimVideo3 runs before merging.
                if (twocuts) {
                    MergeSpeedVideo();
                } else {
                    TrimVideo3(path);
                }
            }

            @Override
            public void onError(String message) {
                showLog(message);
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast(mContext, "Saved Failed");
                        progress.dismiss();
                    }
                });

            }

            @Override
            public void onStop() {
            }

        });
        exe.execute();
    }

    /**
     * Cuts the untouched end, from the right thumb for max minus right ms, into .temp/Trim3.mp4.
     * It is always the last segment: the second file when only the end was trimmed, the third
     * otherwise.
     */
    void TrimVideo3(String inputpath) {

        final File fl = new File(getFolderPath(mContext) + "/.temp");
        fl.mkdirs();
        final String opath = fl.getAbsolutePath() + "/Trim3.mp4";

        File dl = new File(opath);
        if (dl.exists())
            dl.delete();

        String[] complexCommand = {"ffmpeg", "-ss", duration(seek_bar.getRightProgress()), "-y", "-i", inputpath, "-t", duration(seek_bar.getMax() - seek_bar.getRightProgress()), "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", "-preset", "ultrafast", opath};

        CommandExecutor exe = new CommandExecutor(mContext, complexCommand, new FfResponse() {
            @Override
            public void onStart() {
                showLog("Start CUT");
                progress.show();
            }

            @Override
            public void onSuccess() {
                showLog("Success CUT");
                if (twocuts) {
                    videopath2 = opath;
                } else {
                    videopath3 = opath;
                }
                MergeSpeedVideo();
            }

            @Override
            public void onError(String message) {
                showLog(message);
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast(mContext, "Saved Failed");
                        progress.dismiss();
                    }
                });

            }

            @Override
            public void onStop() {
            }

        });
        exe.execute();
    }

    /**
     * Joins the segments in videopath order with ffmpeg's concat filter into a timestamp-named
     * file in the output folder, using two inputs when twocuts is set and three otherwise. On
     * success it finishes the same way as SpeedVideo.
     */
    void MergeSpeedVideo() {

        File fl = new File(getFolderPath(mContext));
        fl.mkdirs();
        final String opath = fl.getAbsolutePath() + "/Speed_" + System.currentTimeMillis() + ".mp4";

        File dl = new File(opath);
        if (dl.exists())
            dl.delete();

        String[] complexCommand;
        if (twocuts) {
            // n=2 matches the two -i inputs, and v=1:a=1 takes the first video and first audio
            // stream of each input, producing the [v] and [a] outputs that -map selects.
            complexCommand = new String[]{"ffmpeg", "-i", videopath1, "-i", videopath2, "-filter_complex", "[0:v:0] [0:a:0] [1:v:0] [1:a:0] concat=n=2:v=1:a=1 [v] [a]", "-map", "[v]", "-map", "[a]", "-preset", "ultrafast", opath,};
        } else {
            // Same join with three inputs: start, re-timed middle, end.
            complexCommand = new String[]{"ffmpeg", "-i", videopath1, "-i", videopath2, "-i", videopath3, "-filter_complex", "[0:v:0] [0:a:0] [1:v:0] [1:a:0] [2:v:0] [2:a:0] concat=n=3:v=1:a=1 [v] [a]", "-map", "[v]", "-map", "[a]", "-preset", "ultrafast", opath,};
        }


        CommandExecutor exe = new CommandExecutor(mContext, complexCommand, new FfResponse() {
            @Override
            public void onStart() {
                showLog("Start Merge");
                progress.show();
            }

            @Override
            public void onSuccess() {
                progress.dismiss();
                showLog("Success Merge");
                deleteRecursive(new File(getFolderPath(mContext) + "/.temp"));
                MediaScannerConnection.scanFile(mContext, new String[]{opath}, new String[]{"video/*"}, null);
                mVideoPath = opath;
                nextwithnew(mContext, BG_Video_Player.class);
                if (BG_VideoFolderActivity.mContext != null) {
                    BG_VideoFolderActivity.mContext.finish();
                }
                if (BG_SVActivity.mContext != null) {
                    BG_SVActivity.mContext.finish();
                }
                finish();
            }

            @Override
            public void onError(String message) {
                showLog(message);
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast(mContext, "Saved Failed");
                        progress.dismiss();
                    }
                });
            }

            @Override
            public void onStop() {
            }

        });
        exe.execute();
    }

    /**
     * Handles rate 1: copies the source off the UI thread into a new timestamp-named file in the
     * output folder, then finishes like an encode success. The source comes from the constructor;
     * the arguments passed to execute are ignored.
     */
    class CopyFile extends AsyncTask<String, String, String> {
        File file1, file2;

        public CopyFile(String path) {
            this.file1 = new File(path);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                file2 = new File(getFolderPath(mContext) + "/Speed_" + System.currentTimeMillis() + ".mp4");

                copyFile(file1, file2);
                return "Success";
            } catch (Exception e) {
                // Any exception during the copy becomes "Fail", which onPostExecute reports.
                return "Fail";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // On failure the progress dialog is closed, the failure is shown and the screen stays
            // open.
            if (result.equals("Success")) {
                // Same finishing steps as the encode paths: clear .temp, point mVideoPath at the
                // copy, scan it, open the player and close the earlier screens.
                deleteRecursive(new File(getFolderPath(mContext) + "/.temp"));
                progress.dismiss();
                mVideoPath = file2.getAbsolutePath();
                MediaScannerConnection.scanFile(mContext, new String[]{file2.getAbsolutePath()}, new String[]{"video/*"}, null);
                nextwithnew(mContext, BG_Video_Player.class);
                if (BG_VideoFolderActivity.mContext != null) {
                    BG_VideoFolderActivity.mContext.finish();
                }
                if (BG_SVActivity.mContext != null) {
                    BG_SVActivity.mContext.finish();
                }
                finish();

            } else {
                Toast(mContext, "Saved Failed");
            }
            progress.dismiss();
        }
    }

    /**
     * Starts loading the full-screen ad when the screen is created, using the request from
     * ConsentSDK, so it may be ready by the time done is pressed; done checks isLoaded and skips
     * the ad when it isn't ready.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }
}
