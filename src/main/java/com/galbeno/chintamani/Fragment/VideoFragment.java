/*
 * Shows a class's teacher videos either as a month calendar or as a list, and two tab labels
 * switch between them. onCreateView builds the views, the progress HUD and the calendar. If the
 * device is online, it then clears the local assignments table and posts the standard and section
 * ids from SessionManager to the video service. Each returned record is added to assignmentList,
 * written to SQLite, and its date is appended to datesList. The list then gets a fresh
 * AssignmentAdapter, and every date in datesList is painted blue on the calendar. Tapping a row
 * opens VideoExpandFragment with that record, and tapping a calendar day stores the day and opens
 * VideoDetailFragment; both go on the back stack.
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

public class VideoFragment extends Fragment {
    TextView txtCalendar_assignment, txtList_assignment;
    ListView ListView_Assignment;
    /**
     * Filled by the network response and handed by reference to AssignmentAdapter, so the fragment
     * and the adapter read the same records, in server order.
     */
    ArrayList<Assignment> assignmentList;
    /**
     * Holds the record dates in the yyyy-MM-dd text the server sends, and
     * setCustomResourceForDates parses each one to colour its calendar cell. It is created once in
     * initializeView, and the code here only appends to it.
     */
    ArrayList<String> datesList;
    LinearLayout assignmentCalendar;
    /**
     * InitCalendar replaces this with a new instance, and that later instance is the one attached
     * to the layout and coloured after a load.
     */
    CaldroidFragment caldroidFragment;
    KProgressHUD hud;
    JSONArray jsonArray;
    SQLiteDB db = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        // initializeView must run first, because it finds the list and tab views and builds hud,
        // which the code below and the network call use.
        initializeView(view);
        InitCalendar(savedInstanceState);
        try {
        // Looked up after InitCalendar has queued the calendar into this container; the lookup
        // needs only the inflated layout. Any exception here is swallowed.
        assignmentCalendar = (LinearLayout) view.findViewById(R.id.assignmentCalendar);
   }catch (Exception e){

        }

        // The screen starts on the calendar tab: the list is hidden and the calendar label shows
        // the selected blue colour.
        ListView_Assignment.setVisibility(View.GONE);

        txtCalendar_assignment.setBackgroundColor(getResources().getColor(R.color.blue));

        txtCalendar_assignment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab colours itself blue and the other tab gray1, then shows its own view
                // and hides the other.
                txtCalendar_assignment.setBackgroundColor(getResources().getColor(R.color.blue));
                txtList_assignment.setBackgroundColor(getResources().getColor(R.color.gray1));

                ListView_Assignment.setVisibility(View.GONE);
                assignmentCalendar.setVisibility(View.VISIBLE);
            }
        });

        txtList_assignment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtList_assignment.setBackgroundColor(getResources().getColor(R.color.blue));
                txtCalendar_assignment.setBackgroundColor(getResources().getColor(R.color.gray1));

                assignmentCalendar.setVisibility(View.GONE);
                ListView_Assignment.setVisibility(View.VISIBLE);
            }
        });

        // db must exist before setFragment, which clears the assignments table through it.
        db = new SQLiteDB(getActivity());

        setFragment();
        return view;
    }


    private void setFragment() {
        // When offline, no request is made and only a toast appears, so assignmentList stays empty
        // and no adapter is set.
        if (((new Utils(getActivity())).checkInternetConnection())) {
            db.deleteFromAssignments();
            getAssignmentdetails();

        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    //======================================Network call for Assignments...........................................................
    private void getAssignmentdetails() {

        // Clearing again here means the table holds only rows from the latest response, whichever
        // caller starts the load.
        db.deleteFromAssignments();
        hud.show();
        StringRequest vr = new StringRequest(Request.Method.POST,
                WebServices.getVideoDetailspdf, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment has left its activity. getActivity()
                // is then null, so nothing below may run.
                if (getActivity() == null) return;
                try {
                    Log.v("xxxx", "" + response);
                    JSONObject jobj = new JSONObject(response);
                    // Only success == 1 counts as data. Any other value dismisses the HUD and
                    // shows the no-assignments toast.
                    if (jobj.getInt("success") == 1) {
                        ContentValues cv;
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }

                        jsonArray = jobj.getJSONArray("assignmentinfo");
                        // An empty array stops here with the HUD already dismissed, and the list,
                        // adapter and calendar colours stay as they were.
                        if (jsonArray.length() <= 0)
                            return;

                        // Cleared before filling, so a reload replaces the rows the adapter shows
                        // instead of adding to them.
                        assignmentList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String assignmentDate = jsonArray.getJSONObject(i).getString("assignment_date");
                            String assignmentId = jsonArray.getJSONObject(i).getString("assignment_id");
                            String assignmentTitle = jsonArray.getJSONObject(i).getString("assignment_title");
                            String subjectName = jsonArray.getJSONObject(i).getString("subject_name");
                            String assignmentDetails = jsonArray.getJSONObject(i).getString("assignment_detail");
                            String teacherid = jsonArray.getJSONObject(i).getString("teacher_id");
                            String teacherName = jsonArray.getJSONObject(i).getString("teacher_name");
                            // The video link is read from videoUrl but stored in the img_url
                            // column and passed to Assignment in the image-url slot. The row click
                            // later sends it on as AssignmentImageUrl.
                            String assignmentImgUrl = jsonArray.getJSONObject(i).getString("videoUrl");
                            String assignmentImgUrlOne = jsonArray.getJSONObject(i).getString("imgUrlOne");
                            String assignmentImgUrlTwo = jsonArray.getJSONObject(i).getString("imgUrlTwo");
                            // teacher_id is read but only written to the database row; Assignment
                            // does not receive it.
                            assignmentList.add(new Assignment(assignmentId, assignmentDate, assignmentTitle, subjectName, teacherName, assignmentDetails,assignmentImgUrl,assignmentImgUrlOne,assignmentImgUrlTwo));


                            cv = new ContentValues();
                            cv.put("assignment_date", assignmentDate);
                            cv.put("assignment_id", assignmentId);
                            cv.put("assignment_title", assignmentTitle);
                            cv.put("subject_name", subjectName);
                            cv.put("assignment_detail", assignmentDetails);
                            cv.put("teacher_id", teacherid);
                            cv.put("teacher_name", teacherName);
                            cv.put("img_url", assignmentImgUrl);
                            cv.put("img_url_one", assignmentImgUrlOne);
                            cv.put("img_url_two", assignmentImgUrlTwo);
                            db.insertIntoAssignments(cv);
                            datesList.add(assignmentDate);

                        }

                        // A new adapter is set on every successful load, and it shares
                        // assignmentList with this fragment.
                        ListView_Assignment.setAdapter(new VideoFragment.AssignmentAdapter(getActivity(), assignmentList));
                        // Runs after the loop, so every date collected so far is coloured and the
                        // calendar is redrawn.
                        setCustomResourceForDates();
                    } else {

                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        try {
                            Toast.makeText(getActivity(), "No Assignments Available", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }

                    }
                } catch (JSONException e) {
                    // A malformed body or a missing key in any record ends the loop here. Rows
                    // already inserted stay in the table and in assignmentList, but no adapter is
                    // set for them.
                    if (hud.isShowing()) {
                        hud.dismiss();
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The HUD is closed even when the fragment has been detached, before the null
                // check returns.
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Both ids come from the saved session and are sent as form fields of the POST
                // body.
                params.put("standard_id", new SessionManager(getActivity()).getStandardid());
                params.put("section_id", new SessionManager(getActivity()).getSectionId());
                return params;
            }
        };
        // Waits up to 30 seconds for a single attempt. Retries are zero, so the backoff multiplier
        // has no effect.
        vr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so each load of this screen reaches the server.
        vr.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(vr);
    }

    //=========================================Assignment Adapter class===================================================
    private class AssignmentAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        ArrayList<Assignment> assignmentList;

        public AssignmentAdapter(Context ctx, ArrayList<Assignment> assignmentList) {
            context = ctx;
            this.assignmentList = assignmentList;
        }

        @Override
        public int getCount() {
            return assignmentList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the Assignment. getView and the click handler read
            // assignmentList directly instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view passed in is ignored, so
            // Holder here only groups the lookups for this one row.
            view = View.inflate(context, R.layout.video_row_layout, null);
            final Holder holder = new Holder();

            holder.txtAssignmentDate = (TextView) view.findViewById(R.id.txtAssignmentDate);
            holder.txtAssignmentTitle = (TextView) view.findViewById(R.id.txtAssignmentTitle);
            holder.txtSubjectName = (TextView) view.findViewById(R.id.txtSubjectName);
            holder.txtTeacherName = (TextView) view.findViewById(R.id.txtTeacherName);
            holder.txtAssignmentDetails = (TextView) view.findViewById(R.id.txtAssignmentDetails);



            // Prefixes are added only for display. The click handler repeats them, except that the
            // details become "Video : " in the bundle.
            holder.txtAssignmentDate.setText(" " + assignmentList.get(position).getAssignmentDate());
            holder.txtAssignmentTitle.setText(assignmentList.get(position).getAssignmentTitle());
            holder.txtSubjectName.setText("Subject : " + assignmentList.get(position).getSubjectName());
            holder.txtTeacherName.setText("Teacher Name : " + assignmentList.get(position).getTeacherName());
            holder.txtAssignmentDetails.setText("Assignment : " + assignmentList.get(position).getAssignmentDetails());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction ft;
                    VideoExpandFragment videoExpandFragment = new VideoExpandFragment();
                    Bundle bundle = new Bundle();
                    String vid =assignmentList.get(position).getAssignmentId() ;
                    // The raw id is saved in SessionManager, while the bundle copy below carries a
                    // leading space.
                    new SessionManager(getActivity()).setvideoId(vid);
                    bundle.putString("txtVideoId", " " +assignmentList.get(position).getAssignmentId() );
                    bundle.putString("txtVideoDate", " " + assignmentList.get(position).getAssignmentDate());
                    bundle.putString("txtVideoTitle", assignmentList.get(position).getAssignmentTitle());
                    bundle.putString("txtSubjectName", "Subject : " + assignmentList.get(position).getSubjectName());
                    bundle.putString("txtTeacherName", "Teacher Name : " + assignmentList.get(position).getTeacherName());
                    bundle.putString("txtVideoDetails", "Video : " + assignmentList.get(position).getAssignmentDetails());
                    bundle.putString("AssignmentImageUrl", assignmentList.get(position).getAssignmentImgUrl());
                    bundle.putString("AssignmentImageUrlOne", assignmentList.get(position).getAssignmentImgUrlOne());
                    bundle.putString("AssignmentImageUrlTwo", assignmentList.get(position).getAssignmentImgUrlTwo());
                    videoExpandFragment.setArguments(bundle);
                    ft = getFragmentManager().beginTransaction();
                    // The back stack entry lets Back return from the expanded video to this list.
                    ft.addToBackStack("");
                    ft.replace(R.id.content_frame, videoExpandFragment)
                            .commit();
                }
            });
            return view;
        }
    }

    /**
     * A plain holder of row views. It is never stored as a tag, because rows are rebuilt on each
     * getView call.
     */
    class Holder {
         TextView txtAssignmentDate,  txtAssignmentTitle, txtSubjectName, txtTeacherName, txtAssignmentDetails;
    }


    //====================================================initialized view===================================================
    private void initializeView(View view) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Video");
        // Staticvars.title is shared static state, and it is set to a different text from the
        // action bar title.
        Staticvars.title = "New Teacher Video";
        caldroidFragment = new CaldroidFragment();
        assignmentList = new ArrayList<>();
        ListView_Assignment = (ListView) view.findViewById(R.id.ListView_Assignment);
        txtCalendar_assignment = (TextView) view.findViewById(R.id.txtCalendar_assignment);
        txtList_assignment = (TextView) view.findViewById(R.id.txtList_assignment);
        datesList = new ArrayList<>();
        // The HUD cannot be cancelled, so it stays up until a response or error listener dismisses
        // it.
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

    //==================================Initialize the calendar==============================================================
    private void InitCalendar(Bundle savedInstanceState) {

        // Shared with the listener below. It formats a picked day as yyyy-MM-dd, the same form the
        // server dates use.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        caldroidFragment = new CaldroidFragment();
        // When there is saved state, the calendar's earlier state is restored from the
        // CALDROID_SAVED_STATE key of that bundle.
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        }

        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from zero, with January as 0, so March gives 2 and 3 is passed.
        // The calendar opens on the current month and year.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        // Always shows six week rows for every month, and swiping moves between months.
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);

        caldroidFragment.setArguments(args);
        try {


        // The child fragment manager nests the calendar inside this fragment's assignmentCalendar
        // container. Any exception from the transaction is swallowed, and the screen then opens
        // without a calendar.
        FragmentTransaction t = getChildFragmentManager().beginTransaction();


            t.replace(R.id.assignmentCalendar, caldroidFragment);
            t.commit();
      }catch (Exception e){

        }
        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                FragmentTransaction ft;
                String selectedDate = formatter.format(date);
                // The picked day is handed over through SessionManager, not through arguments,
                // before VideoDetailFragment replaces this screen. The back stack entry brings
                // Back here.
                new SessionManager(getActivity()).setAssignmentDate(selectedDate);
                ft = getFragmentManager().beginTransaction();
                ft.addToBackStack("");
                ft.replace(R.id.content_frame, new VideoDetailFragment())
                        .commit();

            }

            @Override
            public void onLongClickDate(Date date, View view) {

            }

            @Override
            public void onChangeMonth(int month, int year) {
                final String text = "month: " + month + " year: " + year;
            }

            @Override
            public void onCaldroidViewCreated() {
                caldroidFragment.getLeftArrowButton();

            }

        };

        caldroidFragment.setCaldroidListener(listener);
    }

    //===================================highlight the dates that have videos============================================
    private void setCustomResourceForDates() throws ParseException {
        // Walks datesList in order, so several records on one day simply colour the same cell
        // again.
        for (int i = 0; i < datesList.size(); i++) {

            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                // Parsing and then formatting with the same pattern turns the text into a Date for
                // the calendar and prints its normalised form. On a ParseException, date stays
                // null and the loop goes on.
                date = formatter.parse(datesList.get(i));
                String d_date = formatter.format(date);
                System.out.println(d_date);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }


            try {

                if (caldroidFragment != null) {
                    // Each listed day gets a blue background and white text, and the calendar is
                    // redrawn after each one.
                    ColorDrawable blue = new ColorDrawable(
                            getActivity().getResources().getColor(
                                    R.color.blue));
                    caldroidFragment.setBackgroundDrawableForDate(blue, date);
                    caldroidFragment.setTextColorForDate(R.color.white,
                            date);
                    caldroidFragment.refreshView();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // One last redraw after all the dates are set.
        caldroidFragment.refreshView();
    }

}
