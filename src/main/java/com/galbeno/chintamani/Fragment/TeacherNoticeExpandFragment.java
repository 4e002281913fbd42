/*
 * Shows one teacher notice taken from the fragment's argument Bundle and, as soon as the view is
 * built, posts a record to the server that the notice was viewed. onCreateView first calls
 * initializeView to bind the widgets, hide the three image views and build the progress dialogs.
 * It then fills the text fields from the arguments and calls studentnoticeview with the notice id.
 * Each image view becomes visible only when its filename argument is non-empty, and tapping it
 * opens ViewImageActivity with the full image URL. The blocking dialog hud is shown before the
 * request is queued and is dismissed by either Volley callback.
 */
package com.galbeno.chintamani.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galbeno.chintamani.Classes.MyApplication;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.util.HashMap;
import java.util.Map;

public class TeacherNoticeExpandFragment extends Fragment {

    TextView txtNoticeTitle, txtTeacherName_notice, txtNoticeDetails,txtNoticeDate;
    ImageView imgTeacherNotice,imgTeacherNoticeOne,imgTeacherNoticeTwo;
    KProgressHUD hud,hud1,hud2,hud3;
    /**
     * Kept as a field so the click listeners read the image filenames when tapped, not only while
     * onCreateView runs.
     */
    Bundle arguments;

    public TeacherNoticeExpandFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_teacher_notice_expand, container, false);

        // Must run before the setText calls below, because the view fields stay null until they
        // are bound here.
        initializeView(v);

        arguments = getArguments();
        arguments.getString("teacherNoticeImgUrlOne");
        arguments.getString("teacherNoticeImgUrlTwo");
        arguments.getString("teacherNoticeImgUrl");
        txtNoticeTitle.setText(arguments.getString("txtNoticeTitle"));
        txtTeacherName_notice.setText(arguments.getString("txtTeacherName_notice"));
        txtNoticeDetails.setText(arguments.getString("txtNoticeDetails"));
        // Runs after setText because it scans the text already set, turning web addresses in the
        // details into tappable links.
        Linkify.addLinks(txtNoticeDetails,Linkify.WEB_URLS);
        txtNoticeDate.setText(arguments.getString("txtNoticeDate"));

        // Runs each time the view is created, so recreating the view, for example on rotation,
        // posts the view record again.
        studentnoticeview(arguments.getString("teacher_notice_id"));

        imgTeacherNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewimg = new Intent(getActivity(),ViewImageActivity.class);
                // The full URL is the base from WebServices with the stored filename appended, so
                // a filename "a.jpg" is opened as that base followed by "a.jpg".
                viewimg.putExtra("imgur",WebServices.teacherNoticeImageUrl+arguments.getString("teacherNoticeImgUrl"));
                startActivity(viewimg);
            }
        });

        imgTeacherNoticeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewimg = new Intent(getActivity(),ViewImageActivity.class);
                viewimg.putExtra("imgur",WebServices.teacherNoticeImageUrl+arguments.getString("teacherNoticeImgUrlOne"));
                startActivity(viewimg);
            }
        });

        imgTeacherNoticeTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewimg = new Intent(getActivity(),ViewImageActivity.class);
                viewimg.putExtra("imgur",WebServices.teacherNoticeImageUrl+arguments.getString("teacherNoticeImgUrlTwo"));
                startActivity(viewimg);
            }
        });

        // An empty filename means the notice has no image in that slot, so the view keeps the
        // INVISIBLE state set in initializeView and still holds its layout space.
        if (!arguments.getString("teacherNoticeImgUrl").equals(""))
        {
            imgTeacherNotice.setVisibility(View.VISIBLE);
        }
        if (!arguments.getString("teacherNoticeImgUrlOne").equals(""))
        {
            imgTeacherNoticeOne.setVisibility(View.VISIBLE);


        }
        if (!arguments.getString("teacherNoticeImgUrlTwo").equals(""))
        {
            imgTeacherNoticeTwo.setVisibility(View.VISIBLE);


        }

        return v;
    }
    // Reports to the server that the selected student has viewed this notice
    private void studentnoticeview(final String teacher_notice_id) {

        // hud is built as not cancellable, so the screen stays blocked until one of the two
        // listeners below dismisses it.
        hud.show();

        StringRequest noticeViewRequest = new StringRequest(Request.Method.POST, WebServices.student_notice_view,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The dismiss is guarded so a dialog that is no longer showing is not
                        // dismissed a second time.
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
                // The fragment may be detached by the time the error arrives, and the toast needs
                // an activity as its context.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            // Volley calls this when it builds the request body, so the student, parent and name
            // values are read from the session at send time rather than when the request is
            // queued.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("notice_id",teacher_notice_id );
                params.put("student_id", new SessionManager(getActivity()).getselectedchildid());
                params.put("parent_id", new SessionManager(getActivity()).getparentid());
                params.put("student_name", new SessionManager(getActivity()).getfullname());
                return params;
            }
        };
        // A 30000 ms timeout with 0 retries allows a single attempt, so a server that does not
        // answer within 30 seconds reaches the error listener.
        noticeViewRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is turned off so each view is posted to the server rather than answered from a
        // stored response.
        noticeViewRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(noticeViewRequest);

    }
    @Override
    public void onResume() {
        super.onResume();
    }

    private void initializeView(View v) {
        txtNoticeTitle = v.findViewById(R.id.txtNoticeTitle1);
        txtTeacherName_notice = v.findViewById(R.id.txtTeacherName_notice1);
        txtNoticeDetails = v.findViewById(R.id.txtNoticeDetails1);
        txtNoticeDate = v.findViewById(R.id.txtNoticeDate1);
        imgTeacherNotice = v.findViewById(R.id.imgTeacherNotice);
        imgTeacherNoticeOne = v.findViewById(R.id.imgTeacherNoticeOne);
        imgTeacherNoticeTwo = v.findViewById(R.id.imgTeacherNoticeTwo);

        // All three images start hidden, and onCreateView shows only those whose filename argument
        // is non-empty.
        imgTeacherNotice.setVisibility(View.INVISIBLE);

        imgTeacherNoticeOne.setVisibility(View.INVISIBLE);

        imgTeacherNoticeTwo.setVisibility(View.INVISIBLE);


        hud1 = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setDetailsLabel("First Image Loading....")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        hud2 = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setDetailsLabel("Second Image Loading....")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        hud3 = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setDetailsLabel("Third Image Loading....")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        // Unlike the three image dialogs, this one cannot be dismissed by the user, which keeps
        // the user on the screen while the view record is posted.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

    }

}
