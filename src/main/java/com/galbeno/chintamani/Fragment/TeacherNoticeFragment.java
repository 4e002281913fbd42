/*
 * Shows notices fetched for the session's standard and section, either as a month calendar with
 * notice dates highlighted or as a list, switched by two tab labels. When the view is created it
 * clears the local notice table and, if the device is online, POSTs to the notice service. The
 * response fills noticeList, writes each notice back into the local table, collects its date into
 * datesList and then colours those dates on the Caldroid calendar. Tapping a list row opens
 * TeacherNoticeExpandFragment with that notice's fields, and tapping a calendar date stores the
 * date in the session and opens TeacherNotice_DetailFragment. The views, database helper and
 * progress HUD are built in initializeView and shared with the request callbacks.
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

public class TeacherNoticeFragment extends Fragment {

    ListView ListView_TeacherNotice;

    LinearLayout noticeCalendar;

    TextView txtCalendar_TeacherNotice, txtList_TeacherNotice;


    CaldroidFragment caldroidFragment;

    ArrayList<TeacherNotice> noticeList;

    /**
     * Holds every notice date received, as "yyyy-MM-dd" strings, and setCustomResourceForDates
     * reads it to colour calendar cells; nothing in this class clears it.
     */
    ArrayList<String> datesList;

    KProgressHUD hud;

    SQLiteDB db = null;

    /**
     * Holds the "noticeinfo" array from the most recent successful response.
     */
    JSONArray jsonArray;

    /**
     * Set once onCreateView has started the first fetch, so onResume does not repeat it.
     */
    boolean flag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_teacher_notice, container,
                false);

        // initializeView must run first: InitCalendar, setFragment and the click handlers below
        // all use the views, db and hud it creates.
        initializeView(v);
        InitCalendar(savedInstanceState);
        setFragment();

        flag = true;

        // Calendar mode is the starting state, so the list is hidden and the calendar tab is drawn
        // as selected.
        ListView_TeacherNotice.setVisibility(View.GONE);
        txtCalendar_TeacherNotice.setBackgroundColor(getResources().getColor(
                R.color.blue));


        txtCalendar_TeacherNotice
                .setOnClickListener(new View.OnClickListener() {

                    // Both tab handlers keep one rule: the selected tab is blue, the other gray1,
                    // and only one of the calendar and the list is visible.
                    @Override
                    public void onClick(View v) {
                        txtCalendar_TeacherNotice.setBackgroundColor(getResources()
                                .getColor(R.color.blue));
                        txtList_TeacherNotice.setBackgroundColor(getResources()
                                .getColor(R.color.gray1));


                        ListView_TeacherNotice.setVisibility(View.GONE);

                        noticeCalendar.setVisibility(View.VISIBLE);
                    }
                });

        txtList_TeacherNotice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                txtList_TeacherNotice.setBackgroundColor(getResources()
                        .getColor(R.color.blue));
                txtCalendar_TeacherNotice.setBackgroundColor(getResources()
                        .getColor(R.color.gray1));

                noticeCalendar.setVisibility(View.GONE);

                ListView_TeacherNotice.setVisibility(View.VISIBLE);
            }
        });

        return v;
    }

    private void setFragment() {
        // Clears the local notice table before any fetch, so if the device is offline the table
        // stays empty rather than keeping old rows.
        db.deleteFromTeacherNotice();
        if (new Utils(getActivity()).checkInternetConnection())
            getNoticeDetails();
        else
            Toast.makeText(getActivity(), "Please check internet connection...",
                    Toast.LENGTH_SHORT).show();
    }

    private void initializeView(View v) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Teacher Notice");

        // Staticvars.title is static, so this value is visible to other screens after this
        // fragment is shown.
        Staticvars.title = "Teacher Notice";

        datesList = new ArrayList<>();

        db = new SQLiteDB(getActivity());

        // InitCalendar creates another CaldroidFragment and assigns it here, so the calendar that
        // gets attached and coloured is the one built there.
        caldroidFragment = new CaldroidFragment();

        // Not cancellable, so the user cannot dismiss the spinner; it is hidden only by the
        // response and error callbacks.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..").setCancellable(false)
                .setAnimationSpeed(1).setDimAmount(.5f);

        ListView_TeacherNotice = (ListView) v
                .findViewById(R.id.ListView_TeacherNotice);

        noticeCalendar = (LinearLayout) v.findViewById(R.id.noticeCalendar);

        txtCalendar_TeacherNotice = (TextView) v
                .findViewById(R.id.txtCalendar_TeacherNotice);
        txtList_TeacherNotice = (TextView) v
                .findViewById(R.id.txtList_TeacherNotice);

        noticeList = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch runs here only while flag is still false, that is, before onCreateView has run
        // on this instance.
        if (!flag)
            setFragment();

    }

    /**
     * Builds one row per TeacherNotice and routes a tap on a row to the expanded view of that
     * notice.
     */
    private class TeacherNoticeAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        ArrayList<TeacherNotice> noticeList;

        public TeacherNoticeAdapter(Context context,
                                    ArrayList<TeacherNotice> noticeList) {

            this.context = context;
            this.noticeList = noticeList;
        }

        @Override
        public int getCount() {
            return noticeList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            // A fresh row is inflated on every call, so each row's texts and click listener are
            // always bound to the current position.
            v = View.inflate(context, R.layout.teacher_notice_row_layout, null);

            Holder holder = new Holder();

            holder.txtNoticeTitle = (TextView) v
                    .findViewById(R.id.txtNoticeTitle);
            holder.txtTeacherName_notice = (TextView) v
                    .findViewById(R.id.txtTeacherName_notice);
            holder.txtNoticeDetails = (TextView) v
                    .findViewById(R.id.txtNoticeDetails);
            holder.txtNoticeDate = (TextView) v
                    .findViewById(R.id.txtNoticeDate);

            holder.txtNoticeTitle.setText(noticeList.get(position).getNoticeTitle());
            // The same prefixes are put into the Bundle below, so the expanded screen receives
            // strings exactly as shown in the row.
            holder.txtTeacherName_notice.setText("Teacher Name : "
                    + noticeList.get(position).getTeacherName());
            holder.txtNoticeDetails.setText("Notice : "
                    + noticeList.get(position).getNoticeDetails());
            holder.txtNoticeDate.setText(" "
                    + noticeList.get(position).getNoticeDate());

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TeacherNoticeExpandFragment teacherNoticeExpandFragment = new TeacherNoticeExpandFragment();
                    Bundle args = new Bundle();

                    args.putString("txtNoticeTitle", noticeList.get(position).getNoticeTitle());
                    args.putString("txtTeacherName_notice", "Teacher Name : "
                            + noticeList.get(position).getTeacherName());
                    args.putString("txtNoticeDetails", "Notice : "
                            + noticeList.get(position).getNoticeDetails());
                    args.putString("txtNoticeDate", " "
                            + noticeList.get(position).getNoticeDate());
                    args.putString("teacherNoticeImgUrl", noticeList.get(position).getTeacherNoticeImgUrl());
                    args.putString("teacherNoticeImgUrlOne", noticeList.get(position).getTeacherNoticeImgUrlOne());
                    args.putString("teacherNoticeImgUrlTwo", noticeList.get(position).getTeacherNoticeImgUrlTwo());
                    args.putString("teacher_notice_id", noticeList.get(position).getNoticeId());
                    teacherNoticeExpandFragment.setArguments(args);

                    // Replaces the whole content_frame and adds a back-stack entry, so pressing
                    // Back returns to this fragment.
                    getFragmentManager().beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame,
                                    teacherNoticeExpandFragment).commit();
                }
            });

            return v;
        }

    }

    private class Holder {
        TextView txtNoticeTitle, txtTeacherName_notice, txtNoticeDetails, txtNoticeDate;
    }

    /**
     * Plain holder for one notice as parsed from the response; every field is a raw string from
     * the JSON, and NoticeDate keeps the server's "yyyy-MM-dd" form that setCustomResourceForDates
     * parses.
     */
    private class TeacherNotice {
        String NoticeTitle,TeacherName, NoticeDetails, NoticeDate, NoticeId,
                teacherNoticeImgUrl, teacherNoticeImgUrlOne, teacherNoticeImgUrlTwo;

        public String getTeacherNoticeImgUrlOne() {
            return teacherNoticeImgUrlOne;
        }

        public void setTeacherNoticeImgUrlOne(String teacherNoticeImgUrlOne) {
            this.teacherNoticeImgUrlOne = teacherNoticeImgUrlOne;
        }

        public String getTeacherNoticeImgUrlTwo() {
            return teacherNoticeImgUrlTwo;
        }

        public void setTeacherNoticeImgUrlTwo(String teacherNoticeImgUrlTwo) {
            this.teacherNoticeImgUrlTwo = teacherNoticeImgUrlTwo;
        }

        public String getNoticeTitle() {
            return NoticeTitle;
        }

        public void setNoticeTitle(String noticeTitle) {
            NoticeTitle = noticeTitle;
        }

        public String getNoticeId() {
            return NoticeId;
        }

        public void setNoticeId(String NoticeId) {
            this.NoticeId = NoticeId;
        }

        public String getNoticeDetails() {
            return NoticeDetails;
        }

        public void setNoticeDetails(String noticeDetails) {
            this.NoticeDetails = noticeDetails;
        }

        public String getTeacherName() {
            return TeacherName;
        }

        public void setTeacherName(String teacherName) {
            this.TeacherName = teacherName;
        }

        public String getNoticeDate() {
            return NoticeDate;
        }

        public void setNoticeDate(String noticeDate) {
            this.NoticeDate = noticeDate;
        }

        public String getTeacherNoticeImgUrl() {
            return teacherNoticeImgUrl;
        }

        public void setTeacherNoticeImgUrl(String teacherNoticeImgUrl) {
            this.teacherNoticeImgUrl = teacherNoticeImgUrl;
        }

    }

    private void getNoticeDetails() {

        // Shown before the request is queued; each outcome path in the callbacks checks isShowing
        // before dismissing it.
        hud.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                WebServices.getNoticeDetails, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (hud.isShowing())
                    hud.dismiss();

                // Returns early if the fragment is detached, since the code below needs an
                // Activity for toasts, the session and the adapter.
                if (getActivity() == null) return;
                try {

                    JSONObject json = new JSONObject(response);

                    int resp = json.getInt("success");

                    // Only a "success" value of 1 is treated as data; any other value shows
                    // "Notice Not Available" and leaves the list and table as they are.
                    if (resp == 1) {
                        // Clears the local table again so the rows inserted below match this
                        // response alone.
                        db.deleteFromTeacherNotice();

                        jsonArray = json.getJSONArray("noticeinfo");

                        // An empty array leaves noticeList, the adapter and the calendar colours
                        // unchanged.
                        if (jsonArray.length() > 0) {

                            noticeList.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {

                                TeacherNotice t = new TeacherNotice();


                                // getString throws JSONException when a key is missing, which
                                // aborts the loop partway and falls into the catch block's "Could
                                // not connect" toast; notices parsed up to then stay in noticeList
                                // and the table.
                                String NoticeDate = jsonArray.getJSONObject(i)
                                        .getString("notice_date");


                                String NoticeTitle = jsonArray.getJSONObject(i)
                                        .getString("notice_title");

                                String NoticeDetails = jsonArray.getJSONObject(i)
                                        .getString("notice_description");

                                String TeacherId = jsonArray.getJSONObject(i)
                                        .getString("teacher_id");

                                String teacherName = jsonArray.getJSONObject(i)
                                        .getString("teacher_full_name");

                                String teacherNoticeImgUrl = jsonArray.getJSONObject(i)
                                        .getString("img_url");

                                String teacherNoticeImgUrl1 = jsonArray.getJSONObject(i)
                                        .getString("img_urlOne");

                                String teacherNoticeImgUrl2 = jsonArray.getJSONObject(i)
                                        .getString("img_urlTwo");

                                String noticeId = jsonArray.getJSONObject(i).getString("teacher_notice_id");

                                if (getActivity() != null) {
                                    Log.v("yyyyyyyy", "activity is null teacherfragment");
                                    SessionManager session = new SessionManager(getActivity());
                                    // Written once per notice, so after the loop the session holds
                                    // the id of the last notice in the array.
                                    session.setTeacherNoticeId(noticeId);

                                }

                                t.setNoticeDate(NoticeDate);
                                t.setNoticeTitle(NoticeTitle);
                                t.setNoticeDetails(NoticeDetails);
                                t.setTeacherName(teacherName);
                                t.setTeacherNoticeImgUrl(teacherNoticeImgUrl);
                                t.setTeacherNoticeImgUrlOne(teacherNoticeImgUrl1);
                                t.setTeacherNoticeImgUrlTwo(teacherNoticeImgUrl2);
                                t.setNoticeId(noticeId);

                                noticeList.add(t);

                                // Only the stored copy gets the id prefix; the TeacherNotice added
                                // above keeps the plain value. For example, id "12" and "b.jpg"
                                // store "12-b.jpg" in notice_imgTwo.
                                teacherNoticeImgUrl2 = noticeId + "-" + teacherNoticeImgUrl2;
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("notice_date", NoticeDate);
                                contentValues.put("notice_title", NoticeTitle);
                                contentValues.put("notice_description",NoticeDetails);
                                contentValues.put("teacher_id", TeacherId);
                                contentValues.put("teacher_name", teacherName);
                                contentValues.put("notice_img",teacherNoticeImgUrl);
                                contentValues.put("notice_imgOne", teacherNoticeImgUrl1);
                                contentValues.put("notice_imgTwo", teacherNoticeImgUrl2);

                                db.insertIntoTeacherNotice(contentValues);

                                datesList.add(NoticeDate);
                            }

                            // A new adapter is set after the whole array is parsed, so the list
                            // shows the new notices at once.
                            ListView_TeacherNotice
                                    .setAdapter(new TeacherNoticeAdapter(
                                            getActivity(), noticeList));

                            // Runs after all dates are collected so every notice date in datesList
                            // is coloured in one pass.
                            setCustomResourceForDates();
                        }
                    } else {

                        if (hud.isShowing())
                            hud.dismiss();

                        Toast.makeText(getActivity(), "Notice Not Available",
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {

                    if (hud.isShowing())
                        hud.dismiss();

                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            // Network failures and timeouts only hide the spinner; no message is shown and the
            // list is left unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {

                if (hud.isShowing())
                    hud.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The request body carries only the session's standard and section ids, so the
                // notices returned depend on the session's values when the request is sent.
                SessionManager session = new SessionManager(getActivity());

                params.put("standard_id", session.getStandardid());
                params.put("section_id", session.getSectionId());
                Log.v("xxxx", "aaaa");
                return params;
            }
        };

        // A 30-second timeout with zero retries, so the POST is sent once and a slow server ends
        // in onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is turned off so each fetch asks the server again rather than using a stored
        // response.
        stringRequest.setShouldCache(false);
        // Adding request to request queue
        MyApplication.getInstance().addToReqQueue(stringRequest);

    }

    private void InitCalendar(Bundle savedInstanceState) {

        // The same pattern as the notice dates, so a tapped date is stored in the format the
        // notices use.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        caldroidFragment = new CaldroidFragment();
        // The Caldroid library wants the savedInstanceState if available.
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");

        }

        Bundle args = new Bundle();
        // Calendar.MONTH counts from 0 while Caldroid's MONTH argument counts from 1, hence the +1
        // below; in March, 2 becomes 3.
        Calendar cal = Calendar.getInstance();

        // Month and year the calendar starts on.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);

        caldroidFragment.setArguments(args);

        // The child fragment manager hosts the calendar inside noticeCalendar, so it is tied to
        // this fragment's lifecycle rather than the Activity's.
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.noticeCalendar, caldroidFragment);
        transaction.commit();

        // What happens when a date is clicked in the calendar.
        final CaldroidListener listener = new CaldroidListener() {

            public void onSelectDate(Date date, View view) {

                // A tap on 5 March 2024 produces "2024-03-05".
                String selectedDate = formatter.format(date);

                // The date is saved before the transaction, so it is already in the session when
                // TeacherNotice_DetailFragment is created.
                new SessionManager(getActivity()).setTeacherNoticeDate(selectedDate);

                getFragmentManager().beginTransaction()
                        .addToBackStack("")
                        .replace(R.id.content_frame,
                                new TeacherNotice_DetailFragment()).commit();

            }

            // The text is built but not used, so changing months has no effect beyond the
            // calendar's own display.
            public void onChangeMonth(int month, int year) {
                String text = "month: " + month + " year: " + year;
            }

            public void onLongClickDate(Date date, View view) {
            }

            public void onCaldroidViewCreated() {
                caldroidFragment.getLeftArrowButton();

            }
        };

        caldroidFragment.setCaldroidListener(listener);

    }

    /**
     * Gives each notice date a sky-blue cell with white text on the calendar.
     */
    private void setCustomResourceForDates() throws ParseException {
        for (int i = 0; i < datesList.size(); i++) {

            // The pattern must match notice_date exactly; a string in another form fails to parse,
            // prints the stack trace, and leaves date null.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;

            try {

                // Parsing then formatting again prints the date in normalised form, for example
                // "2024-3-5" parses and prints as "2024-03-05".
                date = df.parse(datesList.get(i));
                String newDateString = df.format(date);
                System.out.println(newDateString);

            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
            // caldroidFragment is always set by InitCalendar before any response arrives, but this
            // guard also covers a null calendar.
            if (caldroidFragment != null) {

                // Any exception thrown while styling a date is only logged, so one bad date does
                // not stop the remaining dates from being coloured.
                try {

                    ColorDrawable blue = new ColorDrawable(getResources()
                            .getColor(R.color.caldroid_sky_blue));
                    caldroidFragment.setBackgroundDrawableForDate(blue, date);
                    // setTextColorForDate takes a colour resource id here, while the background
                    // takes a built ColorDrawable.
                    caldroidFragment.setTextColorForDate(R.color.white, date);

                    caldroidFragment.refreshView();

                } catch (Exception e) {
                    Log.v("xxxx", "" + e.toString());
                }
            }
        }

        // A final refresh makes the calendar redraw even when datesList is empty and the loop did
        // not run.
        caldroidFragment.refreshView();

    }
}
