/*
 * Fetches a finished test's per-question solutions from the server and shows them as a list of
 * questions with four options each. onCreate reads test_id from the launching intent and builds a
 * progress overlay. onResume then calls getData, which posts test_id, a fixed adminid and the
 * session's selected child id. getData parses the "exam_solutions" array into exam_solutions_pojo
 * items in the shared list field and only then attaches an OnlineAdapter that reads that same
 * field. Each row marks the student's chosen option and the right option with different oval
 * drawables, and flags unanswered questions in red.
 */
package com.galbeno.chintamani.ExamModule;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.chintamani.Classes.MyApplication;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewSolutionActivity extends AppCompatActivity {
    ListView listviwe;
    /**
     * Replaced with a new list on every successful parse; OnlineAdapter reads it directly, so it
     * must be filled before an adapter is set.
     */
    ArrayList<exam_solutions_pojo> list;
    /**
     * Built in onCreate, shown at the start of getData and dismissed on the success, empty,
     * parse-error and network-error paths.
     */
    KProgressHUD hud;
    /**
     * test_id is sent as a POST parameter on every request made by getData.
     */
    String test_id,remaintime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_solution);


        listviwe = findViewById(R.id.listviwe);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

         // getExtras() returns null when the intent carries no extras, so this screen must be
         // started with extras that include test_id.
         test_id = getIntent().getExtras().getString("test_id");
         remaintime = getIntent().getExtras().getString("remaintime");


        // Not cancellable, so the user cannot dismiss the overlay while a request is in flight;
        // only the response callbacks hide it.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the solutions are fetched again each time,
        // not only on first launch.
        getData();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up/home button is acted on, but returning true consumes every menu selection.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * One question's solution row, kept as the raw strings from the server; the adapter reads
     * que_name, the four options, user_selected_options and right_option.
     */
    class exam_solutions_pojo {

        String srno, sec_id, section_name, que_id, right_option, user_selected_options, marks, obtain_marks,
                que_name, option_one, option_two, option_three, option_four;

        public exam_solutions_pojo(String srno, String sec_id, String section_name, String que_id, String right_option, String user_selected_options, String marks, String obtain_marks,
                                   String que_name, String option_one, String option_two, String option_three, String option_four) {
            this.srno = srno;
            this.sec_id = sec_id;
            this.section_name = section_name;
            this.que_id = que_id;
            this.right_option = right_option;
            this.user_selected_options = user_selected_options;
            this.marks = marks;
            this.obtain_marks = obtain_marks;

            this.que_name = que_name;
            this.option_one = option_one;
            this.option_two = option_two;
            this.option_three = option_three;
            this.option_four = option_four;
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

        public String getSection_name() {
            return section_name;
        }

        public void setSection_name(String section_name) {
            this.section_name = section_name;
        }

        public String getQue_id() {
            return que_id;
        }

        public void setQue_id(String que_id) {
            this.que_id = que_id;
        }

        public String getRight_option() {
            return right_option;
        }

        public void setRight_option(String right_option) {
            this.right_option = right_option;
        }

        public String getUser_selected_options() {
            return user_selected_options;
        }

        public void setUser_selected_options(String user_selected_options) {
            this.user_selected_options = user_selected_options;
        }

        public String getMarks() {
            return marks;
        }

        public void setMarks(String marks) {
            this.marks = marks;
        }

        public String getObtain_marks() {
            return obtain_marks;
        }

        public void setObtain_marks(String obtain_marks) {
            this.obtain_marks = obtain_marks;
        }
    }

    public void getData() {

        // Clears the previous rows so stale data is not shown while a reload is pending or if it
        // fails.
        listviwe.setAdapter(null);
        hud.show();
        StringRequest requestReport = new StringRequest(Request.Method.POST,
                WebServices.GET_SOLUTIONDATA, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("xxxxxxx", ""+response);


                // Volley delivers this callback on the main thread, so the overlay and views can
                // be touched directly here.
                if (hud.isShowing()) {
                    hud.dismiss();
                }

                try {
                    JSONObject mainobj = new JSONObject(response);
                    // A fresh list per response, so repeated onResume reloads do not append
                    // duplicate rows.
                    list = new ArrayList<>();
                    JSONArray array_solutions = mainobj.getJSONArray("exam_solutions");
                    // With an empty array no adapter is attached; since the list view was cleared
                    // at the start, the screen stays blank and only the toast appears.
                    if (array_solutions.length() > 0) {
                        for (int i = 0; i < array_solutions.length(); i++) {

                            // getString throws JSONException if any key is missing in any element;
                            // the catch below then shows the connection toast and none of the rows
                            // parsed so far are displayed.
                            String srno = array_solutions.getJSONObject(i).getString("srno");
                            String sec_id = array_solutions.getJSONObject(i).getString("sec_id");
                            String section_name = array_solutions.getJSONObject(i).getString("section_name");
                            String que_id = array_solutions.getJSONObject(i).getString("que_id");
                           String right_option = array_solutions.getJSONObject(i).getString("right_option");
                            String user_selected_options = array_solutions.getJSONObject(i).getString("user_selected_options");
                            String marks = array_solutions.getJSONObject(i).getString("marks");
                            String obtain_marks = array_solutions.getJSONObject(i).getString("obtain_marks");
                            String que_name = array_solutions.getJSONObject(i).getString("que_name");
                            String option_one = array_solutions.getJSONObject(i).getString("option_one");
                            String option_two = array_solutions.getJSONObject(i).getString("option_two");
                            String option_three = array_solutions.getJSONObject(i).getString("option_three");
                            String option_four = array_solutions.getJSONObject(i).getString("option_four");

                            list.add(new exam_solutions_pojo(srno, sec_id, section_name, que_id,
                                     right_option,  user_selected_options,  marks,  obtain_marks,
                                     que_name,  option_one,  option_two,  option_three,  option_four
                            ));

                        }
                        // Attached only after the whole loop succeeds, so the adapter never sees a
                        // partially built list.
                        listviwe.setAdapter(new OnlineAdapter(ViewSolutionActivity.this));
                    } else {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }

                        Toast.makeText(getApplicationContext(), "Solution for quiz not available", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {

                    if (hud.isShowing()) {
                        hud.dismiss();
                    }
                    e.printStackTrace();
                    // A reply that is not valid JSON or lacks "exam_solutions" ends up here with
                    // the same message as a network failure.
                    Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network errors and the timeout set by the retry policy below.
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields of the POST body; student_id comes from the session's
                // selected child, while adminid is a fixed value.
                Map<String, String> volleyparams = new HashMap<String, String>();
                volleyparams.put("test_id", test_id);
                volleyparams.put("adminid", "12");
                volleyparams.put("student_id", new SessionManager(getApplicationContext()).getselectedchildid());
                return volleyparams;
            }
        };
        // 30000 ms timeout with 0 retries: one attempt only, so a slow server reaches the error
        // listener after about 30 seconds.
        requestReport.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off so each getData call asks the server again, not a stored reply.
        requestReport.setShouldCache(false);
        // Queued on the application-wide Volley queue held by MyApplication.
        MyApplication.getInstance().addToReqQueue(requestReport);
    }


    /**
     * Holds no data of its own; it reads the enclosing activity's list field on every call.
     */
    public class OnlineAdapter extends BaseAdapter {
        Context context;

        public OnlineAdapter(Context context) {
            this.context = context;

        }


        @Override
        public int getCount() {
            // Safe to call because getData sets this adapter only after list has been assigned.
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position rather than the solution object; getView reads from list by
            // index instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int i) {
            return i;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {


            // A new row is inflated on every call and convertView is ignored, so no highlight from
            // an earlier row can carry over; this is why the coloring below never resets
            // backgrounds.
            view = View.inflate(context, R.layout.online_exam_sloution_layout, null);
            Holder holder = new Holder();

            holder.que_name = view.findViewById(R.id.que_name);
            holder.tv_option_four = view.findViewById(R.id.tv_option_four);
            holder.tv_option_three = view.findViewById(R.id.tv_option_three);
            holder.tv_option_two = view.findViewById(R.id.tv_option_two);
            holder.tv_option_one = view.findViewById(R.id.tv_option_one);

            holder.cr_four = view.findViewById(R.id.cr_four);
            holder.cr_three = view.findViewById(R.id.cr_three);
            holder.cr_two = view.findViewById(R.id.cr_two);
            holder.cr_one = view.findViewById(R.id.cr_one);


            exam_solutions_pojo solution = list.get(i);

            // Numbering is 1-based from the position, e.g. i = 2 gives "Q.3) " followed by the
            // question text.
            holder.que_name.setText("Q."+(i+1)+")" + " " + solution.getQue_name());
            holder.tv_option_four.setText(solution.getOption_four());
            holder.tv_option_three.setText(solution.getOption_three());
            holder.tv_option_two.setText(solution.getOption_two());
            holder.tv_option_one.setText(solution.getOption_one());


            // "0" means the question was left unanswered
            if (solution.getUser_selected_options().equals("0")) {
                // Overwrites the label set above, e.g. i = 2 becomes "Not Solved Q. 3) ..." in
                // red.
                holder.que_name.setTextColor(getResources().getColor(R.color.red));
                holder.que_name.setText("Not Solved"+" "+"Q. "+(i+1)+")" + " " + solution.getQue_name());
            }

            // Each of the four checks paints the circle of the option the student picked with
            // oval_shape1 and white text; no check matches "0", so unanswered rows keep the
            // default circles.
            if (solution.getUser_selected_options().equals("1")) {
                holder.cr_one.setBackground(getResources().getDrawable(R.drawable.oval_shape1));
                holder.cr_one.setTextColor(getResources().getColor(R.color.white));
            }

            if (solution.getUser_selected_options().equals("2")) {
                holder.cr_two.setBackground(getResources().getDrawable(R.drawable.oval_shape1));
                holder.cr_two.setTextColor(getResources().getColor(R.color.white));
            }

            if (solution.getUser_selected_options().equals("3")) {
                holder.cr_three.setBackground(getResources().getDrawable(R.drawable.oval_shape1));
                holder.cr_three.setTextColor(getResources().getColor(R.color.white));
            }

            if (solution.getUser_selected_options().equals("4")) {
                holder.cr_four.setBackground(getResources().getDrawable(R.drawable.oval_shape1));
                holder.cr_four.setTextColor(getResources().getColor(R.color.white));
            }


            // Applied after the selection blocks, so oval_shape3 wins when both point at the same
            // circle. For example, selected "2" and right "2" leave only cr_two in oval_shape3,
            // while selected "1" and right "3" show cr_one in oval_shape1 and cr_three in
            // oval_shape3.
            if (solution.getRight_option().equals("1")) {
               holder.cr_one.setBackground(getResources().getDrawable(R.drawable.oval_shape3));
                holder.cr_one.setTextColor(getResources().getColor(R.color.white));
            }

            if (solution.getRight_option().equals("2")) {
                holder.cr_two.setBackground(getResources().getDrawable(R.drawable.oval_shape3));
                holder.cr_two.setTextColor(getResources().getColor(R.color.white));
            }

            if (solution.getRight_option().equals("3")) {
                holder.cr_three.setBackground(getResources().getDrawable(R.drawable.oval_shape3));
                holder.cr_three.setTextColor(getResources().getColor(R.color.white));
            }

            if (solution.getRight_option().equals("4")) {
                holder.cr_four.setBackground(getResources().getDrawable(R.drawable.oval_shape3));
                holder.cr_four.setTextColor(getResources().getColor(R.color.white));
            }

            return view;
        }


        /**
         * Only groups the view lookups for the row being built; a new one is made per getView call
         * and is not attached to the view.
         */
        class Holder {
            TextView que_name, tv_option_four, tv_option_three, tv_option_two, tv_option_one,
            cr_four, cr_three, cr_two, cr_one;

        }
    }

}
