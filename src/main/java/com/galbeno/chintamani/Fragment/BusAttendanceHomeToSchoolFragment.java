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

public class BusAttendanceHomeToSchoolFragment extends Fragment {

    ListView busAttendanceListView;
    KProgressHUD hud;

    public BusAttendanceHomeToSchoolFragment() {
        // Required empty public constructor
    }

    // BusAttendanceSchoolToHomeFragment overrides these two for the other direction.
    protected String getTitle() {
        return "Home To School";
    }

    protected String getUrl() {
        return WebServices.getBusAttendanceHomeToSchool;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bus_attendance, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getTitle());
        Staticvars.title = getTitle();
        busAttendanceListView = (ListView) view.findViewById(R.id.busAttendanceListView);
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
            getBusAttendance();
        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    private void getBusAttendance() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("success") == 1) {
                                JSONArray jsonArray = jsonObject.getJSONArray("busattendanceinfo");
                                ArrayList<ObjectBusAttendance> busAttendanceList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    busAttendanceList.add(new ObjectBusAttendance(
                                            jsonArray.getJSONObject(i).getString("attendance_date"),
                                            jsonArray.getJSONObject(i).getString("attendance_time"),
                                            jsonArray.getJSONObject(i).getString("status")));
                                }
                                busAttendanceListView.setAdapter(new BusAttendanceAdapter(getActivity(), busAttendanceList));
                            } else {
                                Toast.makeText(getActivity(), "Bus Attendance Not Available", Toast.LENGTH_SHORT).show();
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
                params.put("child_id", new SessionManager(getActivity()).getselectedchildid());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    private class ObjectBusAttendance {
        String attendance_date, attendance_time, status;

        ObjectBusAttendance(String attendance_date, String attendance_time, String status) {
            this.attendance_date = attendance_date;
            this.attendance_time = attendance_time;
            this.status = status;
        }
    }

    private class BusAttendanceAdapter extends BaseAdapter {
        Context context;
        ArrayList<ObjectBusAttendance> busAttendanceList;

        BusAttendanceAdapter(Context context, ArrayList<ObjectBusAttendance> busAttendanceList) {
            this.context = context;
            this.busAttendanceList = busAttendanceList;
        }

        @Override
        public int getCount() {
            return busAttendanceList.size();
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
            View row = View.inflate(context, R.layout.bus_attendance_row_layout, null);
            ((TextView) row.findViewById(R.id.txtBusAttendanceDate)).setText(busAttendanceList.get(i).attendance_date);
            ((TextView) row.findViewById(R.id.txtBusAttendanceTime)).setText(busAttendanceList.get(i).attendance_time);
            ((TextView) row.findViewById(R.id.txtBusAttendanceStatus)).setText(busAttendanceList.get(i).status);
            return row;
        }
    }
}
