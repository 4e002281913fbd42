/*
 * Local SQLite cache of the parent app's data, with one table per kind of record: child profile,
 * assignments, teacher and school notices, events, holidays, exam timetable and online exam
 * questions. Callers fill a ContentValues keyed by the column names below and insert it. They read
 * rows back by date or id through cursors and empty a table with the delete methods. Every column
 * is text, so each lookup is a string comparison and a date only matches when it is stored in the
 * same format the caller passes. The online exam table also holds the chosen answer, which
 * updateOnlineExamMarks writes back per question.
 */
package com.galbeno.chintamani.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDB extends SQLiteOpenHelper {

    /**
     * File name of the database in the app's private databases directory; SQLiteOpenHelper opens
     * or creates it on the first getReadableDatabase or getWritableDatabase call.
     */
    public static final String db = "parentapp.db";
    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on
     * devices that already have the file.
     */
    public static final int version = 4;

    public SQLiteDB(Context context) {
        super(context, db, null, version);
    }

    /**
     * Runs only when the database file does not exist yet, so a device that already has the file
     * never sees a change made here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // No primary key or unique constraint on childid, so inserting the same child twice stores
        // two rows and getSelectedChild returns both.
        db.execSQL("Create table child(childid text,childfirstname text,childmiddlename text,childlastname text,childgender text," +
                "childemailaddress text,childdob text,childstandard text,childsection text,childrollno text,childimage text" +
                ",childstandard_id text,childsection_id text)");

        db.execSQL("Create table assignments(assignment_date text,assignment_id text," +
                "assignment_title text,subject_name text," +
                "assignment_detail text,teacher_id text," + "teacher_name text,img_url text" +
                ",img_url_one text,img_url_two text)");

        db.execSQL("Create table TeacherNotice(notice_date text,notice_title text" +
                ",notice_description text"
                + ",teacher_id text," +
                "teacher_name text,notice_img text," + "notice_imgOne text,notice_imgTwo text)");

        db.execSQL("Create table SchoolNotice(notice_date text,notice_title text," +
                "notice_description text,school_notice_img text" +
                ",school_notice_imgOne text,school_notice_imgTwo text)");

        // Events is emptied by clearDB, but the event insert and read methods here use SchoolEvent
        // instead.
        db.execSQL("Create table Events(event_date text,created_on text," +
                "event_title text,image text)");
        db.execSQL("Create table TeacherEvents(event_date text,created_on text," +
                "event_title text,image text,description text,"
                + "imageOne text,imageTwo text)");

        db.execSQL("Create table Holidays(holiday_date text,holiday_desc text)");

        db.execSQL("Create table ExamTimeTable(examDate text,"
                + "subjectName text,startTime text,endTime text)");

        db.execSQL("Create table SchoolEvent(event_date text,created_on text," +
                "event_title text,event_description text,school_event_img text," +
                "school_event_imgOne text,school_event_imgTwo text)");
        // SQLite does not enforce these varchar sizes; ans_select is null unless the inserted
        // ContentValues sets it, and updateOnlineExamMarks overwrites it later.
        db.execSQL("Create table OnlineExam( srno varchar(200),sec_id varchar(200),que_name varchar(1000),option_one varchar(1000),option_two varchar(1000),option_three varchar(1000),option_four varchar(1000),correct_option varchar(1000),marks varchar(10), ans_select varchar(50),test_id varchar(50))");

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The row id returned by insert, or -1 on failure such as a key that is not a column, is
     * discarded here and in every insertInto method, so a caller cannot tell whether the row was
     * stored.
     */
    public void insertIntoChild(ContentValues cv) {

        SQLiteDatabase db = getWritableDatabase();
        db.insert("child", null, cv);

    }

    public void insertIntoAssignments(ContentValues cv) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert("assignments", null, cv);
    }

    public void insertIntoTeacherNotice(ContentValues cv) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert("TeacherNotice", null, cv);
    }

    public void insertIntoSchoolNotice(ContentValues cv) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert("SchoolNotice", null, cv);
    }

    /**
     * Writes into SchoolEvent, the same table that getEventsOnDate and deleteFromEvents use, not
     * Events.
     */
    public void insertIntoEvents(ContentValues cv) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert("SchoolEvent", null, cv);
    }

    public void insertIntoTeacherEvents(ContentValues cv) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert("TeacherEvents", null, cv);
    }

    public void insertIntoHoliday(ContentValues cv) {

        SQLiteDatabase db = getWritableDatabase();
        db.insert("Holidays", null, cv);
    }

    public void insertIntoExamTimeTable(ContentValues cv) {

        SQLiteDatabase db = getWritableDatabase();
        db.insert("ExamTimeTable", null, cv);
    }

    /**
     * The caller owns the returned cursor and must close it. String.valueOf on a null id yields
     * the text "null", so a null argument matches only a stored "null" instead of throwing; the
     * same holds for the other lookups.
     */
    public Cursor getSelectedChild(String id) {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery("select * from child where childid = ?", new String[]{String.valueOf(id)});
    }

    public Cursor getAssignmentsOnDate(String date) {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery("select * from assignments where assignment_date = ?", new String[]{String.valueOf(date)});
    }

    public Cursor getTeacherNoticeOndate(String date) {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery("select * from TeacherNotice where notice_date = ?", new String[]{String.valueOf(date)});
    }

    /**
     * Prefix match: the pattern is the argument followed by %, so a stored notice_date that starts
     * with the given string still matches, for example one with a time appended. Any % or _ inside
     * the argument acts as a wildcard too.
     */
    public Cursor getSchoolNoticeOnDate(String date) {
        SQLiteDatabase db = getReadableDatabase();

        return db.rawQuery("select * from SchoolNotice where notice_date like ?", new String[]{date + "%"});
    }

    /**
     * Matches created_on exactly, not event_date.
     */
    public Cursor getEventsOnDate(String date) {
        SQLiteDatabase db = getReadableDatabase();

        return db.rawQuery("select * from SchoolEvent where created_on = ?", new String[]{String.valueOf(date)});
    }

    public Cursor getTeacherEventsOnDate(String date) {
        SQLiteDatabase db = getReadableDatabase();

        return db.rawQuery("select * from TeacherEvents where created_on = ?", new String[]{String.valueOf(date)});
    }

    /**
     * Returns only the holiday_desc column; several holidays on one date come back as several
     * rows.
     */
    public Cursor getHolidayDesc(String date) {
        SQLiteDatabase db = getReadableDatabase();

        return db.rawQuery("select holiday_desc from Holidays where holiday_date = ?", new String[]{String.valueOf(date)});
    }

    public Cursor getExamDetailOnDate(String date) {
        SQLiteDatabase db = getReadableDatabase();

        return db.rawQuery("select * from ExamTimeTable where examDate = ?", new String[]{String.valueOf(date)});
    }

    /**
     * Passing null as the where clause to delete removes every row, as in each delete method
     * below.
     */
    public void deleteFromAssignments() {

        SQLiteDatabase db = getWritableDatabase();
        db.delete("assignments", null, null);
        db.rawQuery("delete from assignments ", null).close();
        db.execSQL("delete from assignments ");
    }

    public void deleteFromTeacherNotice() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("TeacherNotice", null, null);
    }

    public void deleteFromSchoolnotice() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("SchoolNotice", null, null);
    }

    public void deleteFromEvents() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("SchoolEvent", null, null);
    }

    public void deleteFromTeacherEvents() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("TeacherEvents", null, null);
    }

    public void deleteFromHolidays() {

        SQLiteDatabase db = getWritableDatabase();
        db.delete("Holidays", null, null);
    }

    public void deleteFromExamTimeTable() {

        SQLiteDatabase db = getWritableDatabase();
        db.delete("ExamTimeTable", null, null);
    }
    /**
     * Empties the event, assignment, notice and online exam tables but keeps the child, Holidays
     * and ExamTimeTable rows.
     */
    public void clearDB(){
        SQLiteDatabase db = getWritableDatabase();
        db.delete("Events", null, null);
        db.delete("SchoolEvent", null, null);
        db.delete("TeacherEvents", null, null);
        db.delete("assignments", null, null);
        db.delete("TeacherNotice", null, null);
        db.delete("SchoolNotice", null, null);
        db.delete("OnlineExam", null, null);
    }
    public void insertIntoOnlineExam(ContentValues cv) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert("OnlineExam", null, cv);
    }

    public void deleteOnlineExam() {

        SQLiteDatabase db = getWritableDatabase();
        db.delete("OnlineExam", null, null);

    }


    public Cursor getOnlineExamBySecId(String id) {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery("select * from OnlineExam where sec_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns every question of every section and test, with its ids, correct option, marks and
     * chosen answer but without the question or option text.
     */
    public Cursor getAllQues() {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery("select srno,sec_id,correct_option,marks,ans_select,test_id from OnlineExam ", null);
    }

    /**
     * srno is compared as text, so an id of "01" does not match a stored "1".
     */
    public Cursor getOnlineExamByQuestionID(String id) {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery("select * from OnlineExam where srno = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Arguments are bound in placeholder order, the answer first and then srno, and every row with
     * that srno is updated. The database is closed afterwards, so the next helper call reopens it.
     */
    public void updateOnlineExamMarks(String _srNo, String _selectAnsID) {
        SQLiteDatabase db = getWritableDatabase();
        String update = "update OnlineExam set ans_select=? where srno=?";
        db.execSQL(update, new Object[]{String.valueOf(_selectAnsID), String.valueOf(_srNo)});
        db.close();
    }
}
