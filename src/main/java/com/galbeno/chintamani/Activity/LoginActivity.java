/*
 * Signs a parent in against the server and stores what the reply returns before opening
 * HomeActivity. onCreate first redirects to SchoolVerificationActivity when no "appurl" preference
 * is stored; otherwise it wires up the login button. The click handler checks both fields, and
 * parentLogin POSTs the mobile number and password through MyApplication's Volley queue. On
 * success, loginSuccess copies the school details into SessionManager and replaces the rows of the
 * child table in SQLiteDB with the returned children. The login status is set, and navigation
 * happens, only when the reply lists at least one child.
 */
package com.galbeno.chintamani.Activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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
import com.galbeno.chintamani.Classes.SQLiteDB;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.Utils;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText etmobile, etpassword;
    Button btn_login;
    KProgressHUD hud;
    /**
     * These are the default shared preferences; only the "appurl" entry is read in this class.
     */
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing "appurl" key and an empty one both compare equal to "" through the default
        // value, so either case leaves for school verification. finish() and return keep this
        // activity off the back stack and stop onCreate before setContentView, so the views below
        // are never looked up.
        if (preferences.getString("appurl", "").equals("")) {
            startActivity(new Intent(LoginActivity.this, SchoolVerificationActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        etmobile = (EditText) findViewById(R.id.etmobile);
        etpassword = (EditText) findViewById(R.id.etpassword);
        btn_login = (Button) findViewById(R.id.btn_login);

        // The HUD is built once and reused for every login attempt. It is not cancellable, so only
        // the request callbacks hide it.
        hud = KProgressHUD.create(LoginActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setDetailsLabel("Login in progress")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are checked before deciding, so each empty field gets its own error
                // mark. parentLogin runs only when neither field is empty.
                boolean empty = false;
                if (etmobile.getText().toString().length() == 0) {
                    etmobile.setError("Not empty");
                    empty = true;
                }
                if (etpassword.getText().toString().length() == 0) {
                    etpassword.setError("Not empty");
                    empty = true;
                }
                if (!empty) {
                    parentLogin();
                }
            }
        });
    }

    private void parentLogin() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.ParentLogin,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A success value of 1 moves on to loginSuccess; any other value shows
                            // the server's own "message" text. A malformed body, a missing key, or
                            // a JSONException thrown inside loginSuccess all end in the catch
                            // block, where the exception is only printed and the user stays on
                            // this screen with no toast.
                            if (jsonObject.getInt("success") == 1) {
                                loginSuccess(jsonObject);
                            } else {
                                Toast.makeText(LoginActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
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
                        Toast.makeText(LoginActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley reads these values when it builds the body, so the request sends whatever
                // the fields hold at send time.
                params.put("parentmobileno", etmobile.getText().toString());
                params.put("parentpassword", etpassword.getText().toString());
                return params;
            }
        };

        // The request makes one 30000 ms attempt with no retries and no caching, so each tap of
        // the button sends a new request.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    /**
     * This method throws JSONException as soon as any expected key is missing. Session values
     * written before the failing key stay stored, because nothing here rolls them back.
     */
    private void loginSuccess(JSONObject jsonObject) throws JSONException {
        SessionManager sessionManager = new SessionManager(LoginActivity.this);
        SQLiteDB sqLiteDB = new SQLiteDB(LoginActivity.this);

        JSONArray jsonArraySchoolInfo = jsonObject.getJSONArray("schoolinfo");
        // Only the first schoolinfo entry is used; an empty array sets no school details.
        if (jsonArraySchoolInfo.length() > 0) {
            JSONObject school = jsonArraySchoolInfo.getJSONObject(0);
            sessionManager.setSchoolName(school.getString("school_name"));
            sessionManager.setSchoolEmail(school.getString("email_id"));
            sessionManager.setSchoolContact(school.getString("contact_no"));
            sessionManager.setPrincipalName(school.getString("principal_name"));
            sessionManager.setSchoolWebsite(school.getString("website"));
            sessionManager.setSchoolAddress(school.getString("school_address"));
        }

        JSONArray jsonArrayChildInfo = jsonObject.getJSONArray("childinfo");
        if (jsonArrayChildInfo.length() > 0) {
            // Old child rows are deleted only when the reply has at least one child. An empty
            // childinfo array therefore keeps the previous rows and does not log in.
            sqLiteDB.getWritableDatabase().compileStatement("delete from child").executeUpdateDelete();
            for (int i = 0; i < jsonArrayChildInfo.length(); i++) {
                JSONObject child = jsonArrayChildInfo.getJSONObject(i);
                // Every entry writes to the same parent fields, so the values that remain come
                // from the last child in the array.
                sessionManager.setparentid(child.getString("parentid"));
                sessionManager.setparentname(child.getString("parentname"));
                sessionManager.setparentmobileno(child.getString("parentmobileno"));
                sessionManager.setparentalternatemobile(child.getString("parentalternatemobile"));
                sessionManager.setparentpassword(child.getString("parentpassword"));

                ContentValues contentVal = new ContentValues();
                contentVal.put("childid", child.getString("childid"));
                contentVal.put("childfirstname", child.getString("childfirstname"));
                contentVal.put("childmiddlename", child.getString("childmiddlename"));
                contentVal.put("childlastname", child.getString("childlastname"));
                contentVal.put("childgender", child.getString("childgender"));
                contentVal.put("childemailaddress", child.getString("childemailaddress"));
                contentVal.put("childdob", child.getString("childdob"));
                contentVal.put("childstandard", child.getString("childstandard"));
                contentVal.put("childsection", child.getString("childsection"));
                contentVal.put("childrollno", child.getString("childrollno"));
                contentVal.put("childimage", child.getString("childimage"));
                // The JSON keys childstandardid and childsectionid are stored under the column
                // names childstandard_id and childsection_id.
                contentVal.put("childstandard_id", child.getString("childstandardid"));
                contentVal.put("childsection_id", child.getString("childsectionid"));
                sqLiteDB.insertIntoChild(contentVal);
            }
            // This point is reached only after every child has been inserted. A failure partway
            // through leaves some children stored while the login status stays unset.
            sessionManager.setLoginStatus(true);
            sessionManager.setLogindinesh("2");
            new Utils(this).Goto(LoginActivity.this, HomeActivity.class, R.anim.pull_in_right, R.anim.push_out_left);
        }
    }
}
