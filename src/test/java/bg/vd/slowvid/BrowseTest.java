/*
 * Runs the folder grid against a content provider that returns fixed rows. It checks the grouping
 * into folders, the video list of one folder and the hand-off to the trim screen. Two scans are
 * made to overlap, and the grid must still show each folder once. The rows include a path with no
 * file and no duration and a non-mp4 file, and neither may be counted.
 */
package bg.vd.slowvid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** The phone's media store, holding the rows a test gives it, newest first. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Static, so the test sets the rows before the provider is registered.
         */
        static Object[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns come from the caller's projection and every row is added whatever the
            // selection or sort, so row must give eight values in the scanner's column order;
            // MatrixCursor rejects a row of another length.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override
        public boolean onCreate() { return true; }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static Object[] row(File file, String duration) {
        // _ID, DATA, DISPLAY_NAME, DURATION, SIZE, WIDTH, HEIGHT, MIME_TYPE
        return new Object[]{1, file.getPath(), file.getName(), duration, file.length(), 160, 120, "video/mp4"};
    }

    static String text(RecyclerView list, int cell, int id) {
        // Reads the TextView with this id inside the visible child at this index.
        return ((TextView) list.getChildAt(cell).findViewById(id)).getText().toString();
    }

    @Test
    public void foldersListTheirVideosAndAPickedVideoOpensTheTrimScreen() throws Exception {
        File a1 = Flow.clip("Camera/a1.mp4", 1, true);
        // a2 is a byte copy of a1 in the same folder, so Camera holds two real files.
        File a2 = new File(a1.getParent(), "a2.mp4");
        Files.copy(a1.toPath(), a2.toPath());
        File broken = new File(a1.getParent(), "broken.mp4");
        File other = new File(a1.getParent(), "c.mkv");
        File b1 = Flow.clip("Movies/b1.mp4", 1, false);
        // Camera's rows are a1, broken, other and a2, yet only a1 and a2 should count, since
        // broken.mp4 has no file and no duration and c.mkv is not .mp4.
        MediaStoreRows.rows = new Object[][]{row(a1, "1000"), row(broken, null), row(b1, "1000"), row(other, "1000"), row(a2, "2000")};
        // Registered under the "media" authority, which MediaStore's URIs use.
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");

        // A quick pause and resume starts a second scan before the first one has run.
        List<Runnable> scans = new ArrayList<>();
        // Scans go into the list instead of running, so both stay pending until after the resume.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        ActivityController<BG_VideoFolderActivity> screen = Robolectric.buildActivity(BG_VideoFolderActivity.class).setup();
        screen.pause().resume();
        // Restored before the captured scans run, so any task they start runs normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable scan : scans) scan.run();
        BG_VideoFolderActivity folders = screen.get();
        RecyclerView grid = folders.findViewById(R.id.list);
        // Exactly two cells, so the second scan must not add the folders again.
        Flow.until(() -> grid.getChildCount() == 2);
        assertEquals("Camera", text(grid, 0, R.id.name));
        assertEquals("2 Videos", text(grid, 0, R.id.count));
        assertEquals("Movies", text(grid, 1, R.id.name));
        assertEquals("1 Videos", text(grid, 1, R.id.count));

        grid.getChildAt(0).performClick();
        BG_SVActivity videos = Flow.next(folders);
        RecyclerView list = videos.findViewById(R.id.list);
        Flow.until(() -> list.getChildCount() == 2);
        assertEquals("a1.mp4", text(list, 0, R.id.name));
        // a2's row gives 2000 ms, shown as "00:02"; the duration comes from the row, not the
        // copied file.
        assertEquals("00:02", text(list, 1, R.id.duration));

        list.getChildAt(0).performClick();
        // The tap stores the first video's path for the next screen.
        assertEquals(a1.getPath(), BG_Help.mVideoPath);
        // Checks the intent the tap started rather than a running trim screen.
        assertEquals(BG_TrimActivity.class.getName(), shadowOf(videos).getNextStartedActivity().getComponent().getClassName());
    }
}
