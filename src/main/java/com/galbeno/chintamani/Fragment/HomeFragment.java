/*
 * Shows the selected child's profile and the parent's contact and transport details on the home
 * screen. When the view is created, initialiseview binds the widgets and calls getChildDetails.
 * That method posts the session's child id to the server, fills the contact fields from the reply,
 * keeps the parent mobile in a field, and then calls setChildData to fill the profile from the
 * local SQLite child table. setChildData runs again on every resume, so the profile follows
 * whichever child the session currently selects. updateFirebaseToken posts the kept mobile number
 * with the session's notification token; a success reply goes to loginSuccess, which writes child
 * rows locally and opens HomeActivity.
 */
package com.galbeno.chintamani.Fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.chintamani.Activity.HomeActivity;
import com.galbeno.chintamani.Activity.LoginActivity;
import com.galbeno.chintamani.Classes.MyApplication;
import com.galbeno.chintamani.Classes.SQLiteDB;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.Staticvars;
import com.galbeno.chintamani.Classes.Utils;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment shown as the home screen; its widgets are filled by two sources, the server reply in
 * getChildDetails and the local child table in setChildData.
 */
public class HomeFragment extends Fragment {

    /**
     * Contact and transport views filled only from the getChildDetails reply; txtSchoolName is the
     * exception and comes from the session.
     */
    TextView txtSchoolName,txtAddress,txtEmail,txtFatherName,txtMobile,txtStopName,txtBusName;
    /**
     * Profile views filled from the local child row in setChildData.
     */
    TextView txtChildName, txtClassName, txtSection, txtDOB,txtRollNo;
    CircleImageView imgChildProfile;
    String device_id;
    /**
     * Progress overlay shared by both network calls; it is shown before each request is queued and
     * dismissed in the callbacks.
     */
    KProgressHUD hud;
    /**
     * Helper and database handles opened in loginSuccess, separate from the db field used by
     * setChildData.
     */
    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseWrite,sqLiteDatabaseRead;
    SQLiteStatement sqLiteStatement;
    Context ctx;
    /**
     * Parent mobile number written by getChildDetails for each reply entry and read later by
     * updateFirebaseToken when it builds its request body.
     */
    String mobile;
    /**
     * Database helper queried by setChildData; it stays null until onCreateView assigns it.
     */
    SQLiteDB db = null;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the HUD before initialiseview, because initialiseview ends by calling
     * getChildDetails, which shows the HUD straight away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setDetailsLabel("Login in progress")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        initialiseview(v);
        // Assigned after initialiseview has already queued the request; Volley delivers responses
        // on the main thread, so the response cannot run setChildData before this assignment.
        db=new SQLiteDB(getActivity());
        Log.v("yyyyyyyy","home fragment ");
        return v;
    }

    /**
     * Fills the profile views from the local row of the session's selected child. If the lookup
     * throws or returns no rows, it opens the login screen instead. It does nothing once the
     * fragment is detached.
     */
    private void setChildData() {
        if(getActivity() != null){
            Cursor cursor=null;

            try{
                // The selected child id comes from the session, so the row shown follows whatever
                // child was selected elsewhere in the app.
                String childid=new SessionManager(getActivity()).getselectedchildid();
                cursor=db.getSelectedChild(childid);
            }
            catch (Exception ex)
            {
                // Any failure while looking up the child sends the user to login; cursor stays
                // null, so the block below is skipped.
                startActivity(new Intent(getActivity(),LoginActivity.class));
            }

            if(cursor!=null){
                // moveToNext places the cursor on the first row; the do-while then visits each
                // row, and each one overwrites the same views, so the last row returned is what
                // stays on screen.
                if (cursor.moveToNext()){
                    do{
                        String image = cursor.getString(cursor.getColumnIndex("childimage"));
                        // The stored value is appended to the image base URL; the placeholder
                        // shows until the load finishes or if it fails.
                        Glide.with(getActivity()).load(WebServices.ChildImageUrl + image).apply(new RequestOptions()
                                .placeholder(getResources().getDrawable(R.drawable.dummy_profile_image))).into(imgChildProfile);

                        String fname = cursor.getString(cursor.getColumnIndex("childfirstname"));
                        String mname = cursor.getString(cursor.getColumnIndex("childmiddlename"));
                        String lname = cursor.getString(cursor.getColumnIndex("childlastname"));

                        // Parts are joined with single spaces, for example "A", "B", "C" gives "A
                        // B C"; an empty middle name leaves two spaces between the first and last
                        // name.
                        String fullname = fname + " " + mname + " " + lname;

                        txtChildName.setText(fullname);
                        // Stores the joined name in the session so other screens can read it
                        // without querying the database.
                        new SessionManager(getActivity()).setfullname(fullname);
                        txtClassName.setText(cursor.getString(cursor.getColumnIndex("childstandard")));
                        txtSection.setText(cursor.getString(cursor.getColumnIndex("childsection")));
                        txtDOB.setText(cursor.getString(cursor.getColumnIndex("childdob")));
                        txtRollNo.setText(cursor.getString(cursor.getColumnIndex("childrollno")));
                    }while (cursor.moveToNext());
                }
                else {
                    // An existing cursor with no rows means the selected child is not stored
                    // locally, so the user is sent to login.
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                }
                cursor.close();

            }
        }
    }


    /**
     * Posts the kept mobile number and the session's notification token to the token endpoint. A
     * reply with success 1 goes to loginSuccess; any other reply only hides the HUD. A network
     * error shows "Could not connect".
     */
    private void updateFirebaseToken() {

        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.UpdateFirebaseTokenNew,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        hud.dismiss();
                        // The reply may arrive after the fragment has been detached; without an
                        // activity, the parsing and navigation below cannot run.
                        if (getActivity() == null) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int resultcode = jsonObject.getInt("success");
                            if (resultcode == 1) {
                                loginSuccess(jsonObject);
                            } else {
                                hud.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        hud.dismiss();
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }
                }) {
            // Called by Volley when it builds the POST body, so mobile must already be set by
            // getChildDetails by then, or the text "null" is sent.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("parentmobileno", "" + mobile);
                params.put("parentpassword", "123");
                params.put("device_id", "123");
                params.put("firebasetoken", new SessionManager(getActivity()).getfirebaseidfornoti());
                return params;
            }
        };
        // Allows 60 seconds with no retries, so a slow or failed call reaches the error listener
        // once rather than being posted again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }


    /**
     * Saves each child entry of a successful reply into the local child table, then moves to
     * HomeActivity with slide animations. A missing key throws JSONException part way through,
     * which leaves the rows already inserted and skips the navigation.
     */
    private void loginSuccess(JSONObject jsonObject) {
        ctx = getActivity();
        sqLiteDB = new SQLiteDB(ctx);
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        try {
            // The school fields are read only when the array has at least one entry, and only its
            // first entry is read.
            JSONArray jsonArraySchoolInfo = jsonObject.getJSONArray("schoolinfo");
            if (jsonArraySchoolInfo.length() > 0) {
                String schoolname = jsonArraySchoolInfo.getJSONObject(0).getString("school_name");
                String emailid = jsonArraySchoolInfo.getJSONObject(0).getString("email_id");
                String contactnumber = jsonArraySchoolInfo.getJSONObject(0).getString("contact_no");
                String principalname = jsonArraySchoolInfo.getJSONObject(0).getString("principal_name");
                String schoolwebsite = jsonArraySchoolInfo.getJSONObject(0).getString("website");
                String schooladdress = jsonArraySchoolInfo.getJSONObject(0).getString("school_address");
            }

            JSONArray jsonArrayChildInfo = jsonObject.getJSONArray("childinfo");
            // With an empty childinfo array nothing is inserted and no navigation happens.
            if (jsonArrayChildInfo.length() > 0) {
                for (int i = 0; i < jsonArrayChildInfo.length(); i++) {

                    String parentid = jsonArrayChildInfo.getJSONObject(i).getString("parentid");
                    String parentname = jsonArrayChildInfo.getJSONObject(i).getString("parentname");
                    String parentmobileno = jsonArrayChildInfo.getJSONObject(i).getString("parentmobileno");
                    String parentalternatemobile = jsonArrayChildInfo.getJSONObject(i).getString("parentalternatemobile");
                    String parentpassword = jsonArrayChildInfo.getJSONObject(i).getString("parentpassword");

                    String childid = jsonArrayChildInfo.getJSONObject(i).getString("childid");
                    String childfirstname = jsonArrayChildInfo.getJSONObject(i).getString("childfirstname");
                    String childmiddlename = jsonArrayChildInfo.getJSONObject(i).getString("childmiddlename");
                    String childlastname = jsonArrayChildInfo.getJSONObject(i).getString("childlastname");
                    String childgender = jsonArrayChildInfo.getJSONObject(i).getString("childgender");
                    String childemailaddress = jsonArrayChildInfo.getJSONObject(i).getString("childemailaddress");
                    String childdob = jsonArrayChildInfo.getJSONObject(i).getString("childdob");
                    String childstandard = jsonArrayChildInfo.getJSONObject(i).getString("childstandard");
                    String childsection = jsonArrayChildInfo.getJSONObject(i).getString("childsection");
                    String childrollno = jsonArrayChildInfo.getJSONObject(i).getString("childrollno");
                    String childimage = jsonArrayChildInfo.getJSONObject(i).getString("childimage");
                    String childstandardid = jsonArrayChildInfo.getJSONObject(i).getString("childstandardid");
                    String childsectionid = jsonArrayChildInfo.getJSONObject(i).getString("childsectionid");
                    // The column names here must match the ones setChildData reads back
                    // (childfirstname, childimage and the rest). The ids go to childstandard_id
                    // and childsection_id, which differ from the JSON keys.
                    ContentValues contentVal = new ContentValues();
                    contentVal.put("childid", childid);
                    contentVal.put("childfirstname", childfirstname);
                    contentVal.put("childmiddlename", childmiddlename);
                    contentVal.put("childlastname", childlastname);
                    contentVal.put("childgender", childgender);
                    contentVal.put("childemailaddress", childemailaddress);
                    contentVal.put("childdob", childdob);
                    contentVal.put("childstandard", childstandard);
                    contentVal.put("childsection", childsection);
                    contentVal.put("childrollno", childrollno);
                    contentVal.put("childimage", childimage);
                    contentVal.put("childstandard_id", childstandardid);
                    contentVal.put("childsection_id", childsectionid);
                    sqLiteDB.insertIntoChild(contentVal);
                }
                Log.v("yyyyyyyy   ","loginSuccess HomeActivity");
                // Runs once after all children are inserted, so HomeActivity starts with every
                // child row available.
                new Utils(getActivity()).Goto(getActivity(), HomeActivity.class, R.anim.pull_in_right, R.anim.push_out_left);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the profile from the local table on each return to this screen, then clears the
     * back stack so this fragment is what remains.
     */
    @Override
    public void onResume() {
        super.onResume();
        setChildData();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // popBackStack only queues a pop, so the entry count stays fixed while this loop runs and
        // one pop is queued per entry; for example, 3 entries queue 3 pops.
        for(int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Posts the selected child id and fills the contact and transport views from each childDetails
     * entry, keeping the mobile number. When the account is marked disabled, or the reply is not a
     * success, it shows a blocking dialog that closes the app. A network error only hides the HUD.
     */
    private void getChildDetails() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.getChildDetails,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Without an activity, the dialogs and setChildData below cannot run, so a
                        // late reply is dropped; in that case the HUD is left as it is.
                        if (getActivity() == null) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int resultcode = jsonObject.getInt("success");
                            if (resultcode == 1) {
                                if (hud.isShowing()) {
                                    hud.dismiss();
                                }
                                JSONArray jsonArrayChildDetails = jsonObject.getJSONArray("childDetails");
                                if (jsonArrayChildDetails.length() > 0) {
                                    for (int i = 0; i < jsonArrayChildDetails.length(); i++) {
                                        String email = jsonArrayChildDetails.getJSONObject(i).getString("email_address");
                                        // Stored in the field rather than a local so
                                        // updateFirebaseToken can send it later; with several
                                        // entries, the last one wins.
                                        mobile = jsonArrayChildDetails.getJSONObject(i).getString("mobile");
                                        String address = jsonArrayChildDetails.getJSONObject(i).getString("address");
                                        String parent_name = jsonArrayChildDetails.getJSONObject(i).getString("parent_name");
                                        String bus_name = jsonArrayChildDetails.getJSONObject(i).getString("bus_name");
                                        String stop_name = jsonArrayChildDetails.getJSONObject(i).getString("stop_name");
                                        String enaDis=jsonArrayChildDetails.getJSONObject(i).getString("ena_dis");
                                        txtEmail.setText(email);
                                        txtMobile.setText(mobile);
                                        txtAddress.setText(address);
                                        txtFatherName.setText(parent_name);

                                        // The text "null" is treated as no value and shown as a
                                        // dash; this branch overrides the raw address set just
                                        // above.
                                        if (address.equals("null")) {
                                            txtAddress.setText("-");
                                        } else {
                                            txtAddress.setText(address);
                                        }
                                        if (bus_name.equals("null")) {
                                            txtBusName.setText("-");
                                        } else {
                                            txtBusName.setText(bus_name);
                                        }
                                        if (stop_name.equals("null")) {
                                            txtStopName.setText("-");
                                        } else {
                                            txtStopName.setText(stop_name);
                                        }

                                        // A value of "0" blocks the screen with a dialog that has
                                        // no cancel path, so the user can only confirm and leave
                                        // the app.
                                        if(enaDis.equals("0")){
                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                    getActivity());
                                            builder.setCancelable(false);
                                            builder.setTitle("School Admin");
                                            builder.setMessage("Contact With School Administrator!");
                                            builder.setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            // finish closes this activity, finishAffinity closes
                                                            // the rest of its task, and System.exit then ends
                                                            // the process.
                                                            getActivity() .finish();
                                                            getActivity().finishAffinity();
                                                            System.exit(0);
                                                        }
                                                    });

                                            AlertDialog alert = builder.create();
                                            alert.show();
                                            alert.setCanceledOnTouchOutside(false);
                                            alert.setCancelable(false);
                                        }
                                    }
                                    // Runs only when childDetails has entries, so an empty array
                                    // leaves the profile views as they were until the next resume.
                                    setChildData();
                                }

                            } else {
                                if (hud.isShowing()) {
                                    hud.dismiss();
                                }
                                // A reply without success 1 gets the same blocking exit dialog as
                                // a disabled account.
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        getActivity());
                                builder.setCancelable(false);
                                builder.setTitle("School Admin");
                                builder.setMessage("Contact With School Administrator!");
                                builder.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                getActivity() .finish();
                                                getActivity().finishAffinity();
                                                System.exit(0);
                                            }
                                        });

                                AlertDialog alert = builder.create();
                                alert.show();
                                alert.setCanceledOnTouchOutside(false);
                                alert.setCancelable(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON only hides the HUD; the screen keeps whatever it
                            // showed before.
                            if (hud.isShowing()) {
                                hud.dismiss();
                            }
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
                Map<String, String> params = new HashMap<String, String>();
                // The same session child id that setChildData uses for the local lookup, so the
                // server details and local profile describe one child.
                params.put("student_id", new SessionManager(getActivity()).getselectedchildid());
                return params;
            }

        };
        // 30-second timeout with no retries, and caching is turned off so each visit fetches fresh
        // details.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }


    /**
     * Binds the views and sets the toolbar title, keeping the same title in Staticvars for other
     * code to read. Its last step starts the details request, so every view must be bound before
     * that call.
     */
    private void initialiseview(View view) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Home");
        Staticvars.title = "Home";

        imgChildProfile = (CircleImageView) view.findViewById(R.id.imgChildProfile);
        txtChildName = (TextView) view.findViewById(R.id.txtChildName);
        txtClassName = (TextView) view.findViewById(R.id.txt_class);
        txtSection = (TextView) view.findViewById(R.id.txt_Section);
        txtDOB = (TextView) view.findViewById(R.id.txt_dob);
        txtRollNo = (TextView) view.findViewById(R.id.txt_rollNo);

        txtSchoolName=(TextView)view.findViewById(R.id.txtSchoolName);
        txtAddress=(TextView)view.findViewById(R.id.txtAddress);
        txtEmail=(TextView)view.findViewById(R.id.txtEmail);
        txtFatherName=(TextView)view.findViewById(R.id.txtFatherName);
        txtMobile=(TextView)view.findViewById(R.id.txtMobile);
        txtStopName=(TextView)view.findViewById(R.id.txtStopName);
        txtBusName=(TextView)view.findViewById(R.id.txtBusName);
        // The school name comes from the session, not from the server reply.
        txtSchoolName.setText(new SessionManager(getActivity()).getSchoolName());

        getChildDetails();
    }

}
