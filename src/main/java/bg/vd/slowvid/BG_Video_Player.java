/*
 * Plays the video at BG_Help.mVideoPath, which the caller must set before opening this screen.
 * Nothing plays until the button is tapped. The button toggles between playing and paused, and its
 * icon shows what the next tap will do. When the video ends or the screen pauses, the icon returns
 * to play.
 */
package bg.vd.slowvid;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bg.vd.slowvid.view.video.MediaPlayer;
import bg.vd.slowvid.view.video.VideoView;

/**
 * Plays the saved result in BG_Help.mVideoPath.
 */
public class BG_Video_Player extends AppCompatActivity {

    ImageView back, play_pause;
    TextView title;
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_activity_player);
        BG_Help.FS(this);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        videoView = findViewById(R.id.videoView);
        play_pause = findViewById(R.id.play_pause);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only loads the video; playback waits for the button.
        videoView.setVideoPath(BG_Help.mVideoPath);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After completion isPlaying is false, so the next tap takes the start branch and
                // plays again.
                play_pause.setImageResource(R.drawable.play_button1);
            }
        });
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    play_pause.setImageResource(R.drawable.play_button1);
                } else {
                    videoView.start();
                    play_pause.setImageResource(R.drawable.pause_button1);
                }
            }
        });

        title.setTypeface(BG_Help.getTypeface(this, "arialbd.ttf"));
        BG_Help.setSize(back, 90, 90, false);
        BG_Help.setSize(play_pause, 200, 200, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing with the icon reset keeps the button and the player in step when the screen
        // returns.
        videoView.pause();
        play_pause.setImageResource(R.drawable.play_button1);
    }
}
