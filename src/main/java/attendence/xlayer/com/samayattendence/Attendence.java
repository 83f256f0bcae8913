package attendence.xlayer.com.samayattendence;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

// uploads a mark online, with the extras that Proxy reads
public class Attendence extends AppCompatActivity {
    private ProgressDialog dialog;
    private String number, imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        number = b.getString("number");
        imagePath = Uri.parse(b.getString("fileName")).getPath();
        dialog = new ProgressDialog(this);
        dialog.setMessage("Photo verifying... Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        new SendAttendenceData(number, b.getString("status"), b.getDouble("latitude"), b.getDouble("longitude"),
                getApplicationContext(), this, imagePath).execute();
    }

    public void saveData() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int currentDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        if (sharedPreferences.getString(number + "dp", null) == null) {
            editor.putString(number + "dp", imagePath);
        }
        editor.putString(number, "login/" + currentDate);
        editor.putString(number + "timeStamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZZZ").format(new Date()));
        editor.putInt("last_updated", currentDate);
        editor.commit();
        stopDialog();
    }

    public void stopDialog() {
        dialog.dismiss();
        startActivity(new Intent(getApplicationContext(), SpeceficEntityUsers.class));
        finish();
    }
}
