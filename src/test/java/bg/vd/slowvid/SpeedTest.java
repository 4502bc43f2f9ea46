/*
 * Tests speed mode through its screen. pick builds a 4 s clip, reaches BG_SpeedActivity through an
 * untouched trim screen, chooses a rate in the slow or fast dialog, sets the speed screen's own
 * range and presses done. save waits for the player and returns the new file's length. The
 * expected lengths keep the parts outside the range at normal speed and change only the part
 * inside.
 */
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

import bg.vd.slowvid.model.FFModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SpeedTest {

    /**
     * Kept so that a test can compare the saved file with the source it was made from.
     */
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
        // Runs the main thread's pending work so that the reopened list has its rows before they
        // are counted and checked.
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
        // At 1x the saved file must equal the source byte for byte, even with the range narrowed
        // to 1000 to 4000 ms.
        File saved = Flow.saved(pick(true, R.id.fast_forward, 0, "1x", 1000, 4000));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void theWholeClipAtTwiceTheSpeedTakesHalfTheTime() throws Exception {
        assertEquals(2.0, save(R.id.fast_forward, 2, "2x", 0, 4000), 0.2);
    }

    @Test
    public void everyRateMovesPictureAndSoundTogether() throws Exception {
        BG_SpeedActivity speed = pick(true, R.id.fast_forward, 1, "1.5x", 0, 4000);
        assertEquals(4 / 1.5, Flow.seconds(Flow.saved(speed).getPath()), 0.2);
        List<FFModel> rates = new ArrayList<>(speed.mysm);
        rates.addAll(speed.myff);
        for (FFModel rate : rates) {
            if (rate.getValue().equals("1")) continue;
            // An id such as "1.5x" gives 1.5 and "-2x" gives -2. A negative rate slows down, so
            // -2x wants 1 / 2 = 0.5 times the speed.
            double x = Double.parseDouble(rate.getId().replace("x", ""));
            double want = x < 0 ? -1 / x : x;
            Matcher pts = Pattern.compile("setpts=([0-9.]+)\\*PTS").matcher(rate.getValue());
            assertTrue(pts.find());
            // Picture timestamps scale by the inverse of the speed, so 2x needs setpts=0.5*PTS and
            // -2x needs setpts=2*PTS.
            assertEquals(rate.getId(), 1 / want, Double.parseDouble(pts.group(1)), 0.01 / want);
            double tempo = 1;
            Matcher atempo = Pattern.compile("atempo=([0-9.]+)").matcher(rate.getValue());
            while (atempo.find()) tempo *= Double.parseDouble(atempo.group(1));
            assertEquals(rate.getId(), want, tempo, 0.01 * want);
        }
    }

    @Test
    public void aTrimmedHeadStaysAsItIs() throws Exception {
        // Range 1000 to 4000 ms at 2x: the first second stays 1 s and the other 3 s become 1.5 s.
        assertEquals(1 + 1.5, save(R.id.fast_forward, 2, "2x", 1000, 4000), 0.2);
    }

    @Test
    public void aTrimmedTailStaysAsItIs() throws Exception {
        assertEquals(1.5 + 1, save(R.id.fast_forward, 2, "2x", 0, 3000), 0.2);
    }

    @Test
    public void onlyTheMiddleIsSlowedWhenBothEndsAreTrimmed() throws Exception {
        // Slowing 1000 to 3000 ms by 2 turns those 2 s into 4 s, between the untouched first and
        // last seconds.
        assertEquals(1 + 4 + 1, save(R.id.slow_motion, 2, "-2x", 1000, 3000), 0.2);
    }

    @Test
    public void aFailedRunSaysSoAndStays() throws Exception {
        BG_SpeedActivity speed = pick(false, R.id.fast_forward, 2, "2x", 0, 4000);
        // With a clip that has no sound, the run ends in the "Saved Failed" toast. until keeps
        // idling the main looper for up to 120 s so that the result callbacks can arrive.
        Flow.until(() -> "Saved Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(speed.isFinishing());
        assertNull(shadowOf(speed).getNextStartedActivity());
    }
}
