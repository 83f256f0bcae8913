/*
 * Checks that attendance marks reach the server. Each case starts the Attendence activity or
 * MyService with a user number and an action, then waits until the work finishes. A case is
 * finished when the app moves on to SpeceficEntityUsers or when the service stops itself. It then
 * checks the toast, the saved preference, the stored marks and the records that get returns.
 */
package attendence.xlayer.com.samayattendence;

import android.app.ProgressDialog;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadTest extends AppTest {
    /**
     * Flags 0 and start id 1 deliver a single start command, and the method returns only once the
     * service has stopped itself, so callers can check the database straight afterwards.
     */
    static void runService(Intent intent) throws Exception {
        MyService service = Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void attendenceUploadsALoginAndALogout() throws Exception {
        startServer(true);
        Robolectric.buildActivity(Attendence.class, extras(Attendence.class, "111", "login")).setup();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Photo verifying... Please wait...", shadowOf(dialog).getMessage().toString());
        waitFor(() -> SpeceficEntityUsers.class.getName().equals(nextActivity()));
        assertFalse(dialog.isShowing());
        assertEquals("You Have Logged In Successfully", ShadowToast.getTextOfLatestToast());
        // The preference keyed by the user number is expected to begin with the action and a
        // slash.
        assertTrue(prefs().getString("111", "").startsWith("login/"));

        Robolectric.buildActivity(Attendence.class, extras(Attendence.class, "111", "logout")).setup();
        waitFor(() -> SpeceficEntityUsers.class.getName().equals(nextActivity()));
        assertEquals("You Have Logged Out Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(2, get("attendence_record/?user_number=111").length());
        // Index 1 is the second of the two records for 111, which the assertion below treats as
        // the logout.
        JSONObject logout = get("attendence_record/?user_number=111").getJSONObject(1);
        assertEquals("logout online 12.5 77.25", logout.getString("status") + " " + logout.getString("mode") + " "
                + logout.getString("x") + " " + logout.getString("y"));
        assertTrue(logout.getString("user_image").startsWith("test.png"));

        Intent lost = extras(Attendence.class, "222", "login");
        photo("222").delete();
        // The photo for 222 is deleted and invalid image data is no longer accepted, so the upload
        // for 222 fails; the failure toast and the absent preference are then checked.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Robolectric.buildActivity(Attendence.class, lost).setup();
        waitFor(() -> SpeceficEntityUsers.class.getName().equals(nextActivity()));
        assertEquals("Your Attendence Could Not Be Sent", ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getString("222", null));
    }

    @Test
    public void keptMarksAllReachTheServer() throws Exception {
        startServer(true);
        for (String number : new String[]{"111", "222", "333"}) {
            mark(number, "login");
        }
        Robolectric.buildActivity(SpeceficEntityUsers.class).setup();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda store the found intent, and waitFor keeps polling
        // until some service start has been recorded.
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null);
        // Before the service runs, two of the three marks are still stored, yet 333 already has
        // one record on the server.
        assertEquals(2, new DB(app()).getAllMarks().size());
        assertEquals(1, get("attendence_record/?user_number=333").length());

        runService(started[0]);
        // After one run of the started service no marks remain, and each number's first record has
        // the offline mode.
        assertEquals(0, new DB(app()).getAllMarks().size());
        for (String number : new String[]{"111", "222", "333"}) {
            assertEquals("offline", get("attendence_record/?user_number=" + number).getJSONObject(0).getString("mode"));
        }
    }

    @Test
    public void theServiceKeepsTheMarksWhenTheServerIsDown() throws Exception {
        startServer(false);
        mark("111", "login");
        mark("222", "login");
        runService(new Intent(app(), MyService.class));
        // On the second run the photo for 111 is gone and invalid images are rejected; with
        // startServer(false), two marks are still stored after both runs.
        photo("111").delete();
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        runService(new Intent(app(), MyService.class));
        assertEquals(2, new DB(app()).getAllMarks().size());
    }
}
