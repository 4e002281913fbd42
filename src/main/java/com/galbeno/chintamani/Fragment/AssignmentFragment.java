/*
 * Shows the class's assignments either as a month calendar or as a list, with two tab labels
 * switching which one is visible. onCreateView builds the views, embeds the calendar, wires the
 * tabs, and then, if the device is online, empties the local assignments table and posts the
 * session's standard and section ids to the web service. A successful response fills
 * assignmentList, writes each row to SQLite, collects the dates, attaches the list adapter and
 * colours those dates on the calendar. Tapping a calendar date stores it in the session and opens
 * the detail screen; tapping a list row opens the expand screen with that row's fields as
 * arguments.
 */
package com.galbeno.chintamani.Fragment;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ParseException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.chintamani.Classes.Assignment;
import com.galbeno.chintamani.Classes.MyApplication;
import com.galbeno.chintamani.Classes.SQLiteDB;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.Staticvars;
import com.galbeno.chintamani.Classes.Utils;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentFragment extends Fragment {
    /**
     * Embedded month calendar; InitCalendar replaces the instance made in initializeView, and
     * setCustomResourceForDates colours dates on whichever instance is current.
     */
    CaldroidFragment caldroidFragment;
    /**
     * Stays null until onCreateView creates it, which must happen before setFragment runs.
     */
    SQLiteDB db = null;
    TextView txtCalendar_assignment, txtList_assignment;
    LinearLayout assignmentCalendar;
    ListView ListView_Assignment;
    KProgressHUD hud;
    /**
     * The adapter receives this same list instance, so clearing and refilling it changes what the
     * adapter reads.
     */
    ArrayList<Assignment> assignmentList;
    JSONArray jsonArray;
    /**
     * Assignment dates as sent by the server, appended per response row and expected in yyyy-MM-dd
     * form by setCustomResourceForDates.
     */
    ArrayList<String> datesList;


    public AssignmentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_assignment, container, false);

        // initializeView must run first: it creates hud, the lists and the tab views that the
        // later steps and the request callbacks use.
        initializeView(rootView);
        InitCalendar(savedInstanceState);
        try {
            // The calendar container is looked up after InitCalendar has queued the child fragment
            // into it; any lookup failure is swallowed and leaves the field null.
            assignmentCalendar = (LinearLayout) rootView.findViewById(R.id.assignmentCalendar);
        } catch (Exception e) {
        }

        // Initial state is the calendar tab: the list is hidden and the calendar label is
        // highlighted.
        ListView_Assignment.setVisibility(View.GONE);
        txtCalendar_assignment.setBackgroundColor(getResources().getColor(R.color.blue));

        // Calendar tab: highlights its own label, greys the list label and swaps which view is
        // visible.
        txtCalendar_assignment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtCalendar_assignment.setBackgroundColor(getResources().getColor(R.color.blue));
                txtList_assignment.setBackgroundColor(getResources().getColor(R.color.gray1));

                ListView_Assignment.setVisibility(View.GONE);
                assignmentCalendar.setVisibility(View.VISIBLE);

            }
        });

        // List tab: the mirror image of the calendar tab handler.
        txtList_assignment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtList_assignment.setBackgroundColor(getResources().getColor(R.color.blue));
                txtCalendar_assignment.setBackgroundColor(getResources().getColor(R.color.gray1));

                assignmentCalendar.setVisibility(View.GONE);
                ListView_Assignment.setVisibility(View.VISIBLE);

            }
        });


        // Created before setFragment, because both setFragment and the response handler write
        // through it.
        db = new SQLiteDB(getActivity());

        setFragment();
        return rootView;
    }

    /**
     * When offline, only a toast is shown and the local table and the list are left as they are.
     */
    private void setFragment() {
        if (new Utils(getActivity()).checkInternetConnection()) {
            db.deleteFromAssignments();
            getAssignmentdetails();
        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends one POST and handles the reply asynchronously; the progress overlay stays up until a
     * response, a parse error or a network error arrives.
     */
    private void getAssignmentdetails() {

        db.deleteFromAssignments();
        hud.show();
        StringRequest sr = new StringRequest(Request.Method.POST, WebServices.getAssignmentDetailspdf, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that arrives after the fragment has detached is dropped before any view
                // or database work.
                if (getActivity() == null) return;
                try {
                    Log.v("xxxx", "" + response);
                    JSONObject jObj = new JSONObject(response);
                    int success = jObj.getInt("success");

                    // Any success value other than 1 is treated as having no assignments.
                    if (success != 1) {
                        if (hud.isShowing())
                            hud.dismiss();
                        try {
                            Toast.makeText(getActivity(), "No Assignments Available", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    } else {
                        if (hud.isShowing())
                            hud.dismiss();
                        jsonArray = jObj.getJSONArray("assignmentinfo");
                        // An empty assignmentinfo array leaves the previous list contents and
                        // adapter untouched, because the list is cleared only inside this branch.
                        if (jsonArray.length() > 0) {
                            assignmentList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // getString throws JSONException when a key is missing; rows
                                // handled before that point are already in the database and the
                                // list, but the adapter is never set for this reply.
                                String assignment_date = jsonArray.getJSONObject(i).getString("assignment_date");
                                String assignment_id = jsonArray.getJSONObject(i).getString("assignment_id");
                                String assignment_title = jsonArray.getJSONObject(i).getString("assignment_title");
                                String subject_name = jsonArray.getJSONObject(i).getString("subject_name");
                                String assignment_detail = jsonArray.getJSONObject(i).getString("assignment_detail");
                                String teacher_id = jsonArray.getJSONObject(i).getString("teacher_id");

                                String teacher_name = jsonArray.getJSONObject(i).getString("teacher_name");
                                String imgUrl=jsonArray.getJSONObject(i).getString("imgUrl");
                                String imgUrlOne=jsonArray.getJSONObject(i).getString("imgUrlOne");
                                String imgUrlTwo=jsonArray.getJSONObject(i).getString("imgUrlTwo");

                                // teacher_id is not kept in the Assignment object; it goes only
                                // into the database row below.
                                Assignment assignment=new Assignment(assignment_id, assignment_date, assignment_title, subject_name, teacher_name, assignment_detail,imgUrl,imgUrlOne,imgUrlTwo);

                                assignmentList.add(assignment);

                                // Insert to DataBase.
                                ContentValues values = new ContentValues();
                                values.put("assignment_date", assignment_date);
                                values.put("assignment_id", assignment_id);
                                values.put("assignment_title", assignment_title);
                                values.put("subject_name", subject_name);
                                values.put("assignment_detail", assignment_detail);
                                values.put("teacher_id", teacher_id);
                                values.put("teacher_name", teacher_name);
                                values.put("img_url", imgUrl);
                                values.put("img_url_one", imgUrlOne);
                                values.put("img_url_two", imgUrlTwo);
                                db.insertIntoAssignments(values);
                                // Collected so setCustomResourceForDates can colour each
                                // assignment's day on the calendar.
                                datesList.add(assignment_date);
                            }
                            ListView_Assignment.setAdapter(new AssignmentAdapter(getActivity(), assignmentList));
                            // setCustomResourceForDates declares android.net.ParseException, which
                            // is unchecked, so no catch is required here.
                            setCustomResourceForDates();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply closes the overlay and is only logged; the user sees no
                    // message.
                    if (hud.isShowing())
                        hud.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The overlay is dismissed before the detach check, so it closes even when the
                // fragment is gone.
                if (hud.isShowing())
                    hud.dismiss();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parobj = new HashMap<>();
                SessionManager session = new SessionManager(getActivity());
                parobj.put("standard_id", session.getStandardid());
                parobj.put("section_id", session.getSectionId());
                return parobj;
            }
        };
        // A 30 second timeout with zero retries, so the POST is sent at most once.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(sr);
    }

    /**
     * Assumes the host activity is an AppCompatActivity with a support action bar; the title is
     * also copied into Staticvars.title.
     */
    private void initializeView(View view) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Assignments");
        Staticvars.title = "Assignments";
        caldroidFragment = new CaldroidFragment();
        assignmentList=new ArrayList<>();

        ListView_Assignment = (ListView) view.findViewById(R.id.ListView_Assignment);
        txtCalendar_assignment = (TextView) view.findViewById(R.id.txtCalendar_assignment);
        txtList_assignment = (TextView) view.findViewById(R.id.txtList_assignment);
        datesList = new ArrayList<>();

        // The overlay cannot be cancelled by the user, so only the request callbacks close it.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Calendar.MONTH is zero-based, so in March it returns 2 and adding 1 passes 3 as the
     * calendar's month.
     */
    private void InitCalendar(Bundle savedInstanceState) {
        final SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd");

        // Setup caldroid embedded in the layout
        caldroidFragment = new CaldroidFragment();

        // If activity is recreated from rotation
        if (savedInstanceState != null) {
            // Restores the calendar's own saved state after recreation, for example after a
            // rotation.
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        }

        // Start the calendar at the current month
        final Bundle bundle = new Bundle();
        Calendar cal = Calendar.getInstance();
        bundle.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        bundle.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        bundle.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        bundle.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);

        caldroidFragment.setArguments(bundle);

        // The calendar is placed through the child fragment manager, so it lives inside this
        // fragment's layout; a failed transaction is silently ignored.
        try {
            FragmentTransaction t = getChildFragmentManager()
                    .beginTransaction();
            t.replace(R.id.assignmentCalendar, caldroidFragment);
            t.commit();
        } catch (Exception e) {
        }

        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {

                // The tapped day is formatted as yyyy-MM-dd, the same pattern the server dates are
                // parsed with.
                String strDate = formatter.format(date);
                SessionManager session = new SessionManager(getActivity());
                session.setAssignmentDate(strDate);

                // The date reaches the detail screen only through the session, not as fragment
                // arguments; the back stack entry lets Back return here.
                getFragmentManager().beginTransaction().addToBackStack("").replace(R.id.content_frame, new AssignmentDetailFragment()).commit();
            }

            @Override
            public void onChangeMonth(int month, int year) {
                String text = "month: " + month + " year: " + year;

            }

            @Override
            public void onLongClickDate(Date date, View view) {
            }

            @Override
            public void onCaldroidViewCreated() {

                caldroidFragment.getLeftArrowButton();

            }

        };

        // Setup Caldroid
        caldroidFragment.setCaldroidListener(listener);
    }

    /**
     * For each collected date string: parse it as yyyy-MM-dd, give that day a blue background and
     * white text, and redraw the calendar.
     */
    private void setCustomResourceForDates() throws ParseException {

        for (int i = 0; i < datesList.size(); i++) {
            Date date = null;
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // When parsing fails the error is only printed and date stays null for the calls
                // below.
                date = format.parse(datesList.get(i));
                String reformattedStr = format.format(date);
                System.out.println(reformattedStr);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }

            try {

                // Guard on the calendar; any exception raised while colouring one date is printed
                // and the loop moves on to the next date.
                if (caldroidFragment != null) {

                    ColorDrawable blue = new ColorDrawable(
                            getActivity().getResources().getColor(
                                    R.color.blue));

                    caldroidFragment.setBackgroundDrawableForDate(blue, date);
                    caldroidFragment.setTextColorForDate(R.color.white, date);
                    caldroidFragment.refreshView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // One more redraw after the loop; this call has no null guard, unlike the one inside it.
        caldroidFragment.refreshView();
    }

    /**
     * Holds one row's text views; getView creates a new one for every row.
     */
    class Holder {
        TextView txtAssignmentDate, txtAssignmentTitle, txtSubjectName, txtTeacherName, txtAssignmentDetails;
    }

    /**
     * Builds list rows from the assignments and opens the expand screen when a row is tapped.
     */
    private class AssignmentAdapter extends BaseAdapter {

        Context context;
        ArrayList<Assignment> assignmentList;
        LayoutInflater inflater;

        public AssignmentAdapter(Context context, ArrayList<Assignment> assignmentList) {
            this.context = context;
            this.assignmentList = assignmentList;
        }

        @Override
        public int getCount() {
            return assignmentList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the Assignment at that position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // A fresh row is inflated on every call and the recycled view argument is ignored.
            view = View.inflate(context, R.layout.assignment_row_layout, null);
            final Holder holder = new Holder();
            holder.txtAssignmentDate = (TextView) view.findViewById(R.id.txtAssignmentDate);
            holder.txtAssignmentTitle = (TextView) view.findViewById(R.id.txtAssignmentTitle);
            holder.txtSubjectName = (TextView) view.findViewById(R.id.txtSubjectName);

            holder.txtTeacherName = (TextView) view.findViewById(R.id.txtTeacherName);
            holder.txtAssignmentDetails = (TextView) view.findViewById(R.id.txtAssignmentDetails);

            holder.txtAssignmentDate.setText(" " + assignmentList.get(position).getAssignmentDate());
            holder.txtAssignmentTitle.setText(assignmentList.get(position).getAssignmentTitle());
            holder.txtSubjectName.setText("Subject : " + assignmentList.get(position).getSubjectName());
            holder.txtTeacherName.setText("Teacher Name : " + assignmentList.get(position).getTeacherName());
            holder.txtAssignmentDetails.setText("Assignment : " + assignmentList.get(position).getAssignmentDetails());

            // Clicks use the captured position to look up the row's assignment in the adapter's
            // list.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AssignmentExpandFragment assignmentFragment = new AssignmentExpandFragment();
                    Bundle data = new Bundle();

                    String assId = assignmentList.get(position).getAssignmentId();

                    SessionManager session = new SessionManager(getActivity());
                    // The id is kept in the session and also passed in the arguments with a
                    // leading space, matching how the date is passed.
                    session.setassignmentId(assId);
                    data.putString("txtAssignmentId", " " + assId);
                    data.putString("txtAssignmentDate", " " + assignmentList.get(position).getAssignmentDate());
                    data.putString("txtAssignmentTitle", assignmentList.get(position).getAssignmentTitle());
                    // The labelled strings match the row text set above, so the expand screen
                    // receives display-ready text.
                    data.putString("txtSubjectName", "Subject : " + assignmentList.get(position).getSubjectName());
                    data.putString("txtTeacherName", "Teacher Name : " + assignmentList.get(position).getTeacherName());
                    data.putString("txtAssignmentDetails", "Assignment : " + assignmentList.get(position).getAssignmentDetails());
                    data.putString("AssignmentImageUrl",assignmentList.get(position).getAssignmentImgUrl());
                    data.putString("AssignmentImageUrlOne",assignmentList.get(position).getAssignmentImgUrlOne());
                    data.putString("AssignmentImageUrlTwo",assignmentList.get(position).getAssignmentImgUrlTwo());

                    assignmentFragment.setArguments(data);
                    // Replaces the main content frame and adds a back stack entry, so Back returns
                    // to this screen.
                    getFragmentManager().beginTransaction().addToBackStack("").replace(R.id.content_frame, assignmentFragment).commit();
                }
            });
            return view;
        }
    }
}
