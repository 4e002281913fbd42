/*
 * Shows the full details of one assignment passed in as arguments, lets the user open its images,
 * and leads to the answer sheet screen. onCreateView binds the views, keeps the arguments, asks
 * for storage permissions, wires the submit button and posts a Volley request built from
 * SessionManager values. onResume then fills the text and image handlers from the arguments each
 * time. The first two images open in ViewImageActivity; the third is handled as a local file under
 * ParentApp. That file is downloaded when missing or empty, or otherwise offered to a PDF viewer.
 */
package com.galbeno.chintamani.Fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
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
import com.galbeno.chintamani.Classes.DownloadTask;
import com.galbeno.chintamani.Classes.MyApplication;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AssignmentExpandFragment extends Fragment {
    TextView txtAssignmentTitle,txtAssignmentDate,txtSubjectName,txtTeacherName,txtAssignmentDetails;
    ImageView imgAssignmentOne,imgAssignmentTwo,assignmentImage;

    KProgressHUD hud;
    /**
     * Set in onCreateView and read by setFragment and the click handlers. It is available in
     * onResume because onCreateView runs first in the fragment lifecycle.
     */
    Bundle arguments;
    Button btnsubmitanswersheet;
    KProgressHUD hud1,hud2, hud3;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public AssignmentExpandFragment(){}

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState){
        View view = layoutInflater.inflate(R.layout.fragment_assignment_expand, container, false);
        initializeView(view);

        arguments = getArguments();

        // Asked at creation so storage access is likely granted before the third image is tapped.
        requestPermission();

        btnsubmitanswersheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The answer sheet's ids come from SessionManager, not from this fragment's
                // arguments; the list screen stored the assignment id there when the row was
                // tapped.
                AnswerSheetFragment answerSheetFragment = new AnswerSheetFragment();
                Bundle bundle=new Bundle();
                bundle.putString("assignment_id", new SessionManager(getActivity()).getassignmentId());
                bundle.putString("student_id", new SessionManager(getActivity()).getselectedchildid());
                bundle.putString("parent_id", new SessionManager(getActivity()).getparentid());
                bundle.putString( "student_name", new SessionManager(getActivity()).getfullname());
                answerSheetFragment.setArguments(bundle);
                getFragmentManager().beginTransaction()
                       .addToBackStack("")
                        .replace(R.id.content_frame, answerSheetFragment)
                        .commit();
            }
        });
        // Sent on every view creation, including when the user comes back from the back stack.
        studentassignmentview();

        return view;
    }

    /**
     * Posts the session's assignment, student, parent and name values to
     * WebServices.student_assignment_view. Both callbacks dismiss the spinner, and the error
     * callback also shows the error in a toast.
     */
    private void studentassignmentview() {
        hud.show();

        StringRequest studentassignmentview = new StringRequest(Request.Method.POST, WebServices.student_assignment_view,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (hud.isShowing()) {
                            hud.dismiss();
                        }

                    }
                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (hud.isShowing()) {
                            hud.dismiss();
                        }

                        // Once the fragment is detached, getActivity is null, so the toast is
                        // skipped.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            // Volley calls this when it builds the request body, so the values are read from
            // SessionManager at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("assignment_id", new SessionManager(getActivity()).getassignmentId());
                params.put("student_id", new SessionManager(getActivity()).getselectedchildid());
                params.put("parent_id", new SessionManager(getActivity()).getparentid());
                params.put( "student_name", new SessionManager(getActivity()).getfullname());
                return params;
            }

        };
        // Sets a 30-second timeout with zero retries, so only one attempt is made.
        studentassignmentview.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        studentassignmentview.setShouldCache(false);

        // Queued through the application-wide request queue held by MyApplication.
        MyApplication.getInstance().addToReqQueue(studentassignmentview);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is the same hud that the network request uses. setFragment dismisses it right away,
        // and the isShowing checks make a later dismiss do nothing.
        hud.show();
        setFragment();
    }

    private void initializeView(View view){

        //SubmitAnswerSheet Button
        btnsubmitanswersheet = (Button) view.findViewById(R.id.submitanswersheet);

        //Assignment_expand_fragment TextView
        txtAssignmentDate= (TextView)view.findViewById(R.id.txtAssignmentDate1);
        txtAssignmentTitle= (TextView)  view.findViewById(R.id.txtAssignmentTitle1);
        txtSubjectName= (TextView)  view.findViewById(R.id.txtSubjectName1);
        txtTeacherName= (TextView)  view.findViewById(R.id.txtTeacherName1);
        txtAssignmentDetails= (TextView)  view.findViewById(R.id.txtAssignmentDetails1);
        assignmentImage= (ImageView)  view.findViewById(R.id.imgAssignment);
        imgAssignmentOne= (ImageView)  view.findViewById(R.id.imgAssignmentOne);
        imgAssignmentTwo= (ImageView)  view.findViewById(R.id.imgAssignmentTwo);



        // INVISIBLE keeps each image's layout space; setFragment shows only the images whose name
        // is non-empty.
        assignmentImage.setVisibility(View.INVISIBLE);
        imgAssignmentOne.setVisibility(View.INVISIBLE);
        imgAssignmentTwo.setVisibility(View.INVISIBLE);




        hud = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        // Unlike hud, these three can be cancelled and each carries its own image-specific detail
        // label.
        hud1 = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setDetailsLabel("First Image Loading....")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        hud2 = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setDetailsLabel("Second Image Loading....")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        hud3 = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setDetailsLabel("Third Image Loading....")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

    }

    private void setFragment() {

        // These strings arrive already labelled and space-prefixed by the list screen.
        txtAssignmentDate.setText(arguments.getString("txtAssignmentDate"));
        txtAssignmentTitle.setText(arguments.getString("txtAssignmentTitle"));
        txtSubjectName.setText(arguments.getString("txtSubjectName"));
        txtTeacherName.setText(arguments.getString("txtTeacherName"));
        txtAssignmentDetails.setText(arguments.getString("txtAssignmentDetails"));

        arguments.getString("AssignmentImageUrlOne");
        arguments.getString("AssignmentImageUrlTwo");
        arguments.getString("AssignmentImageUrl");


        assignmentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ViewImageActivity.class);
                // The full address is the base image URL plus the stored name, passed to the
                // viewer under the key "imgur".
                i.putExtra("imgur", WebServices.assignmentImgUrl + arguments.getString("AssignmentImageUrl"));
                startActivity(i);
            }
        });
        imgAssignmentOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ViewImageActivity.class);
                i.putExtra("imgur", WebServices.assignmentImgUrl + arguments.getString("AssignmentImageUrlOne"));
                startActivity(i);
            }
        });
        imgAssignmentTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for permission again before touching external storage, in case it was
                // refused at creation.
                requestPermission();
                final String URL = WebServices.assignmentImgUrl + arguments.getString("AssignmentImageUrlTwo");
                // assuming local file name is the same as remote file name
                try {
                    // Takes everything from the last '/' onward, so the name keeps its leading
                    // slash; for example, ".../uploads/a.pdf" gives "/a.pdf". If the URL has no
                    // '/', lastIndexOf returns -1, substring throws, and the catch below logs it.
                    final String downloadFileName = URL.substring(URL.lastIndexOf('/'), URL.length());

                    // The local copy is expected at <external storage root>/ParentApp followed by
                    // that name.
                    File downloadedFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ParentApp/" + downloadFileName);

                    if (downloadedFile != null) {

                        // There are three outcomes: a missing file is downloaded, a zero-length
                        // file is downloaded again, and a non-empty file gets the open dialog.
                        if (downloadedFile.exists()) {

                            if (downloadedFile.length() == 0) {
                                // empty file, download again
                                new DownloadTask(getActivity(), URL);
                            } else {

                                // Wraps the activity in AppTheme for the support-library
                                // AlertDialog.
                                ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
                                AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
                                builder.setTitle("File  ");
                                builder.setMessage("File Open Successfully ");
                                // Not cancellable, so the user must press Close or Open File.
                                builder.setCancelable(false);
                                builder.setPositiveButton(
                                        "Close",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });

                                // The negative button is the one that opens the file.
                                builder.setNegativeButton(
                                        "Open File",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                File pdfFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ParentApp/" + downloadFileName);
                                                Uri pdfPath = Uri.fromFile(pdfFile);

                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    Uri uri;

                                                    // The authority must equal the FileProvider
                                                    // authority declared for the app (package name plus
                                                    // ".provider"); otherwise getUriForFile throws.
                                                    uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", pdfFile);
                                                    String[] mimeType = {"application/pdf"};

                                                    // Get intent to open the file
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                        intent.setDataAndType(uri, mimeType.length == 1 ? mimeType[0] : "*/*");
                                                        if (mimeType.length > 0) {
                                                            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeType);
                                                        }
                                                    } else {
                                                        // Before KitKat the types are joined with '|' and
                                                        // the trailing bar is dropped; for example
                                                        // {"application/pdf"} becomes "application/pdf|" and
                                                        // then "application/pdf".
                                                        String mimeTypesStr = "";
                                                        for (String mimeType1 : mimeType) {
                                                            mimeTypesStr += mimeType1 + "|";
                                                        }
                                                        intent.setDataAndType(uri, mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
                                                    }


                                                    // Without this grant, the receiving app cannot read
                                                    // the content URI.
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    getActivity().startActivity(intent);

                                                } catch (ActivityNotFoundException e) {
                                                    // Shown when no installed app handles ACTION_VIEW
                                                    // for this type.
                                                    Toast.makeText(getActivity(), "No Application available to view File", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });

                                builder.show();
                            }
                        } else {
                            // A missing file is handed to DownloadTask with the full remote URL.
                            new DownloadTask(getActivity(), URL);
                        }
                    } else {

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {


                            }
                        }, 3000);

                        Log.e(TAG, "Download Failed");

                    }

                } catch (Exception e) {
                    e.printStackTrace();


                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 3000);

                    // Any failure in the steps above, such as the substring error, ends up logged
                    // here under TAG.
                    Log.e(TAG, "Download Failed with Exception - " + e.getLocalizedMessage());

                }

            }
        });
        // Bundle.getString returns null for an absent key, so the arguments must contain all three
        // image keys, even if they are empty strings.
        if (!arguments.getString("AssignmentImageUrl").equals("")) {
            assignmentImage.setVisibility(View.VISIBLE);

        }
        if(!arguments.getString("AssignmentImageUrlOne").equals("")) {
            imgAssignmentOne.setVisibility(View.VISIBLE);
        }
        if(!arguments.getString("AssignmentImageUrlTwo").equals("")) {
            imgAssignmentTwo.setVisibility(View.VISIBLE);
        }

        // Dismisses the spinner that onResume showed, after all views and handlers are set.
        if (hud.isShowing()) {
            hud.dismiss();
        }
    }

    /**
     * Tag for the download log lines in the third image's handler.
     */
    private static final String TAG = "Download Task";

    /**
     * On Android M and later, a missing read permission triggers a request for both storage
     * permissions (code 1). A missing write permission then triggers its own request (code 2), so
     * one call can raise both prompts. Earlier versions grant these at install time, so the code
     * only logs.
     */
    public void requestPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }

            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {

            Log.v("Tag", "Permission is granted");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Results are only passed to the superclass; nothing in this class reacts to a grant or
        // denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
