/*
 * Shows a school notice screen with two tabs: a month calendar that highlights days having
 * notices, and a list of all notices. On view creation it embeds a Caldroid calendar, then, if the
 * device is online, empties the local notice table and posts the session's standard id to the
 * notice web service. Each returned notice is kept in memory for the list, written to the SQLite
 * notice table, and its date collected so the calendar can color that day. Tapping a day saves the
 * date in the session and opens the per-date screen, which reads the same table; tapping a list
 * row opens the expanded notice view.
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
import com.android.volley.RetryPolicy;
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

public class SchoolNoticeFragment extends Fragment {

    SQLiteDB db = null;
    /**
     * Raw "schoolnoticeinfo" array from the last successful response; it is replaced on each
     * success.
     */
    JSONArray jsonArray;
    /**
     * Backs the list tab; cleared only when a response holds at least one notice, so an empty
     * reply leaves the previous contents in place.
     */
    ArrayList<SchoolNotice> noticeList;
    ListView ListView_SchoolNotice;
    KProgressHUD hud;
    LinearLayout schoolNoticeCalendar;
    CaldroidFragment caldroidFragment;
    TextView txtCalendar_SchoolNotice, txtList_SchoolNotice;
    /**
     * Dates ("yyyy-MM-dd" strings) of every received notice, read by setCustomResourceForDates to
     * color calendar cells; entries are appended per response.
     */
    ArrayList<String> datesList;
    /**
     * Set true once onCreateView has started the fetch, so onResume does not start a second
     * request for the same view.
     */
    boolean flag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_school_notice, container, false);
        initializeView(rootView);

        // The calendar is attached before the fetch so that, when the response arrives,
        // caldroidFragment already exists and can be highlighted.
        InitCalendar(savedInstanceState);
        setFragment();
        flag = true;
        // The calendar tab is the initial one: the list is hidden and the calendar tab header gets
        // the selected blue color.
        ListView_SchoolNotice.setVisibility(View.GONE);
        txtCalendar_SchoolNotice.setBackgroundColor(getResources().getColor(R.color.blue));


        // Calendar tab: marks this header blue, greys the list header and swaps which container is
        // visible; the data itself is not reloaded.
        txtCalendar_SchoolNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtCalendar_SchoolNotice.setBackgroundColor(getResources().getColor(R.color.blue));
                txtList_SchoolNotice.setBackgroundColor(getResources().getColor(R.color.gray1));
                ListView_SchoolNotice.setVisibility(View.GONE);
                schoolNoticeCalendar.setVisibility(View.VISIBLE);
            }
        });

        // List tab: the mirror of the calendar tab, showing the ListView that the last response
        // filled.
        txtList_SchoolNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtList_SchoolNotice.setBackgroundColor(getResources().getColor(R.color.blue));
                txtCalendar_SchoolNotice.setBackgroundColor(getResources().getColor(R.color.gray1));
                schoolNoticeCalendar.setVisibility(View.GONE);
                ListView_SchoolNotice.setVisibility(View.VISIBLE);


            }
        });

        return rootView;
    }

    /**
     * Starts a refresh only when Utils reports a connection; offline, it shows a toast and leaves
     * the table and the views as they are.
     */
    private void setFragment() {

        if (new Utils(getActivity()).checkInternetConnection()) {
            // The table is emptied before the request, so the per-date screen finds no rows until
            // the response has been stored.
            db.deleteFromSchoolnotice();
            getSchoolNoticeDetails();
        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }


    }

    private void initializeView(View rootView) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("School Notice");
        // Shared static title; set here each time the view is built, separately from the action
        // bar title above.
        Staticvars.title = "Principal/Admin Notice";
        datesList = new ArrayList<>();
        db = new SQLiteDB(getActivity());
        caldroidFragment = new CaldroidFragment();
        // Modal spinner for the network call: not cancellable by the user and dims the screen to
        // half; getSchoolNoticeDetails shows it and each response path dismisses it.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        ListView_SchoolNotice = (ListView) rootView.findViewById(R.id.ListView_SchoolNotice);
        schoolNoticeCalendar = (LinearLayout) rootView.findViewById(R.id.SchoolNoticetCalendar);
        txtCalendar_SchoolNotice = (TextView) rootView.findViewById(R.id.txtCalendar_SchoolNotice);
        txtList_SchoolNotice = (TextView) rootView.findViewById(R.id.txtList_SchoolNotice);
        noticeList = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // flag is already true after onCreateView, so this branch runs only if the fragment
        // resumes without its view having been built here.
        if (!flag) {
            setFragment();
        }

    }

    //Get the school notice details from server
    private void getSchoolNoticeDetails() {
        // Posts standard_id to the notice service and, on success, rebuilds the in-memory list,
        // the SQLite cache and the calendar highlights from the reply; the spinner stays up until
        // a response or error arrives.
        hud.show();
        StringRequest req = new StringRequest(Request.Method.POST, WebServices.getSchoolNoticeDetails, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is dismissed before anything else so it never stays on screen, even
                // when the fragment is already detached.
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                // The fragment may have been detached while the request was in flight; without an
                // activity the adapter, toasts and resources below would fail.
                if (getActivity() == null) return;
                try {
                    JSONObject object = new JSONObject(response);

                    // A reply without an integer "success" throws JSONException, which lands in
                    // the catch below: spinner dismissed, no toast, views unchanged.
                    int success = object.getInt("success");

                    if (success == 1) {
                        // Cleared again here so rows inserted by any earlier response do not
                        // remain next to the new ones.
                        db.deleteFromSchoolnotice();
                        jsonArray = object.getJSONArray("schoolnoticeinfo");

                        // A success reply with an empty array stores nothing and keeps the old
                        // adapter and highlights.
                        if (jsonArray.length() > 0) {
                            noticeList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SchoolNoticeFragment.SchoolNotice notice = new SchoolNoticeFragment.SchoolNotice();
                                // getString throws JSONException when any of these six keys is
                                // missing, which stops the loop; notices added before that point
                                // stay in the list and the table.
                                String notice_date = jsonArray.getJSONObject(i).getString("notice_created_date");
                                String notice_title = jsonArray.getJSONObject(i).getString("title");
                                String notice_details = jsonArray.getJSONObject(i).getString("description");

                                String noticeImageURL = jsonArray.getJSONObject(i).getString("img_url");
                                String noticeImageURLOne = jsonArray.getJSONObject(i).getString("img_urlOne");
                                String noticeImageURLTwo = jsonArray.getJSONObject(i).getString("img_urlTwo");

                             /* Get school Notice details values */
                                notice.setNoticeDate(notice_date);
                                notice.setNoticeTitle(notice_title);
                                notice.setNoticeDetails(notice_details);

                                notice.setSchoolNoticeImgUrl(noticeImageURL);
                                notice.setSchoolNoticeImgUrlOne(noticeImageURLOne);
                                notice.setSchoolNoticeImgUrlTwo(noticeImageURLTwo);

                                noticeList.add(notice);

                               /* Insert values into notice database */
                                ContentValues values = new ContentValues();
                                values.put("notice_date", notice_date);
                                values.put("notice_title", notice_title);
                                values.put("notice_description", notice_details);

                                values.put("school_notice_img", noticeImageURL);
                                values.put("school_notice_imgOne", noticeImageURLOne);
                                values.put("school_notice_imgTwo", noticeImageURLTwo);

                                db.insertIntoSchoolNotice(values);
                                // Example: two notices on "2019-03-05" add that string twice; the
                                // second highlight simply repaints the same cell.
                                datesList.add(notice_date);
                            }
                            // A new adapter is built over noticeList on each successful fetch.
                            SchoolNoticeFragment.SchoolNoticeAdapter adapter = new SchoolNoticeFragment.SchoolNoticeAdapter(getActivity(), noticeList);
                            ListView_SchoolNotice.setAdapter(adapter);
                            setCustomResourceForDates();
                        }

                    } else {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }

                        Toast.makeText(getActivity(), "No Notice Available", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    if (hud.isShowing()) {
                        hud.dismiss();
                    }
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Network failures and timeouts only close the spinner; the list and calendar keep
            // whatever they showed before.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (hud.isShowing()) {
                    hud.dismiss();
                }
            }
        }) {
            // Form body for the POST: the standard id stored in the session for the current user.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("standard_id", new SessionManager(getActivity()).getStandardid());
                return params;
            }
        };

        // 30000 ms per attempt with 0 retries means a single try that gives up after thirty
        // seconds.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // Caching is off so each refresh asks the server again instead of returning an earlier
        // response.
        req.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(req);

    }

    //Initialize calendar from calendar fragment
    private void InitCalendar(Bundle savedInstanceState) {
        // The pattern matches the notice dates from the server, so a tapped day formats to the
        // same string the per-date query is given.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        caldroidFragment = new CaldroidFragment();

        // Restores Caldroid's own state, such as the shown month, when the screen is recreated.
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        }
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0 while Caldroid's MONTH counts from 1; for March, get
        // returns 2 and 3 is passed.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
        caldroidFragment.setArguments(args);

        // Added as a child fragment into the calendar container, so it is replaced together with
        // this fragment.
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(R.id.SchoolNoticetCalendar, caldroidFragment);
        t.commit();

        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {

                // Example: tapping 5 March 2019 gives "2019-03-05", the key
                // School_Notice_DetailFragment reads back from the session.
                String selectedDate = formatter.format(date);
                new SessionManager(getActivity()).setSchoolNoticeDate(selectedDate);
                // Replaces the main content with the per-date list and adds it to the back stack,
                // so Back returns to this calendar.
                getFragmentManager().beginTransaction().addToBackStack("").replace(R.id.content_frame, new School_Notice_DetailFragment()).commit();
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
        caldroidFragment.setCaldroidListener(listener);
    }

    /*Highlight the dates that have notices*/
    private void setCustomResourceForDates() throws ParseException {
        // Parses each stored date and gives its cell a blue background and white text, then
        // redraws the grid so the colors appear.
        for (int ii = 0; ii < datesList.size(); ii++) {
            // Parsing and reformatting with one pattern prints the normalized date; a string that
            // does not parse leaves date null for the calls below.
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = originalFormat.parse(datesList.get(ii));
                String formattedDate = originalFormat.format(date);
                System.out.println(formattedDate);

            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
            // Any exception from the per-date Caldroid calls is swallowed, so one bad date does
            // not stop the remaining highlights.
            if (caldroidFragment != null) {
                try {
                    ColorDrawable blue = new ColorDrawable(getResources().getColor(R.color.blue));
                    caldroidFragment.setBackgroundDrawableForDate(blue, date);
                    // Caldroid takes a color resource id here, unlike the drawable used for the
                    // background.
                    caldroidFragment.setTextColorForDate(R.color.white, date);
                    caldroidFragment.refreshView();
                } catch (Exception e) {
                }
            }
        }
        caldroidFragment.refreshView();
    }

    // Adapter Class
    private class SchoolNoticeAdapter extends BaseAdapter {

        /**
         * The context is used to inflate rows; noticeList is the fragment's list itself, so
         * changes to that list show on the next redraw.
         */
        Context context;
        LayoutInflater inflater;
        ArrayList<SchoolNoticeFragment.SchoolNotice> noticeList;

        public SchoolNoticeAdapter(Context context, ArrayList<SchoolNoticeFragment.SchoolNotice> noticeList) {
            this.context = context;
            this.noticeList = noticeList;

        }

        @Override
        public int getCount() {
            return noticeList.size();
        }

        /**
         * Returns the position, not the notice; callers must index noticeList themselves.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            View myView = View.inflate(context, R.layout.school_notice_row_layout, null);
            Holder holder = new Holder();
            holder.txtNoticeTitle = (TextView) myView.findViewById(R.id.txtSchoolNoticeTitle);
            holder.txtNoticeDetails = (TextView) myView.findViewById(R.id.txtSchoolNoticeDetails);
            holder.txtNoticeDate = (TextView) myView.findViewById(R.id.txtSchoolNoticeDate);

            holder.txtNoticeTitle.setText(noticeList.get(position).getNoticeTitle());
            holder.txtNoticeDetails.setText("Notice : " + noticeList.get(position).getNoticeDetails());
            holder.txtNoticeDate.setText(" " + noticeList.get(position).getNoticeDate());

            final String Details = noticeList.get(position).getNoticeDetails();

            // Each row opens its own notice in the expanded view.
            myView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchoolNoticeExpandFragment fragment = new SchoolNoticeExpandFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("txtNoticeTitle", noticeList.get(position).getNoticeTitle());
                    // The "Notice : " prefix and leading space are put into the bundle, so the
                    // expanded view gets the same text the row displays.
                    bundle.putString("txtNoticeDetails", "Notice : " + noticeList.get(position).getNoticeDetails());
                    bundle.putString("txtNoticeDate", " " + noticeList.get(position).getNoticeDate());

                    bundle.putString("schoolNoticeImgUrl", noticeList.get(position).getSchoolNoticeImgUrl());
                    bundle.putString("schoolNoticeImgUrlOne", noticeList.get(position).getSchoolNoticeImgUrlOne());
                    bundle.putString("schoolNoticeImgUrlTwo", noticeList.get(position).getSchoolNoticeImgUrlTwo());

                    fragment.setArguments(bundle);
                    // Back-stacked replace of the main content, so Back returns to this list.
                    getFragmentManager().beginTransaction().addToBackStack("").replace(R.id.content_frame, fragment).commit();

                }
            });


            return myView;
        }
    }

    /**
     * Plain container for a row's three TextViews; a new one is made per getView call.
     */
    private class Holder {
        TextView txtNoticeTitle, txtNoticeDetails, txtNoticeDate;
    }

    // POJO (Plain Old Java Object) Class
    private class SchoolNotice {
        /**
         * One notice as received from the server; the three image URL strings go only to the
         * expanded view and are not shown in the list row.
         */
        String noticeDate, noticeTitle, noticeDetails;
        String schoolNoticeImgUrlOne, schoolNoticeImgUrl, schoolNoticeImgUrlTwo;


        public String getSchoolNoticeImgUrl() {
            return schoolNoticeImgUrl;
        }

        public void setSchoolNoticeImgUrl(String schoolNoticeImgUrl) {
            this.schoolNoticeImgUrl = schoolNoticeImgUrl;
        }

        public String getSchoolNoticeImgUrlOne() {
            return schoolNoticeImgUrlOne;
        }

        public void setSchoolNoticeImgUrlOne(String schoolNoticeImgUrlOne) {
            this.schoolNoticeImgUrlOne = schoolNoticeImgUrlOne;
        }

        public String getSchoolNoticeImgUrlTwo() {
            return schoolNoticeImgUrlTwo;
        }

        public void setSchoolNoticeImgUrlTwo(String schoolNoticeImgUrlTwo) {
            this.schoolNoticeImgUrlTwo = schoolNoticeImgUrlTwo;
        }

        public String getNoticeDate() {
            return noticeDate;
        }

        public void setNoticeDate(String noticeDate) {
            this.noticeDate = noticeDate;
        }

        public String getNoticeTitle() {
            return noticeTitle;
        }

        public void setNoticeTitle(String noticeTitle) {
            this.noticeTitle = noticeTitle;
        }

        public String getNoticeDetails() {
            return noticeDetails;
        }

        public void setNoticeDetails(String noticeDetails) {
            this.noticeDetails = noticeDetails;
        }
    }
}
