/*
 * Keeps pending events in one SQLite table, one row per event: its id as primary key, its time,
 * and the whole event as JSON, with an index on time. Rows are written one at a time and read back
 * oldest first, at most 100 per query, which is the batch size the upload code checks. After a
 * batch is uploaded, its rows are deleted by time range. In this code EventLogger makes every call
 * through its lock-guarded executor. The open database is kept in a public field.
 */
package com.cydelor.common.eventcollector.auto.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydelor.common.eventcollector.auto.model.EventInfo;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class EventDbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSTION = 1;

    private static final String DATABASE_NAME = "event.db";

    public SQLiteDatabase database;

    public EventDbHelper(Context context){
        super(context,DATABASE_NAME,null,DATABASE_VERSTION);
        // The database is opened for writing once, here. onCreate is then called directly; both
        // its statements use IF NOT EXISTS, so running it on an existing database changes nothing.
        database = getWritableDatabase();
        onCreate(database);
    }


    public void insert(EventInfo event){

        ContentValues values = new ContentValues();
        // queryEvents reads event_json back with JsonUtils.fromJson, so EventInfo.toString must
        // give JSON that parses back into an EventInfo. SQLiteDatabase.insert returns -1 instead
        // of throwing when a row is refused, for example a duplicate event_id; that result is
        // ignored here.
        values.put("event_id" , event.id);
        values.put("event_time" , event.time);
        values.put("event_json" , event.toString());

        database.insert("event_table" , null,values);
    }


    public int count(){
        int  rows =0;
        String[]  columnsToReturn = { "event_time" };
        Cursor cursor = database.query("event_table" , columnsToReturn,null,null,null,null,null);

        rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    public List<EventInfo> queryEvents(){
        String[] columnsToReturn = { "event_json" };
        // Ordering by event_time ascending puts the oldest event first and the newest last, which
        // is what callers use as the from and to of a batch; "100" caps the rows per query.
        Cursor cursor = database.query("event_table",columnsToReturn,null,null,null,null , "event_time asc" ,"100");
        List<EventInfo> events = new ArrayList<>();

        while (cursor.moveToNext()){
            EventInfo info = JsonUtils.fromJson(cursor.getString(cursor.getColumnIndex("event_json")) , EventInfo.class);
            events.add(info);
        }

        LogUtils.logDebug("EventDBHelper" ,"============================");
        if (CollectionUtils.isEmpty(events)){
            LogUtils.logDebug("EventDBHelper","empty");

        }else {
            LogUtils.logDebug("EventDBHelper" ,"query start" +   events.get(0).eventName +" time :" +events.get(0).time );
            LogUtils.logDebug("EventDBHelper" ,"query end" +   events.get(events.size() -1 ).eventName +" time :" +events.get(events.size() -1 ).time );
        }
        cursor.close();
        return events;
    }


    @Override
    public void onCreate(SQLiteDatabase database) {
        String sql = "CREATE TABLE IF NOT EXISTS event_table(event_id TEXT PRIMARY KEY," +
                "event_time TEXT NOT NULL ," +
                "event_json TEXT  NOT NULL)";
        database.execSQL(sql);
        database.execSQL("CREATE INDEX IF NOT EXISTS indeId ON event_table(event_time)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Any version change throws away every stored event before the table is rebuilt.
        String sql = "DROP TABLE IF EXISTS event_table";
        sqLiteDatabase.execSQL(sql);
        onCreate(sqLiteDatabase);
    }


    public void deleteRange(long startTime , long endTime){
        // Both bounds are inclusive, and the values are quoted because event_time is a TEXT
        // column.
        database.execSQL("DELETE FROM event_table" +
                " WHERE event_time>= '" + startTime + "'" +
                " AND event_time<= '" + endTime + "'" );

        LogUtils.logDebug("EventDBHelper" , "delete from " + startTime +" to " + endTime);
        LogUtils.logDebug("EventDBHelper" ,"============================");
    }


    public void clear(){
        database.execSQL("DELETE FROM event_table WHERE event_time> ' 0 '");
        LogUtils.logDebug("EventDBHelper" ,"clear database" );
    }


}
