/*
 * Runs one GET request off the main thread and hands the result array of the JSON reply to the
 * screen that created the task. The URL is the first execute argument, and doInBackground returns
 * the parsed object. onPostExecute then runs on the main thread, picks the caller by the className
 * set in the constructor and calls its result method. A failed or non-200 request reaches the
 * caller as null.
 */
package attendence.xlayer.com.samayattendence;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each one-argument constructor stores one caller and a matching className; the no-argument one
 * sets neither, so no callback is made and the array is only reachable through getJason.
 */
public class RequestReport extends AsyncTask<String,Void,JSONObject> {
    private final String USER_AGENT = "Mozilla/5.0";
    JSONArray jsonArray;
    Authenticate authenticate;
    ContentPage contentPage;
    String className;
    SpeceficEntityUsers speceficEntityUsers;
    ChartInterface chartInterface;

    public RequestReport(){

    }
    public RequestReport(Authenticate authenticate){

        this.authenticate = authenticate;
        className = "authenticate";
    }
    public RequestReport(ChartInterface chartInterface){
        this.chartInterface = chartInterface;
        className = "chartInterface";
    }

    public RequestReport(ContentPage contentPage){
        this.contentPage = contentPage;
        className = "contentPage";
    }

    public RequestReport(SpeceficEntityUsers speceficEntityUsers){
        this.speceficEntityUsers = speceficEntityUsers;
        className = "speceficEntityUsers";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(String... args) {
        JSONObject result = new JSONObject();
        try {

            // Any exception, including a bad URL or a body that is not JSON, is caught and leaves
            // result empty.
            URL obj = new URL(args[0]);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            // optional default is GET
            con.setRequestMethod("GET");

            //add request header
            con.setRequestProperty("User-Agent", USER_AGENT);

            int responseCode = con.getResponseCode();
            System.out.println("\nSending 'GET' request to URL : " + args[0]);
            System.out.println("Response Code : " + responseCode);
            if(responseCode == 200) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                // Lines are joined without separators before parsing.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                result = new JSONObject(response.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject jObject) {
        super.onPostExecute(jObject);
        // An empty object means the request failed or returned nothing, and jsonArray becomes
        // null. A reply without a result array throws here, is printed, and leaves jsonArray as it
        // was, which is null on a new task.
        if(jObject.length()>0) {
            try {
                jsonArray = jObject.getJSONArray("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            jsonArray = null;
        }
        if(className !=null){
            if(className.equalsIgnoreCase("authenticate")){
                authenticate.result(jsonArray);
            }
            else if(className.equalsIgnoreCase("contentPage")){
                contentPage.result(jsonArray);
            }
            else if(className.equalsIgnoreCase("speceficEntityUsers")){
                speceficEntityUsers.result(jsonArray);
            }
            else if(className.equalsIgnoreCase("chartInterface")){
                chartInterface.result(jsonArray);
            }
        }
    }

    /**
     * Holds a value only after onPostExecute has run.
     */
    public JSONArray getJason(){
        return jsonArray;
    }


}
