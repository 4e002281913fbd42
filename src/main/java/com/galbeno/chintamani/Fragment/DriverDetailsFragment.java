/*
 * Shows the transport driver's details for the child currently selected in the session.
 * onCreateView finds the five text views and builds the HUD. When Utils reports a connection, it
 * reads the selected child id from SessionManager and calls setDriverDetails, which posts that id
 * to Get_Driver_Details and writes the reply into the text views. Without a connection it shows a
 * toast, sends no request, and the views keep their layout text.
 */
package com.galbeno.chintamani.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverDetailsFragment extends Fragment {

    /**
     * These are filled only from the request callback. They keep whatever text the layout defines
     * until a successful reply arrives.
     */
    TextView txtDriverName, txtDriverGender, txtDriverMobile, txtDriverEmail, txtDriverAddress;
    /**
     * Cancellable, so the user can dismiss it while the request is still running. The callbacks
     * check isShowing before dismissing.
     */
    KProgressHUD hud;

    public DriverDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_driver_details, container, false);

        // Must come before setDriverDetails, because that method shows the HUD and its callback
        // writes to these text views.
        initializeView(view);

        Utils utils = new Utils(getActivity());
        if (utils.checkInternetConnection()) {
            SessionManager sessionManager = new SessionManager(getActivity());
            // This is the child id the session holds at this moment. It is sent as-is, and the
            // server's reply decides what happens if it is empty or unknown.
            String child_id = sessionManager.getselectedchildid();

            setDriverDetails(child_id);
        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets the action bar title, mirrors it into the shared Staticvars.title, and binds the views.
     * The cast requires a host AppCompatActivity that has a support action bar.
     */
    private void initializeView(View view) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Driver Details");
        Staticvars.title = "Driver Details";

        txtDriverName = (TextView) view.findViewById(R.id.txtDriverName);
        txtDriverGender = (TextView) view.findViewById(R.id.txtDriverGender);
        txtDriverMobile = (TextView) view.findViewById(R.id.txtDriverMobileNo);
        txtDriverEmail = (TextView) view.findViewById(R.id.txtDriverEmail);
        txtDriverAddress = (TextView) view.findViewById(R.id.txtDriverAddress);

        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
    }

    /**
     * Posts child_id and handles four outcomes. success 1 with entries fills the views. success 1
     * with an empty array changes nothing and shows no message. Any other success value shows
     * "Driver Details Not Available". A JSONException is only printed, with no message to the
     * user.
     */
    private void setDriverDetails(final String child_id) {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.Get_Driver_Details,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        // If the fragment has detached during the request, the callback stops
                        // here, before touching views or making Toasts.
                        if (getActivity() == null) return;
                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            int result = jsonobject.getInt("success");
                            if (result == 1) {
                                JSONArray jsonArray = jsonobject.getJSONArray("driverinfo");
                                if (jsonArray.length() > 0) {
                                    // Each entry overwrites the same five views, so only the last
                                    // entry stays visible. With two drivers in the array, the
                                    // second is shown. driver_id is read but not displayed.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String driverId = jsonArray.getJSONObject(i).getString("driver_id");
                                        String driverName = jsonArray.getJSONObject(i).getString("full_name");
                                        String driverMobileNo = jsonArray.getJSONObject(i).getString("mobile");
                                        String driverGender = jsonArray.getJSONObject(i).getString("gender");
                                        String driverEmail = jsonArray.getJSONObject(i).getString("email");
                                        // Any missing key throws and jumps to the catch, and views
                                        // already set by earlier entries keep their text.
                                        String driverAddress = jsonArray.getJSONObject(i).getString("address");

                                        txtDriverName.setText(driverName);
                                        txtDriverGender.setText(driverGender);
                                        txtDriverMobile.setText(driverMobileNo);
                                        txtDriverEmail.setText(driverEmail);
                                        txtDriverAddress.setText(driverAddress);
                                    }
                                }

                            } else {
                                if (hud.isShowing()) {
                                    hud.dismiss();
                                }

                                Toast.makeText(getActivity(),"Driver Details Not Available",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            if (hud.isShowing()) {
                                hud.dismiss();
                            }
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
                        // Checked after dismissing, so the HUD still closes even when no Context
                        // is available for the Toast.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The only form field sent. The driver shown depends entirely on this child id.
                params.put("child_id", child_id);
                return params;
            }
        };

        int socketTimeout = 30000;
        // A 30-second timeout with zero retries, so one slow reply triggers the error toast
        // without a second attempt.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);

    }


}
