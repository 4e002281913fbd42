package com.galbeno.chintamani.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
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

public class Class_ReportFragment extends Fragment {

    ListView classReportListView;
    KProgressHUD hud;

    public Class_ReportFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_report, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Class Report");
        Staticvars.title = "Class Report";
        classReportListView = (ListView) view.findViewById(R.id.classReportListView);
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (new Utils(getActivity()).checkInternetConenction()) {
            getClassReport();
        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    private void getClassReport() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.getClassReport,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("success") == 1) {
                                JSONArray jsonArray = jsonObject.getJSONArray("reportinfo");
                                ArrayList<ObjectReport> reportList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    reportList.add(new ObjectReport(
                                            jsonArray.getJSONObject(i).getString("report_date"),
                                            jsonArray.getJSONObject(i).getString("subject_name"),
                                            jsonArray.getJSONObject(i).getString("teacher_name"),
                                            jsonArray.getJSONObject(i).getString("remark")));
                                }
                                classReportListView.setAdapter(new ReportAdapter(getActivity(), reportList));
                            } else {
                                Toast.makeText(getActivity(), "Class Report Not Available", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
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
                params.put("student_id", new SessionManager(getActivity()).getselectedchildid());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    private class ObjectReport {
        String report_date, subject_name, teacher_name, remark;

        ObjectReport(String report_date, String subject_name, String teacher_name, String remark) {
            this.report_date = report_date;
            this.subject_name = subject_name;
            this.teacher_name = teacher_name;
            this.remark = remark;
        }
    }

    private class ReportAdapter extends BaseAdapter {
        Context context;
        ArrayList<ObjectReport> reportList;

        ReportAdapter(Context context, ArrayList<ObjectReport> reportList) {
            this.context = context;
            this.reportList = reportList;
        }

        @Override
        public int getCount() {
            return reportList.size();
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            View row = View.inflate(context, R.layout.class_report_row_layout, null);
            ((TextView) row.findViewById(R.id.txtReportSubject)).setText(reportList.get(i).subject_name);
            ((TextView) row.findViewById(R.id.txtReportTeacher)).setText("Teacher : " + reportList.get(i).teacher_name);
            ((TextView) row.findViewById(R.id.txtReportRemark)).setText("Remark : " + reportList.get(i).remark);
            ((TextView) row.findViewById(R.id.txtReportDate)).setText("Date : " + reportList.get(i).report_date);
            return row;
        }
    }
}
