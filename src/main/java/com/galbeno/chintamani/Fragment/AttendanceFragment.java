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

public class AttendanceFragment extends Fragment {

    ListView attendanceListView;
    KProgressHUD hud;

    public AttendanceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Attendance");
        Staticvars.title = "Attendance";
        attendanceListView = (ListView) view.findViewById(R.id.attendanceListView);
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
            getAttendance();
        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    private void getAttendance() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.getAttendance,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("success") == 1) {
                                JSONArray jsonArray = jsonObject.getJSONArray("attendanceinfo");
                                ArrayList<ObjectAttendance> attendanceList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    attendanceList.add(new ObjectAttendance(
                                            jsonArray.getJSONObject(i).getString("attendance_date"),
                                            jsonArray.getJSONObject(i).getString("status")));
                                }
                                attendanceListView.setAdapter(new AttendanceAdapter(getActivity(), attendanceList));
                            } else {
                                Toast.makeText(getActivity(), "Attendance Not Available", Toast.LENGTH_SHORT).show();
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

    private class ObjectAttendance {
        String attendance_date, status;

        ObjectAttendance(String attendance_date, String status) {
            this.attendance_date = attendance_date;
            this.status = status;
        }
    }

    private class AttendanceAdapter extends BaseAdapter {
        Context context;
        ArrayList<ObjectAttendance> attendanceList;

        AttendanceAdapter(Context context, ArrayList<ObjectAttendance> attendanceList) {
            this.context = context;
            this.attendanceList = attendanceList;
        }

        @Override
        public int getCount() {
            return attendanceList.size();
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
            View row = View.inflate(context, R.layout.attendance_row_layout, null);
            ((TextView) row.findViewById(R.id.txtAttendanceDate)).setText(attendanceList.get(i).attendance_date);
            ((TextView) row.findViewById(R.id.txtAttendanceStatus)).setText(attendanceList.get(i).status);
            return row;
        }
    }
}
