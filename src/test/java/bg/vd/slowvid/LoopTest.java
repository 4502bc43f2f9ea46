/*
 * Runs loop mode on a 2 s clip with sound and checks the saved file's name, its length, its
 * missing sound track and its pictures, and that no .temp folder is left behind.
 */
package bg.vd.slowvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoopTest {

    @Test
    public void theLoopPlaysForwardThenBackwardInTheClipsLength() throws Exception {
        String clip = Flow.clip("clip.mp4", 2, true).getPath();
        BG_LoopActivity loop = Flow.modeScreen("loop", new File(clip), 0, 0);
        loop.loop_video.performClick();
        String saved = Flow.saved(loop).getPath();
        assertTrue(new File(saved).getName().startsWith("Loop_"));
        assertFalse(new File(BG_Help.getFolderPath(loop) + "/.temp").exists());
        assertEquals(2.0, Flow.seconds(saved), 0.1);
        assertFalse(Flow.hasAudio(saved));
        byte[] first = Flow.frame(clip, 0), last = Flow.frame(clip, 1.96);
        assertTrue(Flow.diff(Flow.frame(saved, 0), first) < 2);
        // At 25 frames a second the clip's last frame starts at 1.96 s, so halfway through the
        // saved loop the picture must match the clip's end: forward up to there, then back.
        assertTrue(Flow.diff(Flow.frame(saved, 1.0), last) < 2);
    }
}
