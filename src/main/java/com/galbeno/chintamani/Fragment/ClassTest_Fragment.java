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

public class ClassTest_Fragment extends Fragment {

    ListView classTestListView;
    KProgressHUD hud;

    public ClassTest_Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_test, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Class Test");
        Staticvars.title = "Class Test";
        classTestListView = (ListView) view.findViewById(R.id.classTestListView);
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
            getTestDetails();
        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    private void getTestDetails() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.getTestDetails,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("success") == 1) {
                                JSONArray jsonArray = jsonObject.getJSONArray("testinfo");
                                ArrayList<ObjectTest> testList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    testList.add(new ObjectTest(
                                            jsonArray.getJSONObject(i).getString("test_date"),
                                            jsonArray.getJSONObject(i).getString("test_name"),
                                            jsonArray.getJSONObject(i).getString("subject_name"),
                                            jsonArray.getJSONObject(i).getString("total_marks"),
                                            jsonArray.getJSONObject(i).getString("obtained_marks")));
                                }
                                classTestListView.setAdapter(new TestAdapter(getActivity(), testList));
                            } else {
                                Toast.makeText(getActivity(), "Test Details Not Available", Toast.LENGTH_SHORT).show();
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

    private class ObjectTest {
        String test_date, test_name, subject_name, total_marks, obtained_marks;

        ObjectTest(String test_date, String test_name, String subject_name, String total_marks, String obtained_marks) {
            this.test_date = test_date;
            this.test_name = test_name;
            this.subject_name = subject_name;
            this.total_marks = total_marks;
            this.obtained_marks = obtained_marks;
        }
    }

    private class TestAdapter extends BaseAdapter {
        Context context;
        ArrayList<ObjectTest> testList;

        TestAdapter(Context context, ArrayList<ObjectTest> testList) {
            this.context = context;
            this.testList = testList;
        }

        @Override
        public int getCount() {
            return testList.size();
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
            View row = View.inflate(context, R.layout.class_test_row_layout, null);
            ((TextView) row.findViewById(R.id.txtTestName)).setText(testList.get(i).test_name);
            ((TextView) row.findViewById(R.id.txtTestSubject)).setText("Subject : " + testList.get(i).subject_name);
            ((TextView) row.findViewById(R.id.txtTestMarks)).setText("Marks : " + testList.get(i).obtained_marks + " / " + testList.get(i).total_marks);
            ((TextView) row.findViewById(R.id.txtTestDate)).setText("Date : " + testList.get(i).test_date);
            return row;
        }
    }
}
