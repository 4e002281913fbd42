/*
 * Lets a logged-in parent edit their name, alternate mobile number and password, then posts the
 * changes to the server. onCreateView binds the views and fills them from SessionManager through
 * initializeView, then attaches the save handler through onclick. The handler validates the input,
 * checks connectivity and calls saveprofile, which sends a Volley POST to
 * WebServices.Update_Parent_Profile. The hud field is built in initializeView and shown and
 * dismissed around that request. On a success reply, the alternate number and password are written
 * back to SessionManager and HomeFragment replaces this screen.
 */
package com.galbeno.chintamani.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentEditProfileFragment extends Fragment {


    TextView tv_parent_name, tv_profile_mobileno;
    CardView cv_editprofile;
    /**
     * tv_profile_name is an editable field even with its tv_ prefix, and its text is sent as
     * parentname.
     */
    EditText tv_profile_name, et_profile_alternate_no, et_profile_password;
    KProgressHUD hud;

    public ParentEditProfileFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_parent__edit_profile_, container, false);
        // initializeView must run before onclick, because the listener is attached to
        // cv_editprofile, which stays null until it is bound.
        initializeView(view);
        onclick();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onclick() {
        cv_editprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This checks the length only, so any 10 characters pass; for example, "98765" (5
                // characters) fails here. The checks run in order, so only the first failing field
                // shows an error.
                if(et_profile_alternate_no.getText().length()!= 10){
                    et_profile_alternate_no.setError("Check Alternate Mobile No.");
                }
                else if(et_profile_password.getText().length()==0){
                    et_profile_password.setError("Check Password.");
                }
                else {
                    Utils utils = new Utils(getActivity());

                    if (utils.checkInternetConnection()) {
                        saveprofile();
                    } else {
                        Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    private void initializeView(View view) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Edit Profile");
        Staticvars.title = "Edit Profile";
        tv_parent_name = (TextView)view. findViewById(R.id.tv_parent_name);

        cv_editprofile = (CardView)view.findViewById(R.id.cv_editprofile);
        tv_profile_name = (EditText)view.findViewById(R.id.tv_profile_name);
        tv_profile_mobileno = (TextView)view.findViewById(R.id.tv_profile_mobileno);
        et_profile_alternate_no = (EditText)view.findViewById(R.id.et_profile_alternate_no);
        et_profile_password = (EditText)view.findViewById(R.id.et_profile_password);

        // Each prefill makes a new SessionManager and reads the values saved at login or at the
        // last successful save.
        tv_parent_name.setText("Hello\n" + new SessionManager(getActivity()).getparentname());
        tv_profile_name.setText(new SessionManager(getActivity()).getparentname());
        tv_profile_mobileno.setText(new SessionManager(getActivity()).getparentmobileno());
        et_profile_alternate_no.setText(new SessionManager(getActivity()).getparentalternatemobileno());
        et_profile_password.setText(new SessionManager(getActivity()).getparentpassword());

        // Because the HUD can be cancelled, the user can hide it while the request keeps running
        // in the queue.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

    }

    private void saveprofile() {


        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.Update_Parent_Profile, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The guard covers a HUD that the user has already cancelled.
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                // If the fragment was detached while the request was in flight, the reply is
                // dropped and the session stays unchanged.
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply must be a JSON object whose "success" is the integer 1. A missing
                    // key or non-JSON text throws JSONException and ends in the "Could not
                    // connect" toast.
                    if (jsonObject.getInt("success")==1) {
                        // The saved values are read from the fields again when the reply arrives,
                        // not taken from the map that was sent.
                        new SessionManager(getActivity()).setparentalternatemobile(et_profile_alternate_no.getText().toString());
                        new SessionManager(getActivity()).setparentpassword(et_profile_password.getText().toString());
                        Toast.makeText(getActivity(), "Profile Updated Successfully.", Toast.LENGTH_SHORT).show();
                        // The replacement is added to the back stack, so Back returns to this edit
                        // screen.
                        getFragmentManager().beginTransaction().addToBackStack("")
                                .replace(R.id.content_frame, new HomeFragment()).commit();
                    } else {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        Toast.makeText(getActivity(), "Profile Not Updated.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    if (hud.isShowing()) {
                        hud.dismiss();
                    }
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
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
                // Volley calls getParams when it builds the form body, so the fields are read at
                // send time.
                params.put("parentid", new SessionManager(getActivity()).getparentid());
                params.put("parentalternatemobile", et_profile_alternate_no.getText().toString());
                params.put("parentpassword", et_profile_password.getText().toString());
                params.put("parentname", tv_profile_name.getText().toString());
                return params;
            }
        };
        // The timeout is 30000 ms with 0 retries, so a slow POST is never sent a second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off so that each save reaches the server.
        stringRequest.setShouldCache(false);
        // The request goes on the shared queue owned by the MyApplication singleton.
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

}
