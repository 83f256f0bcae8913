package attendence.xlayer.com.samayattendence;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

// uploads every mark kept in DB, one after another
public class MyService extends Service {
    private DB mydb;
    private ArrayList<String[]> marks;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mydb = new DB(this);
        marks = mydb.getAllMarks();
        upload(0);
        return START_NOT_STICKY;
    }

    private void upload(int count) {
        if (count >= marks.size()) {
            end();
            return;
        }
        String[] mark = marks.get(count);
        new SendDbData(mark[1], mark[2], null, null, mark[3], getApplicationContext(), this, mark[4], count, marks.size(),
                Integer.parseInt(mark[0])).execute();
    }

    public void send(int count, int size, int id) {
        mydb.deleteMark(id);
        upload(count + 1);
    }

    public void end() {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
