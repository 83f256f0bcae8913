package attendence.xlayer.com.samayattendence;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public class Authenticate extends AppCompatActivity {
    private EditText number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        number = new EditText(this);
        number.setHint("Your number");
        Button button = new Button(this);
        button.setText("Login");
        button.setOnClickListener(v -> {
            if (number.getText().toString().trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Please enter your number", Toast.LENGTH_SHORT).show();
                return;
            }
            new RequestReport(this).execute("http://attendance-server.example/api/authenticate/?user_number="
                    + Uri.encode(number.getText().toString().trim()));
        });
        layout.addView(number);
        layout.addView(button);
        setContentView(layout);
    }

    public void result(JSONArray jsonArray) {
        JSONObject user = jsonArray == null ? null : jsonArray.optJSONObject(0);
        if (user == null) {
            new AlertDialog.Builder(this).setTitle("MESSAGE")
                    .setMessage(jsonArray == null ? getString(R.string.no_server) : "This number is not registered")
                    .setNeutralButton("OK", null).show();
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putString("number", user.optString("number"))
                .putString("entityId", user.optString("entityId")).commit();
        startActivity(new Intent(getApplicationContext(), SpeceficEntityUsers.class));
        finish();
    }
}
