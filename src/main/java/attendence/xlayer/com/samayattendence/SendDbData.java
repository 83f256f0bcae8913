/*
 * Uploads one stored attendance record and its photo as a multipart POST in offline mode, using
 * the timestamp passed in with the record rather than the current time. The constructor chosen
 * decides the callbacks. The MyService variant calls myService.send with its count, size and id on
 * success and calls myService.end on failure. The SpeceficEntityUsers variant calls its send() on
 * success and makes no call on failure.
 */
package attendence.xlayer.com.samayattendence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

class SendDbData extends AsyncTask<String, Void, String> {
    /**
     * Static, so every instance shares the context of the latest one constructed.
     */
    private static Context context;
    static String responseId;
    String userNumber;
    String status;
    Double latitude;
    Double longitude;
    MyService myService;
    SpeceficEntityUsers speceficEntityUsers;
    String imagePath;
    int count = 0,size = 0,id = 0;
    String timeStamp;
    /**
     * Defaults to the service variant; only the second constructor changes it.
     */
    String className = "MyService";

    /**
     * count, size and id are not used here, only handed back unchanged to myService.send.
     */
    public SendDbData(String userNumber, String status,Double latitude,Double longitude,String imagePath,Context context,MyService myService,String timeStamp,int count,int size,int id){
        this.userNumber = userNumber;
        this.status = status;
        this.latitude = latitude;
        this.longitude = longitude;
        this.imagePath = imagePath;
        this.context = context;
        this.timeStamp = timeStamp;
        this.myService = myService;
        this.count = count;
        this.size = size;
        this.id = id;
    }

    public SendDbData(String userNumber, String status,Double latitude,Double longitude,String imagePath,Context context,SpeceficEntityUsers speceficEntityUsers,String timeStamp){
        this.className = "SpeceficEntityUsers";
        this.userNumber = userNumber;
        this.status = status;
        this.latitude = latitude;
        this.longitude = longitude;
        this.imagePath = imagePath;
        this.context = context;
        this.timeStamp = timeStamp;
        this.speceficEntityUsers = speceficEntityUsers;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        fileUpload();
        return "sResponse";
    }

    private void fileUpload() {
        try {
            // A null bitmap from an unreadable file makes compress throw, which lands in the
            // catch.
            Bitmap b = BitmapFactory.decodeFile(imagePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 0, baos);
            HttpClient client = new HttpClient("http://attendance-server.example/api/attendence_record/");
            client.connectForMultipart();
            client.addFormPart("user_number", userNumber);
            client.addFormPart("status", status);
            client.addFormPart("time", timeStamp);
            client.addFormPart("x", String.valueOf(latitude));
            client.addFormPart("y", String.valueOf(longitude));
            client.addFormPart("mode","offline");
            client.addFilePart("user_image", "test.png", baos.toByteArray());
            client.finishMultipart();
            int serverResponse = client.getCode();
            // Callbacks are posted to the main looper, since this method runs on the background
            // thread.
            if(serverResponse == 200){
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {

                    @Override
                    public void run() {
                        if(className.equalsIgnoreCase("SpeceficEntityUsers")) {
                            speceficEntityUsers.send();
                        }
                        else{
                            myService.send(count,size,id);
                        }

                    }

                });
            }
            else{
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {

                    @Override
                    public void run() {
                        if(!className.equalsIgnoreCase("SpeceficEntityUsers")) {
                            myService.end();
                        }
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // only the service-driven upload has a service to stop
            if(!className.equalsIgnoreCase("SpeceficEntityUsers")) {
                // Unlike the non-200 branch, this call runs directly on the background thread
                // instead of being posted.
                myService.end();
            }
        }
    }
}
