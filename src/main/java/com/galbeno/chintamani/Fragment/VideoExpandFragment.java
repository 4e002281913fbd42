/*
 * Shows a single video entry taken from fragment arguments and offers up to three actions. One
 * posts a view report to the server and opens YouTubePlayActivity, one opens an image in
 * ViewImageActivity, and one opens a document in ViewPdfActivity. onCreateView binds the views
 * through initializeView, keeps the argument bundle and asks for storage permissions. onResume
 * then calls setFragment, which fills the texts, attaches the click listeners and reveals each
 * action only when its argument is non-empty. The report's parameters come from SessionManager,
 * where VideoDetailFragment stored the selected id.
 */
package com.galbeno.chintamani.Fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.chintamani.Activity.ViewImageActivity;
import com.galbeno.chintamani.Activity.ViewPdfActivity;
import com.galbeno.chintamani.Activity.YouTubePlayActivity;
import com.galbeno.chintamani.Classes.MyApplication;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.Staticvars;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.util.HashMap;
import java.util.Map;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class VideoExpandFragment extends Fragment {
    TextView txtAssignmentDate;
    TextView txtAssignmentTitle;
    TextView txtSubjectName;
    TextView txtTeacherName;
    TextView txtAssignmentDetails;

    ImageView imgAssignmentOne;
    ImageView imgAssignmentTwo;
    Button assignmentImage;
    /**
     * hud covers both setFragment and the view report. hud1, hud2 and hud3 are built as
     * cancellable with per-image labels.
     */
    KProgressHUD hud, hud1, hud2, hud3;

    /**
     * Assigned in onCreateView before onResume reads it; it holds the keys put by
     * VideoDetailFragment.
     */
    Bundle arguments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_expand, container, false);
        initializeView(view);

        arguments = getArguments();

        // Runs on every view creation, and again before the document is opened.
        requestPermission();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        hud.show();
        // Runs on every resume, for example on return from the player, so texts, listeners and
        // visibility are reapplied each time.
        setFragment();
    }

    private void setFragment() {

        txtAssignmentDate.setText(arguments.getString("txtVideoDate"));
        txtAssignmentTitle.setText(arguments.getString("txtVideoTitle"));
        txtSubjectName.setText(arguments.getString("txtSubjectName"));
        txtTeacherName.setText(arguments.getString("txtTeacherName"));
        txtAssignmentDetails.setText(arguments.getString("txtVideoDetails"));

        String thumbnailOne = arguments.getString("AssignmentImageUrlOne");
        String thumbnailTwo = arguments.getString("AssignmentImageUrlTwo");
        String thumbnail = arguments.getString("AssignmentImageUrl");

        assignmentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stays up until one of the two listeners dismisses it.
                hud.show();

                // Reports the view to the server; the player opens whether or not the report succeeds
                StringRequest str = new StringRequest(Request.Method.POST, WebServices.student_video_view, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        // The response can arrive after the fragment has detached, when
                        // getActivity returns null and building the Intent would fail.
                        if (getActivity() == null) return;
                        try {
                                Intent i = new Intent(getActivity(), YouTubePlayActivity.class);
                                // Passes the stored AssignmentImageUrl value as it is, unlike the
                                // image and document handlers, which prepend
                                // WebServices.assignmentImgUrl.
                                i.putExtra("imgur", arguments.getString("AssignmentImageUrl"));
                                startActivity(i);
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the player opens only if the HUD is still showing; the error
                        // toast is shown in either case while the fragment is attached.
                        if (hud.isShowing()) {
                            hud.dismiss();
                            if (getActivity() == null) return;

                            Intent i = new Intent(getActivity(), YouTubePlayActivity.class);
                            i.putExtra("imgur", arguments.getString("AssignmentImageUrl"));
                            startActivity(i);
                        }
                        if (getActivity() == null) return;

                        Toast.makeText(getActivity(),error.toString(),Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("assignment_id", new SessionManager(getActivity()).getvideoId());
                        params.put("student_id", new SessionManager(getActivity()).getselectedchildid());
                        params.put("parent_id", new SessionManager(getActivity()).getparentid());
                        params.put("student_name", new SessionManager(getActivity()).getfullname());
                        return params;
                    }
                };

                // A 30-second timeout with zero retries means a slow or failed request reaches the
                // error listener once and the report is not sent twice.
                str.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                str.setShouldCache(false);

                // Queued on the application-wide Volley queue and run asynchronously, so the click
                // handler returns at once.
                MyApplication.getInstance().addToReqQueue(str);
            }
        });

        imgAssignmentOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ViewImageActivity.class);
                // The full URL is WebServices.assignmentImgUrl followed by the stored value; for
                // example, a base B and a value "a.jpg" give B + "a.jpg".
                i.putExtra("imgur", WebServices.assignmentImgUrl + arguments.getString("AssignmentImageUrlOne"));
                startActivity(i);
            }
        });

        imgAssignmentTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission request is asynchronous, so the viewer starts immediately
                // whatever the user answers.
                requestPermission();

                Intent i = new Intent(getActivity(), ViewPdfActivity.class);
                i.putExtra("imgur", WebServices.assignmentImgUrl + arguments.getString("AssignmentImageUrlTwo"));
                startActivity(i);

            }
        });

        // Each of the three keys must be present, because getString returns null for a missing key
        // and equals would then throw.
        if (!arguments.getString("AssignmentImageUrl").equals("")) {
            assignmentImage.setVisibility(View.VISIBLE);
        }

        if (!arguments.getString("AssignmentImageUrlOne").equals("")) {
            imgAssignmentOne.setVisibility(View.VISIBLE);
        }

        if (!arguments.getString("AssignmentImageUrlTwo").equals("")) {
            imgAssignmentTwo.setVisibility(View.VISIBLE);
        }

        // The HUD shown in onResume is dismissed here, at the end of the same synchronous call.
        if (hud.isShowing()) {
            hud.dismiss();
        }
    }

    private void initializeView(View v) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Video");
        Staticvars.title = "Video";

        txtAssignmentDate = (TextView) v.findViewById(R.id.txtAssignmentDate1);
        txtAssignmentTitle = (TextView) v.findViewById(R.id.txtAssignmentTitle1);
        txtSubjectName = (TextView) v.findViewById(R.id.txtSubjectName1);
        txtTeacherName = (TextView) v.findViewById(R.id.txtTeacherName1);
        txtAssignmentDetails = (TextView) v.findViewById(R.id.txtAssignmentDetails1);

        assignmentImage = (Button) v.findViewById(R.id.imgAssignment);
        imgAssignmentOne = (ImageView) v.findViewById(R.id.imgAssignmentOne);
        imgAssignmentTwo = (ImageView) v.findViewById(R.id.imgAssignmentTwo);

        // INVISIBLE keeps the layout space, unlike GONE; setFragment turns on only the actions
        // whose values are non-empty.
        assignmentImage.setVisibility(View.INVISIBLE);
        imgAssignmentOne.setVisibility(View.INVISIBLE);
        imgAssignmentTwo.setVisibility(View.INVISIBLE);

        hud = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("Please wait..").setCancellable(false).setAnimationSpeed(1).setDimAmount(0.5f);
        hud1 = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("Please wait..").setDetailsLabel("First Image Loading....").setCancellable(true).setAnimationSpeed(1).setDimAmount(0.5f);
        hud2 = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("Please wait..").setDetailsLabel("Second Image Loading....").setCancellable(true).setAnimationSpeed(1).setDimAmount(0.5f);
        hud3 = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("Please wait..").setDetailsLabel("Third Image Loading....").setCancellable(true).setAnimationSpeed(1).setDimAmount(0.5f);
    }

    /**
     * On API 23 and above it checks each storage permission and requests the missing ones with
     * codes 1 and 2; if read is missing, both requests can fire. Below API 23 permissions are
     * granted at install, so it only logs.
     */
    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},1);

            }

            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
            }
        }
        else {
            Log.v("Tag", "Permission is granted");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
