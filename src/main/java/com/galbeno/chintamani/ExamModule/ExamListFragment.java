/*
 * Lists the online MCQ exams for the selected child and sends a tap either to starting the exam or
 * to its result screen. On every resume it first reads locally stored answers from SQLiteDB. If
 * there are any, it packs them into a JSON array and posts them to the upload endpoint, and it
 * fetches the exam list only after that request ends, whether it succeeded or failed. The list
 * response becomes ListPojo rows shown through OnlineAdapter. Unattempted exams open a start
 * dialog, while attempted ones write their details to shared preferences and swap in
 * ResultStatusFragment, which reads them back.
 */
package com.galbeno.chintamani.ExamModule;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.chintamani.Classes.MyApplication;
import com.galbeno.chintamani.Classes.SQLiteDB;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.Staticvars;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamListFragment extends Fragment {
    View v;

    ListView listview;
    KProgressHUD hud;
    SQLiteDB sqLiteDB;

    /**
     * Replaced by a new list on every list response, so the adapter set from it holds only the
     * latest rows; null until the first response is parsed.
     */
    ArrayList<ListPojo> listpojo;

    /**
     * The editor writes the chosen exam's fields into the same preferences file that
     * ResultStatusFragment reads, just before that fragment replaces this one.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_exam_list, container, false);

        pref = getActivity().getSharedPreferences("ParentApp", Context.MODE_PRIVATE);
        editor = pref.edit();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("MCQ Online Exam");
        // Keeps the shared static title equal to the action bar text set just above.
        Staticvars.title = "MCQ Online Exam";

        listview = (ListView) v.findViewById(R.id.listview);

        // Built once per view and shown by both sendToServer and getData; not cancellable, so the
        // user cannot dismiss it while a request is in flight.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The upload-then-fetch sequence runs on every resume, including when the user comes back
        // from StartExamActivity or from the result screen, so answers stored locally since the
        // last visit are sent before the list reloads.
        sqLiteDB = new SQLiteDB(getActivity());

        try {

            JSONArray array = new JSONArray();
            // Columns are read by position: 0 que_id, 1 sec_id, 2 correct_option, 3 marks, 4
            // user_ans, 5 test_id, so the column order of getAllQues must match. student_id is not
            // read from the row; it is added from the session to every object.
            Cursor data = sqLiteDB.getAllQues();
            while (data.moveToNext()) {
                JSONObject object = new JSONObject();
                object.put("que_id", data.getString(0));
                object.put("sec_id", data.getString(1));
                object.put("correct_option", data.getString(2));
                object.put("marks", data.getString(3));
                object.put("user_ans", data.getString(4));
                object.put("test_id", data.getString(5));
                object.put("student_id", new SessionManager(getActivity()).getselectedchildid());
                array.put(object);

            }

            // getCount is checked after the loop. Zero rows skip the upload and fetch the list
            // directly; for example, three stored answers become a three-object array that is
            // posted, and the list is fetched only from sendToServer's callbacks.
            if (data.getCount() == 0) {
                getData();
            } else {
                sendToServer(array);
            }
            data.close();

        } catch (Exception e) {
            // Any failure while building the array, such as a JSONException from put, is only
            // logged, so neither request is made on this resume.
            Log.v("xxxxxxx", e + "");
        }
    }

    public void getData() {

        // Clears the current rows before the request, so stale exams are not shown while loading
        // or after a failed fetch.
        listview.setAdapter(null);
        hud.show();
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, WebServices.GET_ONLINEEXAM, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.v("xxxxxxx", response + "");

                if (hud.isShowing()) {
                    hud.dismiss();
                }

                if (getActivity() == null) return;
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("success");

                    // The list is rebuilt before the status is checked, so a non-success reply
                    // still drops the previous rows.
                    listpojo = new ArrayList<>();

                    if (status == 1) {

                        JSONArray array = object.getJSONArray("examlist");

                        // A success reply with an empty examlist leaves the list cleared and shows
                        // no message.
                        if (array.length() > 0) {

                            for (int i = 0; i < array.length(); i++) {

                                String test_id = array.getJSONObject(i).getString("test_id");
                                String test_name = array.getJSONObject(i).getString("test_name");
                                String no_of_que = array.getJSONObject(i).getString("no_of_que");
                                String duration = array.getJSONObject(i).getString("duration");
                                String date = array.getJSONObject(i).getString("date_of_creation");
                                String test_attempt = array.getJSONObject(i).getString("test_attempt");
                                String marks = array.getJSONObject(i).getString("marks");

                                listpojo.add(new ListPojo(test_id, test_name, no_of_que, duration, date, test_attempt, marks));

                            }

                            listview.setAdapter(new OnlineAdapter(getActivity(), listpojo));


                        }
                    } else {

                        if (hud.isShowing()) {
                            hud.dismiss();
                        }

                        // Reached only when success is not 1; a JSON parse failure instead falls
                        // to the catch below, which shows no toast.
                        Toast.makeText(getActivity(), "Exam not available", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    if (hud.isShowing()) {
                        hud.dismiss();
                    }
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body, so the standard, section
                // and child ids are read from SessionManager at send time, not when the request is
                // created.
                Map<String, String> map = new HashMap<String, String>();
                map.put("std_id", new SessionManager(getActivity()).getStandardid());
                map.put("sec_id", new SessionManager(getActivity()).getSectionId());
                map.put("student_id", new SessionManager(getActivity()).getselectedchildid());

                Log.v("xxxxxx", new SessionManager(getActivity()).getStandardid());
                Log.v("xxxxxx", new SessionManager(getActivity()).getSectionId());
                Log.v("xxxxxx", new SessionManager(getActivity()).getselectedchildid());
                return map;
            }

        };

        // 30 second timeout with zero retries, so a single timeout or failure goes straight to the
        // error listener and the backoff multiplier never applies.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so every resume asks the server again.
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }

    /**
     * One exam row, with every field kept as the string the server sent; test_attempt is parsed as
     * an int only when the row is tapped, so a non-numeric value throws there.
     */
    class ListPojo {
        String test_id;
        String test_name;
        String no_of_que;
        String duration;
        String date_of_creation;
        String test_attempt;
        String marks;

        public ListPojo(String test_id, String test_name, String no_of_que, String duration, String date_of_creation,
                        String test_attempt, String marks) {

            this.test_id = test_id;
            this.test_name = test_name;
            this.no_of_que = no_of_que;
            this.duration = duration;
            this.date_of_creation = date_of_creation;
            this.test_attempt = test_attempt;
            this.marks = marks;

        }

        public String getMarks() {
            return marks;
        }

        public void setMarks(String marks) {
            this.marks = marks;
        }

        public String getTest_attempt() {
            return test_attempt;
        }

        public void setTest_attempt(String test_attempt) {
            this.test_attempt = test_attempt;
        }

        public String getTest_id() {
            return test_id;
        }

        public void setTest_id(String test_id) {
            this.test_id = test_id;
        }

        public String getTest_name() {
            return test_name;
        }

        public void setTest_name(String test_name) {
            this.test_name = test_name;
        }

        public String getNo_of_que() {
            return no_of_que;
        }

        public void setNo_of_que(String no_of_que) {
            this.no_of_que = no_of_que;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getDate_of_creation() {
            return date_of_creation;
        }

        public void setDate_of_creation(String date_of_creation) {
            this.date_of_creation = date_of_creation;
        }
    }


    /**
     * Binds ListPojo rows to list items; getItem and getItemId both return the position itself
     * rather than the row object.
     */
    public class OnlineAdapter extends BaseAdapter {

        Context context;
        ArrayList<ListPojo> list;

        public OnlineAdapter(Context context, ArrayList<ListPojo> list) {
            this.context = context;
            this.list = list;

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = View.inflate(context, R.layout.online_exam_list_layout, null);
            final Holder holder = new Holder();

            holder.tv_duration = (TextView) v.findViewById(R.id.tv_duration);
            holder.tv_noofques = (TextView) v.findViewById(R.id.tv_noofques);
            holder.tv_testname = (TextView) v.findViewById(R.id.tv_testname);

            // Adds unit suffixes to the server values, for example "30" and "20" show as "30 Mins"
            // and "20 Ques".
            holder.tv_duration.setText(list.get(position).getDuration() + " Mins");
            holder.tv_noofques.setText(list.get(position).getNo_of_que() + " Ques");
            holder.tv_testname.setText(list.get(position).getTest_name());

            // The final position is captured by the listener, so each tap acts on the row this
            // view was built for.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A test_attempt of 0 means not yet attempted and opens the start dialog; any
                    // other number, for example "2", stores the row and opens the result screen.
                    if (Integer.parseInt(list.get(position).getTest_attempt()) == 0) {

                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.online_exam_dialog_layout);
                        // Copies the dialog window's current attributes first so that only width
                        // and height change, making the dialog fill the screen.
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialog.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        dialog.getWindow().setAttributes(lp);


                        TextView tv_examname = (TextView) dialog.findViewById(R.id.tv_examanme);
                        TextView tv_noofques = (TextView) dialog.findViewById(R.id.tv_noofques);
                        TextView tv_time = (TextView) dialog.findViewById(R.id.tv_time);
                        TextView tv_totalmarks = (TextView) dialog.findViewById(R.id.tv_totalmarks);
                        Button btn_open_quize = (Button) dialog.findViewById(R.id.btn_start_quize);

                        tv_examname.setText(list.get(position).getTest_name());
                        tv_noofques.setText(list.get(position).getNo_of_que());
                        tv_time.setText(list.get(position).getDuration());
                        tv_totalmarks.setText(list.get(position).getMarks());


                        dialog.show();
                        // Starting passes test_id and the full duration as remaintime, so a fresh
                        // attempt begins with the whole time allowance.
                        btn_open_quize.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(getActivity(), StartExamActivity.class);
                                intent.putExtra("test_id", list.get(position).getTest_id());
                                intent.putExtra("remaintime", list.get(position).getDuration());
                                getActivity().startActivity(intent);
                            }
                        });

                        dialog.show();

                    } else {
                        // These six keys are exactly the ones ResultStatusFragment reads in
                        // onCreateView; commit writes synchronously, so they are stored before
                        // that fragment's view is created.
                        editor.putString("test_name", list.get(position).getTest_name());
                        editor.putString("no_of_que", list.get(position).getNo_of_que());
                        editor.putString("duration", list.get(position).getDuration());
                        editor.putString("test_attempt", list.get(position).getTest_attempt());
                        editor.putString("date_of_creation", list.get(position).getDate_of_creation());
                        editor.putString("test_id", list.get(position).getTest_id());

                        editor.commit();

                        // Added to the back stack, so Back returns to this list, and its onResume
                        // runs the upload and fetch again.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .addToBackStack("").replace(R.id.content_frame, new ResultStatusFragment()).commit();

                    }

                }
            });

            return v;
        }

        class Holder {
            TextView tv_duration;
            TextView tv_noofques;
            TextView tv_testname;
        }

    }

    /**
     * Posts all stored answers as one request. They are deleted only when the reply reports
     * success; any reply reloads the list, and a failure also reloads it and shows a toast.
     */
    public void sendToServer(final JSONArray array) {

        hud.show();

        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, WebServices.SET_UPLOAD_DATA, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.v("xxxxxxx", response + "");

                if (hud.isShowing()) {
                    hud.dismiss();
                }

                try {
                    // Stored answers are deleted once the server reports them saved.
                    if (new JSONObject(response).getInt("success") == 1) {
                        sqLiteDB.deleteOnlineExam();
                    }
                    // getData shows the HUD again, so the spinner continues from the upload into
                    // the list fetch.
                    getData();
                } catch (Exception e) {

                    getData();

                    if (hud.isShowing()) {
                        hud.dismiss();
                    }
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (hud.isShowing()) {
                    hud.dismiss();
                }

                // On failure the local rows are not deleted, so the next resume tries to upload
                // them again before fetching.
                if (getActivity() == null) return;
                getData();

                Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // The whole array is serialised into a single form field rather than one field per
                // answer.
                map.put("submitdata", array.toString());
                return map;
            }

        };

        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }

}
