/*
 * Fetches the vacations for the session's standard each time the fragment resumes online, and
 * writes them all into one TextView. onCreateView sets the title and finds that view. getVacations
 * posts standard_id and, on success, clears the text and appends one block per vacation. Each
 * block is the vacation name and its from and to dates, reformatted from yyyy-MM-dd to dd MMM,
 * yyyy.
 */
package com.galbeno.chintamani.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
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
import com.galbeno.chintamani.Classes.MyApplication;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.Staticvars;
import com.galbeno.chintamani.Classes.Utils;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one TextView holds every vacation as appended text, not as list rows.
 */
public class VacationFragment extends Fragment {

    TextView txtVacation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vacation, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Vacations");
        // The title is also stored in the shared Staticvars.title.
        Staticvars.title = "Vacations";
        txtVacation = view.findViewById(R.id.txtVacation);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching in onResume refreshes the text each time the screen comes back. Offline, only a
        // toast appears and the old text stays.
        if (new Utils(getActivity()).checkInternetConnection()) {
            getVacations();

        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Queues a POST with no progress indicator. The response is parsed into txtVacation, and
     * failures are reported by toasts.
     */
    private void getVacations() {
        //Creating a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                WebServices.getVacations,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Returns without changes when the fragment is detached, since the toasts
                        // and the view below need the activity.
                        if (getActivity() == null) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            int success = jsonObject.getInt("success");


                            if (success == 1) {

                                JSONArray jsonArr = jsonObject.getJSONArray("vacationInfo");

                                // The text is cleared only when at least one vacation came back,
                                // so an empty array leaves the previous text in place.
                                if (jsonArr.length() > 0) {
                                    String vacationName;
                                    String dateFrom;
                                    String dateTo;
                                    // Clearing first stops a second resume from appending the same
                                    // vacations again.
                                    txtVacation.setText("");


                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        vacationName = jsonArr.getJSONObject(i).getString("vacation_name");
                                        dateFrom = jsonArr.getJSONObject(i).getString("from_date");
                                        dateTo = jsonArr.getJSONObject(i).getString("to_date");


                                        // The formatters are built for each entry with the
                                        // device's default locale, so the short month name in the
                                        // output follows that locale.
                                        String inputPattern = "yyyy-MM-dd";
                                        String outputPattern = "dd MMM, yyyy";
                                        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
                                        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

                                        Date dateFrom1 = null;
                                        Date dateTo1 = null;
                                        try {
                                            dateFrom1 = inputFormat.parse(dateFrom);
                                            dateTo1 = inputFormat.parse(dateTo);
                                        } catch (ParseException e) {
                                            Toast.makeText(getActivity(), "date error", Toast.LENGTH_SHORT).show();
                                        }
                                        // An entry is written only when both of its dates parsed,
                                        // so a vacation never shows just one end.
                                        if (dateFrom1 == null || dateTo1 == null) {
                                            continue;
                                        }

                                        String str = outputFormat.format(dateFrom1);
                                        String str1 = outputFormat.format(dateTo1);

                                        // Each vacation is listed below the one before it.
                                        if (txtVacation.length() > 0) txtVacation.append("\n\n\n");
                                        // Each block reads: name, blank line, " From", blank line,
                                        // from date, blank line, " To", blank line, to date.
                                        txtVacation.append(vacationName + "\n\n" + " From" + " \n\n" + str + "\n\n" + " To" + " \n\n" + str1);


                                    }


                                }


                            } else {

                                // Any success value other than 1 means no vacations to show, and
                                // the existing text is left unchanged.
                                Toast.makeText(getActivity(), "Vacations data not Available", Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {

                            // Reached when the body is not JSON or lacks success, vacationInfo or
                            // one of the three entry keys.
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {


                        // No progress indicator is used here, so a failure needs only a detach
                        // check and a toast.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                    }
                }) {
            //adding parameter to the request
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the standard is sent, so every section of that standard gets the same
                // vacation list.
                params.put("standard_id", new SessionManager(getActivity()).getStandardid());  //pass parameters in key value format when calling a webservice

                return params;
            }
        };
        // One attempt with a 30000 ms timeout and no retries; caching is off, so each resume calls
        // the server.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        stringRequest.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(stringRequest);

    }

}
