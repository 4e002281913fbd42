/*
 * Shows the result of an exam that has already been attempted: test name, duration, score and rank
 * for the selected child. Its exam details come from the shared preferences that ExamListFragment
 * writes just before replacing itself with this fragment, so those keys must be set first. Each
 * resume posts test_id and the child id to the server, then totals marks from the returned
 * per-question rows and finds the child's position in the returned rank list. From here the user
 * can reattempt through StartExamActivity after confirming, or open ViewSolutionActivity.
 */
package com.galbeno.chintamani.ExamModule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.chintamani.Classes.MyApplication;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultStatusFragment extends Fragment {

    View v;
    KProgressHUD hud;
    /**
     * Recomputed from scratch in each getData response; only the mark totals and the rank values
     * are shown on screen.
     */
    int que_right,que_attempt;
    int my_rank,rank_total;

    int total_mark,obtain_mark;

    TextView tv_reattempt,tv_view_solution,tv_score;
    TextView tv_rank,tv_name,tv_test_name,tv_time;

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    String test_name,no_of_que,duration,test_attempt,date_of_creation,test_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_result_status, container, false);

        pref = getActivity().getSharedPreferences("ParentApp", Context.MODE_PRIVATE);
        editor = pref.edit();

        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        tv_view_solution = (TextView) v.findViewById(R.id.tv_view_solution);
        tv_reattempt = (TextView) v.findViewById(R.id.tv_reattempt);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        tv_score = (TextView) v.findViewById(R.id.tv_score);
        tv_rank = (TextView) v.findViewById(R.id.tv_rank);
        tv_time = (TextView) v.findViewById(R.id.tv_time);
        tv_test_name = (TextView) v.findViewById(R.id.tv_test_name);

        // These keys are written by ExamListFragment before this fragment is shown; test_id is
        // then sent with the request and passed to both activities.
        test_name = pref.getString("test_name","");
        no_of_que = pref.getString("no_of_que","");
        duration = pref.getString("duration","");
        test_attempt = pref.getString("test_attempt","");
        date_of_creation = pref.getString("date_of_creation","");
        test_id = pref.getString("test_id","");

        tv_test_name.setText(test_name);
        // Placeholder values until getData's response is parsed: the score shows test_attempt and
        // the rank shows 1/1, and both are overwritten with the computed values.
        tv_score.setText(test_attempt);
        tv_rank.setText("1"+"/"+"1");
        tv_time.setText(duration+" min");
        tv_name.setText(new SessionManager(getContext()).getselectedchildname());

        tv_reattempt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reattempting always asks for confirmation first instead of starting the exam
                // directly.
                updateDialog();

            }
        });

        tv_view_solution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ViewSolutionActivity.class);
                // Passes the same test_id and duration as remaintime that the list's start button
                // passes.
                intent.putExtra("test_id",test_id);
                intent.putExtra("remaintime",duration);
                getActivity().startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a reattempt refreshes the score and rank.
        getData();
    }

    public  void updateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so Back cannot close it and only Yes or No ends the dialog.
        builder.setCancelable(false);
        builder.setTitle("Alert");
        builder.setMessage("Are you sure to reattempt this test ..?");
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), StartExamActivity.class);
                        intent.putExtra("test_id",test_id);
                        intent.putExtra("remaintime",duration);
                        getActivity().startActivity(intent);
                    }
                }).setNegativeButton("No ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
        // Applied again on the created dialog so outside touches and Back are also ignored at the
        // dialog level.
        alert11.setCanceledOnTouchOutside(false);
        alert11.setCancelable(false);
    }

    public void getData() {

        hud.show();

        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, WebServices.GET_USERANDDATA, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.v("xxxxxxx", response + "");

                if (hud.isShowing()) {
                    hud.dismiss();
                }

                if (getActivity() == null) return;
                try {

                     // Reset before parsing so repeated resumes do not add to the previous totals.
                     que_right=0;
                     que_attempt=0;
                     total_mark=0;
                     obtain_mark=0;

                    JSONObject object = new JSONObject(response);
                    JSONArray user_examdata = object.getJSONArray("user_examdata");

                    JSONArray rankdata = object.getJSONArray("rankdata");


                    for(int i=0;i<user_examdata.length();i++){

                        String student_id = user_examdata.getJSONObject(i).getString("student_id");
                        String sec_id = user_examdata.getJSONObject(i).getString("sec_id");
                        String que_id = user_examdata.getJSONObject(i).getString("que_id");
                        String right_option = user_examdata.getJSONObject(i).getString("right_option");
                        String user_ans = user_examdata.getJSONObject(i).getString("user_selected_options");
                        String correct_ans = user_examdata.getJSONObject(i).getString("correct_ans");
                        String marks = user_examdata.getJSONObject(i).getString("marks");

                        // Every question adds its marks to the total, but only rows with
                        // correct_ans "yes" add to the obtained marks; for example, marks 2, 2, 1
                        // with yes, no, yes give 3/5. A non-numeric marks value throws
                        // NumberFormatException, which this catch does not handle.
                        total_mark = total_mark+ Integer.parseInt(marks);


                        // A selected option of "0" means the question was left unanswered.
                        if(!user_ans.equals("0")){
                            que_attempt++;
                        }

                        if(correct_ans.equals("yes")){
                            que_right++;
                            obtain_mark = obtain_mark+Integer.parseInt(marks);
                        }

                    }

                    tv_score.setText(obtain_mark+"/"+total_mark);

                    rank_total = 1;
                    my_rank = 1;

                    // The total is the number of rank entries, and my_rank is the 1-based index of
                    // the first entry matching the selected child, so rankdata's order is taken as
                    // the ranking. For example, a match at index 2 of 5 shows 3/5, and no match
                    // leaves my_rank at 1.
                    rank_total = rankdata.length();

                    for(int j=0;j<rankdata.length();j++){
                        String student_id =rankdata.getJSONObject(j).getString("student_id");
                        if(student_id.equals(new SessionManager(getActivity()).getselectedchildid())){
                            my_rank = j+1;
                            break;
                        }
                    }

                    tv_rank.setText(my_rank+"/"+rank_total);

                } catch (JSONException e) {
                    if (hud.isShowing()) {
                        hud.dismiss();
                    }
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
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
                Map<String, String> map = new HashMap<String, String>();
                map.put("adminid", "12");
                // test_id comes from the preferences read in onCreateView, which always runs
                // before onResume.
                map.put("test_id", test_id);
                map.put("student_id", new SessionManager(getActivity()).getselectedchildid());
                return map;
            }

        };

        // A single 30 second attempt with no retries before the error toast is shown.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }
}
