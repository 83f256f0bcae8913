package attendence.xlayer.com.samayattendence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DB extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "Attendence.db";
    public static final String TABLE_NAME = "marks";

    public DB(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_NAME + " (id integer primary key autoincrement, phone text, status text, path text, time text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }

    public boolean insertContact(String phone, String status, String path, String time) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("phone", phone);
        contentValues.put("status", status);
        contentValues.put("path", path);
        contentValues.put("time", time);
        return getWritableDatabase().insert(TABLE_NAME, null, contentValues) != -1;
    }

    // each kept mark as {id, phone, status, path, time}, oldest first
    public ArrayList<String[]> getAllMarks() {
        ArrayList<String[]> marks = new ArrayList<String[]>();
        Cursor res = getReadableDatabase().rawQuery("select id, phone, status, path, time from " + TABLE_NAME + " order by id", null);
        while (res.moveToNext()) {
            marks.add(new String[]{res.getString(0), res.getString(1), res.getString(2), res.getString(3), res.getString(4)});
        }
        res.close();
        return marks;
    }

    public void deleteMark(int id) {
        getWritableDatabase().delete(TABLE_NAME, "id = ?", new String[]{String.valueOf(id)});
    }
}
