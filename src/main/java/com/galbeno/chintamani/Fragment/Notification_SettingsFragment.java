/*
 * Lists a parent's notification types as checkboxes and saves each toggle to the server. On every
 * resume with a connection, it posts the parent id, clears the container and adds one CheckBox per
 * entry of settinginfo, ticked when its status is "1". Each box's listener posts that type with
 * "1" or "0", so every tick or untick goes out as its own request. The reply to a save is not
 * inspected. One progress HUD covers both requests and is dismissed on reply or error.
 */
package com.galbeno.chintamani.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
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

public class Notification_SettingsFragment extends Fragment {

    public Notification_SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Holds only the generated checkboxes, and is emptied before each rebuild.
     */
    LinearLayout settingsContainer;
    KProgressHUD hud;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_settings, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Notification Settings");
        Staticvars.title = "Notification Settings";

        settingsContainer = (LinearLayout) view.findViewById(R.id.settingsContainer);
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
        Utils utils = new Utils(getActivity());
        // Runs on each resume, so coming back rebuilds every box from the server's state.
        if (utils.checkInternetConnection()) {
            getNotificationSettings();
        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    private void getNotificationSettings() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.getNotificationSettings, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Emptied before the success check, so a failed load leaves no boxes rather
                    // than stale ones.
                    settingsContainer.removeAllViews();
                    if (jsonObject.getInt("success") == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("settinginfo");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Declared final so that the listener created in this iteration
                            // captures this row's type.
                            final String type = jsonArray.getJSONObject(i).getString("notification_type");
                            CheckBox checkBox = new CheckBox(getActivity());
                            checkBox.setText(type);
                            // Only the exact string "1" counts as enabled; any other status shows
                            // the box unchecked.
                            checkBox.setChecked(jsonArray.getJSONObject(i).getString("status").equals("1"));
                            // Attached after setChecked, so restoring the saved state does not
                            // post an update. Only user changes call setNotificationSettings.
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                    // Ticking a box sends its type with status "1"; unticking it
                                    // sends "0".
                                    setNotificationSettings(type, isChecked ? "1" : "0");
                                }
                            });
                            settingsContainer.addView(checkBox);
                        }
                    } else {
                        Toast.makeText(getActivity(), "Settings Not Available", Toast.LENGTH_SHORT).show();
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
                // A failed load shows a toast, but only while the fragment still has an activity.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("parent_id", new SessionManager(getActivity()).getparentid());
                return params;
            }
        };
        // Sets a 30-second timeout with no retry. Caching is off so that every load returns the
        // current settings.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    /**
     * Posts one type's new status. The response body is ignored, so the box keeps the user's
     * choice until the next reload, whatever the server replied.
     */
    private void setNotificationSettings(final String type, final String status) {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.setNotificationSettings, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (hud.isShowing()) {
                    hud.dismiss();
                }
            }
        }, new Response.ErrorListener() {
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
                Map<String, String> params = new HashMap<>();
                // The parent id is read from the session when the body is built, alongside the
                // captured type and status.
                params.put("parent_id", new SessionManager(getActivity()).getparentid());
                params.put("notification_type", type);
                params.put("status", status);
                return params;
            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }
}
