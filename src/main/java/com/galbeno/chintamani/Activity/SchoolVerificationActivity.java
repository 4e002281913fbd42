/*
 * Lets the user enter a school code and exchanges it with the server for the school's base URL.
 * That URL is stored in default shared preferences under "appurl", pushed into WebServices, and
 * then the user is handed off to SplashActivity. On start, a stored "appurl" skips verification
 * entirely, so this screen stays in use only until one lookup succeeds. A second button fetches
 * every school code with its name and shows them in a full-screen dialog. The inner adapter for
 * that dialog reads the shared list field filled by the response. Both requests go through the
 * application-wide Volley queue and report results only through toasts and log output.
 */
package com.galbeno.chintamani.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbeno.chintamani.Classes.MyApplication;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolVerificationActivity extends AppCompatActivity {
  EditText etschoolcode;
  Button btn_login;
  SharedPreferences preferences;
  SharedPreferences.Editor editor;
Button btn_Schooldcode;
    /**
     * Filled only by the getSchoolCode response and read by SchholAdaptor; it stays null until
     * that response arrives and is replaced, not appended to, on each fetch.
     */
    ArrayList<SchoolPojo> list;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_school_verification);
    etschoolcode = (EditText) findViewById(R.id.etschoolcode);
    btn_login=(Button)findViewById(R.id.btn_login);
    btn_Schooldcode=(Button)findViewById(R.id.btn_Schooldcode);


    // Permissions are requested before the stored-URL check, so the requests are issued even when
    // the activity forwards straight to the splash screen.
    requestPermission();

    preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    editor=preferences.edit();


        // A stored app URL means the school was already verified
        if(!preferences.getString("appurl","0").equals("0"))
        {
            startActivity(new Intent(getApplicationContext(),SplashActivity.class));
            // finish() does not return from onCreate, so the listeners below are still attached;
            // the default "0" only marks absence, and any other stored value, even an empty one,
            // counts as verified.
            finish();
        }


    btn_login.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Only an empty field is rejected; a whitespace-only code is sent as typed.
        if(etschoolcode.getText().toString().length()==0)
        {
          etschoolcode.setError("Not empty");
        }
        else
        {
            getAppurl();
        }

      }
    });

    btn_Schooldcode.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getSchoolCode();
      }
    });

      }


  /**
   * Posts the typed code and expects {"baseurl":[{"base_url":...}]}; each entry's base_url is
   * committed to "appurl" in turn, so with several entries the last one wins, e.g. entries A then
   * B leave "appurl" = B.
   */
  public void getAppurl() {
    StringRequest postRequest = new StringRequest(Request.Method.POST, WebServices.URL_GETAPPURL,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                try {
                    Log.e("xxxx",response);
                  JSONObject object = new JSONObject(response);
                  JSONArray array = object.getJSONArray("baseurl");


                  for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);

                    String baseUrl = jsonObject.getString("base_url");
                    // Each commit happens before the emptiness check and before later entries are
                    // parsed, so entries read before a failing one remain stored.
                    editor.putString("appurl",baseUrl).commit();


                  }

                    // An empty array is the only case reported as a wrong code; a missing
                    // "baseurl" key or malformed JSON throws into the catch below, which reports
                    // that the server could not be read.
                    if (array.length()==0)
                    {
                        Toast.makeText(getApplicationContext(), "School code wrong ", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                       // Runs after the loop has committed the URL, because setData reads it back
                       // from preferences rather than taking it as an argument.
                       setData();
                        Toast.makeText(getApplicationContext(), "Verify user..", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getApplicationContext(),SplashActivity.class));
                        finish();
                    }
                } catch (Exception e) {
                  Log.v("xxxxxxxx", "" + e);
                  Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_LONG).show();
                }


              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                // Any Volley error, including the timeout set below, ends with this generic toast
                // and a log line.
                Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_LONG).show();

                Log.e("Volley", error.toString());
              }
            }
    ) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        // Volley calls getParams when it builds the request body, so the code is read from the
        // field at send time, not when getAppurl was called.
        params.put("schoolcode", etschoolcode.getText().toString());
        params.put("adminid", "12");

        return params;
      }
    };
    // A 60-second timeout with zero retries and backoff multiplier 1 means one attempt only;
    // disabling the cache makes every verification go to the server.
    postRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
            0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    postRequest.setShouldCache(false);
    MyApplication.getInstance().addToReqQueue(postRequest);
  }
    /**
     * Sends a POST with no form fields and expects
     * {"baseurl":[{"schoolcode":...,"school_name":...}]}; each entry becomes a SchoolPojo, and the
     * list is then shown in a dialog.
     */
    public void getSchoolCode() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, WebServices.URL_GETSChoolCode,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("xxxx",response);
                            JSONObject object = new JSONObject(response);
                            JSONArray array = object.getJSONArray("baseurl");
                            // A fresh list per response keeps repeated taps from piling up
                            // duplicate entries.
                            list=new ArrayList<>();



                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                String code=jsonObject.getString("schoolcode");
                                String sname=jsonObject.getString("school_name");
                                list.add(new SchoolPojo(code,sname));}

                            // The dialog cannot be closed with back or an outside touch, so the OK
                            // button is the only way to dismiss it.
                            final Dialog dialog = new Dialog(SchoolVerificationActivity.this);
                            dialog.setContentView(R.layout.row_school_code);
                            dialog.setTitle("School Code List");
                            // Copying the current window attributes first keeps the other values
                            // while width and height are overridden to fill the screen.
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            lp.copyFrom(dialog.getWindow().getAttributes());
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.gravity = Gravity.CENTER;
                            dialog.getWindow().setAttributes(lp);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            ListView listView = (ListView) dialog.findViewById(R.id.dlistview);
                            Button btnok = (Button) dialog.findViewById(R.id.dbtn_ok);
                            dialog.show();

                            btnok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            // The adapter is attached after show; it reads the list field whenever
                            // rows are drawn, and by then that field already holds this response's
                            // entries.
                            listView.setAdapter(new SchholAdaptor());






                        } catch (Exception e) {
                            // Parse failures, including a missing key, show no dialog.
                            Log.v("xxxxxxxx", "" + e);
                            Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_LONG).show();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_LONG).show();

                        Log.e("Volley", error.toString());


                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // The request carries an empty form body.
                Map<String, String> params = new HashMap<String, String>();


                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(postRequest);
    }


    /**
     * Reads "appurl" back from preferences (empty string if absent) into the static
     * WebServices.BASE_URL and constructs a WebServices with it; the instance is not kept, so any
     * effect comes from the static field or from that constructor.
     */
    public void setData() {
        WebServices.BASE_URL = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).getString("appurl", "");
        new WebServices(WebServices.BASE_URL);
    }





/**
 * On API 23 and above, requests all missing permissions in one call, with request code 1.
 * Below 23 it only logs, since permissions there are granted at install time.
 */
public void requestPermission(){
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    // Android shows one request at a time: ask for all missing permissions together.
    List<String> missing = new ArrayList<>();
    if (getApplicationContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
      missing.add(Manifest.permission.READ_PHONE_STATE);
    }
    if (getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      missing.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    }
    if (getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      missing.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }
    if (getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
      missing.add(Manifest.permission.ACCESS_NETWORK_STATE);
    }
    if (getApplicationContext().checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
      missing.add(Manifest.permission.GET_ACCOUNTS);
    }

    if (getApplicationContext().checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
      missing.add(Manifest.permission.RECEIVE_SMS);
    }
    if (getApplicationContext().checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
      missing.add(Manifest.permission.READ_SMS);
    }
    if (getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
      missing.add(Manifest.permission.ACCESS_WIFI_STATE);
    }
    if (getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    if (getApplicationContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
    }
    if (!missing.isEmpty()) {
      ActivityCompat.requestPermissions(SchoolVerificationActivity.this, missing.toArray(new String[0]), 1);
    }

  } else {
    Log.v("Tag", "Permission is granted");
  }

}


  /**
   * Results go to the superclass only; nothing here reacts to a grant or a denial.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }





    /**
     * Builds the dialog rows from the outer list field, using the position as both the item id and
     * the view type.
     */
    public class SchholAdaptor extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public SchoolPojo getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a fresh row from school_code_list rather than reusing the view
            // passed in.
            view = View.inflate(getApplicationContext(), R.layout.school_code_list, null);
            final SchoolPojo bean = list.get(i);
            Holder holder = new Holder(view);
            // Concatenating with "" shows a null field as the text "null".
            holder.tv_sname.setText(""+bean.getSchool_name());
            holder.tv_scode.setText(""+bean.getSchoolcode());

            return view;
        }

        class Holder {
            TextView tv_sname,tv_scode;

            public Holder(View view) {
                tv_sname=(TextView)view.findViewById(R.id.tv_sname);
                tv_scode=(TextView)view.findViewById(R.id.tv_scode);
                view.setTag(this);
            }
        }
    }



    /**
     * Holds one school's code and display name as read from the list response.
     */
    class SchoolPojo
    {
        String schoolcode,school_name;

        public SchoolPojo(String schoolcode, String school_name) {
            this.schoolcode = schoolcode;
            this.school_name = school_name;
        }

        public String getSchoolcode() {
            return schoolcode;
        }

        public void setSchoolcode(String schoolcode) {
            this.schoolcode = schoolcode;
        }

        public String getSchool_name() {
            return school_name;
        }

        public void setSchool_name(String school_name) {
            this.school_name = school_name;
        }
    }


}
