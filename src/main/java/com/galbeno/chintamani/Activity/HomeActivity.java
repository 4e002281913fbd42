/*
 * Runs the main screen for a signed-in parent: it sends users without a stored school base URL to
 * verification, otherwise builds a navigation drawer and a spinner of the parent's children read
 * from the local SQLite child table. Selecting a child writes that child's id, name, image,
 * standard and section into SessionManager, refreshes the header, checks the server for a newer
 * app version, registers the Firebase token if none is stored, and then opens a fragment chosen by
 * goToFragment. Drawer listeners are attached in onResume and swap fragments in
 * R.id.content_frame, popping one back-stack entry first. Logout posts the device id to the server
 * and, once any response arrives, clears the session, the child table and the database before
 * returning to the splash screen. The order in onCreate matters: initialiseview creates the lists,
 * database handles and drawer views that every later step reads.
 */
package com.galbeno.chintamani.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.galbeno.chintamani.Adaptor.CustomExpandAdapter;
import com.galbeno.chintamani.Adaptor.SampleTO;
import com.galbeno.chintamani.Adaptor.StringsSpinnerAdapter;
import com.galbeno.chintamani.Classes.MyApplication;
import com.galbeno.chintamani.Classes.SQLiteDB;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.Staticvars;
import com.galbeno.chintamani.Classes.Utils;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.ExamModule.ExamListFragment;
import com.galbeno.chintamani.Fragment.AssignmentFragment;
import com.galbeno.chintamani.Fragment.AttendanceFragment;
import com.galbeno.chintamani.Fragment.BusAttendanceHomeToSchoolFragment;
import com.galbeno.chintamani.Fragment.BusAttendanceSchoolToHomeFragment;
import com.galbeno.chintamani.Fragment.ClassTest_Fragment;
import com.galbeno.chintamani.Fragment.Class_ReportFragment;
import com.galbeno.chintamani.Fragment.CurrentLocationFragment;
import com.galbeno.chintamani.Fragment.Daily_ActivityFragment;
import com.galbeno.chintamani.Fragment.DriverDetailsFragment;
import com.galbeno.chintamani.Fragment.EventsFragment;
import com.galbeno.chintamani.Fragment.ExamResultFragment;
import com.galbeno.chintamani.Fragment.ExamTimeTableFragment;
import com.galbeno.chintamani.Fragment.FeesFragment;
import com.galbeno.chintamani.Fragment.HomeFragment;
import com.galbeno.chintamani.Fragment.NotificationFragment;
import com.galbeno.chintamani.Fragment.Notification_SettingsFragment;
import com.galbeno.chintamani.Fragment.ParentProfileFragment;
import com.galbeno.chintamani.Fragment.SchoolCalendarFragment;
import com.galbeno.chintamani.Fragment.SchoolDetailsFragment;
import com.galbeno.chintamani.Fragment.SchoolNoticeFragment;
import com.galbeno.chintamani.Fragment.TeacherEventFragment;
import com.galbeno.chintamani.Fragment.TeacherNoticeFragment;
import com.galbeno.chintamani.Fragment.Teacher_ListFragment;
import com.galbeno.chintamani.Fragment.VacationFragment;
import com.galbeno.chintamani.Fragment.VideoFragment;
import com.galbeno.chintamani.Fragment.ViewReplies_Msg;
import com.galbeno.chintamani.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts all parent-facing screens as fragments inside one content frame, so most navigation state
 * lives in this activity's FragmentManager and in the shared Staticvars and SessionManager values.
 */
public class HomeActivity extends AppCompatActivity
{
    private DrawerLayout mDrawerLayout;
    private ExpandableListView mDrawerList;
    public ActionBarDrawerToggle mDrawerToggle;
    /**
     * Title shown while the drawer is open; set once from getTitle() in initialiseview.
     */
    private CharSequence mDrawerTitle;
    /**
     * Title shown after the drawer closes; kept current by the setTitle override, which
     * onPrepareOptionsMenu calls.
     */
    private CharSequence mTitle;
    /**
     * Scratch array reused in initialiseListItems to hold each string-array resource before it
     * becomes a child list.
     */
    private String[] notice_array;
    /**
     * Written by selectItem only; nothing shown here reads it back.
     */
    private int selectedPosition;

    CustomExpandAdapter customAdapter;
    /**
     * Drawer group rows in display order; CustomExpandAdapter receives this list and the click
     * handlers read titles back through the adapter.
     */
    List<SampleTO> listParent;
    /**
     * Child entries for each drawer group, keyed by the group's exact title text; an empty list
     * means the group has no children.
     */
    HashMap<String, List<String>> listDataChild;

    /**
     * Helper used at logout for clearDB; reads and the child-row delete go through sqLiteDB
     * instead.
     */
    SQLiteDB db;

    private LinearLayout navDrawerView;

    Spinner sp_childnames;
    /**
     * Parallel lists filled row by row in setChilds, so index n in every list describes the same
     * child and matches spinner position n.
     */
    List<String> childid,childname,childimage,childStandardId,childSectionId;
    StringsSpinnerAdapter childadaptor;

    SQLiteDB sqLiteDB;
    /**
     * Both handles are opened once in initialiseview and kept for the life of the activity.
     */
    SQLiteDatabase sqLiteDatabaseWrite,sqLiteDatabaseRead;
    SQLiteStatement sqLiteStatement;
    Cursor cursor;
    CircleImageView civ_childimage;
    TextView tv_parentname;
    /**
     * Not read anywhere in this class; the name i is reused only for local variables.
     */
    int i = 0 ;
     /**
      * Set by updatefirebasetokenifnull from loadIMEI, which may return an empty string when the
      * phone permission is still missing.
      */
     String device_id;


    /**
     * Default shared preferences, read for the school base URL (appurl) and the home-fragment key
     * (homefrkey).
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

  /**
   * Does its work only when SessionManager holds no Firebase token: it fetches the current token,
   * stores it, and posts it with the device id and parent mobile number. Because the stored token
   * is the only gate, once a value is saved this method sends nothing more on later child
   * selections.
   */
  private void updatefirebasetokenifnull(){
      String fromSp = new SessionManager(HomeActivity.this).getfirebaseidfornoti();
      if (fromSp == null || fromSp.isEmpty()){
          // Read synchronously from the Firebase instance; whatever this returns is both stored
          // locally and sent to the server.
          String firetoken = FirebaseInstanceId.getInstance().getToken();
          new SessionManager(HomeActivity.this).setfirebaseidfornoti(firetoken);
          // May trigger a permission request and return an empty id on this pass; the request
          // below is sent with that value regardless.
          device_id = loadIMEI();
          String parentnumber = new SessionManager(HomeActivity.this).getparentmobileno();
          updateFirebaseToken(device_id,parentnumber,firetoken);
      }
    }

    /**
     * Posts the device id, parent number and token to the token-registration endpoint as form
     * parameters built in getParams. The success field is parsed but not acted on; a response that
     * is not JSON is only printed, and a network error shows a toast.
     */
    private void updateFirebaseToken(final String device_id, final String parentnumber, final String firetoken) {
        StringRequest request = new StringRequest(Request.Method.POST, WebServices.UpdateFirebaseTokenIfNull, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    // The parsed value goes unused; only a parse failure has an effect, reaching
                    // the catch below.
                    int success = jsonObject.getInt("success");

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }},

        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(HomeActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The empty-string concatenation turns a null number into the text null instead of
                // passing a null value into the map.
                params.put("parentmobileno", "" + parentnumber);
                params.put("parentpassword", "0");
                params.put("device_id", device_id );
                params.put("firebasetoken",firetoken);
                return params;
            }
        };
        // Sixty seconds, twice the timeout used by the other requests in this class.
        int MY_SOCKET_TIMEOUT_MS = 60000;
        // A retry count of 0 means Volley sends the request once, so the backoff multiplier has no
        // effect.
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Turns off Volley's response cache so each call reaches the server.
        request.setShouldCache(false);
        // The shared application queue runs the request off the main thread and delivers both
        // listeners back on it.
        MyApplication.getInstance().addToReqQueue(request);

    }

    /**
     * Returns the telephony device id when READ_PHONE_STATE is granted, falling back to the secure
     * Android id when that id is null or the call throws. Without the permission it only starts
     * the permission request and returns the empty string, since the grant arrives later through a
     * callback.
     */
    public String loadIMEI() {
        // Check if the READ_PHONE_STATE permission is already available.
        String deviceId ="";
        try {
            if (ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {

                // The request is asynchronous, so deviceId stays empty for this call even if the
                // user grants at once.
                requestPermission();
            } else {
                // You can use the API that requires the permission.
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                // A null device id (for example on devices without telephony) drops to the Android
                // id instead.
                if (tm.getDeviceId() != null) {
                    deviceId = tm.getDeviceId();

                } else {
                    // The secure Android id is scoped to the app signing key and user on recent
                    // Android releases, so it differs between apps on the same device.
                    deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }
                Log.v("response", "imei " + deviceId);
            }

        }catch (Exception e){
            // Newer Android versions refuse the IMEI to apps: fall back to the Android id.
            deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        return deviceId;
    }

    /**
     * On Android 6.0 and later, gathers every permission in the list that is not yet granted and
     * asks for them in one dialog with request code 12; on older releases permissions are granted
     * at install time, so it only logs.
     */
    public void requestPermission()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android shows one request at a time: ask for all missing permissions together.
            List<String> missing = new ArrayList<>();
            if (getApplicationContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.READ_PHONE_STATE);

            }
            if(getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED){
                missing.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if(getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED){
                missing.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if(getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                    != PackageManager.PERMISSION_GRANTED){
                missing.add(Manifest.permission.ACCESS_NETWORK_STATE);
            }

            if(getApplicationContext().checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                    != PackageManager.PERMISSION_GRANTED){
                missing.add(Manifest.permission.GET_ACCOUNTS);
            }

            if(getApplicationContext().checkSelfPermission(Manifest.permission.RECEIVE_SMS)
                    != PackageManager.PERMISSION_GRANTED){
                missing.add(Manifest.permission.RECEIVE_SMS);
            }

            if(getApplicationContext().checkSelfPermission(Manifest.permission.READ_SMS)
                    != PackageManager.PERMISSION_GRANTED){
                missing.add(Manifest.permission.READ_SMS);
            }

            if(getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
                    != PackageManager.PERMISSION_GRANTED){
                missing.add(Manifest.permission.ACCESS_WIFI_STATE);
            }

            if(getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){
                missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if(getApplicationContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){
                missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!missing.isEmpty()) {
                // The array sized 0 lets toArray allocate one of the right length; code 12 is
                // passed to onRequestPermissionsResult, which ignores it.
                ActivityCompat.requestPermissions(HomeActivity.this, missing.toArray(new String[0]), 12);
            }

        } else {
            // Before API 23 there are no runtime permissions, so nothing needs to be asked.
            Log.v("Tag","Permission is granted");
        }
    }

    /**
     * Only forwards to the superclass so attached fragments still get their results; granting here
     * does not rerun loadIMEI, and the next call to it picks the grant up.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Inflates the layout that holds the drawer, spinner, header views and content_frame that
        // initialiseview looks up.
        setContentView(R.layout.activity_home);
        db = new SQLiteDB(this);

        Log.v("yyyyyyy","oncreate  ");
        Log.v("xxxxxx","notification vale "+ new SessionManager(HomeActivity.this).getEnableNoti());
        // Shows the auto-start prompt on the first run; the flag is set to 1 straight away,
        // whichever button the user picks, so the prompt is not repeated while the stored flag
        // survives.
        if (new SessionManager(HomeActivity.this).getEnableNoti() == 0) {
        setNotificationEnable();
            new SessionManager(HomeActivity.this).setEnableNoti(1);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();


        // The empty-string default means a missing key behaves exactly like an empty stored URL.
        String appurl = preferences.getString("appurl","");
        // The instance is not kept, so only what its constructor does with appurl matters here,
        // and it runs before the emptiness check.
        new WebServices(appurl);
        // With no base URL the activity hands over to school verification and returns at once, so
        // none of the view, drawer or database setup below runs.
        if (appurl.equals("")){
            Intent i = new Intent(HomeActivity.this,SchoolVerificationActivity.class);
            startActivity(i);
            finish();
            return;
        }


        // initialiseview must run first: the other two calls and setChilds use the lists, drawer
        // views and database handles it creates.
        initialiseview();
        initialiseListItems();
        initialiseDrawer();
        // A null bundle means a fresh start rather than a recreation.
        if (savedInstanceState == null)
        {
            // Only records position 0 and closes the drawer; the first fragment is chosen later by
            // goToFragment.
            selectItem(0);
        }
// Fills the spinner before the listener is attached; the spinner reports its initial selection
// after layout, which is what runs the listener body for the first child.
setChilds();


        // Each selection, including the initial one, makes the chosen child current and then
        // reroutes the content frame.
        sp_childnames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {

                // The position indexes all five lists filled by setChilds, so they must keep the
                // same length and order for these lookups to stay in range.
                new SessionManager(HomeActivity.this).setselectedchildid(childid.get(position));
                new SessionManager(HomeActivity.this).setselectedchildname(childname.get(position));
                new SessionManager(HomeActivity.this).setselectedchildimage(childimage.get(position));
                new SessionManager(HomeActivity.this).setStandardId(childStandardId.get(position));
                new SessionManager(HomeActivity.this).setSectionId(childSectionId.get(position));

                // Loads the child photo by appending the stored file name to the child-image base
                // URL, with a dummy profile image shown until it arrives or if it fails.
                Glide.with(HomeActivity.this)
                        .load(WebServices.ChildImageUrl+childimage.get(position))
                        .apply(new RequestOptions().placeholder(R.drawable.dummy_profile_image))
                        .into(civ_childimage);


                String color = "grey";

                // Builds simple HTML so Welcome appears in grey and the parent name in red;
                // Html.fromHtml turns the font tags into spans.
                String welcomeHtml = "<font color='" + color + "'>Welcome</font>    <font color='red'>" + new SessionManager(HomeActivity.this).getparentname() + "</font>";
                tv_parentname.setText(Html.fromHtml(welcomeHtml), TextView.BufferType.SPANNABLE);
                // The listener is replaced on every selection; a tap opens the parent profile on
                // the back stack and closes the drawer.
                tv_parentname.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDrawerLayout.closeDrawer(navDrawerView);
                        getSupportFragmentManager().beginTransaction()
                                .addToBackStack("")
                                .replace(R.id.content_frame, new ParentProfileFragment()).commit();
                        Log.v("xxxxxxx","tv_parentname  ");
                    }
                });
                // The update check and token registration run on every child selection, not just
                // once per launch.
                autoUpdator();
                updatefirebasetokenifnull();

                    // Closes the drawer in case the selection was made from inside it.
                    mDrawerLayout.closeDrawer(navDrawerView);


                Log.v("yyyyyyy", "iiiiiiiiii  ");
                // Must run after the session holds the new child's ids, since the fragment it
                // opens can read them.
                goToFragment();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });


    }

    /**
     * Chooses the fragment for the content frame: if the shared Staticvars.notificationSubtitle
     * equals one of the known subtitles, that screen opens with a back-stack entry and the
     * subtitle is reset to empty, so the next child selection does not open it again. Otherwise
     * the homefrkey preference decides. For example a subtitle of Assignment opens
     * AssignmentFragment and leaves the subtitle as the empty string.
     */
    private void goToFragment(){
        // The subtitle preference is only logged here; routing uses the static field instead.
        Log.v("yyyyyyy", "notificationSubtitle  "+ preferences.getString("subtitle","0"));
        Log.v("xxxxxxx", "notificationSubtitle  "+ Staticvars.notificationSubtitle);
        // Defaults to 0 when the key was never stored, which the later branch treats the same as
        // homefrv.
        String homeFragmentKey = preferences.getString("homefrkey","0");
        // Comparisons are exact and case-sensitive, so a subtitle differing only in spacing or
        // capital letters falls through to the home branches.
        if (Staticvars.notificationSubtitle.equals("SchoolBusNotification")){

            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.content_frame, new NotificationFragment()).commit();

            Staticvars.notificationSubtitle = "";

        }

        else if (Staticvars.notificationSubtitle.equals("Assignment")){
        Staticvars.notificationSubtitle="";
        getSupportFragmentManager().beginTransaction()
                .addToBackStack("")
                .replace(R.id.content_frame, new AssignmentFragment()).commit();

        }
        else if (Staticvars.notificationSubtitle.equals("New School Calendar Day")){
            Staticvars.notificationSubtitle="";
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.content_frame, new SchoolCalendarFragment()).commit();

        }
        else if (Staticvars.notificationSubtitle.equals("New Teacher Activity")){
            Staticvars.notificationSubtitle="";
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.content_frame, new Daily_ActivityFragment()).commit();

        }
        else if (Staticvars.notificationSubtitle.equals("New Test")){
            Staticvars.notificationSubtitle="";
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.content_frame, new ClassTest_Fragment()).commit();

        }
        else if (Staticvars.notificationSubtitle.equals("MCQ Online Exam")){
            Staticvars.notificationSubtitle="";
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.content_frame, new ExamListFragment()).commit();

        }
        else if (Staticvars.notificationSubtitle.equals("New Teacher Video")){
            Staticvars.notificationSubtitle="";
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.content_frame, new VideoFragment()).commit();

        }   else if (Staticvars.notificationSubtitle.equals("Principal/Admin Video")){
            Staticvars.notificationSubtitle="";
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.content_frame, new VideoFragment()).commit();

        }
        else if (Staticvars.notificationSubtitle.equals("Exam Time Table")){
                Staticvars.notificationSubtitle="";
                getSupportFragmentManager().beginTransaction()
                        .addToBackStack("")
                        .replace(R.id.content_frame, new ExamTimeTableFragment()).commit();

            }
        else  if (Staticvars.notificationSubtitle.equals("Teacher Notice")){
              Staticvars.notificationSubtitle="";
              getSupportFragmentManager().beginTransaction()
                      .addToBackStack("")
                      .replace(R.id.content_frame, new TeacherNoticeFragment()).commit();

          }
        else if (Staticvars.notificationSubtitle.equals("Principal/Admin Notice")){
            Staticvars.notificationSubtitle="";
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.content_frame, new SchoolNoticeFragment()).commit();

        }
        else if (Staticvars.notificationSubtitle.equals("Attendance")){
            Staticvars.notificationSubtitle="";
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.content_frame, new AttendanceFragment()).commit();

        }
        else if (Staticvars.notificationSubtitle.equals("Teacher Event")){
            Staticvars.notificationSubtitle="";
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.content_frame, new TeacherEventFragment()).commit();

        }
        else if (Staticvars.notificationSubtitle.equals("Principal/Admin Events")){
            Staticvars.notificationSubtitle="";
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.content_frame, new EventsFragment()).commit();

        }
        else if (Staticvars.notificationSubtitle.equals("Teacher Event")){
            Staticvars.notificationSubtitle="";
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.content_frame, new TeacherEventFragment()).commit();

        }

        else if (Staticvars.notificationSubtitle.equals("Class Report")){
            Staticvars.notificationSubtitle="";
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.content_frame, new Class_ReportFragment()).commit();

        }

        else if (Staticvars.notificationSubtitle.equals("School Fees")){
            Staticvars.notificationSubtitle="";
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.content_frame, new FeesFragment()).commit();

        }

        else if (Staticvars.notificationSubtitle.equals("Message")){
            Staticvars.notificationSubtitle="";
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.content_frame, new Teacher_ListFragment()).commit();

        }

        else if (Staticvars.notificationSubtitle.equals("Fees notification")){
            Staticvars.notificationSubtitle="";
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.content_frame, new FeesFragment()).commit();

        }

        else if (Staticvars.notificationSubtitle.equals("School Message")){
            Staticvars.notificationSubtitle="";
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.content_frame,new ViewReplies_Msg()).commit();

        }

        else if (homeFragmentKey.equals("homefrv")){
            Log.v("xxxxxxx","hmf  "+Staticvars.notificationSubtitle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new HomeFragment()).commit();
            Staticvars.notificationSubtitle="";
        }

        else if (homeFragmentKey.equals("0")){
           Log.v("xxxxxxx","hmf  "+Staticvars.notificationSubtitle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new HomeFragment()).commit();
            Staticvars.notificationSubtitle="";
        }
        else if (Staticvars.notificationSubtitle.equals("homefrv")){
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new HomeFragment()).commit();
            Staticvars.notificationSubtitle="";
        }

        else {
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.content_frame, new HomeFragment()).commit();
            Staticvars.notificationSubtitle="";
        }

    }

    /**
     * Loads every row of the child table into the parallel lists, skipping rows whose name is
     * already listed, and makes the first listed child current in SessionManager before binding
     * the names to the spinner. With an empty table it starts LoginActivity instead; this activity
     * is not finished and the spinner gets no adapter. The cursor is closed on both paths.
     */
    private void setChilds(){
        // Columns are read by position below: 0 is the id, 1 the name and 10 the image file name,
        // while standard and section are looked up by column name.
        cursor = sqLiteDatabaseRead.rawQuery("select * from child", null);
        if (cursor.moveToFirst()) {

            // These first-row values are replaced after the loop by list entry 0, which comes from
            // the same first row.
            new SessionManager(HomeActivity.this).setselectedchildid(cursor.getString(0));
            new SessionManager(HomeActivity.this).setselectedchildname(cursor.getString(1));
            new SessionManager(HomeActivity.this).setselectedchildimage(cursor.getString(10));
            new SessionManager(HomeActivity.this).setStandardId(""+cursor.getColumnIndex("childstandard_id"));
            new SessionManager(HomeActivity.this).setSectionId(""+cursor.getColumnIndex("childsection_id"));

            // Clearing first keeps a second call from appending a second copy of every child.
            childid.clear();
            childname.clear();
            childimage.clear();
            childSectionId.clear();
            childSectionId.clear();

            do {
                // Deduplication is by name only: two rows named Asha, with different ids, produce
                // a single spinner entry holding the first row's id.
                if (!childname.contains(cursor.getString(1))) {
                    childid.add(cursor.getString(0));
                    childname.add(cursor.getString(1));
                    childimage.add(cursor.getString(10));
                    childStandardId.add(cursor.getString(cursor.getColumnIndex("childstandard_id")));
                    childSectionId.add(cursor.getString(cursor.getColumnIndex("childsection_id")));

                }
            } while (cursor.moveToNext());
            // If anything here throws, the exception is dropped and the first-row values written
            // before the loop stay in the session.
            try {
                new SessionManager(HomeActivity.this).setselectedchildid(childid.get(0));
                new SessionManager(HomeActivity.this).setselectedchildname(childname.get(0));
                new SessionManager(HomeActivity.this).setselectedchildimage(childimage.get(0));
                new SessionManager(HomeActivity.this).setStandardId(childStandardId.get(0));
                new SessionManager(HomeActivity.this).setSectionId(childSectionId.get(0));

            } catch (Exception e) {
            }

            // The spinner shows childname, so its positions line up with the indexes used in the
            // selection listener.
            childadaptor = new StringsSpinnerAdapter(HomeActivity.this, childname);
            sp_childnames.setAdapter(childadaptor);
        }

        else{
            // An empty child table is treated as not logged in.
            startActivity(new Intent(HomeActivity.this,LoginActivity.class));
        }
        cursor.close();
    }

    /**
     * Creates the toggle that drives the action-bar drawer icon and swaps the action-bar title as
     * the drawer settles open or closed. Both callbacks invalidate the options menu, which makes
     * onPrepareOptionsMenu run and hide or show its items for the new drawer state.
     */
    private void initialiseDrawer()
    {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        // Registers the toggle so drag and open/close events reach it; onPostCreate then syncs its
        // icon state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Sets up the action bar, finds every view used elsewhere, creates the empty child and drawer
     * lists, and opens the database handles. It needs a theme that supplies a support action bar,
     * since getSupportActionBar() is dereferenced without a check.
     */
    private void initialiseview()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Zero elevation removes the action-bar shadow.
        getSupportActionBar().setElevation(0);

        sp_childnames = (Spinner)findViewById(R.id.sp_childnames);

        // The lists are created empty here and filled only by setChilds.
        childid = new ArrayList<>();
        childname = new ArrayList<>();
        childimage = new ArrayList<>();
        childStandardId = new ArrayList<>();
        childSectionId = new ArrayList<>();

        civ_childimage = (CircleImageView)findViewById(R.id.civ_childimage);
        tv_parentname = (TextView)findViewById(R.id.tv_parentname);

        childid.toArray();
        childname.toArray();
        childimage.toArray();

        // The application context keeps the helper from holding a reference to this activity.
        sqLiteDB = new SQLiteDB(getApplicationContext());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();

        // Both titles start as the activity title; setTitle later changes only mTitle.
        mTitle = mDrawerTitle = getTitle();
        navDrawerView = (LinearLayout) findViewById(R.id.navDrawerView);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ExpandableListView) findViewById(R.id.nav_left_drawer);
        // Draws the shadow drawable along the edge of the start-side drawer.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        listParent = new ArrayList<>();
        listDataChild = new HashMap<String, List<String>>();
        // The shared title that onPrepareOptionsMenu shows whenever the drawer is closed.
        Staticvars.title = "Home";
        // Its boolean result is ignored here; the call is made for its permission request.
        checkIsPermission();
    }

    /**
     * Checks phone-state and both location permissions and, if any are missing, requests just
     * those with code 1 and returns false; true means all three were already granted. For example,
     * with only fine location missing, the dialog asks for that one permission.
     */
    public boolean checkIsPermission() {
        int coarseLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int phoneState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);

        List<String> listPermissionNeeded = new ArrayList<>();

        if (phoneState != PackageManager.PERMISSION_GRANTED) {

            listPermissionNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (coarseLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (fineLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!listPermissionNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionNeeded.toArray(new String[listPermissionNeeded.size()]), 1);
            return false;
        }
        return true;
    }
    /**
     * Index of the drawer group last expanded, or -1 before any group has been expanded; the
     * expand listener uses it to keep one group open.
     */
    private int lastExpandedPosition = -1;
    /**
     * Builds the drawer model: listParent fixes the order and icons of the groups, and
     * listDataChild maps each group title to its child entries, empty for plain items. Keys must
     * match the SampleTO titles exactly, since the adapter and both click handlers look groups up
     * by that text. The child click handler also compares group titles with fixed English words
     * such as Notice, Events and OnlineExam, so the string resources for those groups must resolve
     * to exactly that text.
     */
    private void initialiseListItems()
    {
        listParent.add(new SampleTO(getString(R.string.Home), R.drawable.house));
        listParent.add(new SampleTO(getString(R.string.Daily_Activities),R.drawable.dailyactivity));
        listParent.add(new SampleTO(getString(R.string.Assignment),R.drawable.assingment));
        listParent.add(new SampleTO(getString(R.string.Notice),R.drawable.notice));
        listParent.add(new SampleTO(getString(R.string.Attendance),R.drawable.attendance));
        listParent.add(new SampleTO(getString(R.string.video_lectr), R.drawable.video_lectr));
        listParent.add(new SampleTO(getString(R.string.OnlineExam), R.drawable.notice));
        listParent.add(new SampleTO(getString(R.string.School_Calendar),R.drawable.events));
        listParent.add(new SampleTO("Exam Time Table",R.drawable.events));
        listParent.add(new SampleTO("Exam Result",R.drawable.report));
        listParent.add(new SampleTO(getString(R.string.Events),R.drawable.event));
        listParent.add(new SampleTO("Teacher Message",R.drawable.ic_teacher_message));
        listParent.add(new SampleTO(getString(R.string.Bus), R.drawable.bus));
        listParent.add(new SampleTO("Bus Attendance",R.drawable.attendance));
        listParent.add(new SampleTO("Class Test",R.drawable.attendance));
        listParent.add(new SampleTO(getString(R.string.Class_Report),R.drawable.report));
        listParent.add(new SampleTO(getString(R.string.Fees),R.drawable.ic_fees));
        listParent.add(new SampleTO("Vacations",R.drawable.vacations));
        listParent.add(new SampleTO(getString(R.string.complaint),R.drawable.complaint));

        // An empty child list makes the video group a plain item that opens directly on tap.
        listDataChild.put(getString(R.string.video_lectr), new ArrayList<String>());

        listParent.add(new SampleTO(getString(R.string.notifications),R.drawable.notification_icon));
        listParent.add(new SampleTO("Notification Settings", R.drawable.icon_notification));
        listParent.add(new SampleTO(getString(R.string.About_School),R.drawable.about_school));

        listParent.add(new SampleTO(getString(R.string.logout), R.drawable.logout));
        listDataChild.put(getString(R.string.logout), new ArrayList<String>());

        // Child entries come from string arrays whose text must match the child names tested in
        // onChildClick, for example Online Test.
        listDataChild.put(getString(R.string.OnlineExam), Arrays.asList(getResources().getStringArray(R.array.onlineExam_array)));
        listDataChild.put(getString(R.string.complaint), Arrays.asList(getResources().getStringArray(R.array.complaint_array)));

        listDataChild.put(getString(R.string.Home),new ArrayList<String>());
        listDataChild.put(getString(R.string.notifications),new ArrayList<String>());
        listDataChild.put(getString(R.string.Assignment),new ArrayList<String>());
        listDataChild.put(getString(R.string.Daily_Activities),new ArrayList<String>());
        notice_array = getResources().getStringArray(R.array.notice_array);
        listDataChild.put(getString(R.string.Notice), Arrays.asList(notice_array));
        listDataChild.put(getString(R.string.School_Calendar),new ArrayList<String>());
        listDataChild.put("Exam Time Table",new ArrayList<String>());
        listDataChild.put("Exam Result",new ArrayList<String>());
        listDataChild.put(getString(R.string.Attendance),new ArrayList<String>());
        // notice_array is reused; Arrays.asList wraps the array without copying, which works
        // because the field is pointed at a new array instead of being overwritten in place.
        notice_array = getResources().getStringArray(R.array.event_array);
        listDataChild.put(getString(R.string.Events), Arrays.asList(notice_array));
        listDataChild.put(getString(R.string.About_School),new ArrayList<String>());
        notice_array = getResources().getStringArray(R.array.bus_array);
        listDataChild.put(getString(R.string.Bus), Arrays.asList(notice_array));
        notice_array = getResources().getStringArray(R.array.bus_attendance_array);
        listDataChild.put("Bus Attendance", Arrays.asList(notice_array));
        listDataChild.put("Teacher Message",new ArrayList<String>());
        listDataChild.put("Class Test",new ArrayList<String>());
        listDataChild.put(getString(R.string.Class_Report), new ArrayList<String>());
        listDataChild.put(getString(R.string.Fees), new ArrayList<String>());
        listDataChild.put("Vacations", new ArrayList<String>());
        listDataChild.put("Notification Settings", new ArrayList<String>());

        // Built only after every group and child list is in place, since the adapter receives both
        // collections here.
        customAdapter = new CustomExpandAdapter(this, listParent, listDataChild);

        mDrawerList.setAdapter(customAdapter);
        // Single choice lets setItemChecked in the click handlers highlight exactly one drawer
        // row.
        mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    }


    /**
     * Back first closes an open drawer; only with the drawer closed does it pop the fragment back
     * stack or leave the activity.
     */
    @Override
    public void onBackPressed()
    {
        if (mDrawerLayout.isDrawerOpen(navDrawerView))
        {
            mDrawerLayout.closeDrawer(navDrawerView);
        }

    else
        {
            super.onBackPressed();
        }
    }

    /**
     * Reattaches the drawer listeners on each resume; each setter replaces the previous listener,
     * so they never stack up.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.v("yyyyyyyy","superonresme ");
        // For a tapped group it highlights the row, pops one back-stack entry, and then compares
        // the title with each known item, replacing the content frame and closing the drawer when
        // one matches. Groups that have children match none of these titles and only expand or
        // collapse.
        mDrawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Converts the group index into a flat list position, which setItemChecked needs
                // because children of expanded groups also take up rows.
                parent.setItemChecked(parent.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition)), true);

                String groupString = customAdapter.getGroup(groupPosition).getTitle();
                FragmentManager fm = getSupportFragmentManager();
                // Popping one entry keeps the stack from growing on every menu pick: with one
                // entry after choosing Assignment, choosing Attendance pops it to zero and then
                // adds one, so Back goes to the screen before both. The pop happens on every group
                // tap, including taps that only expand a group.
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStackImmediate();
                }
                if(groupString.equals(getResources().getString(R.string.Home)))
                {
                    // Home replaces the frame without a back-stack entry, so Back from here goes
                    // to whatever the remaining stack holds or leaves the activity.
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,new HomeFragment(),"hometag").commit();
                    mDrawerLayout.closeDrawer(navDrawerView);
                }
                if(groupString.equals(getResources().getString(R.string.About_School)))
                {
                    getSupportFragmentManager().beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame,new SchoolDetailsFragment(),"schooltag").commit();
                    mDrawerLayout.closeDrawer(navDrawerView);
                }
                if(groupString.equals(getResources().getString(R.string.Assignment)))
                {
                Log.v("yyyyyyy","resume  ");
                    getSupportFragmentManager().beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame, new AssignmentFragment(), "asstag").commit();
                    mDrawerLayout.closeDrawer(navDrawerView);
                }
                if(groupString.equals(getResources().getString(R.string.Daily_Activities)))
                {
                    Log.v("yyyyyyy","resume  ");
                    getSupportFragmentManager().beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame, new Daily_ActivityFragment(), "asstag").commit();
                    mDrawerLayout.closeDrawer(navDrawerView);
                }
                if(groupString.equals(getResources().getString(R.string.Attendance)))
                {
                    getSupportFragmentManager().beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame,new AttendanceFragment(),"atttag").commit();
                    mDrawerLayout.closeDrawer(navDrawerView);
                }
                if(groupString.equals(getResources().getString(R.string.School_Calendar)))
                {
                    getSupportFragmentManager().beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame,new SchoolCalendarFragment(),"schoolcaltag").commit();
                    mDrawerLayout.closeDrawer(navDrawerView);
                }
                if(groupString.equals("Teacher Message"))
                {
                    getSupportFragmentManager().beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame,new Teacher_ListFragment(),"teachertag").commit();
                    mDrawerLayout.closeDrawer(navDrawerView);
                }
                if(groupString.equals("Class Test"))
                {
                    getSupportFragmentManager().beginTransaction().addToBackStack("")
                            .replace(R.id.content_frame,new ClassTest_Fragment(),"classttag").commit();
                    mDrawerLayout.closeDrawer(navDrawerView);
                }
                if(groupString.equals(getResources().getString(R.string.Class_Report)))
                {
                    getSupportFragmentManager().beginTransaction().addToBackStack("")
                            .replace(R.id.content_frame,new Class_ReportFragment(),"reporttag").commit();
                    mDrawerLayout.closeDrawer(navDrawerView);
                }

                if(groupString.equals(getResources().getString(R.string.Fees)))
                {
                    getSupportFragmentManager().beginTransaction().addToBackStack("")
                            .replace(R.id.content_frame,new FeesFragment(),"feestag").commit();
                    mDrawerLayout.closeDrawer(navDrawerView);
                }

                if(groupString.equals("Notification Settings"))
                {
                    getSupportFragmentManager().beginTransaction().addToBackStack("")
                            .replace(R.id.content_frame,new Notification_SettingsFragment(),"notitag").commit();
                    mDrawerLayout.closeDrawer(navDrawerView);
                }

                if(groupString.equals("Exam Time Table"))
                {
                    getSupportFragmentManager().beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame,new ExamTimeTableFragment(),"examtag").commit();
                    mDrawerLayout.closeDrawer(navDrawerView);
                }

                if(groupString.equals("Exam Result"))
                {
                    getSupportFragmentManager().beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame,new ExamResultFragment(),"resulttag").commit();
                    mDrawerLayout.closeDrawer(navDrawerView);
                }

                if(groupString.equals("Vacations"))
                {
                    getSupportFragmentManager().beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame,new VacationFragment(),"vactag").commit();
                    mDrawerLayout.closeDrawer(navDrawerView);
                }

                if(groupString.equals(getString(R.string.notifications)))
                {
                    getSupportFragmentManager().beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame,new NotificationFragment()).commit();
                    mDrawerLayout.closeDrawer(navDrawerView);
                }

                if(groupString.equals(getResources().getString(R.string.video_lectr)))
                {
                    getSupportFragmentManager().beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame, new VideoFragment(),"vactag").commit();
                    mDrawerLayout.closeDrawer(navDrawerView);

                }

                // Logout only opens the confirmation dialog; nothing is cleared until the server
                // request in deleteFirebaseTokenFromWeb gets a response.
                if(groupString.equals(getResources().getString(R.string.logout)))
                {
                    mDrawerLayout.closeDrawer(navDrawerView);
                    logoutdialog();
                }

                // Returning false lets ExpandableListView carry on with its own expand or collapse
                // for the group.
                return false;
            }
        });



        // For a child tap it highlights the row, records the position and closes the drawer, pops
        // one entry, then chooses the fragment from the literal group and child texts. Branches
        // that also call popStack remove a second entry: with two entries, the first pop leaves
        // one, popStack leaves zero, and the new fragment leaves one.
        mDrawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,final int groupPosition, int childPosition, long id) {

                parent.setItemChecked(parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)), true);
                // Closes the drawer through selectItem, so the branches below need no closeDrawer
                // call of their own.
                selectItem(childPosition);

                String groupString = customAdapter.getGroup(groupPosition).getTitle();
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStackImmediate();
                }

                // Read after the pop; the adapter's data does not depend on the back stack, so the
                // order does not matter for this lookup.
                String childString = customAdapter.getChild(groupPosition, childPosition);
                if(groupString.equals("Notice"))
                {
                    if(childString.equals("Teacher Notice"))
                    {
                        getSupportFragmentManager().beginTransaction()
                                .addToBackStack("")
                                .replace(R.id.content_frame,new TeacherNoticeFragment()).commit();
                    }
                    else if(childString.equals("Principal/Admin Notice"))
                    {
                        popStack();
                        getSupportFragmentManager().beginTransaction()
                                .addToBackStack("")
                                .replace(R.id.content_frame,new SchoolNoticeFragment()).commit();
                    }
                }
                else if(groupString.equals("Bus Details"))
                {
                    if(childString.equals("Current Location"))
                    {
                        getSupportFragmentManager().beginTransaction()
                                .addToBackStack("")
                                .replace(R.id.content_frame,new CurrentLocationFragment()).commit();
                    }
                    else if(childString.equals("Driver Details"))
                    {
                        popStack();
                        getSupportFragmentManager().beginTransaction().addToBackStack("")
                                .replace(R.id.content_frame,new DriverDetailsFragment()).commit();
                    }
                }

                else if(groupString.equals("Bus Attendance"))
                {
                    if(childString.equals("Home To School"))
                    {
                        getSupportFragmentManager().beginTransaction().addToBackStack("")
                                .replace(R.id.content_frame,new BusAttendanceHomeToSchoolFragment()).commit();
                    }
                    else if(childString.equals("School To Home"))
                    {
                        getSupportFragmentManager().beginTransaction().addToBackStack("")
                                .replace(R.id.content_frame,new BusAttendanceSchoolToHomeFragment()).commit();
                    }
                }
                else if(groupString.equals("Events"))
                {
                    if(childString.equals("Teacher Event"))
                    {
                        getSupportFragmentManager().beginTransaction()
                                .addToBackStack("")
                                .replace(R.id.content_frame,new TeacherEventFragment()).commit();
                    }
                    else if(childString.equals("School Event"))
                    {
                        getSupportFragmentManager().beginTransaction()
                                .addToBackStack("")
                                .replace(R.id.content_frame,new EventsFragment()).commit();
                    }
                }

                else if(groupString.equals("OnlineExam"))
                {
                    if(childString.equals("Online Test"))
                    {
                        getSupportFragmentManager().beginTransaction()
                                .addToBackStack("")
                                .replace(R.id.content_frame,new ExamListFragment()).commit();
                    }
                }

                else if(groupString.equals("Remark OR Complaint"))
                {
                    if(childString.equals("Send Remark OR Complaint"))
                    {
                        getSupportFragmentManager().beginTransaction()
                                .addToBackStack("")
                                .replace(R.id.content_frame,new ComplaintFragment()).commit();
                    }

                    else if(childString.equals("View Replies"))
                    {
                        popStack();
                        getSupportFragmentManager().beginTransaction()
                                .addToBackStack("")
                                .replace(R.id.content_frame,new ViewReplies_Msg()).commit();
                    }
                }

                // Returning false leaves the event open to default list handling.
                return false;

            }
        });

        // Keeps a single group expanded: expanding group 16 while group 3 is open collapses 3 and
        // records 16, while re-expanding the group already recorded collapses nothing.
        mDrawerList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                if (lastExpandedPosition != -1
                        && i != lastExpandedPosition) {
                    mDrawerList.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = i;
            }
        });

       }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Called again after each invalidateOptionsMenu from the drawer toggle, so the title and
        // item visibility follow the drawer state.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(navDrawerView);
        if (drawerOpen) {
            // This call overrides the titles set in the toggle callbacks, since it runs after them
            // through invalidateOptionsMenu.
            setTitle("Menu");
        } else
            setTitle(Staticvars.title);

        // Both action items are hidden while the drawer is open and shown again when it closes.
        menu.findItem(R.id.action_logout).setVisible(!drawerOpen);
        menu.findItem(R.id.action_notification).setVisible(!drawerOpen);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle gets the home-icon tap first and opens or closes the drawer, ending handling
        // there.
        if (mDrawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }

        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_logout:

                logoutdialog();
                  return true;
            case R.id.action_notification:

                    // One entry is popped first so opening notifications from the action bar
                    // replaces the current drawer screen instead of stacking on it.
                    popStack();
                    getSupportFragmentManager().beginTransaction().addToBackStack("")
                            .replace(R.id.content_frame,new NotificationFragment()).commit();

                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a non-cancelable confirmation dialog; on confirm it closes the dialog and, only when
     * Utils reports a connection, starts the server-side token removal that finishes logout.
     * Without a connection it shows a toast and the user stays logged in.
     */
    public void logoutdialog()
    {
        final Dialog dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dg_logout);
        // The transparent window background lets the dialog layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With both flags off, only the two buttons can close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Button btncancel = (Button) dialog.findViewById(R.id.btncancel);
        Button btnlogout = (Button) dialog.findViewById(R.id.btnlogout);


        btnlogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Utils utils = new Utils(HomeActivity.this);
                boolean check = utils.checkInternetConnection();

                if (check){
                    deleteFirebaseTokenFromWeb();
                }
                else {
                    Toast.makeText(HomeActivity.this, "Please Connect To Internet To Logout", Toast.LENGTH_SHORT).show();
                }

            }


        });


        btncancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        dialog.show();
    }

    /**
     * Shows a centred full-width dialog and validates the three fields in order, stopping at the
     * first failure: each field must be non-empty, the re-entry must equal the new password, and
     * it must be at least 6 characters. For example, abc12 typed twice passes the match check but
     * fails length 5 < 6; only when every check passes is changePasswordCheck called with the old
     * and new passwords.
     */
    public void changepassword(){

        final Dialog dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_change_password);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Button btncancel = (Button) dialog.findViewById(R.id.btncancel);
        Button btnlogout = (Button) dialog.findViewById(R.id.btnlogout);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears the blur flag so the screen behind is not blurred.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        // Width fills the screen and height wraps the content, overriding the dialog's default
        // width.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);//Controlling width and height.

        final EditText reenternewpassword = (EditText)dialog.findViewById(R.id.reenternewpassword);
        final EditText newpassword = (EditText)dialog.findViewById(R.id.newpassword);
        final EditText oldpassword = (EditText)dialog.findViewById(R.id.oldpassword);
        final TextView tv_error = (TextView)dialog.findViewById(R.id.tv_error);

        btnlogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears any earlier server message before validating again.
                tv_error.setText("");

                    if (oldpassword.getText().toString().length() == 0){
                        oldpassword.setError("not empty");
                    }

                else if (newpassword.getText().toString().length() == 0){
                        newpassword.setError("not empty");
                    }

                    else if (reenternewpassword.getText().toString().length() == 0){
                        reenternewpassword.setError("not empty");
                    }

                    else if (!reenternewpassword.getText().toString().equals(newpassword.getText().toString())){
                        reenternewpassword.setError("password not match");
                    }

                else if (reenternewpassword.getText().toString().length() < 6){
                    tv_error.setText("Password length min 6 character");

                }
                    else{
                        changePasswordCheck(oldpassword.getText().toString(),newpassword.getText().toString(),dialog,tv_error);

                    }

            }
        });


        btncancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        dialog.show();
    }

    /**
     * Posts the parent id with the old and new passwords and shows the server's msg text in the
     * dialog. The dialog closes with a toast only when status is the string 1; a body that is not
     * JSON or lacks either key shows Could not connect, the same text as a network error.
     */
    private void changePasswordCheck(final String oldpass, final String newpass, final Dialog dialog, final TextView tvError) {

        StringRequest request = new StringRequest(Request.Method.POST, WebServices.changePasswrod, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    // Set before the status check, so the server message is visible even when the
                    // change is refused.
                    tvError.setText(jsonObject.getString("msg"));


                    if (jsonObject.getString("status").equals("1")) {

                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Password change successfully", Toast.LENGTH_LONG).show();


                    }

                } catch (Exception e) {
                    tvError.setText("Could not connect");
                    Log.e("Volley", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tvError.setText("Could not connect");
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {


                Map<String, String> params = new HashMap<>();
                params.put("parent_id", new SessionManager(HomeActivity.this).getparentid());
                params.put("oldpassword", oldpass);
                params.put("newpassword", newpass);

                return params;
            }
        };
        int MY_SOCKET_TIMEOUT_MS = 30000;
        // Thirty seconds and a single attempt, as in the other short requests here.
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);

    }

    /**
     * Posts the parent and device ids so the server can drop the token, and logs out locally only
     * after a response. The response body is not inspected, so any reply counts as success; a
     * network error shows a toast and keeps the local session.
     */
    private void deleteFirebaseTokenFromWeb()
    {
        // The same id that updatefirebasetokenifnull registered the token under.
        final String deviceid = loadIMEI();
        StringRequest request = new StringRequest(Request.Method.POST, WebServices.deleteFirebaseTokenFromWeb, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                   // Clears the session, then the child table, then the whole database, and
                   // finally goes to the splash screen.
                   new SessionManager(HomeActivity.this).clearPreference();
                   // Compiled on the writable handle opened in initialiseview; executeUpdateDelete
                   // runs the delete without a cursor.
                   sqLiteStatement = sqLiteDatabaseWrite.compileStatement("delete from child");
                    sqLiteStatement.executeUpdateDelete();
                    db.clearDB();
                    final Utils utils = new Utils(HomeActivity.this);
                    // Utils.Goto receives the fade-in and fade-out animations for the transition
                    // to the splash screen.
                    utils.Goto(HomeActivity.this,SplashActivity.class, R.anim.fadein,R.anim.fadeout);
            }},

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(HomeActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("parent_id", new SessionManager(HomeActivity.this).getparentid());
                params.put("device_id", deviceid);
                return params;
            }
        };
        int MY_SOCKET_TIMEOUT_MS = 30000;
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }

    /**
     * Records the position and closes the drawer, which is all the child click handler relies on.
     */
    private void selectItem(int position)
    {
        selectedPosition = position;
        mDrawerLayout.closeDrawer(navDrawerView);
    }

    /**
     * Also stores the title in mTitle so onDrawerClosed restores this title rather than an older
     * one.
     */
    @Override
    public void setTitle(CharSequence title)
    {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer icon with whether the drawer is open, after any state restore has
        // happened.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Lets the toggle adjust its icon to the new configuration.
        mDrawerToggle.onConfigurationChanged(config);
    }

    /**
     * Leaves outState untouched and does not call the superclass, so no view or fragment state is
     * written into it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Pops at most one entry and does so synchronously, so a transaction committed right after
     * starts from the reduced stack.
     */
    public void popStack(){

        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }

    }

    /**
     * Asks the user for the auto-start permission in a dialog that can only be closed with its
     * buttons; Ok calls enableNoti, and any launch failure there is logged instead of reaching the
     * user.
     */
    public void setNotificationEnable() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Set Auto Start Permission");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    enableNoti();
                } catch (ActivityNotFoundException e) {
                    Log.e("Error", "Failed to launch AutoStart Screen ", e);
                } catch (Exception e) {
                    Log.e("Error", "Failed to launch AutoStart Screen ", e);
                }


            }
        });


        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        builder.show();

    }


    /**
     * Asks the package manager for activities that match the intent with the default category;
     * true means at least one exists, so startActivity will not fail with
     * ActivityNotFoundException for a missing vendor screen.
     */
    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Picks a vendor auto-start settings screen from Build.BRAND or Build.MANUFACTURER, builds an
     * explicit intent for it, and starts it only when isCallable finds it. A matched brand returns
     * after its attempt whether or not anything launched. In the manufacturer-checked branch the
     * next screen is tried only when starting the previous one throws; an intent that merely does
     * not resolve returns without trying further.
     */
    public void enableNoti() {

        // The brand match ignores case, so Xiaomi and XIAOMI both take this branch.
        if (("xiaomi").equalsIgnoreCase(Build.BRAND)) {

            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            if (isCallable(intent)) {
                Log.e("xxxxxx", "enableNoti: xiaomi" );
                startActivity(intent);

            }
            return;
        }

        else if (("Letv").equalsIgnoreCase(Build.BRAND)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            if (isCallable(intent)) {
                Log.e("xxxxxx", "enableNoti: Letv" );
                startActivity(intent);
            }
            return;
        }

        else if (("Honor").equalsIgnoreCase(Build.BRAND)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            if (isCallable(intent)) {
                Log.e("xxxxxx", "enableNoti: Honor" );
                startActivity(intent);
            }
            return;
        }
        else if (("oppo").equalsIgnoreCase(Build.MANUFACTURER)) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                if (isCallable(intent)) {
                    Log.e("xxxxxx", "enableNoti: oppo" );
                    startActivity(intent);
                }
                // Reached after an attempt that threw nothing, so the fallback screens below are
                // skipped.
                return;

            } catch (Exception e) {


                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
                    if (isCallable(intent)) {
                        Log.e("xxxxxx", "enableNoti: com.oppo.safe" );
                        startActivity(intent);
                    }
                    return;


                } catch (Exception ex) {

                    try {
                        Intent intent = new Intent();
                        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
                        if (isCallable(intent)) {
                            Log.e("xxxxxx", "enableNoti: com.coloros.safecenter" );
                            startActivity(intent);
                        }
                        return;
                    } catch (Exception exx) {
                    }

                }
            }
        }

        // Reached for other brands, or when every OPPO screen failed to launch
        try {
            // The nested fallbacks below run only if starting an earlier screen throws; if the
            // first intent does not resolve, nothing else is tried.
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
            if (isCallable(intent)) {
                Log.e("xxxxxx", "enableNoti: com.iqoo.secure" );
                startActivity(intent);
            }
        } catch (Exception e) {

            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                if (isCallable(intent)) {
                    Log.e("xxxxxx", "enableNoti: com.vivo.permissionmanager" );
                    startActivity(intent);
                }

            } catch (Exception ex) {


                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
                    if (isCallable(intent)) {
                        Log.e("xxxxxx", "enableNoti: com.iqoo.secure" );
                        startActivity(intent);
                    }

                } catch (Exception exx) {
                    ex.printStackTrace();
                    Log.e("xxxxxx", "Exception: " + exx );

                }

            }


        }

    }
    /**
     * Posts the package name to the update-check endpoint, reads versioncode from the reply as a
     * double and compares it with the installed versionCode; a larger server value opens
     * updateDialog. For example, a server value of 15 against installed 14 gives 15.0 > 14.0 and
     * shows the dialog. An unparsable server value becomes 0.0 and never triggers it.
     */
    public void autoUpdator()
    {
        final String appPackageName = getPackageName();

            StringRequest request = new StringRequest(Request.Method.POST, WebServices.URL_CHECK_UPDATEAvail, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try
                    {
                        Log.v("stringResponse","verosn "+response);
                        final JSONObject jsonObject = new JSONObject(response);
                        String ver = jsonObject.getString("versioncode");

                        Double serverVersion = 0.0;
                        try {
                            // Parsing as a double means a value such as 14.5 also counts as newer
                            // than installed code 14.
                            serverVersion = Double.parseDouble(ver);
                        }catch (Exception e){
                            serverVersion = 0.0;
                        }
                        int currentVersionCode  = 0 ;
                        try {
                            // If the package lookup fails the code stays 0, so any positive server
                            // value then shows the dialog.
                            currentVersionCode = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        Double currentVersion = 0.0;
                        try {
                            currentVersion = Double.parseDouble(currentVersionCode+"");
                        }catch (Exception e){
                            currentVersion = 0.0;
                        }
                        Log.v("version","current"+currentVersion+" new :"+serverVersion);
                        if(serverVersion > currentVersion)
                        {

                            updateDialog();
                        }
                    }
                    catch (Exception e){e.printStackTrace();}
                }},

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed check shows a toast; the app keeps working without the update
                        // prompt.
                        Toast.makeText(HomeActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }
                }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("adminid","12");
                    params.put("appPackageName",appPackageName);
                    return params;
                }
            };
            int MY_SOCKET_TIMEOUT_MS = 30000;
            request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
            MyApplication.getInstance().addToReqQueue(request);
    }
    /**
     * Shows a non-cancelable update prompt: Yes opens the app's store page, first through the
     * market: scheme and then through the web URL if no app handles that scheme, and No closes the
     * app.
     */
    public void updateDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(false);
        builder.setTitle("New Update available");
        builder.setMessage("Please update your app ..!");
        String positiveText = "Yes";
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String appPackageName = getPackageName();
                        try {
                            // The market: scheme is handled by an installed store app; without
                            // one, startActivity throws ActivityNotFoundException and the catch
                            // opens the web page instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })
                .setNegativeButton("No ", new DialogInterface.OnClickListener()
                {public void onClick(DialogInterface dialog, int which)
                    {dialog.dismiss();
                        // finish ends this activity, finishAffinity ends the activities below it
                        // in the task that share its affinity, and System.exit(0) ends the
                        // process.
                        finish();
                        finishAffinity();
                        System.exit(0);}});
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

    }

}
