/*
 * Starts the main screen and checks that it asks for two permissions. It then clicks the three
 * mode buttons in turn, checking that each sets BG_MainActivity.action to its code and opens the
 * folder screen.
 */
package bg.vd.slowvid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void eachModeSetsTheActionAndOpensTheFolders() {
        BG_MainActivity main = Robolectric.buildActivity(BG_MainActivity.class).setup().get();
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        int[] ids = {R.id.slow_fast, R.id.reverse, R.id.loop};
        String[] actions = {"sm", "rev", "loop"};
        for (int i = 0; i < ids.length; i++) {
            ((Button) main.findViewById(ids[i])).performClick();
            assertEquals(actions[i], BG_MainActivity.action);
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // screen its own click started.
            assertEquals(BG_VideoFolderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
