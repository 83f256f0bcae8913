/*
 * Posts a JSON description of users together with an entity id to the add-user endpoint as a
 * multipart form, in the background. On HTTP 200 it shows a success toast and calls addUser.end()
 * on the main thread. Any other code or exception shows only a failure toast, and end() is not
 * called.
 */
package attendence.xlayer.com.samayattendence;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONObject;

class SendUserData extends AsyncTask<String, Void, String> {
    /**
     * Static, so it is shared by all instances and holds the latest context passed in.
     */
    private static Context context;
    String entityId;
    JSONObject obj;
    AddUser addUser;
    public SendUserData(JSONObject jResult,String entityId,AddUser addUser, Context context){
        this.obj = jResult;
        this.addUser = addUser;
        this.entityId = entityId;
        this.context = context;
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
            HttpClient client = new HttpClient("http://attendance-server.example/api/add_user/");
            client.connectForMultipart();
            // The object is sent as its JSON text; a null object would be sent as the text null.
            client.addFormPart("userDetails", String.valueOf(obj));
            client.addFormPart("entityId",entityId);
            client.finishMultipart();
            int serverResponse = client.getCode();
            if(serverResponse == 200) {
                System.out.println("Server Responded: " + serverResponse);
                if (serverResponse == 200) {
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(context, "All Your User Has Been Successfully Added", Toast.LENGTH_LONG);
                            toast.show();
                            addUser.end();
                        }

                    });
                    // Returning skips the failure toast below.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(context, "Your User Could Not Be Added", Toast.LENGTH_LONG).show();
            }
        });
    }
}
