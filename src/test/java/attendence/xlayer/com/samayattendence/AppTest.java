package attendence.xlayer.com.samayattendence;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Runs stubs/AttendanceServer.java on a free port and points the app's server name at it with the JVM's proxy setting.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String API = "http://attendance-server.example/api/";
    private Process server;

    // the stub server, with Asha (111) of entity e1; down: nothing listens where the proxy setting points
    void startServer(boolean up) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        if (!up) {
            return;
        }
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AttendanceServer.java", "" + port,
                "e1", "Asha", "111").redirectErrorStream(true).start();
        new Scanner(server.getInputStream()).nextLine();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    // runs the main looper until done holds, while the app's tasks work on their own threads
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 300 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(ok);
    }

    static JSONArray get(String path) throws Exception {
        return new JSONObject(new Scanner(new URL(API + path).openStream(), "UTF-8").useDelimiter("\\A").next()).getJSONArray("result");
    }

    static void post(String path, String... fields) throws Exception {
        HttpClient client = new HttpClient(API + path);
        client.connectForMultipart();
        for (int i = 0; i < fields.length; i += 2) {
            client.addFormPart(fields[i], fields[i + 1]);
        }
        client.finishMultipart();
        assertEquals(200, client.getCode());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static File photo(String name) throws Exception {
        File file = new File(app().getExternalFilesDir(null), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // the extras that SpeceficEntityUsers hands to Proxy and Attendence
    static Intent extras(Class<?> screen, String number, String status) throws Exception {
        return new Intent(app(), screen).putExtra("name", "User " + number).putExtra("number", number)
                .putExtra("status", status).putExtra("fileName", Uri.fromFile(photo(number)).toString())
                .putExtra("address", "\"12 Park Road\"").putExtra("latitude", 12.5).putExtra("longitude", 77.25);
    }

    static Proxy mark(String number, String status) throws Exception {
        Proxy proxy = Robolectric.buildActivity(Proxy.class, extras(Proxy.class, number, status)).setup().get();
        proxy.findViewById(status.equals("login") ? R.id.login : R.id.logout).performClick();
        return proxy;
    }

    static String nextActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String alert() {
        return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
    }

    // opens a screen and gives back the view it shows, its form filled in order and its button pressed
    static ViewGroup open(Class<? extends Activity> screen, String... fields) {
        Activity activity = Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra("number", "111")).setup().get();
        ViewGroup view = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < fields.length; i++) {
            ((EditText) view.getChildAt(i)).setText(fields[i]);
        }
        if (fields.length > 0) {
            view.getChildAt(fields.length).performClick();
        }
        return view;
    }
}
