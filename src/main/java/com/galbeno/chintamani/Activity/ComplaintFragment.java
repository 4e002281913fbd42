/*
 * Lets the user type a remark or complaint and POST it to the server together with the parent id
 * and selected child id read from SessionManager. onCreateView inflates the form, sets the action
 * bar title and Staticvars.title, and builds a spinner HUD. The button's click handler rejects an
 * empty message and otherwise calls setComplaint. setComplaint shows the HUD and queues a Volley
 * StringRequest on the MyApplication queue. Both the response and error paths dismiss the HUD
 * before showing a toast, and a reply whose success field is 1 also clears the text box.
 */
package com.galbeno.chintamani.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintFragment extends Fragment {

    public ComplaintFragment() {
        // Required empty public constructor
    }

    /**
     * These are assigned in onCreateView and read later by the click handler and by the request
     * callbacks, so they are only valid once the view has been created.
     */
    EditText etComplaint;
    Button btnSendComplaint;
    KProgressHUD hud;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complaint, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Remark OR Complaint");
        Staticvars.title = "Remark OR Complaint";

        etComplaint = (EditText) view.findViewById(R.id.etComplaint);
        btnSendComplaint = (Button) view.findViewById(R.id.btnSendComplaint);
        // The HUD is not cancellable, so the user cannot close the spinner while a request is in
        // flight; only the response or error callback hides it.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        btnSendComplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = etComplaint.getText().toString();
                // Only a zero-length string is rejected here; text made only of spaces passes the
                // check and is sent as it is.
                if (message.isEmpty()) {
                    etComplaint.setError("Not empty");
                } else {
                    setComplaint(message);
                }
            }
        });
        return view;
    }

    private void setComplaint(final String message) {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.setComplaint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The HUD is dismissed before the detach check below, so it never stays on screen
                // even when the fragment has gone.
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                // The reply can arrive after the fragment has been detached. With no activity
                // there is no context for a toast, so the callback stops here.
                if (getActivity() == null) return;
                try {
                    // A body such as {"success":1} clears the box and shows the confirmation
                    // toast; any other success value shows the generic connection toast. A missing
                    // key or a non-JSON body throws JSONException, which is only printed, so the
                    // user sees no toast in that case.
                    if (new JSONObject(response).getInt("success") == 1) {
                        etComplaint.setText("");
                        Toast.makeText(getActivity(), "Complaint Sent Successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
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
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the request body, not when setComplaint
                // runs, so both ids are read from SessionManager at send time.
                params.put("parent_id", new SessionManager(getActivity()).getparentid());
                params.put("student_id", new SessionManager(getActivity()).getselectedchildid());
                params.put("message", message);
                return params;
            }
        };
        // The timeout is 30000 ms with 0 retries, so a request that times out reaches the error
        // listener once and is not resent.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Caching is off, so each tap posts a fresh request instead of being answered from the
        // Volley cache.
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }
}
