/*
 * Shows a captured photo, trimmed to a circle, next to the name, number, address and today's date
 * passed in the launching intent, and lets the user record a login or logout for that number. A
 * tap on either button goes through onClick to saveInDb. saveInDb checks the status/date pair
 * stored in default SharedPreferences under the phone number, writes a row through DB, updates the
 * preference keys and returns to SpeceficEntityUsers. onCreate reads the same preference to show
 * only the button that fits the last saved status. The send flag lets only the first button tap
 * through.
 */
package attendence.xlayer.com.samayattendence;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Proxy extends AppCompatActivity implements  View.OnClickListener{

    private static int count=0;
    View decorView;
    String name,number,deviceUuid,status,fileName,imagePath;
    boolean internet,login=false,logout = false;
    double latitude,longitude;
    /**
     * Set on the first button tap so later taps do nothing; only login() and logout() clear it,
     * and only when no photo URI is present.
     */
    private boolean send = false;
    private ImageView imgPreview;
    public static final int MEDIA_TYPE_IMAGE = 1;
    private static final String IMAGE_DIRECTORY_NAME = "Camera_Photos";
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private Uri fileUri;
    ProgressDialog dialog;
    TextView textView;
    String address;
    int uiOptions;
    private DB mydb;
    private boolean cancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proxy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        imgPreview = (ImageView) findViewById(R.id.image);
        // Every extra read below is expected to be present; address in particular must be non-null
        // because replace is called on it straight away to strip double quotes.
        Bundle b = getIntent().getExtras();
        latitude = b.getDouble("latitude");
        longitude = b.getDouble("longitude");
        name = b.getString("name");
        number = b.getString("number");
        status = b.getString("status");
        fileName = b.getString("fileName");
        address = b.getString("address").replace("\"","");
        internet = b.getBoolean("internet");
        textView = (TextView)findViewById(R.id.address);
        textView.setText(address);
        textView = (TextView)findViewById(R.id.name);
        textView.setText(name);
        textView = (TextView)findViewById(R.id.number);
        textView.setText(number);
        // Commas in the pattern are swapped for spaces after formatting, so the label reads as
        // day, short month name and year separated by spaces.
        DateFormat dateFormat = new SimpleDateFormat("dd,MMM,yyyy");
        Calendar cal = Calendar.getInstance();
        textView = (TextView)findViewById(R.id.date);
        textView.setText(dateFormat.format(cal.getTime()).replace(",", " "));
        Button button = (Button)findViewById(R.id.login);
        button.setOnClickListener(this);
        button = (Button)findViewById(R.id.logout);
        button.setOnClickListener(this);
        // The value under the phone number is written by saveInDb as status/yyyyMMdd, so the text
        // before the last slash is the saved status.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String savedData = sharedPreferences.getString(number,null);
        if(savedData != null){
            String SavedStatus = savedData.substring(0,savedData.lastIndexOf("/"));
            Button login = (Button)findViewById(R.id.login);
            Button logout = (Button)findViewById(R.id.logout);
            // After a logout only login is shown, and after any other status only logout; the
            // remaining button is stretched to fill the space. With nothing saved, both stay
            // visible.
            if(SavedStatus.equalsIgnoreCase("logout")){
                logout.setVisibility(View.GONE);
                login.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            else{
                login.setVisibility(View.GONE);
                logout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
        // Relies on fileName having been read from the extras above.
        previewCapturedImage();
    }

    /**
     * Reports whether the package manager lists the camera feature.
     */
    private boolean isDeviceSupportCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Decodes the photo in two passes: the first, with inJustDecodeBounds, only fills outWidth and
     * outHeight. calculateInSampleSize uses those to pick a power-of-two reduction for the second,
     * real decode. fileName is parsed as a URI and its path is used as the file path, and fileUri
     * stays set for the button handlers.
     */
    private void previewCapturedImage() {
        fileUri = Uri.parse(fileName);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // downsizing image as it throws OutOfMemory Exception for larger
        // images
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileUri.getPath(),
                options);
        options.inSampleSize = calculateInSampleSize(options, 70, 70);
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(fileUri.getPath(),
                options);
        // The rotation is applied to the view, not to the bitmap pixels.
        imgPreview.setRotation(270);
        imgPreview.setImageBitmap(getCircleBitmap(bm));
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the requested
     * size. Example: a 4000x3000 image with 70x70 requested gives halves 2000 and 1500; the loop
     * doubles 1, 2, 4, 8, 16 to 32, where 1500/32 = 46 is below 70, so 32 is returned and the
     * decode is about 125x93. An image already within 70x70 returns 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }

        }
        return inSampleSize;
    }

    /**
     * Paints an opaque oval over the whole bitmap area, then draws the photo with SRC_IN so only
     * pixels inside the oval remain. The corners stay transparent because the canvas is cleared to
     * zero alpha first. The red colour only acts as an opaque mask and never shows, and a
     * non-square photo gives an ellipse.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The source bitmap is recycled here, so callers must use only the returned copy.
        bitmap.recycle();

        return output;
    }
    /**
     * Shows a cancelable dialog with the given message and a single OK button that dismisses it.
     */
    public void alertUser(String string){
        AlertDialog alertDialog = new AlertDialog.Builder(Proxy.this).create();
        alertDialog.setTitle("MESSAGE");
        alertDialog.setMessage(string);
        alertDialog.setCancelable(true);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * With a photo URI present, records its path and shows a spinner that a touch outside cannot
     * dismiss; send() later cancels it. Without one, clears send so the buttons work again and
     * asks for a photo.
     */
    public void logout(){
        if(fileUri != null) {
            imagePath = fileUri.getPath();
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Photo verifying... Please wait...");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        else{
            send = false;
            alertUser("Please take your photo");
        }
    }

    /**
     * Same flow as logout().
     */
    public void login(){
        if(fileUri != null) {
            imagePath = fileUri.getPath();
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Photo verifying... Please wait...");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        else{
            send = false;
            alertUser("Please take your photo");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.attendence, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Matches the item by its string form; the Camera item returns to SpeceficEntityUsers with
        // native set, as after saving.
        if(item.toString().equalsIgnoreCase("Camera")){
            Intent intent = new Intent(getApplicationContext(), SpeceficEntityUsers.class);
            Bundle b = new Bundle();
            b.putBoolean("native",true);
            intent.putExtras(b);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onClick(View v) {
        // Every tap vibrates for 100 ms, including taps that the send guard then ignores.
        Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(100);
        switch(v.getId()){
            case R.id.login:
                // send stays true even when saveInDb returns early with an alert, so further taps
                // are ignored until the activity is created again.
                if(send == false) {
                    send = true;
                    if (internet) {
                        if (cancelled == false) {
                            // fileUri was set by previewCapturedImage during onCreate, so this is
                            // the path of the previewed photo.
                            imagePath = fileUri.getPath();
                            saveInDb(number, "login", imagePath);
                        }
                    } else {
                        if (cancelled == false) {
                            imagePath = fileUri.getPath();
                            saveInDb(number, "login", imagePath);
                        }
                    }
                }
                break;
            case R.id.logout:
                if(send == false) {
                    send = true;
                    if (internet) {
                        if (cancelled == false) {
                            imagePath = fileUri.getPath();
                            saveInDb(number, "logout", imagePath);
                        }
                    } else {
                        if (cancelled == false) {
                            imagePath = fileUri.getPath();
                            saveInDb(number, "logout", imagePath);
                        }
                    }
                }
                break;
        }
    }

    /**
     * dialog must already exist from login() or logout(), since it is cancelled first. Stores the
     * image path as the profile picture under number+dp only when none exists yet, then opens
     * SpeceficEntityUsers without the native extra.
     */
    public void send(){
        dialog.cancel();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String dp = sharedPreferences.getString(number+"dp", null);
        if (dp == null) {
            imagePath = fileUri.getPath();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(number + "dp", imagePath);
            editor.commit();
        }
        Intent intent = new Intent(getApplicationContext(), SpeceficEntityUsers.class);
        startActivity(intent);
        finish();
    }

    /**
     * Blocks two cases: the same status as saved on the same day, or a login on a day that already
     * has a saved entry. Dates are compared as yyyyMMdd integers. Example: a saved logout with
     * today's date and a login request hits the second rule, while a saved login with an earlier
     * date allows either status.
     */
    private void saveInDb(String phone,String status,String Path){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String savedData = sharedPreferences.getString(phone,null);
        if(savedData != null){
            String SavedStatus = savedData.substring(0,savedData.lastIndexOf("/"));
            String SavedDate = savedData.substring(savedData.lastIndexOf("/")+1);
            int currentDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
            if(status.equalsIgnoreCase(SavedStatus)&&currentDate==Integer.parseInt(SavedDate)){
                alertUser("Your status is already "+status);
                return;
            }
            else if(status.equalsIgnoreCase("login")&&currentDate==Integer.parseInt(SavedDate)){
                alertUser("You Have Already Logged In Today");
                return;
            }
        }
        // The timestamp carries seconds and a zone offset; the same string goes to DB and to the
        // number+timeStamp preference.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZZZ");
        String timeStamp   = dateFormat.format(new Date());
        mydb = new DB(this);
        mydb.insertContact(phone, status, Path,timeStamp);
        // Keys written: the phone number gets status/yyyyMMdd for the next check, number+dp keeps
        // the first image path ever saved, number+timeStamp the latest time, and last_updated
        // today's date as an integer.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int currentDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        String dp = sharedPreferences.getString(phone+"dp", null);
        if (dp == null) {
            editor.putString(phone + "dp", Path);
        }
        editor.putString(phone,status+"/"+currentDate);
        editor.putString(phone+"timeStamp",timeStamp);
        editor.putInt("last_updated",currentDate);
        // commit writes synchronously, so the values are stored before the next screen is
        // launched.
        editor.commit();
        Toast.makeText(getApplicationContext(), "Your Attendence successfully registered", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getApplicationContext(), SpeceficEntityUsers.class);
        Bundle b = new Bundle();
        b.putBoolean("native",true);
        intent.putExtras(b);
        startActivity(intent);
        finish();
    }

    /**
     * Back leads to SpeceficEntityUsers with native set instead of the previous screen, and
     * finishes this activity.
     */
    @Override
    public void onBackPressed(){
        Intent intent = new Intent(getApplicationContext(), SpeceficEntityUsers.class);
        Bundle b = new Bundle();
        b.putBoolean("native",true);
        intent.putExtras(b);
        startActivity(intent);
        finish();
    }
}
