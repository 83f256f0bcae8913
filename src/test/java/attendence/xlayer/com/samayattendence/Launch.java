package attendence.xlayer.com.samayattendence;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

// Starts the app: opens its launcher in Robolectric and prints what the screen shows.
// mvn -B test -Dtest=Launch -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, with the stub server on PORT
public class Launch extends AppTest {
    @Test
    public void launch() throws Exception {
        String launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()).getComponent().getClassName();
        ViewGroup screen = open(Class.forName(launcher).asSubclass(android.app.Activity.class));
        for (int i = 0; i < screen.getChildCount(); i++) {
            TextView view = (TextView) screen.getChildAt(i);
            System.out.println(view.getClass().getSimpleName() + ": " + (view.getText().length() > 0 ? view.getText() : view.getHint()));
        }
    }
}
