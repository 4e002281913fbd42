/*
 * Shows the exam timetable for the session's standard and section in two server round trips. On
 * each resume with a connection, it posts for the exam names and fills a spinner whose first entry
 * is a "Select Exam" placeholder with id "0". Picking a real exam stores its id in exam_id and
 * posts a second request. That response refills examList, replaces the rows of the local exam
 * timetable table and sets a new ExamListAdapter. Both requests share one progress HUD, which is
 * shown before each request is queued and dismissed in every callback path.
 */
package com.galbeno.chintamani.Fragment;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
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
import com.galbeno.chintamani.Classes.Staticvars;
import com.galbeno.chintamani.Classes.Utils;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamTimeTableFragment extends Fragment {

    public ExamTimeTableFragment() {
        // Required empty public constructor
    }

    /**
     * Placeholder-aware selector: its position i indexes examNameList and examIdList in step,
     * because both lists are rebuilt together with the placeholder at index 0.
     */
    Spinner ExamName_Spinner;
    /**
     * Raw rows from the last timetable response, with strings as the server sent them; formatting
     * for display happens only in ExamListAdapter.getView.
     */
    ArrayList<ExamObject> examList;
    ListView ListView_ExamTimeTable;
    KProgressHUD hud;
    SQLiteDB db;
    /**
     * Holds whichever array was parsed last, names or timetable entries, and is only read inside
     * the callback that set it.
     */
    JSONArray jsonArray;
    /**
     * Id of the exam picked in the spinner, set just before getExamTimeTable and read later when
     * Volley builds the request body.
     */
    String exam_id;
    /**
     * Parallel lists with the same length and order, so examIdList.get(i) is the id for the name
     * at spinner position i.
     */
    ArrayList<String> examNameList, examIdList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_exam_time_table, container, false);
        initializeView(view);

        // Created here and filled only by getExamNames, so selection events before the first
        // response find empty lists.
        examNameList = new ArrayList<>();
        examIdList = new ArrayList<>();

        ExamName_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Id "0" marks the placeholder. A Spinner usually reports its first item as
                // selected after a new adapter is set, so each reload of names lands here, hides
                // the list and shows the toast.
                if (!examIdList.get(i).equals("0")) {
                    exam_id = examIdList.get(i);
                    getExamTimeTable();
                } else {
                    ListView_ExamTimeTable.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Please Select Exam", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils utils = new Utils(getActivity());
        if (utils.checkInternetConnection()) {
            // Runs on every resume, so returning to this screen reloads the names and puts the
            // spinner back on the placeholder.
            getExamNames();
        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    private void initializeView(View view) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle("Exam Time Table");
        // The same title is also stored in the shared static field that other screens can read.
        Staticvars.title = "Exam Time Table";

        ExamName_Spinner = (Spinner) view.findViewById(R.id.ExamName_Spinner);
        examList = new ArrayList<>();
        ListView_ExamTimeTable = (ListView) view.findViewById(R.id.ListView_ExamTimeTable);

        db = new SQLiteDB(getActivity());

        // Built once per view. Because it is not cancellable, only the request callbacks can
        // dismiss it.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
    }


    private void getExamNames() {
        // Null only if initializeView has not run. Callbacks check isShowing before dismissing, so
        // a repeated dismiss does nothing.
        if (hud != null) {
            hud.show();
        }

        StringRequest getExamNamesRequest = new StringRequest(Request.Method.POST, WebServices.getExamNames, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (hud!= null){
                    if (hud.isShowing()){
                        hud.dismiss();
                    }
                }
                // The HUD is dismissed first so it never stays up. Returning when detached avoids
                // building an adapter or toast with a null context.
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int success = jsonObject.getInt("success");
                    if (success == 1) {
                        jsonArray = jsonObject.getJSONArray("examNames");
                        // An empty array changes nothing, so the spinner keeps its previous names
                        // and ids.
                        if (jsonArray.length() > 0) {
                            examNameList.clear();
                            examIdList.clear();
                            // The placeholder is re-added after each clear so index 0 always means
                            // "no exam chosen".
                            examNameList.add(0, "Select Exam");
                            examIdList.add(0, "0");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String examname = jsonArray.getJSONObject(i).getString("exam_name");
                                String examId = jsonArray.getJSONObject(i).getString("exam_id");
                                examNameList.add(examname);
                                examIdList.add(examId);
                            }
                            ArrayAdapter<String> examNameAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, examNameList);
                            examNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            ExamName_Spinner.setAdapter(examNameAdapter);

                        }
                    } else {
                        if (hud!= null){
                            if (hud.isShowing()){
                                hud.dismiss();
                            }
                        }
                        Toast.makeText(getActivity(), "Exams Not Available", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    if (hud!= null){
                        if (hud.isShowing()){
                            hud.dismiss();
                        }
                    }
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (hud!= null){
                    if (hud.isShowing()){
                        hud.dismiss();
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // No form fields are sent, so this lookup does not depend on the session.
                Map<String, String> params = new HashMap<>();


                return params;
            }
        };
        // A 30-second timeout with zero retries sends a timeout straight to the error listener.
        // Turning off the cache makes every resume reach the network.
        getExamNamesRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getExamNamesRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(getExamNamesRequest);
    }


    /**
     * Fetches the timetable for exam_id and the session's standard and section, then shows it and
     * stores it in the local database.
     */
    private void getExamTimeTable() {
        if (hud != null) {
            hud.show();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.getExamTimeTable, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (hud!= null){
                    if (hud.isShowing()){
                        hud.dismiss();
                    }
                }
                if (getActivity() == null) return;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int success = jsonObject.getInt("success");
                    // Cleared before the success check, so a failed lookup leaves no stale rows
                    // behind.
                    examList.clear();
                    // The list shown may be this one: tell its adapter it is now empty.
                    if (ListView_ExamTimeTable.getAdapter() != null) ((BaseAdapter) ListView_ExamTimeTable.getAdapter()).notifyDataSetChanged();
                    if (success == 1) {
                        ListView_ExamTimeTable.setVisibility(View.VISIBLE);

                        // Old rows are deleted before the loop inserts new ones, so the table
                        // holds only the latest exam's timetable. This happens only on success.
                        db.deleteFromExamTimeTable();
                        jsonArray = jsonObject.getJSONArray("examInfo");
                        if (jsonArray.length() > 0) {
                            examList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ContentValues cv = new ContentValues();
                                String date = jsonArray.getJSONObject(i).getString("exam_date");
                                String subName = jsonArray.getJSONObject(i).getString("subject_name");
                                String start = jsonArray.getJSONObject(i).getString("start_time");
                                String end = jsonArray.getJSONObject(i).getString("end_time");
                                // The list keeps the raw strings, while the database below gets
                                // times already converted for display.
                                examList.add(new ExamObject(subName, date, start, end));

                                cv.put("examDate", date);
                                cv.put("subjectName", subName);

                                // The parse pattern reads 24-hour time and the display pattern
                                // writes 12-hour time with a marker. For example, "14:30:00"
                                // becomes "02:30 PM" in an English default locale.
                                SimpleDateFormat dbFormatter = new SimpleDateFormat("HH:mm:ss");
                                SimpleDateFormat displayFormatter = new SimpleDateFormat("hh:mm a");

                                Date startTime = null;
                                Date endTime = null;
                                try {
                                    // If the start time fails to parse, the end time is never
                                    // tried, so both stay in the server's form.
                                    startTime = dbFormatter.parse(start);
                                    endTime = dbFormatter.parse(end);
                                } catch (ParseException ex) {
                                }
                                // A time the server gives in another form is kept as given.
                                String Start = startTime != null ? displayFormatter.format(startTime) : start;
                                String End = endTime != null ? displayFormatter.format(endTime) : end;

                                cv.put("startTime", Start);
                                cv.put("endTime", End);

                                db.insertIntoExamTimeTable(cv);

                            }

                            // The adapter shares examList by reference, so later clears of the
                            // field empty the list it displays.
                            ExamListAdapter adapter = new ExamListAdapter(getActivity(), examList);
                            ListView_ExamTimeTable.setAdapter(adapter);
                        }
                    } else {
                        // The HUD was already dismissed at the top of the callback, so this finds
                        // it not showing.
                        if (hud != null) {
                            if (hud.isShowing()) {
                                hud.dismiss();
                            }
                        }
                        ListView_ExamTimeTable.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "Exam Time Table Not Available", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed body only dismisses the HUD. No toast is shown, and the list
                    // keeps whatever state the earlier steps left.
                    if (hud!= null){
                        if (hud.isShowing()){
                            hud.dismiss();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (hud!= null){
                    if (hud.isShowing()){
                        hud.dismiss();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so the session values and exam_id are
                // read at send time, not when the request is queued.
                Map<String, String> params = new HashMap<String, String>();
                params.put("standard_id", new SessionManager(getActivity()).getStandardid());
                params.put("section_id", new SessionManager(getActivity()).getSectionId());
                params.put("exam_id", exam_id);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }


    /**
     * Builds one row per examList entry and turns the raw date and times into display text.
     * getItem and getItemId both return the position itself, so callers get an index, not an
     * ExamObject.
     */
    private class ExamListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        ArrayList<ExamObject> examList;

        public ExamListAdapter(Context context, ArrayList<ExamObject> examList) {
            this.context = context;
            this.examList = examList;
        }

        @Override
        public int getCount() {
            return examList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view argument is not used, so
            // the Holder only groups the lookups within this call.
            View v = View.inflate(context, R.layout.exam_list_row_layout, null);
            Holder holder = new Holder();

            holder.txt_subject_Name_lv = (TextView) v.findViewById(R.id.txt_subject_Name_lv);
            holder.txtExamDate_lv = (TextView) v.findViewById(R.id.txtExamDate_lv);
            holder.txtStartTime_lv = (TextView) v.findViewById(R.id.txtStartTime_lv);
            holder.txtEndTime_lv = (TextView) v.findViewById(R.id.txtEndTime_lv);

            holder.txt_subject_Name_lv.setText(examList.get(position).getSubjectName());


            String dateStr = examList.get(position).getExamDate();
            String startStr = examList.get(position).getStartTime();
            String endStr = examList.get(position).getEndTime();

            // Dates arrive as year-month-day and are shown as day without a leading zero, short
            // month name, a comma and the full year.
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat parser1 = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat formatterMonth = new SimpleDateFormat("d MMM, yyyy");

            Date dateDate = null;
            Date startTime = null;
            Date endTime = null;
            // Parsing stops at the first failure. A bad date leaves both times raw too, and a bad
            // start time leaves the end time raw.
            try {
                dateDate = parser.parse(dateStr);
                startTime = parser1.parse(startStr);
                endTime = parser1.parse(endStr);
            } catch (ParseException pe) {
            }

            // A date or time the server gives in another form is shown as given.
            String dateString = dateDate != null ? formatterMonth.format(dateDate) : dateStr;
            String sTime = startTime != null ? formatter.format(startTime) : startStr;
            String eTime = endTime != null ? formatter.format(endTime) : endStr;

            holder.txtExamDate_lv.setText(dateString);
            // Fixed labels are added to the formatted times, such as "From : 02:30 PM".
            holder.txtStartTime_lv.setText("From : " + sTime);
            holder.txtEndTime_lv.setText("To : " + eTime);

            return v;
        }
    }

    /**
     * Temporary grouping of one row's four TextViews, filled fresh in each getView call.
     */
    private class Holder {
        TextView txt_subject_Name_lv, txtExamDate_lv, txtStartTime_lv, txtEndTime_lv;
    }

    /**
     * Immutable-in-practice record of one timetable entry with its date and times kept as the
     * server's strings.
     */
    private class ExamObject{
        String subjectName, examDate,startTime, endTime;

        public ExamObject(String subjectName, String examDate, String startTime, String endTime) {
            this.subjectName = subjectName;
            this.examDate = examDate;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public String getExamDate() {
            return examDate;
        }

        public void setExamDate(String examDate) {
            this.examDate = examDate;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }
}
