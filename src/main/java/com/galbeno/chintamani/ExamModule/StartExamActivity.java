/*
 * Runs a timed multiple-choice exam: it fetches sections and questions from a web service, caches
 * every question in a local SQLite table, and shows the questions one section at a time. Up to
 * five section labels act as tabs. Tapping one reloads the shared list from the table, and the
 * numbered-bubble ListView, the question text and the four radio buttons all follow the shared
 * index list_position. Each radio choice is written straight to both the table and the in-memory
 * question, so answers survive switching sections. A countdown in the action bar starts once the
 * first section has questions. Submitting, from the menu or when time runs out, reads all rows
 * back and posts them, and the table is cleared when the server reports success.
 */
package com.galbeno.chintamani.ExamModule;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.chintamani.Classes.MyApplication;
import com.galbeno.chintamani.Classes.SQLiteDB;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one exam. The test id and the remaining minutes come from the launching intent, and
 * all question state lives in list, list_position and the SQLite table.
 */
public class StartExamActivity extends AppCompatActivity {

    Button btnSubmit, btn_previousque, btn_nextque;
    RadioButton rb_option_four, rb_option_three, rb_option_two, rb_option_one;
    /**
     * test_id is sent with the question request, stored in every cached row and added to every
     * submitted answer. remaintime is read as a whole number of minutes when the timer starts.
     */
    String test_id, remaintime;

    SharedPreferences pref, prefnoti;
    SharedPreferences.Editor editor, editornoti;
    RadioGroup radioGroup;
    TextView tv_sec_one, tv_sec_two, tv_sec_three, tv_sec_four, tv_sec_five, tv_ques;

    KProgressHUD hud;
    SQLiteDB sqLiteDB;
    /**
     * Questions of the section currently shown. Each section tap replaces this reference, and the
     * adapter and the listeners always read the field, so they see the new list without being
     * rebuilt.
     */
    ArrayList<QuePojo> list = new ArrayList<>();
    ListView listview;
    TextView tv_durationn;
    /**
     * Index into list of the question on screen. The next/previous buttons and a tap on a bubble
     * move it, the radio listener uses it to know which question is being answered, and getView
     * uses it to restore the radio check.
     */
    int list_position = 0;
    /**
     * A single adapter instance is reused for every section; it sizes itself from whatever list
     * currently holds.
     */
    OnlineAdapter adapter;

    /**
     * Binds the views and hides the options and the submit button until questions arrive. It then
     * starts the network load and wires the section tabs, the answer group and the navigation
     * buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_exam);
        rb_option_four = (RadioButton) findViewById(R.id.rb_option_four);
        rb_option_three = (RadioButton) findViewById(R.id.rb_option_three);
        rb_option_two = (RadioButton) findViewById(R.id.rb_option_two);
        rb_option_one = (RadioButton) findViewById(R.id.rb_option_one);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btn_previousque = (Button) findViewById(R.id.btn_previousque);
        btn_nextque = (Button) findViewById(R.id.btn_nextque);

        rb_option_four.setVisibility(View.GONE);
        rb_option_three.setVisibility(View.GONE);
        rb_option_two.setVisibility(View.GONE);
        rb_option_one.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.GONE);

        rb_option_four.setTextSize(16);
        rb_option_three.setTextSize(16);
        rb_option_two.setTextSize(16);
        rb_option_one.setTextSize(16);

        tv_sec_one = (TextView) findViewById(R.id.tv_sec_one);
        tv_sec_two = (TextView) findViewById(R.id.tv_sec_two);
        tv_sec_three = (TextView) findViewById(R.id.tv_sec_three);
        tv_sec_four = (TextView) findViewById(R.id.tv_sec_four);
        tv_sec_five = (TextView) findViewById(R.id.tv_sec_five);
        tv_ques = (TextView) findViewById(R.id.tv_ques);
        listview = (ListView) findViewById(R.id.listview);
        tv_durationn = (TextView) findViewById(R.id.tv_durationn);

         // The same preferences file receives the raw exam response in getData under "testdata".
         pref = getApplicationContext().getSharedPreferences("ParentApp", MODE_PRIVATE); // 0 - for private mode
         editor = pref.edit();


        // Both extras are read without a null check, so the launching intent must carry a Bundle
        // with "test_id" and "remaintime".
        test_id = getIntent().getExtras().getString("test_id");
        remaintime = getIntent().getExtras().getString("remaintime");
        // Non-cancellable spinner, shown while each request is in flight and dismissed in every
        // response and error path.
        hud = KProgressHUD.create(StartExamActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        sqLiteDB = new SQLiteDB(getApplicationContext());
        adapter = new OnlineAdapter(getApplicationContext());

        // Runs before the listeners below are attached. The response arrives asynchronously on the
        // main thread, after onCreate has returned, so the listeners are in place by then.
        getData();

        // Section tab one: highlights itself in red, rebuilds list from the rows whose sec_id
        // equals the tag set in getData, and shows that section's first question. A tab the
        // response never filled has no tag, so toString() throws and the catch leaves the screen
        // as it was.
        tv_sec_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sec_one.setTextColor(getResources().getColor(R.color.red));
                tv_sec_two.setTextColor(getResources().getColor(R.color.white));
                tv_sec_three.setTextColor(getResources().getColor(R.color.white));
                tv_sec_four.setTextColor(getResources().getColor(R.color.white));
                tv_sec_five.setTextColor(getResources().getColor(R.color.white));

                try {
                    list = new ArrayList<QuePojo>();
                    // Column order from the query: srno, sec_id, question, four options, correct
                    // option, marks, then the stored answer. Reading the stored answer at index 9
                    // is what brings back choices made before switching away from the section.
                    Cursor cursor = sqLiteDB.getOnlineExamBySecId(tv_sec_one.getTag().toString());
                    while (cursor.moveToNext()) {
                        String srno = cursor.getString(0);
                        String sec_id = cursor.getString(1);
                        String que_name = cursor.getString(2);
                        String option_one = cursor.getString(3);
                        String option_two = cursor.getString(4);
                        String option_three = cursor.getString(5);
                        String option_four = cursor.getString(6);
                        String correct_option = cursor.getString(7);
                        String marks = cursor.getString(8);
                        String selectedoption = cursor.getString(9);

                        // The last argument "0" clears the current-row flag; only the first
                        // question gets "1" below.
                        list.add(new QuePojo(srno, sec_id, que_name, option_one, option_two, option_three, option_four, correct_option, marks, selectedoption, "0"));
                    }
                    cursor.close();
                    // Re-setting the adapter makes the ListView ask it again for getCount and the
                    // rows of the new list.
                    listview.setAdapter(adapter);
                    // An empty section leaves the previous question text and options on screen,
                    // and list_position unchanged.
                    if (list.size() != 0) {
                        list_position = 0;
                        // Marks bubble 1 as current so the adapter draws its number in red.
                        list.get(0).setValuefortextcolor("1");
                        tv_ques.setText(list.get(0).getQue_name());
                        tv_ques.setText(list.get(0).getQue_name());
                        rb_option_four.setText(list.get(0).getOption_four());
                        rb_option_three.setText(list.get(0).getOption_three());
                        rb_option_two.setText(list.get(0).getOption_two());
                        rb_option_one.setText(list.get(0).getOption_one());

                    }

                } catch (Exception e) {

                }
            }
        });
        // Same reload as tab one, for the section tagged on tab two.
        tv_sec_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    tv_sec_one.setTextColor(getResources().getColor(R.color.white));
                    tv_sec_two.setTextColor(getResources().getColor(R.color.red));
                    tv_sec_three.setTextColor(getResources().getColor(R.color.white));
                    tv_sec_four.setTextColor(getResources().getColor(R.color.white));
                    tv_sec_five.setTextColor(getResources().getColor(R.color.white));

                    Cursor cursor = sqLiteDB.getOnlineExamBySecId(tv_sec_two.getTag().toString());
                    list = new ArrayList<QuePojo>();
                    while (cursor.moveToNext()) {
                        String srno = cursor.getString(0);
                        String sec_id = cursor.getString(1);
                        String que_name = cursor.getString(2);
                        String option_one = cursor.getString(3);
                        String option_two = cursor.getString(4);
                        String option_three = cursor.getString(5);
                        String option_four = cursor.getString(6);
                        String correct_option = cursor.getString(7);
                        String marks = cursor.getString(8);
                        String selectedoption = cursor.getString(9);

                        list.add(new QuePojo(srno, sec_id, que_name, option_one, option_two, option_three, option_four, correct_option, marks, selectedoption, "0"));
                    }
                    cursor.close();
                    listview.setAdapter(adapter);
                    if (list.size() != 0) {

                        list_position = 0;
                        list.get(0).setValuefortextcolor("1");
                        tv_ques.setText(list.get(0).getQue_name());
                        tv_ques.setText(list.get(0).getQue_name());
                        rb_option_four.setText(list.get(0).getOption_four());
                        rb_option_three.setText(list.get(0).getOption_three());
                        rb_option_two.setText(list.get(0).getOption_two());
                        rb_option_one.setText(list.get(0).getOption_one());
                    }

                } catch (Exception e) {

                }
            }
        });
        // Same reload as tab one, for the section tagged on tab three.
        tv_sec_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    tv_sec_one.setTextColor(getResources().getColor(R.color.white));
                    tv_sec_two.setTextColor(getResources().getColor(R.color.white));
                    tv_sec_three.setTextColor(getResources().getColor(R.color.red));
                    tv_sec_four.setTextColor(getResources().getColor(R.color.white));
                    tv_sec_five.setTextColor(getResources().getColor(R.color.white));

                    Cursor cursor = sqLiteDB.getOnlineExamBySecId(tv_sec_three.getTag().toString());
                    list = new ArrayList<QuePojo>();
                    while (cursor.moveToNext()) {
                        String srno = cursor.getString(0);
                        String sec_id = cursor.getString(1);
                        String que_name = cursor.getString(2);
                        String option_one = cursor.getString(3);
                        String option_two = cursor.getString(4);
                        String option_three = cursor.getString(5);
                        String option_four = cursor.getString(6);
                        String correct_option = cursor.getString(7);
                        String marks = cursor.getString(8);
                        String selectedoption = cursor.getString(9);

                        list.add(new QuePojo(srno, sec_id, que_name, option_one, option_two, option_three, option_four, correct_option, marks, selectedoption, "0"));
                    }
                    cursor.close();
                    listview.setAdapter(adapter);
                    if (list.size() != 0) {
                        list_position = 0;
                        list.get(0).setValuefortextcolor("1");
                        tv_ques.setText(list.get(0).getQue_name());
                        tv_ques.setText(list.get(0).getQue_name());
                        rb_option_four.setText(list.get(0).getOption_four());
                        rb_option_three.setText(list.get(0).getOption_three());
                        rb_option_two.setText(list.get(0).getOption_two());
                        rb_option_one.setText(list.get(0).getOption_one());

                    }

                } catch (Exception e) {

                }
            }
        });
        // Same reload as tab one, for the section tagged on tab four.
        tv_sec_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    tv_sec_one.setTextColor(getResources().getColor(R.color.white));
                    tv_sec_two.setTextColor(getResources().getColor(R.color.white));
                    tv_sec_three.setTextColor(getResources().getColor(R.color.white));
                    tv_sec_four.setTextColor(getResources().getColor(R.color.red));
                    tv_sec_five.setTextColor(getResources().getColor(R.color.white));

                    Cursor cursor = sqLiteDB.getOnlineExamBySecId(tv_sec_four.getTag().toString());
                    list = new ArrayList<QuePojo>();
                    while (cursor.moveToNext()) {
                        String srno = cursor.getString(0);
                        String sec_id = cursor.getString(1);
                        String que_name = cursor.getString(2);
                        String option_one = cursor.getString(3);
                        String option_two = cursor.getString(4);
                        String option_three = cursor.getString(5);
                        String option_four = cursor.getString(6);
                        String correct_option = cursor.getString(7);
                        String marks = cursor.getString(8);
                        String selectedoption = cursor.getString(9);
                        list.add(new QuePojo(srno, sec_id, que_name, option_one, option_two, option_three, option_four, correct_option, marks, selectedoption, "0"));
                    }
                    cursor.close();
                    listview.setAdapter(adapter);
                    if (list.size() != 0) {

                        list_position = 0;
                        list.get(0).setValuefortextcolor("1");
                        tv_ques.setText(list.get(0).getQue_name());
                        tv_ques.setText(list.get(0).getQue_name());
                        rb_option_four.setText(list.get(0).getOption_four());
                        rb_option_three.setText(list.get(0).getOption_three());
                        rb_option_two.setText(list.get(0).getOption_two());
                        rb_option_one.setText(list.get(0).getOption_one());

                    }

                } catch (Exception e) {

                }
            }
        });
        // Same reload as tab one, for the section tagged on tab five; here the current-row flag is
        // set after the texts.
        tv_sec_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    tv_sec_one.setTextColor(getResources().getColor(R.color.white));
                    tv_sec_two.setTextColor(getResources().getColor(R.color.white));
                    tv_sec_three.setTextColor(getResources().getColor(R.color.white));
                    tv_sec_four.setTextColor(getResources().getColor(R.color.white));
                    tv_sec_five.setTextColor(getResources().getColor(R.color.red));

                    Cursor cursor = sqLiteDB.getOnlineExamBySecId(tv_sec_five.getTag().toString());
                    list = new ArrayList<QuePojo>();
                    while (cursor.moveToNext()) {
                        String srno = cursor.getString(0);
                        String sec_id = cursor.getString(1);
                        String que_name = cursor.getString(2);
                        String option_one = cursor.getString(3);
                        String option_two = cursor.getString(4);
                        String option_three = cursor.getString(5);
                        String option_four = cursor.getString(6);
                        String correct_option = cursor.getString(7);
                        String marks = cursor.getString(8);
                        String selectedoption = cursor.getString(9);

                        list.add(new QuePojo(srno, sec_id, que_name, option_one, option_two, option_three, option_four, correct_option, marks, selectedoption, "0"));
                    }
                    cursor.close();
                    listview.setAdapter(adapter);
                    if (list.size() != 0) {

                        list_position = 0;
                        tv_ques.setText(list.get(0).getQue_name());
                        rb_option_four.setText(list.get(0).getOption_four());
                        rb_option_three.setText(list.get(0).getOption_three());
                        rb_option_two.setText(list.get(0).getOption_two());
                        rb_option_one.setText(list.get(0).getOption_one());

                        tv_ques.setText(list.get(0).getQue_name());
                        list.get(0).setValuefortextcolor("1");
                    }

                } catch (Exception e) {

                }
            }
        });

        // Records an answer for the question at list_position. checkedId is matched to one of the
        // four buttons and stored as "1" to "4". For example, choosing the third option writes "3"
        // both to the row with that question's srno and to the in-memory question.
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // clearCheck in getView also fires this listener with checkedId -1, which
                        // matches none of the four branches, so nothing is stored then.
                        if (checkedId == R.id.rb_option_one) {
                            if (((RadioButton) findViewById(R.id.rb_option_one)).isChecked()) {
                                try {
                                    // The table is updated before the in-memory question, so the
                                    // answer is saved even if the list is later swapped for
                                    // another section. The bubble colour changes only on the next
                                    // adapter refresh.
                                    sqLiteDB.updateOnlineExamMarks(list.get(list_position).getSrno(), "1");
                                    list.get(list_position).setSelectedOption("1");

                                } catch (Exception e) {
                                    Log.v("exception", e.toString());
                                }
                            }
                        }
                        if (checkedId == R.id.rb_option_two) {
                            if (((RadioButton) findViewById(R.id.rb_option_two)).isChecked()) {
                                try {
                                    sqLiteDB.updateOnlineExamMarks(list.get(list_position).getSrno(), "2");
                                    list.get(list_position).setSelectedOption("2");
                                } catch (Exception e) {
                                    Log.v("exception", e.toString());
                                }
                            }
                        }
                        if (checkedId == R.id.rb_option_three) {
                            if (((RadioButton) findViewById(R.id.rb_option_three)).isChecked()) {
                                try {
                                    sqLiteDB.updateOnlineExamMarks(list.get(list_position).getSrno(), "3");
                                    list.get(list_position).setSelectedOption("3");
                                } catch (Exception e) {
                                    Log.v("exception", e.toString());
                                }
                            }
                        }
                        if (checkedId == R.id.rb_option_four) {
                            if (((RadioButton) findViewById(R.id.rb_option_four)).isChecked()) {
                                try {
                                    sqLiteDB.updateOnlineExamMarks(list.get(list_position).getSrno(), "4");
                                    list.get(list_position).setSelectedOption("4");

                                } catch (Exception e) {
                                    Log.v("exception", e.toString());
                                }
                            }
                        }

                    }
                });

        // Same confirmation as the menu's submit item; mode 1 adds a Cancel button.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog("Alert", "Are you sure to submit this exam", 1);

            }
        });
        // Moves to the next question in the current section. For example, with 5 questions and
        // list_position 4, the guard returns because 4 >= 5 - 1.
        btn_nextque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // already at the last question
                if (list_position >= list.size() - 1) {
                    return;
                }
                // The index is advanced before any list access, so every get below reads the new
                // question.
                list_position++;

                // Clears every current-row flag first so that exactly one bubble is drawn red
                // after the refresh.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setValuefortextcolor("0");
                }
                tv_ques.setText(list.get(list_position).getQue_name());
                rb_option_four.setText(list.get(list_position).getOption_four());
                rb_option_three.setText(list.get(list_position).getOption_three());
                rb_option_two.setText(list.get(list_position).getOption_two());
                rb_option_one.setText(list.get(list_position).getOption_one());

                tv_ques.setText(list.get(list_position).getQue_name());
                list.get(list_position).setValuefortextcolor("1");

                if (list_position == 0) {

                } else if (list_position > 0) {
                    if (list_position != list.size() - 1) {

                    }
                }else {
                    if (list_position != list.size()-1){


                    }
                }
                // The refresh re-runs getView, and the row at list_position clears the radio group
                // and re-checks the stored answer for the new question.
                adapter.notifyDataSetChanged();
            }
        });
        // Moves to the previous question; at index 0 the guard returns, so the index never goes
        // negative.
        btn_previousque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // already at the first question
                if (list_position <= 0) {
                    return;
                }
                // Decremented before the texts are read, so they show the question now current.
                list_position--;
                tv_ques.setText(list.get(list_position).getQue_name());
                rb_option_four.setText(list.get(list_position).getOption_four());
                rb_option_three.setText(list.get(list_position).getOption_three());
                rb_option_two.setText(list.get(list_position).getOption_two());
                rb_option_one.setText(list.get(list_position).getOption_one());

                tv_ques.setText(list.get(list_position).getQue_name());


                // Only one current-row flag stays set: all are cleared, then the new index is
                // marked.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setValuefortextcolor("0");
                }
                list.get(list_position).setValuefortextcolor("1");

                if (list_position == 0) {

                } else if (list_position > 0) {
                    if (list_position != list.size() - 1) {

                    }
                }else {
                    if (list_position != list.size()-1){


                    }
                }
                // Redraw needed for the red number and for getView to restore the radio check of
                // the newly shown question.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Kept so the countdown can write into the action-bar time item once the menu exists.
     */
    private Menu menus;
    MenuItem timerMenuItem;

    /**
     * Inflates the exam menu and remembers its time item, which the countdown in getData uses as
     * its display.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.exam_menu, menu);
        menus = menu;
        timerMenuItem = menus.findItem(R.id.action_time);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The time item only displays the countdown, so a tap on it is consumed without action. The
     * submit item asks for confirmation with a Cancel option, and other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {

            case R.id.action_time:

                break;

            case R.id.action_submit:
                updateDialog("Alert", "Are you sure to submit this exam", 1);

                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Posts adminid and test_id to the question service. On success it rebuilds the local table,
     * fills the tabs, shows the first section's first question and starts the countdown. On a
     * network error it dismisses the spinner and shows a toast.
     */
    public void getData() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.GET_ONLINEEXAM_QUES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("xxxxxxx", "" + response);
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }

                        try {
                            // Keeps the raw response in the "ParentApp" preferences under
                            // "testdata"; commit writes it synchronously before parsing begins.
                            editor.putString("testdata",response).commit();
                            JSONObject json = new JSONObject(response);
                            // Old rows are deleted before inserting, so the table holds only the
                            // questions of this response, each with a cleared answer.
                            sqLiteDB.deleteOnlineExam();
                            list = new ArrayList<QuePojo>();
                            // Both arrays are required; a missing key throws JSONException, which
                            // skips the rest of the setup and leaves the options hidden.
                            JSONArray array_section = json.getJSONArray("exam_section");
                            JSONArray array_que = json.getJSONArray("exam_questions");
                            // The section index picks the tab: sections 0 to 4 fill tabs one to
                            // five, and any section beyond the fifth has no tab. Each tab keeps
                            // its sec_id as a tag for the click handlers.
                            for (int i = 0; i < array_section.length(); i++) {

                                if (i == 0) {
                                    tv_sec_one.setVisibility(View.VISIBLE);
                                    tv_sec_one.setText(array_section.getJSONObject(i).getString("section_name"));
                                    tv_sec_one.setTag(array_section.getJSONObject(i).getString("sec_id"));
                                }
                                if (i == 1) {
                                    tv_sec_two.setVisibility(View.VISIBLE);
                                    tv_sec_two.setText(array_section.getJSONObject(i).getString("section_name"));
                                    tv_sec_two.setTag(array_section.getJSONObject(i).getString("sec_id"));
                                }
                                if (i == 2) {
                                    tv_sec_three.setVisibility(View.VISIBLE);
                                    tv_sec_three.setText(array_section.getJSONObject(i).getString("section_name"));
                                    tv_sec_three.setTag(array_section.getJSONObject(i).getString("sec_id"));
                                }
                                if (i == 3) {
                                    tv_sec_four.setVisibility(View.VISIBLE);
                                    tv_sec_four.setText(array_section.getJSONObject(i).getString("section_name"));
                                    tv_sec_four.setTag(array_section.getJSONObject(i).getString("sec_id"));
                                }
                                if (i == 4) {
                                    tv_sec_five.setVisibility(View.VISIBLE);
                                    tv_sec_five.setText(array_section.getJSONObject(i).getString("section_name"));
                                    tv_sec_five.setTag(array_section.getJSONObject(i).getString("sec_id"));
                                }

                            }


                            // Every question of every section goes into the table, while only
                            // those of the first section go into list for the initial screen.
                            for (int i = 0; i < array_que.length(); i++) {

                                String srno = array_que.getJSONObject(i).getString("srno");
                                String sec_id = array_que.getJSONObject(i).getString("sec_id");
                                String que_name = array_que.getJSONObject(i).getString("que_name");
                                String option_one = array_que.getJSONObject(i).getString("option_one");
                                String option_two = array_que.getJSONObject(i).getString("option_two");
                                String option_three = array_que.getJSONObject(i).getString("option_three");
                                String option_four = array_que.getJSONObject(i).getString("option_four");
                                String correct_option = array_que.getJSONObject(i).getString("correct_option");
                                String marks = array_que.getJSONObject(i).getString("marks");

                                ContentValues cv = new ContentValues();
                                cv.put("srno", srno);
                                cv.put("sec_id", sec_id);
                                cv.put("que_name", que_name);
                                cv.put("option_one", option_one);
                                cv.put("option_two", option_two);
                                cv.put("option_three", option_three);
                                cv.put("option_four", option_four);
                                cv.put("correct_option", correct_option);
                                cv.put("marks", marks);
                                // "0" marks a question as not yet answered; the radio listener
                                // later replaces it with "1" to "4".
                                cv.put("ans_select", "0");
                                cv.put("test_id", test_id);
                                sqLiteDB.insertIntoOnlineExam(cv);

                                // The tag was set from a JSON string, so equals compares the text
                                // of the two section ids. With no sections, the tag is null and no
                                // question is added.
                                if (array_que.getJSONObject(i).getString("sec_id").equals(tv_sec_one.getTag())) {
                                    list.add(new QuePojo(srno, sec_id, que_name, option_one, option_two, option_three, option_four, correct_option, marks, "0", "0"));

                                }

                            }
                            // Binds the bubbles for the first section; with an empty list the
                            // ListView simply shows nothing.
                            listview.setAdapter(adapter);

                            // The rest of the setup, including the timer, runs only when the first
                            // section has at least one question.
                            if (list.size() != 0) {
                                tv_sec_one.setTextColor(getResources().getColor(R.color.red));
                                tv_sec_two.setTextColor(getResources().getColor(R.color.white));
                                tv_sec_three.setTextColor(getResources().getColor(R.color.white));
                                tv_sec_four.setTextColor(getResources().getColor(R.color.white));
                                tv_sec_five.setTextColor(getResources().getColor(R.color.white));

                                rb_option_four.setVisibility(View.VISIBLE);
                                rb_option_three.setVisibility(View.VISIBLE);
                                rb_option_two.setVisibility(View.VISIBLE);
                                rb_option_one.setVisibility(View.VISIBLE);
                                // The in-layout submit button stays hidden; submitting goes
                                // through the menu or the timeout dialog.
                                btnSubmit.setVisibility(View.INVISIBLE);
                                list_position = 0;
                                list.get(0).setValuefortextcolor("1");
                                tv_ques.setText(list.get(0).getQue_name());
                                rb_option_four.setText(list.get(0).getOption_four());
                                rb_option_three.setText(list.get(0).getOption_three());
                                rb_option_two.setText(list.get(0).getOption_two());
                                rb_option_one.setText(list.get(0).getOption_one());

                                        // remaintime counts minutes: "45" gives 2700 seconds, so
                                        // the timer below runs 2,700,000 ms and ticks once per
                                        // second.
                                        long totalSeconds = Long.parseLong(remaintime)*60;
                                        new CountDownTimer(totalSeconds*1000, 1000) {

                                            public void onTick(long millisUntilFinished) {
                                                // Shows minutes within the hour and seconds. With
                                                // 3,661,000 ms left (1 h 1 min 1 s), toMinutes gives
                                                // 61 and % 60 leaves 1, so the title reads "01: 01".
                                                String hms = String.format(Locale.getDefault(), "%02d: %02d",
                                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                                                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

                                                timerMenuItem.setTitle(hms);
                                            }

                                            // On expiry the duration label turns red and a dialog
                                            // with only a Submit button opens. Mode 0 adds no
                                            // Cancel, so the student can only submit.
                                            public void onFinish() {
                                                tv_durationn.setTextColor(getResources().getColor(R.color.red));
                                                tv_durationn.setText("Time over!");
                                                updateDialog("Time over","Please wait for result..!",0);
                                            }

                                        }.start();
                            }


                        } catch (JSONException e) {
                            if (hud.isShowing()) {
                                hud.dismiss();
                            }
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            // A failed or timed-out request dismisses the spinner and leaves every option hidden,
            // since nothing was loaded.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_LONG).show();
            }
        }) {
            // Form fields sent with the POST, where test_id is the value taken from the intent.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("adminid", "12");
                params.put("test_id", test_id);
                return params;
            }
        };
        // 30000 ms timeout with 0 retries, so a slow server gets a single attempt before the error
        // listener runs; caching is off so every load reaches the server.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);

    }

    /**
     * One question of the current section. SelectedOption holds "0" for unanswered or "1" to "4"
     * for the chosen option, matching the ans_select column.
     */
    class QuePojo {
        String srno, sec_id, que_name, option_one, option_two, option_three, option_four, correct_option, marks,SelectedOption;

        public String getValuefortextcolor() {
            return valuefortextcolor;
        }

        public void setValuefortextcolor(String valuefortextcolor) {
            this.valuefortextcolor = valuefortextcolor;
        }

        /**
         * "1" marks the row that is currently shown, which the adapter draws in red; "0" is used
         * for every other row.
         */
        String valuefortextcolor;
        public QuePojo(String srno, String sec_id, String que_name, String option_one, String option_two, String option_three, String option_four, String correct_option, String marks, String SelectedOption,String valuefortextcolor) {
            this.srno = srno;
            this.sec_id = sec_id;
            this.que_name = que_name;
            this.option_one = option_one;
            this.option_two = option_two;
            this.option_three = option_three;
            this.option_four = option_four;
            this.correct_option = correct_option;
            this.marks = marks;
            this.SelectedOption = SelectedOption;
            this.valuefortextcolor = valuefortextcolor;
        }

        public String getSelectedOption() {
            return SelectedOption;
        }

        public void setSelectedOption(String selectedOption) {
            SelectedOption = selectedOption;
        }

        public String getSrno() {
            return srno;
        }

        public void setSrno(String srno) {
            this.srno = srno;
        }

        public String getSec_id() {
            return sec_id;
        }

        public void setSec_id(String sec_id) {
            this.sec_id = sec_id;
        }

        public String getQue_name() {
            return que_name;
        }

        public void setQue_name(String que_name) {
            this.que_name = que_name;
        }

        public String getOption_one() {
            return option_one;
        }

        public void setOption_one(String option_one) {
            this.option_one = option_one;
        }

        public String getOption_two() {
            return option_two;
        }

        public void setOption_two(String option_two) {
            this.option_two = option_two;
        }

        public String getOption_three() {
            return option_three;
        }

        public void setOption_three(String option_three) {
            this.option_three = option_three;
        }

        public String getOption_four() {
            return option_four;
        }

        public void setOption_four(String option_four) {
            this.option_four = option_four;
        }

        public String getCorrect_option() {
            return correct_option;
        }

        public void setCorrect_option(String correct_option) {
            this.correct_option = correct_option;
        }

        public String getMarks() {
            return marks;
        }

        public void setMarks(String marks) {
            this.marks = marks;
        }
    }

    /**
     * Shows a non-cancellable dialog whose Submit button sends all answers. Mode 1 (user-started
     * submission) also offers Cancel, while mode 0 (time over) does not.
     */
    public void updateDialog(String title, String message, int mode) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(title);
            builder.setMessage(message);
            // The dialog is dismissed before the upload starts, so the spinner in sendToServer is
            // what the user sees while it runs.
            builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    sendMarkData();
                }
            });
            // mode 1 lets the user cancel the submission
            if (mode == 1) {
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            }

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // To Handle dialogbox screen when touched outside
            alertDialog.setCanceledOnTouchOutside(false);
            // To set dialogbox not cancel when back key pressed
            alertDialog.setCancelable(false);
        } catch (Exception e) {
            Log.v("Exception ", e.toString());
        }

    }

    /**
     * Draws one numbered bubble per question of the current section and lets a tap on a bubble
     * jump to that question. It also restores the radio check for the current question each time
     * the current row is drawn.
     */
    public class OnlineAdapter extends BaseAdapter {
        Context context;

        public OnlineAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the outer list field on every call, so it follows whatever section list was
            // loaded last.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the question; the code here reads questions
            // from list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertview, ViewGroup parent) {

            // A new row view is inflated on every call and convertview is not reused.
            View v = View.inflate(context, R.layout.que_number_layout, null);
            final Holder holder = new Holder();
            holder.tv_queno = (TextView) v.findViewById(R.id.tv_queno);

            // Bubbles are numbered from 1: position 0 shows "1".
            holder.tv_queno.setText(position + 1 + "");
            // Unanswered bubbles keep oval_shape_4; any stored answer from "1" to "4" switches the
            // bubble to oval_shape3 below.
            holder.tv_queno.setBackground(getResources().getDrawable(R.drawable.oval_shape_4));
            if (list_position == position) {
                Log.v("xxxxxx", "position ");
            }

            if (list.get(position).getSelectedOption().equals("1")) {
                holder.tv_queno.setBackgroundColor(getResources().getColor(R.color.white));
                holder.tv_queno.setBackground(getResources().getDrawable(R.drawable.oval_shape3));
            }
            else if (list.get(position).getSelectedOption().equals("2")) {
                holder.tv_queno.setBackgroundColor(getResources().getColor(R.color.white));
                holder.tv_queno.setBackground(getResources().getDrawable(R.drawable.oval_shape3));
            }
            else if (list.get(position).getSelectedOption().equals("3")) {
                holder.tv_queno.setBackgroundColor(getResources().getColor(R.color.white));
                holder.tv_queno.setBackground(getResources().getDrawable(R.drawable.oval_shape3));
            }
            else if (list.get(position).getSelectedOption().equals("4")) {
                holder.tv_queno.setBackgroundColor(getResources().getColor(R.color.white));
                holder.tv_queno.setBackground(getResources().getDrawable(R.drawable.oval_shape3));
            }

            // The radio group shows only the current question's answer, so it is cleared and then
            // re-checked from the stored value. An answer of "0" leaves all four options
            // unchecked.
            if (position == list_position) {
                radioGroup.clearCheck();
                if (list.get(position).getSelectedOption().equals("1")) {
                    rb_option_one.setChecked(true);
                } else if (list.get(position).getSelectedOption().equals("2")) {
                    rb_option_two.setChecked(true);
                } else if (list.get(position).getSelectedOption().equals("3")) {
                    rb_option_three.setChecked(true);
                } else if (list.get(position).getSelectedOption().equals("4")) {
                    rb_option_four.setChecked(true);
                }
            }
            // Red number for the row flagged as current, black for all others.
            if (list.get(position).getValuefortextcolor().equals("1")) {
                holder.tv_queno.setTextColor(getResources().getColor(R.color.red));
            }else {
                holder.tv_queno.setTextColor(getResources().getColor(R.color.black));

            }
            // Tapping a bubble makes its question current: it sets the index, shows the texts,
            // checks the stored answer, moves the red flag and redraws.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before checking a radio button, so the radio listener stores the
                    // re-check against this question and not the previously shown one.
                    list_position = position;

                    rb_option_four.setText(list.get(position).getOption_four());
                    rb_option_three.setText(list.get(position).getOption_three());
                    rb_option_two.setText(list.get(position).getOption_two());
                    rb_option_one.setText(list.get(position).getOption_one());
                    tv_ques.setText(list.get(position).getQue_name());

                    Log.v("xxxxx list","" + list.get(position).getSelectedOption());
                    if (list.get(position).getSelectedOption().equals("1")) {
                        rb_option_one.setChecked(true);
                        holder.tv_queno.setBackgroundColor(getResources().getColor(R.color.white));
                        holder.tv_queno.setBackground(getResources().getDrawable(R.drawable.oval_shape3));
                    } else if (list.get(position).getSelectedOption().equals("2")) {
                        rb_option_two.setChecked(true);
                        holder.tv_queno.setBackgroundColor(getResources().getColor(R.color.white));
                        holder.tv_queno.setBackground(getResources().getDrawable(R.drawable.oval_shape3));
                    } else if (list.get(position).getSelectedOption().equals("3")) {
                        rb_option_three.setChecked(true);
                        holder.tv_queno.setBackgroundColor(getResources().getColor(R.color.white));
                        holder.tv_queno.setBackground(getResources().getDrawable(R.drawable.oval_shape3));
                    } else if (list.get(position).getSelectedOption().equals("4")) {
                        rb_option_four.setChecked(true);
                        holder.tv_queno.setBackgroundColor(getResources().getColor(R.color.white));
                        holder.tv_queno.setBackground(getResources().getDrawable(R.drawable.oval_shape3));
                    }

                    if (list_position == 0) {

                    } else if (list_position > 0) {
                        if (list_position != list.size() - 1) {

                        }
                    }else {
                        if (list_position != list.size()-1){


                        }
                    }

                        // Clears all flags and then marks the tapped row, so exactly one bubble is
                        // red after the redraw.
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setValuefortextcolor("0");
                        }
                        list.get(position).setValuefortextcolor("1");


                    // Redraws every bubble, which also runs the clearCheck and re-check step for
                    // the new current row.
                    OnlineAdapter.this.notifyDataSetChanged();


                }
            });
            return v;
        }

        class Holder {
            TextView tv_queno;

        }
    }

    /**
     * Back key presses return false here without reaching super, so the default handling that
     * would close the exam screen does not run. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Collects every cached row, across all sections and not only the one on screen, into a JSON
     * array with the test and student ids, then uploads it. Any exception while building skips the
     * upload silently.
     */
    public void sendMarkData() {

        try {
            JSONArray jsonArray = new JSONArray();
            // Column order read below: question id, section id, correct option, marks, stored
            // answer.
            Cursor cursor = sqLiteDB.getAllQues();
            while (cursor.moveToNext()) {
                JSONObject obj = new JSONObject();
                obj.put("que_id", cursor.getString(0));
                obj.put("sec_id", cursor.getString(1));
                obj.put("correct_option", cursor.getString(2));
                obj.put("marks", cursor.getString(3));
                obj.put("user_ans", cursor.getString(4));
                obj.put("test_id", test_id);
                // A new SessionManager is created per row; each object carries the same selected
                // child id from the session.
                obj.put("student_id", new SessionManager(getApplicationContext()).getselectedchildid());
                jsonArray.put(obj);
            }
            cursor.close();

            // Only reached after the cursor is closed and every row is in the array.
            sendToServer(jsonArray);

        } catch (Exception e) {
        }
    }

    /**
     * Posts the answer array as one form field. A reply with success 1 clears the local table and
     * closes the screen; any other success value or a network error shows "Could not connect" and
     * keeps the screen open.
     */
    public void sendToServer(final JSONArray jsonArray) {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.SET_UPLOAD_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("xxxxxxx", "" + response);
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }

                        try {
                            // The answers stay on the phone until the school reports them saved.
                            if (new JSONObject(response).getInt("success") == 1) {
                                // Deleting before finish means a later exam starts from an empty
                                // table even if getData's own delete were skipped.
                                sqLiteDB.deleteOnlineExam();
                                finish();
                                Toast.makeText(getApplicationContext(), "Thank you..!", Toast.LENGTH_LONG).show();
                            } else {
                                // The screen stays open, so the student can submit again through
                                // the menu's submit item.
                                Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            if (hud.isShowing()) {
                                hud.dismiss();
                            }
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The whole answer array travels as one string in the "submitdata" form field.
                params.put("submitdata", jsonArray.toString());
                Log.v("xxxxxxx", jsonArray.toString());
                return params;
            }
        };
        // One 30-second attempt with no retries and no caching, the same policy as the question
        // request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);

    }
}
