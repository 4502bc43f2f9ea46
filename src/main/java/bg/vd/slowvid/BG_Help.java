/*
 * Shared helpers for the screens: layout scaling from a 1080 x 1920 design, text for durations and
 * sizes, dialogs, toasts, file copy and delete, and an audio-track check. The one piece of shared
 * state is mVideoPath. The list screen sets it when a video is picked, and the trim and player
 * screens read it, so it must be set before the next screen opens. Every other helper is static
 * and keeps nothing between calls.
 */
package bg.vd.slowvid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

/**
 * Helpers shared by every screen. Sizes and margins are given in pixels of a 1080 x 1920 design
 * and scaled to the screen.
 */
public class BG_Help {

    /**
     * The video handed from screen to screen.
     */
    public static String mVideoPath;

    /**
     * Hides the status bar for this activity's window; each screen here calls it right after
     * setContentView.
     */
    public static void FS(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Widths always follow the screen's width. Heights follow it too, or the screen's height when
     * byHeight is set.
     */
    static int scale(View view, int size, boolean vertical, boolean byHeight) {
        // Integer math truncates, so 970 on a 720-pixel-wide screen gives 970 * 720 / 1080 = 646.
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // Only heights can follow the screen's height: with byHeight on a 1280-pixel-tall screen,
        // 180 becomes 180 * 1280 / 1920 = 120.
        if (vertical && byHeight) {
            return size * metrics.heightPixels / 1920;
        }
        return size * metrics.widthPixels / 1080;
    }

    public static void setSize(View view, int width, int height, boolean byHeight) {
        // The view's current params are changed in place and set back, so the view must already
        // have params from its layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = scale(view, width, false, byHeight);
        params.height = scale(view, height, true, byHeight);
        view.setLayoutParams(params);
    }

    public static void setMargin(View view, int left, int top, int right, int bottom, boolean byHeight) {
        // The cast needs the parent to give margin params; left and right follow the width, top
        // and bottom the vertical rule.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(scale(view, left, false, byHeight), scale(view, top, true, byHeight),
                scale(view, right, false, byHeight), scale(view, bottom, true, byHeight));
        view.setLayoutParams(params);
    }

    public static Typeface getTypeface(Context context, String fileName) {
        return Typeface.createFromAsset(context.getAssets(), fileName);
    }

    /**
     * For example, 83000 gives "01:23" and 3723000 gives "01:02:03".
     */
    public static String getDuration(long milliseconds) {
        // Partial seconds are dropped, so 999 gives "00:00"; under an hour minutes are not
        // wrapped, so 3599000 gives "59:59".
        long seconds = milliseconds / 1000;
        if (seconds >= 3600) {
            return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * For example, 1536 gives "1.5 KB".
     */
    public static String getFileSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        // GB is the last unit, so larger sizes stay in GB: 5 TB shows as "5120 GB", and 0 gives "0
        // B".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // The pattern keeps at most two decimals and drops trailing zeros, so 1048576 gives "1
        // MB"; the decimal mark follows the default locale.
        return new DecimalFormat("#.##").format(size) + " " + units[unit];
    }

    public static void showLog(String message) {
        // Concatenating with "" turns a null message into the text "null" before it reaches the
        // log.
        Log.e("BG_Help", "" + message);
    }

    /**
     * Made here, shown by the caller when its work starts.
     */
    public static ProgressDialog setPD(Activity activity, String message, boolean cancelable) {
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(message);
        progress.setCancelable(cancelable);
        return progress;
    }

    public static void Toast(Activity activity, String message) {
        android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * The app's own folder on shared storage, where the results are saved.
     */
    public static String getFolderPath(Context context) {
        // Builds the path only; nothing here creates the folder.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name);
    }

    public static void deleteRecursive(File file) {
        // listFiles gives null for a plain file, which ends the recursion; a folder's contents are
        // removed before the folder, since a non-empty folder cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    public static void copyFile(File from, File to) throws IOException {
        // Parent folders are made first so the output can open; try-with-resources closes both
        // channels even when the copy throws.
        to.getParentFile().mkdirs();
        try (FileChannel in = new FileInputStream(from).getChannel();
             FileChannel out = new FileOutputStream(to).getChannel()) {
            in.transferTo(0, in.size(), out);
        }
    }

    public static void nextwithnew(Activity activity, Class<?> next) {
        // The current screen stays on the back stack, so Back returns to it.
        activity.startActivity(new Intent(activity, next));
    }

    public static boolean isVideoHaveAudioTrack(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A path the retriever cannot open throws here, and the finally still releases it.
            retriever.setDataSource(path);
            // A missing value counts as no audio, since only the text "yes" gives true.
            return "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                showLog(e.toString());
            }
        }
    }
}
