package bg.vd.slowvid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SpeedTest {

    File clip;

    /** On a 4 s clip: picks the rate in the slow or fast dialog, sets the range and saves. */
    BG_SpeedActivity pick(boolean sound, int button, int row, String label, int left, int right) throws Exception {
        clip = Flow.clip("clip.mp4", 4, sound);
        BG_SpeedActivity speed = Flow.modeScreen("sm", clip, 0, 0);
        speed.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        list.performItemClick(null, row, row);
        assertEquals(label, speed.current_speed.getText().toString());
        // Opened again, the dialog marks the picked rate and no other.
        speed.findViewById(button).performClick();
        dialog = ShadowDialog.getLatestDialog();
        list = dialog.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getChildCount() > row);
        for (int i = 0; i < list.getChildCount(); i++) assertEquals("row " + i, i == row, list.getChildAt(i).isActivated());
        dialog.dismiss();
        speed.play_pause.performClick();
        assertTrue(speed.videoView.isPlaying());
        speed.seek_bar.setLeftProgress(left);
        speed.seek_bar.setRightProgress(right);
        speed.done.performClick();
        return speed;
    }

    double save(int button, int row, String label, int left, int right) throws Exception {
        File saved = Flow.saved(pick(true, button, row, label, left, right));
        assertFalse(new File(BG_Help.getFolderPath(Flow.app()) + "/.temp").exists());
        return Flow.seconds(saved.getPath());
    }

    @Test
    public void oneXCopiesTheSource() throws Exception {
        File saved = Flow.saved(pick(true, R.id.fast_forward, 0, "1x", 1000, 4000));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void theWholeClipAtTwiceTheSpeedTakesHalfTheTime() throws Exception {
        assertEquals(2.0, save(R.id.fast_forward, 2, "2x", 0, 4000), 0.2);
    }

    @Test
    public void aTrimmedHeadStaysAsItIs() throws Exception {
        assertEquals(1 + 1.5, save(R.id.fast_forward, 2, "2x", 1000, 4000), 0.2);
    }

    @Test
    public void aTrimmedTailStaysAsItIs() throws Exception {
        assertEquals(1.5 + 1, save(R.id.fast_forward, 2, "2x", 0, 3000), 0.2);
    }

    @Test
    public void onlyTheMiddleIsSlowedWhenBothEndsAreTrimmed() throws Exception {
        assertEquals(1 + 4 + 1, save(R.id.slow_motion, 2, "-2x", 1000, 3000), 0.2);
    }

    @Test
    public void aFailedRunSaysSoAndStays() throws Exception {
        BG_SpeedActivity speed = pick(false, R.id.fast_forward, 2, "2x", 0, 4000);
        Flow.until(() -> "Saved Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(speed.isFinishing());
        assertNull(shadowOf(speed).getNextStartedActivity());
    }
}
