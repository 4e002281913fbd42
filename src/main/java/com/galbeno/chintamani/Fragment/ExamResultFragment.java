/*
 * Shows a parent the marks for one exam of the selected child. Each time the fragment resumes with
 * a connection, it posts for the exam list and fills the spinner with a "Select Exam" prompt plus
 * the returned names. A parallel list keeps the exam ids in the same order. Choosing a real exam
 * stores its id in exam_id and posts for that exam's results, which become ResultObject rows shown
 * through ResultAdapter; choosing the prompt hides the list. Both requests share one progress HUD,
 * which is dismissed on every reply or error.
 */
package com.galbeno.chintamani.Fragment;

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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.chintamani.Classes.MyApplication;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.Staticvars;
import com.galbeno.chintamani.Classes.Utils;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamResultFragment extends Fragment {

    public ExamResultFragment() {
        // Required empty public constructor
    }

    Spinner ExamName_Spinner;
    ListView ListView_ExamResult;
    ArrayList<ResultObject> resultList;
    /**
     * Parallel lists: position i of examNameList labels the id at position i of examIdList. Index
     * 0 holds the prompt and the id "0".
     */
    ArrayList<String> examNameList, examIdList;
    /**
     * Set by the spinner listener just before getExamResult runs, and read when that request
     * builds its parameters.
     */
    String exam_id;
    /**
     * Built once per view in onCreateView. Both requests show and dismiss this same instance, and
     * the user cannot cancel it.
     */
    KProgressHUD hud;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_result, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Exam Result");
        Staticvars.title = "Exam Result";

        ExamName_Spinner = (Spinner) view.findViewById(R.id.ExamName_Spinner);
        ListView_ExamResult = (ListView) view.findViewById(R.id.ListView_ExamResult);
        resultList = new ArrayList<>();
        examNameList = new ArrayList<>();
        examIdList = new ArrayList<>();

        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        // The spinner position indexes straight into examIdList, so that list must stay aligned
        // with the examNameList the adapter shows.
        ExamName_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Id "0" marks the prompt at index 0. For example, with two exams loaded, position
                // 0 hides the results while positions 1 and 2 fetch them.
                if (!examIdList.get(i).equals("0")) {
                    exam_id = examIdList.get(i);
                    getExamResult();
                } else {
                    ListView_ExamResult.setVisibility(View.GONE);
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
        // Runs on every resume, so returning to the fragment reloads the exam list and replaces
        // the spinner adapter. With no connection nothing is requested and the spinner keeps its
        // current adapter, if any.
        Utils utils = new Utils(getActivity());
        if (utils.checkInternetConnection()) {
            getExamNames();
        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts with no parameters and rebuilds both exam lists from the examNames array of the reply.
     */
    private void getExamNames() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.getExamNames, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The HUD is dismissed before the context check, so it is cleared even when the
                // fragment has since left its activity.
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                // getActivity returns null once the fragment is detached. The toast and
                // ArrayAdapter below need that context, so a late reply is dropped.
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("success") == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("examNames");
                        // Both lists are cleared and re-seeded with the prompt so that a reload
                        // does not append duplicates.
                        examNameList.clear();
                        examIdList.clear();
                        examNameList.add("Select Exam");
                        examIdList.add("0");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            examNameList.add(jsonArray.getJSONObject(i).getString("exam_name"));
                            examIdList.add(jsonArray.getJSONObject(i).getString("exam_id"));
                        }
                        ArrayAdapter<String> examNameAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, examNameList);
                        examNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        ExamName_Spinner.setAdapter(examNameAdapter);
                    } else {
                        // On failure the lists and the spinner keep their previous contents.
                        Toast.makeText(getActivity(), "Exams Not Available", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing key is only logged; the HUD is already gone
                    // by this point.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (hud.isShowing()) {
                    hud.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        int socketTimeout = 30000;
        // Sets a 30-second timeout with zero retries, so a slow POST is reported as an error
        // instead of being sent again.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Volley's cache is bypassed so that each call reaches the server.
        stringRequest.setShouldCache(false);
        // Queued on the application-wide request queue; Volley later runs the listeners on the
        // main thread.
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    /**
     * Posts the chosen exam with the selected child's id and shows one row per entry of the
     * resultinfo array.
     */
    private void getExamResult() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.getExamResult, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Cleared before the success check, so a failed lookup leaves the list empty
                    // as well as hidden.
                    resultList.clear();
                    if (jsonObject.getInt("success") == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultinfo");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject row = jsonArray.getJSONObject(i);
                            resultList.add(new ResultObject(row.getString("subject_name"),
                                    row.getString("total_marks"), row.getString("obtained_marks")));
                        }
                        ListView_ExamResult.setVisibility(View.VISIBLE);
                        // A new adapter is set over the same resultList object each time, so the
                        // rows reflect only this reply.
                        ListView_ExamResult.setAdapter(new ResultAdapter(getActivity(), resultList));
                    } else {
                        ListView_ExamResult.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "Exam Result Not Available", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (hud.isShowing()) {
                    hud.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The child id is read from the session when Volley builds the request body.
                params.put("student_id", new SessionManager(getActivity()).getselectedchildid());
                params.put("exam_id", exam_id);
                return params;
            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    /**
     * Binds each ResultObject to a row showing the subject name and the labelled obtained and
     * total marks.
     */
    private class ResultAdapter extends BaseAdapter {
        Context context;
        ArrayList<ResultObject> resultList;

        public ResultAdapter(Context context, ArrayList<ResultObject> resultList) {
            this.context = context;
            this.resultList = resultList;
        }

        @Override
        public int getCount() {
            return resultList.size();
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
            // A fresh row is inflated on every call.
            View v = View.inflate(context, R.layout.exam_result_row_layout, null);
            ((TextView) v.findViewById(R.id.txtResultSubject)).setText(resultList.get(position).subjectName);
            ((TextView) v.findViewById(R.id.txtResultObtainedMarks)).setText("Obtained Marks : " + resultList.get(position).obtainedMarks);
            ((TextView) v.findViewById(R.id.txtResultTotalMarks)).setText("Total Marks : " + resultList.get(position).totalMarks);
            return v;
        }
    }

    /**
     * Holds one subject's marks exactly as the strings received, with no numeric parsing.
     */
    private class ResultObject {
        String subjectName, totalMarks, obtainedMarks;

        public ResultObject(String subjectName, String totalMarks, String obtainedMarks) {
            this.subjectName = subjectName;
            this.totalMarks = totalMarks;
            this.obtainedMarks = obtainedMarks;
        }
    }
}
