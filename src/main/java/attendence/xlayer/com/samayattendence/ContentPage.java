package attendence.xlayer.com.samayattendence;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;

import java.util.ArrayList;

// the marks of one user
public class ContentPage extends AppCompatActivity {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        new RequestReport(this).execute("http://attendance-server.example/api/attendence_record/?user_number="
                + Uri.encode(getIntent().getStringExtra("number")));
    }

    public void result(JSONArray jsonArray) {
        if (jsonArray == null) {
            Toast.makeText(getApplicationContext(), R.string.no_server, Toast.LENGTH_LONG).show();
            return;
        }
        ArrayList<String> rows = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            rows.add(jsonArray.optJSONObject(i).optString("status") + "  " + jsonArray.optJSONObject(i).optString("time"));
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
