/*
 * Tests the trim screen. A narrowed range is cut to .temp/Trim.mp4 and handed on with videoTrim
 * set, while the whole range hands on the original path with videoTrim clear. Dragging the thumbs
 * keeps them in order and inside the clip.
 */
package bg.vd.slowvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import bg.vd.slowvid.view.VideoSliceSeekBarH;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TrimTest {

    @Test
    public void aNarrowedRangeIsCutAndOpensTheModesScreen() throws Exception {
        BG_TrimActivity trim = Flow.trim("sm", Flow.clip("clip.mp4", 4, true));
        trim.seek_bar.setLeftProgress(1000);
        trim.seek_bar.setRightProgress(3000);
        trim.done.performClick();
        BG_SpeedActivity speed = Flow.next(trim);
        assertTrue(BG_TrimActivity.videoTrim);
        assertTrue(BG_Help.mVideoPath.endsWith("/.temp/Trim.mp4"));
        // Keeping 1000 to 3000 ms of the 4 s clip makes a 2 s cut, which the speed screen receives
        // as its path.
        assertEquals(2.0, Flow.seconds(BG_Help.mVideoPath), 0.1);
        assertEquals(BG_Help.mVideoPath, speed.path);
    }

    @Test
    public void theWholeRangePassesTheOriginalOn() throws Exception {
        File clip = Flow.clip("clip.mp4", 1, true);
        String[] actions = {"rev", "loop"};
        Class<?>[] screens = {BG_ReverseActivity.class, BG_LoopActivity.class};
        for (int i = 0; i < actions.length; i++) {
            BG_TrimActivity trim = Flow.trim(actions[i], clip);
            trim.done.performClick();
            assertEquals(screens[i], Flow.next(trim).getClass());
            assertEquals(clip.getPath(), BG_Help.mVideoPath);
            assertFalse(BG_TrimActivity.videoTrim);
        }
    }

    static void drag(VideoSliceSeekBarH bar, float fromX, float toX) {
        // Sends a press at fromX and a move to toX, both at y = 1 and with the same time. No
        // release follows.
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 1, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 1, 0));
    }

    @Test
    public void theRangeThumbsKeepTheirOrderWithinTheClip() throws Exception {
        BG_TrimActivity trim = Flow.trim("sm", Flow.clip("clip.mp4", 4, true));
        VideoSliceSeekBarH bar = trim.seek_bar;
        int max = bar.getMax(), width = bar.getWidth();
        assertEquals(4000, max, 50);

        drag(bar, 0, width / 2f);
        // The bar's max is the clip length in ms, and one pixel spans max / width ms, so the left
        // thumb may land up to one pixel's worth plus 1 from the middle.
        assertEquals(max / 2, bar.getLeftProgress(), max / width + 1);
        assertEquals(bar.getLeftProgress(), trim.player_seek.getProgress());
        drag(bar, width, width / 4f);
        // The right thumb, dragged left past the left one at the middle, stops on it rather than
        // crossing.
        assertEquals(bar.getLeftProgress(), bar.getRightProgress());
        drag(bar, width * 3 / 4f, width * 2);
        // Drags past an edge clamp: to max on the right here, and to 0 on the left below.
        assertEquals(max, bar.getRightProgress());
        drag(bar, width / 4f, -width);
        assertEquals(0, bar.getLeftProgress());
    }
}
