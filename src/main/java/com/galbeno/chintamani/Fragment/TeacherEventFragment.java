/*
 * Shows the teacher events for the session's standard and section, either as a Caldroid month
 * calendar or as a list, with two tabs that swap which one is visible. onCreateView builds the
 * views and the calendar, then fetches events through a Volley POST that carries the standard and
 * section ids from SessionManager. A successful reply replaces the rows of the local
 * teacher-events table and refills eventList for the list adapter. It also appends each created_on
 * date to datesList, so setCustomResourceForDates can paint those days sky blue. Tapping a
 * calendar day saves it in SessionManager and opens TeacherEvent_DetailsFragment, which reads that
 * day's events back from the local table; tapping a list row opens TeacherEventViewActivity.
 */
package com.galbeno.chintamani.Fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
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
import com.galbeno.chintamani.Activity.TeacherEventViewActivity;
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

public class TeacherEventFragment extends Fragment {

    /**
     * Progress overlay built once in initializeView, shown when the request starts and dismissed
     * by whichever response callback runs.
     */
    KProgressHUD hud;
    /**
     * Reassigned to a new instance in InitCalendar, so the instance attached to the layout and
     * painted by setCustomResourceForDates is the one made there.
     */
    CaldroidFragment caldroidFragment;
    ListView ListViewTeacherEvents;
    LinearLayout TeacherEventsCalendar;
    SQLiteDB db = null;
    /**
     * created_on strings, expected as yyyy-MM-dd, collected from every successful fetch; each is
     * parsed and painted on the calendar.
     */
    ArrayList<String> datesList;
    /**
     * Shared by reference with the list adapter, so it is cleared and refilled in place on each
     * non-empty reply.
     */
    ArrayList<ObjectEvent> eventList;
    TextView txtCalendar_TeacherEvents, txtList_TeacherEvents;
    JSONArray jsonArray;
    /**
     * Set true at the end of onCreateView, so the onResume that follows does not start a second
     * fetch.
     */
    boolean flag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_teacher_event, container, false);
        // Order matters here: initializeView creates the views, hud and db that the next steps
        // use, and the calendar is attached before the fetch whose reply paints dates on it.
        initializeView(rootView);
        InitCalendar(savedInstanceState);
        setFragment();
        flag = true;
        // The calendar tab starts out active: the list is hidden and the calendar tab is drawn
        // blue.
        ListViewTeacherEvents.setVisibility(View.GONE);
        txtCalendar_TeacherEvents.setBackgroundColor(getResources().getColor(R.color.blue));
        // Calendar tab: it highlights itself, greys the list tab and shows the calendar in place
        // of the list.
        txtCalendar_TeacherEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtCalendar_TeacherEvents.setBackgroundColor(getResources().getColor(R.color.blue));
                txtList_TeacherEvents.setBackgroundColor(getResources().getColor(R.color.gray1));
                ListViewTeacherEvents.setVisibility(View.GONE);
                TeacherEventsCalendar.setVisibility(View.VISIBLE);
            }
        });
        // List tab, the mirror of the calendar tab: it shows the list and hides the calendar.
        txtList_TeacherEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtList_TeacherEvents.setBackgroundColor(getResources().getColor(R.color.blue));
                txtCalendar_TeacherEvents.setBackgroundColor(getResources().getColor(R.color.gray1));
                TeacherEventsCalendar.setVisibility(View.GONE);
                ListViewTeacherEvents.setVisibility(View.VISIBLE);
            }
        });
        return rootView;
    }

    private void setFragment() {
        // The fetch runs only when Utils reports a connection; otherwise a toast is shown and the
        // calendar and list stay empty.
        if (new Utils(getActivity()).checkInternetConnection()) {
            getTeacherEventDetails();
        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    private void initializeView(View view) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Teacher Events");
        Staticvars.title = "Teacher Events";
        datesList = new ArrayList<String>();
        db = new SQLiteDB(getActivity());
        caldroidFragment = new CaldroidFragment();
        // The overlay is not cancellable, so only the response callbacks can take it down.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        ListViewTeacherEvents = (ListView) view.findViewById(R.id.ListViewTeacherEvents);
        TeacherEventsCalendar = (LinearLayout) view.findViewById(R.id.teacherEventsCalendar);
        txtCalendar_TeacherEvents = (TextView) view.findViewById(R.id.txtCalendar_TeacherEvents);
        txtList_TeacherEvents = (TextView) view.findViewById(R.id.txtList_TeacherEvents);
        eventList = new ArrayList<ObjectEvent>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again only when flag is still false, which is not the case once onCreateView has
        // run on this instance.
        if (!flag) {
            setFragment();
        }
    }

    /**
     * Per-row holder; of its fields only text is filled, keeping the main image URL for the row's
     * click handler.
     */
    private class Holder {
        ImageView eventImage;
        TextView txtEventTitle, txtEventDate, description;
        String text, textImgOne, textImgTwo;
    }

    /**
     * One event exactly as the server sends it; every field is a raw string.
     */
    private class ObjectEvent {
        String eventTitle, eventDate, eventCreatedDate, eventImage, description, eventImageOne, eventImageTwo;

        public String getEventImageOne() {
            return eventImageOne;
        }

        public void setEventImageOne(String eventImageOne) {
            this.eventImageOne = eventImageOne;
        }

        public String getEventImageTwo() {
            return eventImageTwo;
        }

        public void setEventImageTwo(String eventImageTwo) {
            this.eventImageTwo = eventImageTwo;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getEventTitle() {
            return eventTitle;
        }

        public void setEventTitle(String eventTitle) {
            this.eventTitle = eventTitle;
        }

        public String getEventDate() {
            return eventDate;
        }

        public void setEventDate(String eventDate) {
            this.eventDate = eventDate;
        }

        public String getEventCreatedDate() {
            return eventCreatedDate;
        }

        public void setEventCreatedDate(String eventCreatedDate) {
            this.eventCreatedDate = eventCreatedDate;
        }

        public String getEventImage() {
            return eventImage;
        }

        public void setEventImage(String eventImage) {
            this.eventImage = eventImage;
        }
    }

    /**
     * List adapter over the shared eventList; each row shows the title and "On Date : " plus
     * event_date.
     */
    private class TeacherEventAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        ArrayList<ObjectEvent> eventList;

        public TeacherEventAdapter(Context context, ArrayList<ObjectEvent> eventList) {
            this.context = context;
            this.eventList = eventList;
        }

        @Override
        public int getCount() {
            return eventList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the ObjectEvent.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            // Each call inflates a new row and ignores convertView, so rows are not recycled.
            final Holder h = new Holder();
            convertView = View.inflate(context, R.layout.event_detail_row_layout, null);
            h.txtEventTitle = (TextView) convertView.findViewById(R.id.txtEventTitle);
            h.txtEventDate = (TextView) convertView.findViewById(R.id.txtEventDate);
            h.txtEventTitle.setText(eventList.get(i).getEventTitle());
            h.txtEventDate.setText("On Date : " + eventList.get(i).getEventDate());
            // Image URLs are the WebServices base URL followed by the file name the server
            // returned for that event.
            h.text = WebServices.teacherEventImageUrl + eventList.get(i).getEventImage();
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The view activity receives the description plus three full image URLs under
                    // the keys img1, img2 and img3.
                    Intent viewIntent = new Intent(getActivity(), TeacherEventViewActivity.class);
                    viewIntent.putExtra("description", eventList.get(i).getDescription());
                    viewIntent.putExtra("img1", h.text);
                    viewIntent.putExtra("img2", WebServices.teacherEventImageUrl + eventList.get(i).getEventImageOne());
                    viewIntent.putExtra("img3", WebServices.teacherEventImageUrl + eventList.get(i).getEventImageTwo());
                    startActivity(viewIntent);
                }
            });
            return convertView;
        }
    }

    /**
     * Sends the POST, then on reply rebuilds the local table, eventList, the list adapter and the
     * calendar marks, in that order.
     */
    private void getTeacherEventDetails() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                WebServices.getTeacherEvents, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                // The overlay is dismissed before this check so it cannot stay up, and returning
                // here skips toasts and view updates once the fragment has no activity.
                if (getActivity() == null) return;
                try {
                    JSONObject object = new JSONObject(response);
                    // Only success equal to 1 counts as data; any other value gives the "No
                    // Events" toast and leaves the table and views untouched.
                    if (object.getInt("success") == 1) {
                        // The table is wiped before the array is read, so an empty eventinfo
                        // leaves the table empty while the list and calendar keep their earlier
                        // contents.
                        db.deleteFromTeacherEvents();
                        jsonArray = object.getJSONArray("eventinfo");
                        if (jsonArray.length() > 0) {
                            eventList.clear();
                            // getString throws JSONException when a key is absent; the loop then
                            // stops, and rows already added stay in the list and the table.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ObjectEvent objectEvent = new ObjectEvent();
                                String eventTitle = jsonArray.getJSONObject(i).getString("event_title");
                                String eventDate = jsonArray.getJSONObject(i).getString("event_date");
                                String eventCreatedDate = jsonArray.getJSONObject(i).getString("created_on");
                                String eventImage = jsonArray.getJSONObject(i).getString("image");
                                String description = jsonArray.getJSONObject(i).getString("description");
                                String imageOne = jsonArray.getJSONObject(i).getString("imageOne");
                                String imageTwo = jsonArray.getJSONObject(i).getString("imageTwo");
                                objectEvent.setEventCreatedDate(eventCreatedDate);
                                objectEvent.setEventDate(eventDate);
                                objectEvent.setEventTitle(eventTitle);
                                objectEvent.setEventImage(eventImage);
                                objectEvent.setDescription(description);
                                objectEvent.setEventImageOne(imageOne);
                                objectEvent.setEventImageTwo(imageTwo);

                                eventList.add(objectEvent);

                                // The column names match the JSON keys; these rows are what
                                // TeacherEvent_DetailsFragment reads back for a chosen date.
                                ContentValues cv = new ContentValues();
                                cv.put("event_date", eventDate);
                                cv.put("event_title", eventTitle);
                                cv.put("created_on", eventCreatedDate);
                                cv.put("image", eventImage);
                                cv.put("description", description);
                                cv.put("imageOne", imageOne);
                                cv.put("imageTwo", imageTwo);

                                db.insertIntoTeacherEvents(cv);
                                // Calendar marks follow created_on, not event_date.
                                datesList.add(eventCreatedDate);
                            }
                            // A new adapter is set on every reply, and the calendar is painted
                            // only after the list has been built.
                            ListViewTeacherEvents.setAdapter(new TeacherEventAdapter(getActivity(), eventList));
                            setCustomResourceForDates();

                        }

                    } else {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        Toast.makeText(getActivity(), "No Events Are Available Now", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    if (hud.isShowing()) {
                        hud.dismiss();
                    }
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
                Map<String, String> param = new HashMap<String, String>();
                // Volley calls getParams when it builds the body, so the ids are read from the
                // session at send time.
                param.put("standard_id", new SessionManager(getActivity()).getStandardid());
                param.put("section_id", new SessionManager(getActivity()).getSectionId());
                return param;
            }
        };
        // 30-second timeout with zero retries: a single timeout or failure goes straight to the
        // error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off so every fetch goes to the server.
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);

    }

    /**
     * Builds the calendar for the current month, attaches it in the child fragment manager and
     * wires its tap handling.
     */
    private void InitCalendar(Bundle savedInstanceState) {
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        caldroidFragment = new CaldroidFragment();
        if (savedInstanceState != null) {
            // Restores Caldroid state from the bundle under this key when the fragment is
            // recreated.
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        }
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based while Caldroid takes 1 to 12, so January's 0 is sent as 1.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
        caldroidFragment.setArguments(args);

        FragmentTransaction t = null;
        try {
            // Any exception from the transaction is swallowed, and the calendar is then not shown.
            t = getChildFragmentManager().beginTransaction();
            t.replace(R.id.teacherEventsCalendar, caldroidFragment);
            t.commit();
        } catch (Exception e) {

        }
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // The chosen day is stored as zero-padded yyyy-MM-dd, and the details fragment
                // reads it back from SessionManager for its query.
                String mDateTimeString = formatter.format(date);
                SessionManager manager = new SessionManager(getActivity());
                manager.setTeacherEventDate(mDateTimeString);
                // Uses the parent fragment manager to replace the whole content_frame, with a
                // back-stack entry so Back returns to this screen.
                getFragmentManager().beginTransaction().addToBackStack("").replace(R.id.content_frame,
                        new TeacherEvent_DetailsFragment()).commit();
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

    /**
     * Paints every date in datesList with a sky-blue background and white text, then redraws the
     * calendar.
     */
    private void setCustomResourceForDates() throws ParseException {
        for (int i = 0; i < datesList.size(); i++) {
            Date blueDate = null;
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // If parsing fails, the stack trace is printed and blueDate stays null for the
                // Caldroid calls below, whose exceptions are swallowed.
                blueDate = dateFormat.parse(datesList.get(i));
                String date = dateFormat.format(blueDate);
                System.out.println(date);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
            if (caldroidFragment != null) {

                try {
                    // The background takes a resolved color value, while setTextColorForDate takes
                    // the color resource id itself.
                    ColorDrawable blue = new ColorDrawable(getResources().getColor(R.color.caldroid_sky_blue));
                    caldroidFragment.setBackgroundDrawableForDate(blue, blueDate);
                    caldroidFragment.setTextColorForDate(R.color.white, blueDate);
                    caldroidFragment.refreshView();
                } catch (Exception e) {
                }
            }
        }
        // This final redraw also runs when datesList is empty and the loop made no calls.
        caldroidFragment.refreshView();
    }
}
