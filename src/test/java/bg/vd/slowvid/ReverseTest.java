/*
 * Drives reverse mode from the trim screen to the saved video for both the reverse_video and
 * reverse_with_audio buttons. Each result is checked with ffprobe and ffmpeg for its length, its
 * sound, and its frames against the source's. Asking for sound on a soundless clip must save
 * nothing.
 */
package bg.vd.slowvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReverseTest {

    @Test
    public void reverseVideoPlaysTheFramesBackwardWithoutSound() throws Exception {
        File clip = Flow.clip("clip.mp4", 2, true);
        BG_ReverseActivity reverse = Flow.modeScreen("rev", clip, 0, 0);
        reverse.reverse_video.performClick();
        String saved = Flow.saved(reverse).getPath();
        assertEquals(2.0, Flow.seconds(saved), 0.1);
        assertFalse(Flow.hasAudio(saved));
        byte[] first = Flow.frame(saved, 0);
        assertTrue(Flow.diff(first, Flow.frame(clip.getPath(), 1.96)) < 2);
        // The saved first frame must match the clip's last frame, at 1.96 s for 25 frames a
        // second, and differ from the clip's first frame by a mean of over 10 gray levels, so a
        // plain copy fails.
        assertTrue(Flow.diff(first, Flow.frame(clip.getPath(), 0)) > 10);
    }

    /** The clip's sound is silent in its first half, so the reversed sound is in the first. */
    static void assertReversedWithSound(String saved, double seconds) throws Exception {
        assertEquals(seconds, Flow.seconds(saved), 0.15);
        assertTrue(Flow.loudness(saved, 0) > 1000);
        assertTrue(Flow.loudness(saved, seconds - 0.5) < 100);
    }

    @Test
    public void reverseWithAudioReversesTheSoundToo() throws Exception {
        BG_ReverseActivity reverse = Flow.modeScreen("rev", Flow.clip("clip.mp4", 2, true), 0, 0);
        reverse.reverse_with_audio.performClick();
        assertReversedWithSound(Flow.saved(reverse).getPath(), 2);
    }

    @Test
    public void aTrimmedClipIsReversedWithItsSound() throws Exception {
        // Keeping 1000 to 4000 ms of a 4 s clip leaves 3 s whose tone runs from 1 s to 3 s.
        // Reversed, the tone fills 0 to 2 s and the last half second stays silent.
        BG_ReverseActivity reverse = Flow.modeScreen("rev", Flow.clip("clip.mp4", 4, true), 1000, 4000);
        assertTrue(BG_TrimActivity.videoTrim);
        reverse.reverse_with_audio.performClick();
        assertReversedWithSound(Flow.saved(reverse).getPath(), 3);
    }

    @Test
    public void aClipWithoutSoundIsNotReversedWithAudio() throws Exception {
        BG_ReverseActivity reverse = Flow.modeScreen("rev", Flow.clip("clip.mp4", 1, false), 0, 0);
        reverse.reverse_with_audio.performClick();
        assertEquals("Video has No Audio", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reverse).getNextStartedActivity());
        // Nothing is saved: no player is started and the output folder is never made.
        assertFalse(new File(BG_Help.getFolderPath(reverse)).exists());
    }
}
