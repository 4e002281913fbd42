/*
 * Fetches school events for the standard and section stored in the session and shows them in two
 * ways, switched by two tabs: a month calendar with dates highlighted, and a list. A successful
 * reply replaces the events kept in the local SQLite table, fills the list adapter and collects
 * the dates to highlight. Tapping a calendar date saves it in the session and opens the per-date
 * details screen. Tapping a list row opens an expanded view built from that event's values.
 * InitCalendar runs before the fetch because the reply handler writes into the calendar it
 * creates.
 */
package com.galbeno.chintamani.Fragment;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsFragment extends Fragment {

    KProgressHUD hud;
    CaldroidFragment caldroidFragment;
    ListView ListViewSchoolEvents;
    LinearLayout schoolEventsCalendar;
    TextView txtCalendar_SchoolEvents, txtList_SchoolEvents;
    /**
     * Local store that each successful reply clears and refills.
     */
    SQLiteDB db = null;
    /**
     * Dates to highlight, taken from each event's "created_on". It is recreated with each view, so
     * highlights from an earlier view are not carried over.
     */
    ArrayList<String> datesList;

    public EventsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_events, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("School Events");
        Staticvars.title = "School Events";
        datesList = new ArrayList<String>();
        db = new SQLiteDB(getActivity());
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        ListViewSchoolEvents = (ListView) rootView.findViewById(R.id.ListViewSchoolEvents);
        schoolEventsCalendar = (LinearLayout) rootView.findViewById(R.id.schoolEventsCalendar);
        txtCalendar_SchoolEvents = (TextView) rootView.findViewById(R.id.txtCalendar_SchoolEvents);
        txtList_SchoolEvents = (TextView) rootView.findViewById(R.id.txtList_SchoolEvents);

        // Must precede getEventDetails: setCustomResourceForDates in the reply handler uses
        // caldroidFragment, which is created here.
        InitCalendar(savedInstanceState);
        if (new Utils(getActivity()).checkInternetConnection()) {
            getEventDetails();
        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }

        // The screen opens in calendar mode, with the calendar tab blue and the list hidden; the
        // two tab handlers below swap list and calendar visibility and the tab colours.
        ListViewSchoolEvents.setVisibility(View.GONE);
        txtCalendar_SchoolEvents.setBackgroundColor(getResources().getColor(R.color.blue));
        txtCalendar_SchoolEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtCalendar_SchoolEvents.setBackgroundColor(getResources().getColor(R.color.blue));
                txtList_SchoolEvents.setBackgroundColor(getResources().getColor(R.color.gray1));
                ListViewSchoolEvents.setVisibility(View.GONE);
                schoolEventsCalendar.setVisibility(View.VISIBLE);
            }
        });
        txtList_SchoolEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtList_SchoolEvents.setBackgroundColor(getResources().getColor(R.color.blue));
                txtCalendar_SchoolEvents.setBackgroundColor(getResources().getColor(R.color.gray1));
                schoolEventsCalendar.setVisibility(View.GONE);
                ListViewSchoolEvents.setVisibility(View.VISIBLE);
            }
        });
        return rootView;
    }

    private void getEventDetails() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.getEvents,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        if (getActivity() == null) return;
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("success") == 1) {
                                // Stored events are cleared only after a reply reports success, so
                                // a failed request or a reply without success 1 leaves the earlier
                                // rows in the table.
                                db.deleteFromEvents();
                                JSONArray jsonArray = object.getJSONArray("eventinfo");
                                ArrayList<ContentValues> eventList = new ArrayList<>();
                                // The same ContentValues goes to the table and to the adapter
                                // list, renaming server keys such as "description" to
                                // "event_description" and "img_url" to "school_event_img". A
                                // missing key ends the loop in the catch, leaving earlier events
                                // stored but no adapter set.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject event = jsonArray.getJSONObject(i);
                                    ContentValues cv = new ContentValues();
                                    cv.put("event_date", event.getString("event_date"));
                                    cv.put("created_on", event.getString("created_on"));
                                    cv.put("event_title", event.getString("event_title"));
                                    cv.put("event_description", event.getString("description"));
                                    cv.put("school_event_img", event.getString("img_url"));
                                    cv.put("school_event_imgOne", event.getString("img_urlOne"));
                                    cv.put("school_event_imgTwo", event.getString("img_urlTwo"));
                                    db.insertIntoEvents(cv);
                                    eventList.add(cv);
                                    // The calendar highlight uses "created_on", while the list row
                                    // shows "event_date".
                                    datesList.add(event.getString("created_on"));
                                }
                                ListViewSchoolEvents.setAdapter(new EventAdapter(getActivity(), eventList));
                                // Runs after the loop, so all collected dates are marked before a
                                // single refreshView.
                                setCustomResourceForDates();
                            } else {
                                Toast.makeText(getActivity(), "No Events Are Available Now", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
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
                SessionManager manager = new SessionManager(getActivity());
                Map<String, String> param = new HashMap<String, String>();
                // Events are filtered by the session's standard and section ids, not by child id.
                param.put("standard_id", manager.getStandardid());
                param.put("section_id", manager.getSectionId());
                return param;
            }
        };
        // One 30000 ms attempt with no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    private void InitCalendar(Bundle savedInstanceState) {
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        caldroidFragment = new CaldroidFragment();
        // When the fragment is being recreated, restores the calendar's saved state from the
        // "CALDROID_SAVED_STATE" key.
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        }
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, and adding 1 gives the 1-to-12 month Caldroid takes, so
        // the calendar opens on the current month and year.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
        caldroidFragment.setArguments(args);

        // The calendar is a child fragment placed in the schoolEventsCalendar container, so it is
        // managed by this fragment's child fragment manager.
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(R.id.schoolEventsCalendar, caldroidFragment);
        t.commit();

        caldroidFragment.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                // Any tapped date, highlighted or not, is saved to the session as yyyy-MM-dd
                // before the details screen replaces this one in content_frame.
                new SessionManager(getActivity()).setEventDate(formatter.format(date));
                getFragmentManager().beginTransaction().addToBackStack("")
                        .replace(R.id.content_frame, new Event_DetailsFragment()).commit();
            }
        });
    }

    private void setCustomResourceForDates() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Each string is parsed with the yyyy-MM-dd pattern. Parsing stops after that prefix, so a
        // value with a time after the date still marks that day. A value that does not start in
        // that form prints a stack trace and is skipped.
        for (int i = 0; i < datesList.size(); i++) {
            try {
                Date blueDate = dateFormat.parse(datesList.get(i));
                ColorDrawable blue = new ColorDrawable(getResources().getColor(R.color.caldroid_sky_blue));
                caldroidFragment.setBackgroundDrawableForDate(blue, blueDate);
                caldroidFragment.setTextColorForDate(R.color.white, blueDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The colours set above appear only after refreshView redraws the grid.
        caldroidFragment.refreshView();
    }

    private class EventAdapter extends BaseAdapter {
        Context context;
        ArrayList<ContentValues> eventList;

        EventAdapter(Context context, ArrayList<ContentValues> eventList) {
            this.context = context;
            this.eventList = eventList;
        }

        @Override
        public int getCount() {
            return eventList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the event.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, replacing the recycled convertView.
            convertView = View.inflate(context, R.layout.event_detail_row_layout, null);
            final ContentValues event = eventList.get(i);
            ((TextView) convertView.findViewById(R.id.txtEventTitle)).setText(event.getAsString("event_title"));
            ((TextView) convertView.findViewById(R.id.txtEventDate)).setText("On Date : " + event.getAsString("event_date"));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventExpandFragment eventExpandFragment = new EventExpandFragment();
                    Bundle args = new Bundle();
                    // EventExpandFragment receives these keys: the description gets an "Event : "
                    // prefix, the date a leading space, and the three image URLs pass through
                    // unchanged.
                    args.putString("txtEventTitle", event.getAsString("event_title"));
                    args.putString("txtEventDetails", "Event : " + event.getAsString("event_description"));
                    args.putString("txtEventDate", " " + event.getAsString("event_date"));
                    args.putString("schoolEventImgUrl", event.getAsString("school_event_img"));
                    args.putString("schoolEventImgUrlOne", event.getAsString("school_event_imgOne"));
                    args.putString("schoolEventImgUrlTwo", event.getAsString("school_event_imgTwo"));
                    eventExpandFragment.setArguments(args);
                    // The parent fragment manager replaces this whole screen; pressing back
                    // rebuilds its view, which runs onCreateView again, so it refetches and
                    // reopens in calendar mode.
                    getFragmentManager().beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame, eventExpandFragment)
                            .commit();
                }
            });
            return convertView;
        }
    }
}
