package bg.vd.slowvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: real clips made and measured with the machine's ffmpeg, what a phone would decode
 * fed to Robolectric's media shadows, and the screens followed as the app opens them.
 */
final class Flow {

    /** A testsrc clip at 25 frames a second, with a sine sound when asked. */
    static File clip(String path, double seconds, boolean sound) throws Exception {
        File file = new File(Files.createTempDirectory("clips").toFile(), path);
        file.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=160x120:rate=25"));
        // The sound is silent in the first half and a tone in the second.
        if (sound) cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "aevalsrc='if(gt(t," + seconds / 2 + "),sin(2*PI*440*t),0)':d=" + seconds));
        cmd.addAll(Arrays.asList("-pix_fmt", "yuv420p", file.getPath()));
        run(cmd);
        return file;
    }

    static byte[] run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.getInputStream().transferTo(out);
        assertEquals(String.join(" ", cmd), 0, p.waitFor());
        return out.toByteArray();
    }

    static double seconds(String path) throws Exception {
        return Double.parseDouble(new String(run(Arrays.asList("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path))).trim());
    }

    static boolean hasAudio(String path) throws Exception {
        return run(Arrays.asList("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=index", "-of", "csv=p=0", path)).length > 0;
    }

    /** The frame at that time, 16 x 12 in gray. */
    static byte[] frame(String path, double at) throws Exception {
        return run(Arrays.asList("ffmpeg", "-ss", "" + at, "-i", path, "-frames:v", "1", "-vf", "scale=16:12,format=gray", "-f", "rawvideo", "-"));
    }

    /** How loud the sound is over half a second from that time: 0 for silence. */
    static double loudness(String path, double at) throws Exception {
        byte[] pcm = run(Arrays.asList("ffmpeg", "-ss", "" + at, "-i", path, "-t", "0.5", "-f", "s16le", "-ac", "1", "-"));
        double sum = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) sum += Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
        return sum / (pcm.length / 2.0);
    }

    static double diff(byte[] a, byte[] b) {
        double sum = 0;
        for (int i = 0; i < a.length; i++) sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        return sum / a.length;
    }

    /** Tells the media shadows what a phone would read from the file. */
    static void feed(String path) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) (seconds(path) * 1000), 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, hasAudio(path) ? "yes" : "no");
    }

    /** What the phone's player does once the video is loaded. */
    static void prepare(Activity screen) throws Exception {
        VideoView view = screen.findViewById(R.id.videoView);
        android.media.MediaPlayer mp = new android.media.MediaPlayer();
        mp.setDataSource(shadowOf(view).getVideoPath());
        mp.prepare();
        shadowOf(view).getOnPreparedListener().onPrepared(mp);
    }

    /** Opens the screen that this one started, as the app hands it on. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (BG_Help.mVideoPath != null && new File(BG_Help.mVideoPath).exists()) feed(BG_Help.mVideoPath);
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** The trim screen on the clip, in that mode, as BG_SVActivity opens it. */
    static BG_TrimActivity trim(String action, File clip) throws Exception {
        BG_MainActivity.action = action;
        BG_Help.mVideoPath = clip.getPath();
        feed(clip.getPath());
        BG_TrimActivity trim = Robolectric.buildActivity(BG_TrimActivity.class).setup().get();
        prepare(trim);
        return trim;
    }

    /** The mode's screen, reached through the trim screen with that range of the clip. */
    static <T extends Activity> T modeScreen(String action, File clip, int left, int right) throws Exception {
        BG_TrimActivity trim = trim(action, clip);
        if (right > 0) {
            trim.seek_bar.setLeftProgress(left);
            trim.seek_bar.setRightProgress(right);
        }
        trim.done.performClick();
        T screen = next(trim);
        prepare(screen);
        return screen;
    }

    static android.content.Context app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    static void until(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 120_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the save to open the player on the saved file. */
    static File saved(Activity screen) throws Exception {
        assertEquals(BG_Video_Player.class, next(screen).getClass());
        return new File(BG_Help.mVideoPath);
    }
}
