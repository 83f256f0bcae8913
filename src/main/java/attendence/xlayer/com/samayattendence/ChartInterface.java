package attendence.xlayer.com.samayattendence;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

// the entity's logins, one bar a user
public class ChartInterface extends AppCompatActivity {
    public static final int BAR_UNIT = 60;
    private LinearLayout chart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chart = new LinearLayout(this);
        chart.setOrientation(LinearLayout.VERTICAL);
        setContentView(chart);
        new RequestReport(this).execute("http://attendance-server.example/api/attendence_record/?entityId="
                + Uri.encode(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("entityId", "")));
    }

    public void result(JSONArray jsonArray) {
        if (jsonArray == null) {
            Toast.makeText(getApplicationContext(), R.string.no_server, Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, Integer> logins = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject record = jsonArray.optJSONObject(i);
            String number = record.optString("user_number");
            int count = logins.containsKey(number) ? logins.get(number) : 0;
            logins.put(number, record.optString("status").equalsIgnoreCase("login") ? count + 1 : count);
        }
        for (Map.Entry<String, Integer> user : logins.entrySet()) {
            TextView label = new TextView(this);
            label.setText(user.getKey() + ": " + user.getValue() + " logins");
            View bar = new View(this);
            bar.setBackgroundColor(Color.BLUE);
            chart.addView(label);
            chart.addView(bar, new LinearLayout.LayoutParams(user.getValue() * BAR_UNIT, 40));
        }
    }
}
