/*
 * Uploads one attendance record with its photo as a multipart POST in online mode, then reports
 * the outcome on the main thread. The timestamp is taken when the task runs, and the image file is
 * re-encoded as PNG. On HTTP 200 a login calls attendence.saveData() and any other status calls
 * attendence.stopDialog(). Any other response code or any thrown error shows a failure toast and
 * calls stopDialog().
 */
package attendence.xlayer.com.samayattendence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

class SendAttendenceData extends AsyncTask<String, Void, String> {
    /**
     * Static, so it holds the context of the most recently constructed task across all instances.
     */
    private static Context context;
    static String responseId;
    String userNumber;
    String status;
    Double latitude;
    Double longitude;
    Attendence attendence;
    String imagePath;
    String timeStamp;

    public SendAttendenceData(String userNumber, String status,Double latitude,Double longitude,Context context,Attendence attendence,String imagePath){
      this.userNumber = userNumber;
      this.status = status;
      this.latitude = latitude;
      this.longitude = longitude;
      this.context = context;
      this.attendence = attendence;
      this.imagePath = imagePath;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Stamped when the upload runs, not when the user tapped.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZZZ");
        timeStamp   = dateFormat.format(new Date());
        fileUpload();
        // The returned string is a constant; outcomes travel only through the posted callbacks.
        return "sResponse";
    }

    private void fileUpload() {
        try {
            // decodeFile returns null for a missing or unreadable file; compress then throws and
            // the catch leads to the failure path.
            Bitmap b = BitmapFactory.decodeFile(imagePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 0, baos);
            HttpClient client = new HttpClient("http://attendance-server.example/api/attendence_record/");
            client.connectForMultipart();
            client.addFormPart("user_number", userNumber);
            client.addFormPart("status", status);
            client.addFormPart("time", timeStamp);
            client.addFormPart("x", String.valueOf(latitude));
            client.addFormPart("y", String.valueOf(longitude));
            client.addFormPart("mode","online");
            client.addFilePart("user_image", "test.png", baos.toByteArray());
            client.finishMultipart();
            int serverResponse = client.getCode();
            // UI work is posted to the main looper because this runs on the background thread; the
            // return skips the failure block below.
            if(serverResponse == 200){
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {

                    @Override
                    public void run() {
                        if(status.equalsIgnoreCase("login")) {
                            Toast toast = Toast.makeText(context, "You Have Logged In Successfully", Toast.LENGTH_SHORT);
                            toast.show();
                            attendence.saveData();
                        }
                        else{
                            Toast toast = Toast.makeText(context, "You Have Logged Out Successfully", Toast.LENGTH_SHORT);
                            toast.show();
                            attendence.stopDialog();
                        }
                    }
                });
                return;
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(context, "Your Attendence Could Not Be Sent", Toast.LENGTH_SHORT).show();
                attendence.stopDialog();
            }
        });
    }
}
