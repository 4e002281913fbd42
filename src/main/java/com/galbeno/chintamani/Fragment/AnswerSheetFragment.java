/*
 * Lets the user pick any file through the system chooser, shows its name, and uploads its whole
 * contents as a Base64 form field together with ids taken from the fragment's arguments. Picking
 * goes through onActivityResult, which fills fileUri and fileName. The submit button refuses to
 * send until fileUri is set, then reads the file and hands the encoded text to submitAnswerSheet.
 * A reply whose "success" is 1 pops this screen off the back stack; any other reply shows a
 * message.
 */
package com.galbeno.chintamani.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.chintamani.Classes.MyApplication;
import com.galbeno.chintamani.Classes.Staticvars;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerSheetFragment extends Fragment {

    public AnswerSheetFragment() {
        // Required empty public constructor
    }

    /**
     * Request code passed to startActivityForResult and checked in onActivityResult, so only this
     * chooser's result is taken as the picked file.
     */
    static final int PICK_FILE = 1;
    TextView txtFileName;
    Button btnChooseFile, btnSubmitAnswerSheet;
    /**
     * Stays null until a pick succeeds; the submit handler treats null as "nothing chosen yet".
     */
    Uri fileUri;
    /**
     * Holds the provider's display name when one is available, else the URI's last path segment;
     * it is shown in txtFileName and sent as "file_name".
     */
    String fileName;
    Bundle arguments;
    KProgressHUD hud;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer_sheet, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Answer Sheet");
        Staticvars.title = "Answer Sheet";

        // Must carry the string entries "assignment_id", "student_id", "parent_id" and
        // "student_name", which getParams reads when the request body is built.
        arguments = getArguments();
        txtFileName = (TextView) view.findViewById(R.id.txtFileName);
        btnChooseFile = (Button) view.findViewById(R.id.btnChooseFile);
        btnSubmitAnswerSheet = (Button) view.findViewById(R.id.btnSubmitAnswerSheet);
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        btnChooseFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                startActivityForResult(intent, PICK_FILE);
            }
        });

        btnSubmitAnswerSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileUri == null) {
                    Toast.makeText(getActivity(), "Choose a file", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The file is copied into memory in 8192-byte chunks before encoding, so memory
                // use is its size plus about a third more for the text. A read failure only prints
                // the stack trace, and nothing is sent.
                try {
                    InputStream inputStream = getActivity().getContentResolver().openInputStream(fileUri);
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    inputStream.close();
                    // Base64.DEFAULT wraps its output into lines, so the sent text contains line
                    // breaks; a 3000-byte file encodes to 4000 characters before those breaks are
                    // added.
                    submitAnswerSheet(Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, a different request code or a result without a URI leaves any
        // earlier choice in place.
        if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            fileUri = data.getData();
            fileName = fileUri.getLastPathSegment();
            // Queries the DISPLAY_NAME column; if the cursor is null, lacks that column or is
            // empty, the fallback name set just above is kept.
            Cursor cursor = getActivity().getContentResolver().query(fileUri, null, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index != -1 && cursor.moveToFirst()) {
                    fileName = cursor.getString(index);
                }
                cursor.close();
            }
            txtFileName.setText(fileName);
        }
    }

    private void submitAnswerSheet(final String answersheet) {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.student_answersheet_latest, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is dismissed before the detached check, so it cannot outlive the
                // fragment; without an activity there is nothing to show a toast on.
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                if (getActivity() == null) return;
                try {
                    // Any "success" other than 1 is reported like a network failure; a body that
                    // is not JSON or lacks "success" only prints a stack trace.
                    if (new JSONObject(response).getInt("success") == 1) {
                        Toast.makeText(getActivity(), "Answer Sheet Submitted", Toast.LENGTH_SHORT).show();
                        getFragmentManager().popBackStack();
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
                params.put("assignment_id", arguments.getString("assignment_id"));
                params.put("student_id", arguments.getString("student_id"));
                params.put("parent_id", arguments.getString("parent_id"));
                params.put("student_name", arguments.getString("student_name"));
                // fileName is read when Volley builds the body, not when the submit button was
                // pressed.
                params.put("file_name", fileName);
                params.put("answersheet", answersheet);
                return params;
            }
        };
        int socketTimeout = 30000;
        // Allows one 30000 ms attempt; with 0 retries a timeout goes straight to the error
        // listener.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }
}
