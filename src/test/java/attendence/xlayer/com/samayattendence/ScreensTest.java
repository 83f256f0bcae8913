package attendence.xlayer.com.samayattendence;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

// the screens that show what RequestReport brings, and AddUser
public class ScreensTest extends AppTest {
    static ListView users(int count) throws Exception {
        prefs().edit().putString("entityId", "e1").commit();
        ListView list = (ListView) open(SpeceficEntityUsers.class);
        waitFor(() -> list.getCount() == count);
        return list;
    }

    // taps a user, answers the camera with a photo, and gives back what opens next
    static Intent tap(ListView list, int position) throws Exception {
        shadowOf(list).performItemClick(position);
        ShadowActivity activity = shadowOf((Activity) list.getContext());
        Intent camera = activity.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(app().getExternalFilesDir(null), "Camera_Photos/" + output.getLastPathSegment());
        Files.copy(photo("camera").toPath(), file.toPath());
        activity.receiveResult(camera, Activity.RESULT_OK, null);
        Intent next = activity.getNextStartedActivity();
        assertEquals(Uri.fromFile(file).toString(), next.getStringExtra("fileName"));
        return next;
    }

    @Test
    public void usersAreListedAndATapOpensTheirMark() throws Exception {
        startServer(true);
        post("add_user/", "userDetails", "{\"name\":\"Ravi\",\"number\":\"222\"}", "entityId", "e1");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.5);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        ListView list = users(2);
        assertEquals("Ravi\n222", list.getItemAtPosition(1));
        Intent online = tap(list, 1);
        assertEquals(Attendence.class.getName(), online.getComponent().getClassName());
        assertEquals("Ravi 222 login true", online.getStringExtra("name") + " " + online.getStringExtra("number") + " "
                + online.getStringExtra("status") + " " + online.getBooleanExtra("internet", false));
        assertEquals(12.5, online.getDoubleExtra("latitude", 0), 0);

        // offline, after a login kept by Proxy: Proxy opens for the logout
        mark("111", "login");
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent offline = tap(users(2), 0);
        assertEquals("logout", offline.getStringExtra("status"));
        assertEquals("Asha", text(Robolectric.buildActivity(Proxy.class, offline).setup().get().findViewById(R.id.name)));
    }

    @Test
    public void addedUsersAreListed() throws Exception {
        startServer(true);
        prefs().edit().putString("entityId", "e1").commit();
        open(AddUser.class, "Ravi", "222");
        waitFor(() -> SpeceficEntityUsers.class.getName().equals(nextActivity()));
        assertEquals("All Your User Has Been Successfully Added", ShadowToast.getTextOfLatestToast());
        open(AddUser.class, "Mira", "333");
        waitFor(() -> SpeceficEntityUsers.class.getName().equals(nextActivity()));
        open(AddUser.class, "", "444");
        assertEquals("Please enter the name and the number", ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity());
        assertEquals("Mira\n333", users(3).getItemAtPosition(2));
    }

    @Test
    public void authenticateLetsAKnownNumberIn() throws Exception {
        startServer(true);
        open(Authenticate.class, "999");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("This number is not registered", alert());
        assertNull(nextActivity());
        open(Authenticate.class, "111");
        waitFor(() -> SpeceficEntityUsers.class.getName().equals(nextActivity()));
        assertEquals("111 e1", prefs().getString("number", null) + " " + prefs().getString("entityId", null));
    }

    @Test
    public void contentPageListsAUsersMarksAndTheChartCountsLogins() throws Exception {
        startServer(true);
        post("add_user/", "userDetails", "{\"name\":\"Ravi\",\"number\":\"222\"}", "entityId", "e1");
        for (String mark : new String[]{"111 login", "111 logout", "111 login", "222 login"}) {
            post("attendence_record/", "user_number", mark.split(" ")[0], "status", mark.split(" ")[1], "time", "t");
        }
        ListView marks = (ListView) open(ContentPage.class);
        waitFor(() -> marks.getCount() == 3);
        assertEquals("logout  t", marks.getItemAtPosition(1));
        prefs().edit().putString("entityId", "e1").commit();
        android.view.ViewGroup chart = open(ChartInterface.class);
        waitFor(() -> chart.getChildCount() == 4);
        assertEquals(2 * ChartInterface.BAR_UNIT, chart.getChildAt(1).getLayoutParams().width);
        assertEquals(ChartInterface.BAR_UNIT, chart.getChildAt(3).getLayoutParams().width);
    }

    @Test
    public void screensSayWhenTheServerIsDown() throws Exception {
        startServer(false);
        for (Class<? extends Activity> screen : new Class[]{SpeceficEntityUsers.class, ContentPage.class, ChartInterface.class}) {
            ShadowToast.reset();
            open(screen);
            waitFor(() -> app().getString(R.string.no_server).equals(ShadowToast.getTextOfLatestToast()));
        }
        open(AddUser.class, "Ravi", "222");
        waitFor(() -> "Your User Could Not Be Added".equals(ShadowToast.getTextOfLatestToast()));
        open(Authenticate.class, "111");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app().getString(R.string.no_server), alert());
    }
}
