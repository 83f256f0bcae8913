package attendence.xlayer.com.samayattendence;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUser extends AppCompatActivity {
    private EditText name, number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        name = new EditText(this);
        name.setHint("Name");
        number = new EditText(this);
        number.setHint("Number");
        Button button = new Button(this);
        button.setText("Add User");
        button.setOnClickListener(v -> add());
        layout.addView(name);
        layout.addView(number);
        layout.addView(button);
        setContentView(layout);
    }

    private void add() {
        if (name.getText().toString().trim().isEmpty() || number.getText().toString().trim().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please enter the name and the number", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", name.getText().toString().trim());
            obj.put("number", number.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String entityId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("entityId", null);
        new SendUserData(obj, entityId, this, getApplicationContext()).execute();
    }

    public void end() {
        startActivity(new Intent(getApplicationContext(), SpeceficEntityUsers.class));
        finish();
    }
}
