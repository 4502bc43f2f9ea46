/*
 * Opens the player on BG_Help.mVideoPath and checks that its VideoView got that path. It then
 * clicks the play_pause button twice, checking that playback starts and then stops and that the
 * icon switches to the pause drawable and back to the play drawable.
 */
package bg.vd.slowvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void playAndPauseStartAndStopTheSavedVideo() throws Exception {
        BG_Help.mVideoPath = Flow.clip("Slow Video/Loop_1.mp4", 1, false).getPath();
        BG_Video_Player player = Robolectric.buildActivity(BG_Video_Player.class).setup().get();
        VideoView video = player.findViewById(R.id.videoView);
        ImageView button = player.findViewById(R.id.play_pause);
        assertEquals(BG_Help.mVideoPath, shadowOf(video).getVideoPath());
        button.performClick();
        assertTrue(video.isPlaying());
        // getCreatedFromResId gives the resource that the button's current drawable was loaded
        // from, so it tells which icon is shown.
        assertEquals(R.drawable.pause_button1, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.play_button1, shadowOf(button.getDrawable()).getCreatedFromResId());
    }
}
