/*
 * Shows a full-screen splash and, after a fixed delay, decides where to go next. With no
 * connection it shows a no-internet dialog. With a session login status other than "2" it opens
 * the login screen. Otherwise it inspects the launching intent: any start that is not the exact
 * launcher intent has its "subtitle" extra mapped onto the static Staticvars.notificationSubtitle
 * before HomeActivity opens. Preferences are written only to reset "subtitle" or to set
 * "homefrkey", and what HomeActivity does with the static value is decided outside this class.
 */
package com.galbeno.chintamani.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.Staticvars;
import com.galbeno.chintamani.Classes.Utils;
import com.galbeno.chintamani.R;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "MyFirebaseMsgService";
    TextView tv_splashtext,tv_slogan;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws; the fullscreen
        // flag hides the status bar while the splash shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        BindView();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        startSplashTimer();
    }

    @Override
    protected void onDestroy() {
        // A splash left or rotated during the delay routes nobody; a new one starts its own timer.
        timer.cancel();
        super.onDestroy();
    }

    private void BindView() {

        tv_splashtext = (TextView) findViewById(R.id.tv_splashtext);
        tv_slogan = (TextView) findViewById(R.id.tv_slogan);


        // Html.fromHtml turns the two font-coloured runs into spans, and the SPANNABLE buffer type
        // keeps them as a Spannable in the view.
        tv_splashtext.setText(Html.fromHtml("<font color='white'>Parent</font><font color='red'>App</font>."), TextView.BufferType.SPANNABLE);


    }





    /**
     * On API 23 and above, asks for READ_PHONE_STATE with request code 11 if it is not held; below
     * 23 it only logs.
     */
    public void requestPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getApplicationContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(SplashActivity.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        11);
            }

        } else {
            Log.v("Tag", "Permission is granted");
        }

    }


    /**
     * Results go to the superclass only.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Counts down 3500 ms in 500 ms ticks, and the ticks do nothing, so this acts as a single
     * 3.5-second delay before onFinish routes the user.
     */
    public void startSplashTimer() {
        timer = new CountDownTimer(3500, 500) {
            @Override
            public void onFinish() {
                Utils utils = new Utils(SplashActivity.this);
                // Without a connection nothing is started; the Utils dialog is the only outcome
                // and this activity stays open.
                if (utils.checkInternetConnection()) {
                    Log.v("yyyyyyyy","splashfinish ");
                   SessionManager  sessionManager = new SessionManager(SplashActivity.this);
                    // Only the exact string "2" continues here; any other status, e.g. "1", takes
                    // the else branch below, clearing "subtitle" and opening LoginActivity.
                    if (sessionManager.getLoginStatusdinesh().equals("2")) {
                        Intent intent = getIntent();
                        // String.valueOf(intent) yields Intent.toString(), a readable summary of
                        // action, categories, flags and component, and that text is what the next
                        // line compares. Any difference in that text, such as other flags or
                        // launch parameters, sends the flow into the subtitle branch; both lead
                        // home when no screen is named.
                        String intentText=String.valueOf(intent);
                        try {
                            Log.v("xxxxxxx", "abc " + intentText);
                            // A plain launcher start goes home; otherwise the notification subtitle picks the target
                            if (!intentText.equals("Intent { act=android.intent.action.MAIN cat=[android.intent.category.LAUNCHER] flg=0x10000000 cmp=com.galbeno.chintamani/.Activity.SplashActivity launchParam=MultiScreenLaunchParams { mDisplayId=0 mBaseDisplayId=0 mFlags=0 } }")) {
                                // getStringExtra returns null when the extra is absent; that case
                                // is handled in the else further down, which opens home with
                                // "homefrv".
                                String subtitle = intent.getStringExtra("subtitle");
                                Log.v("xxxxxxx", "ad " + subtitle);
                                if (subtitle != null) {
                                    // Each recognised subtitle clears the stored "subtitle", opens
                                    // HomeActivity, records the target in
                                    // Staticvars.notificationSubtitle and finishes. Setting the
                                    // static after startActivity still works because the launch is
                                    // only queued and HomeActivity is created after this callback
                                    // returns on the main thread.
                                    if (subtitle.equals("School Bus Notification")) {
                                        editor.putString("subtitle","").commit();
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        // The stored value drops the spaces here ("School Bus
                                        // Notification" becomes "SchoolBusNotification"), while
                                        // most other subtitles pass through unchanged.
                                        Staticvars.notificationSubtitle = "SchoolBusNotification";
                                        finish();

                                    } else if (subtitle.equals("Assignment")) {
                                        editor.putString("subtitle","").commit();
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        Staticvars.notificationSubtitle = "Assignment";
                                        finish();

                                    } else if (subtitle.equals("New Test")) {
                                        editor.putString("subtitle","").commit();
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        Staticvars.notificationSubtitle = "New Test";
                                        finish();

                                    } else if (subtitle.equals("MCQ Online Exam")) {
                                        editor.putString("subtitle","").commit();
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        Staticvars.notificationSubtitle = "MCQ Online Exam";
                                        finish();

                                    } else if (subtitle.equals("Exam Time Table")) {
                                        editor.putString("subtitle","").commit();
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        Staticvars.notificationSubtitle = "Exam Time Table";
                                        finish();

                                    } else if (subtitle.equals("New School Calendar Day")) {
                                        editor.putString("subtitle","").commit();
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        Staticvars.notificationSubtitle = "New School Calendar Day";
                                        finish();

                                    } else if (subtitle.equals("New Teacher Activity")) {
                                        editor.putString("subtitle","").commit();
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        Staticvars.notificationSubtitle = "New Teacher Activity";
                                        finish();
                                    } else if (subtitle.equals("Teacher Notice")) {
                                        editor.putString("subtitle","").commit();
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        Staticvars.notificationSubtitle = "Teacher Notice";
                                        finish();
                                    } else if (subtitle.equals("Principal/Admin Notice")) {
                                        editor.putString("subtitle","").commit();
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        Staticvars.notificationSubtitle = "Principal/Admin Notice";
                                        finish();
                                    } else if (subtitle.equals("Principal/Admin Events")) {
                                        editor.putString("subtitle","").commit();
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        Staticvars.notificationSubtitle = "Principal/Admin Events";
                                        finish();
                                    } else if (subtitle.equals("Attendance")) {
                                        editor.putString("subtitle","").commit();
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        Staticvars.notificationSubtitle = "Attendance";
                                        finish();
                                    } else if (subtitle.equals("Events")) {
                                        // "Events" is stored as "Teacher Event", the same value as
                                        // the next branch.
                                        editor.putString("subtitle","").commit();
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        Staticvars.notificationSubtitle = "Teacher Event";
                                        finish();
                                    } else if (subtitle.equals("Teacher Event")) {
                                        editor.putString("subtitle","").commit();
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        Staticvars.notificationSubtitle = "Teacher Event";
                                        finish();
                                    } else if (subtitle.equals("New Teacher Video")) {
                                        editor.putString("subtitle","").commit();
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        Staticvars.notificationSubtitle = "New Teacher Video";
                                        finish();
                                    } else if (subtitle.equals("Principal/Admin Video")) {
                                        // "Principal/Admin Video" is stored as "New Teacher
                                        // Video", the same value as the branch above.
                                        editor.putString("subtitle","").commit();
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        Staticvars.notificationSubtitle = "New Teacher Video";
                                        finish();
                                    } else if (subtitle.equals("School Fees") || subtitle.equals("Fees")) {
                                        editor.putString("subtitle","").commit();
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        Staticvars.notificationSubtitle = "School Fees";
                                        finish();
                                    } else if (subtitle.equals("Class Report")) {
                                        editor.putString("subtitle","").commit();
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        Staticvars.notificationSubtitle = "Class Report";
                                        finish();
                                    }  else if (subtitle.equals("Message")) {
                                        editor.putString("subtitle","").commit();
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        Staticvars.notificationSubtitle = "Message";
                                        finish();
                                    }else if (subtitle.equals("School Message")) {
                                        editor.putString("subtitle","").commit();
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        Staticvars.notificationSubtitle = "School Message";
                                        finish();
                                    }


                                    else if(subtitle.equals(""))
                                    {
                                        // Both an empty subtitle and any unrecognised one set
                                        // "homefrkey" and the "homefrv" marker instead of a screen
                                        // name, and they leave the stored "subtitle" as it was.
                                        editor.putString("homefrkey","homefrv").commit();
                                        Staticvars.notificationSubtitle= "homefrv";
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        finish();
                                    }
                                    else {
                                        editor.putString("homefrkey","homefrv").commit();
                                        Staticvars.notificationSubtitle = "homefrv";
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        finish();

                                    }

                                } else {

                                    Log.v("yyyyyyyy","ad is null ");
                                    editor.putString("homefrkey","homefrv").commit();
                                    Staticvars.notificationSubtitle = "homefrv";
                                    // Unlike the subtitle branches, this path goes through
                                    // Utils.Goto with fade animations and does not call finish
                                    // itself.
                                    new Utils(SplashActivity.this).Goto(SplashActivity.this, HomeActivity.class, R.anim.fadein, R.anim.fadeout);

                                }
                            } else {
                                // The stored "subtitle" is cleared before the home screen opens.
                                editor.putString("subtitle","").commit();
                                new Utils(SplashActivity.this).Goto(SplashActivity.this, HomeActivity.class, R.anim.fadein, R.anim.fadeout);
                            }
                        }catch (Exception e)
                        {
                            // Any exception during routing falls back to HomeActivity rather than
                            // login, after clearing "subtitle".
                            editor.putString("subtitle","").commit();
                            Log.v("yyyyyyyy","Exception "+e);
                            new Utils(SplashActivity.this).Goto(SplashActivity.this, HomeActivity.class, R.anim.fadein, R.anim.fadeout);
                            e.printStackTrace();
                        }
                    } else {
                        editor.putString("subtitle","").commit();
                        new Utils(SplashActivity.this).Goto(SplashActivity.this, LoginActivity.class, R.anim.fadein, R.anim.fadeout);
                    }
                } else {
                    editor.putString("subtitle","").commit();
                    new Utils(SplashActivity.this).shownointernetconnectiondialog();
                }

            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        }.start();
    }
}
