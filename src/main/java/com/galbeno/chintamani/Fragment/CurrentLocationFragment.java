/*
 * Shows the latest reported bus position for the child selected in the session as four text
 * fields: bus name, latitude, longitude and time. The request is posted from onCreateView, so a
 * fresh lookup runs each time the view is created. The reply's "locationinfo" array is written
 * into the text views, and a "success" other than 1 brings a toast instead.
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

public class CurrentLocationFragment extends Fragment {

    /**
     * Written only by the response listener; they keep their layout text until a successful reply
     * arrives.
     */
    TextView txtLocationBusName, txtLatitude, txtLongitude, txtLocationTime;
    KProgressHUD hud;

    public CurrentLocationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_current_location, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Current Location");
        Staticvars.title = "Current Location";

        txtLocationBusName = (TextView) view.findViewById(R.id.txtLocationBusName);
        txtLatitude = (TextView) view.findViewById(R.id.txtLatitude);
        txtLongitude = (TextView) view.findViewById(R.id.txtLongitude);
        txtLocationTime = (TextView) view.findViewById(R.id.txtLocationTime);

        // Unlike the other screens here, this spinner can be cancelled by the user; cancelling
        // only hides it, and the request still completes and updates the fields.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        // With no connection the request is skipped, and the fields stay as laid out.
        if (new Utils(getActivity()).checkInternetConnection()) {
            getCurrentLocation(new SessionManager(getActivity()).getselectedchildid());
        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    private void getCurrentLocation(final String child_id) {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.getCurrentBusLocation,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        // The spinner is dismissed before this check so it cannot outlive a
                        // detached fragment, which then ignores the reply.
                        if (getActivity() == null) return;
                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            if (jsonobject.getInt("success") == 1) {
                                JSONArray jsonArray = jsonobject.getJSONArray("locationinfo");
                                // Every entry overwrites the same four fields, so the last one
                                // wins: with two entries only the second's values remain, and an
                                // empty array leaves the fields unchanged.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    txtLocationBusName.setText(jsonArray.getJSONObject(i).getString("bus_name"));
                                    txtLatitude.setText(jsonArray.getJSONObject(i).getString("latitude"));
                                    txtLongitude.setText(jsonArray.getJSONObject(i).getString("longitude"));
                                    txtLocationTime.setText(jsonArray.getJSONObject(i).getString("location_time"));
                                }
                            } else {
                                Toast.makeText(getActivity(), "Bus Location Not Available", Toast.LENGTH_SHORT).show();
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
                // The child id captured when the request was built is sent as the "child_id" form
                // field.
                params.put("child_id", child_id);
                return params;
            }
        };

        int socketTimeout = 30000;
        // A 30000 ms timeout with zero retries allows one attempt before the error listener runs.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }
}
