package attendence.xlayer.com.samayattendence;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProxyTest extends AppTest {
    @Test
    public void showsTheUserAndKeepsALogin() throws Exception {
        Proxy proxy = mark("111", "login");
        assertEquals("User 111", text(proxy.findViewById(R.id.name)));
        assertEquals("111", text(proxy.findViewById(R.id.number)));
        assertEquals("12 Park Road", text(proxy.findViewById(R.id.address)));
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date()), text(proxy.findViewById(R.id.date)));
        assertEquals(80, ((BitmapDrawable) ((ImageView) proxy.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
        assertEquals("Your Attendence successfully registered", ShadowToast.getTextOfLatestToast());
        assertEquals(SpeceficEntityUsers.class.getName(), nextActivity());
        String[] kept = new DB(proxy).getAllMarks().get(0);
        assertEquals("111 login " + photo("111").getPath(), kept[1] + " " + kept[2] + " " + kept[3]);
        assertTrue(prefs().getString("111", "").startsWith("login/"));

        MenuBuilder menu = new MenuBuilder(proxy);
        proxy.onCreateOptionsMenu(menu);
        proxy.onOptionsItemSelected(menu.findItem(R.id.camera));
        assertEquals(SpeceficEntityUsers.class.getName(), nextActivity());
        proxy.onBackPressed();
        assertEquals(SpeceficEntityUsers.class.getName(), nextActivity());
    }

    @Test
    public void refusesARepeatedMarkTheSameDay() throws Exception {
        mark("111", "login");
        mark("111", "login");
        assertEquals("Your status is already login", alert());
        mark("111", "logout");
        mark("111", "login");
        assertEquals("You Have Already Logged In Today", alert());
        assertEquals(2, new DB(app()).getAllMarks().size());
    }
}
