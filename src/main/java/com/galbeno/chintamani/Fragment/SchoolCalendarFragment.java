/*
 * Shows a school's event calendar in two switchable views, a month grid and a plain list, both
 * filled from one server request. onCreateView builds the views, the calendar and the progress
 * dialog, then setFragment empties the local events table and, when online, getEventDetails posts
 * the student's standard and section. On a successful reply each event is written to SQLite, added
 * to the list adapter and its created_on day is queued in datesList, which
 * setCustomResourceForDates then colours on the calendar. Tapping a calendar day or a list row
 * opens a detail fragment in the activity's content_frame. DownloadFileAsync copies a URL to
 * external storage and asks the media scanner to index it.
 */
package com.galbeno.chintamani.Fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import com.galbeno.chintamani.Classes.MyApplication;
import com.galbeno.chintamani.Classes.SQLiteDB;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.Staticvars;
import com.galbeno.chintamani.Classes.Utils;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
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

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class SchoolCalendarFragment extends Fragment {
    /**
     * Created in initializeView; setFragment and the response handler both clear its events table,
     * so it must exist before either runs.
     */
    SQLiteDB db = null;

    ListView ListViewEvents;
    JSONArray jsonArray;
    ArrayList<ObjectEvent> eventList;
    KProgressHUD hud;
    LinearLayout eventsCalendar;

    CaldroidFragment caldroidFragment;
    /**
     * Day strings to highlight on the calendar; this class only ever adds to it and never clears
     * it, so entries from an earlier load remain.
     */
    ArrayList<String> datesList;
    /**
     * Set true once the view is built, so onResume does not start a second load straight after
     * onCreateView.
     */
    boolean flag = false;
    TextView txtCalendar_events, txtList_events;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schoolcalender, container, false);
        // Order matters: initializeView creates db, hud and the view references that InitCalendar
        // and setFragment use.
        initializeView(view);
        InitCalendar(savedInstanceState);
        setFragment();
        flag = true;

        // Asked on every view creation; the result is not waited for before loading events.
        requestPermission();
        // The calendar tab starts selected, so the list is hidden and the calendar label
        // highlighted.
        ListViewEvents.setVisibility(View.GONE);
        txtCalendar_events.setBackgroundColor(getResources().getColor(R.color.blue));
        txtCalendar_events.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected tab is shown in blue and the other in gray, and only that tab's
                // view stays visible.
                txtCalendar_events.setBackgroundColor(getResources().getColor(R.color.blue));
                txtList_events.setBackgroundColor(getResources().getColor(R.color.gray1));
                ListViewEvents.setVisibility(View.GONE);
                eventsCalendar.setVisibility(View.VISIBLE);

            }
        });

        txtList_events.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtList_events.setBackgroundColor(getResources().getColor(R.color.blue));
                txtCalendar_events.setBackgroundColor(getResources().getColor(R.color.gray1));
                eventsCalendar.setVisibility(View.GONE);
                ListViewEvents.setVisibility(View.VISIBLE);
            }
        });




        return view;
    }


    private void setFragment() {
        // The table is emptied before the connection check, so when offline it stays empty and
        // only a toast is shown.
        db.deleteFromEvents();
        if (new Utils(getActivity()).checkInternetConnection()) {
            getEventDetails();

        } else {

            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();

        }
    }


    private void initializeView(View view) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("School Calendar");
        // Shared static title, set alongside the action bar title.
        Staticvars.title = "School Calendar";

        datesList = new ArrayList<>();

        db = new SQLiteDB(getActivity());

        // Replaced by the instance InitCalendar creates, which is the one placed on screen and
        // styled later.
        caldroidFragment = new CaldroidFragment();
        // Not cancellable, so the spinner stays until a response or error handler dismisses it.
        hud = KProgressHUD
                .create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(.5f);
        ListViewEvents = (ListView) view.findViewById(R.id.ListViewEvents);
        eventsCalendar = (LinearLayout) view.findViewById(R.id.eventsCalendar);
        txtCalendar_events = (TextView) view.findViewById(R.id.txtCalendar_events);
        txtList_events = (TextView) view.findViewById(R.id.txtList_events);
        eventList = new ArrayList<>();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Within this class flag is only set to true, in onCreateView, which runs before onResume,
        // so this reload happens only if that assignment has not taken place.
        if (!flag) {
            setFragment();
        }
    }


    private void getEventDetails() {
        // Every path through both listeners below dismisses this dialog.
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.getSchoolCalendar,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("", "" + response);
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        // Runs after the dialog is dismissed, so a reply arriving after the
                        // fragment is detached neither leaves the dialog up nor touches missing
                        // views.
                        if (getActivity() == null) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only success equal to 1 counts; any other value shows the no-events
                            // toast, and a missing key throws into the catch below.
                            if (jsonObject.getInt("success") == 1) {
                                db.deleteFromEvents();

                                jsonArray = jsonObject.getJSONArray("eventinfo");
                                // A successful reply with an empty eventinfo array changes nothing
                                // on screen and shows no message.
                                if (jsonArray.length() > 0) {
                                    // clear empties the list any earlier adapter still holds
                                    // before a fresh list is built for the new adapter.
                                    eventList.clear();
                                    eventList = new ArrayList<>();
                                    {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            ObjectEvent event = new ObjectEvent();
                                            // Each field is read with getString, so a missing key
                                            // throws and skips every remaining event, though rows
                                            // already inserted stay in the table.
                                            String event_title = jsonArray.getJSONObject(i).getString("event_title");
                                            String event_date = jsonArray.getJSONObject(i).getString("event_date");
                                            String created_on = jsonArray.getJSONObject(i).getString("created_on");
                                            String desc = jsonArray.getJSONObject(i).getString("desc");
                                            event.setEventCreatedDate(created_on);
                                            event.setEventDate(event_date);
                                            event.setEventTitle(event_title);
                                            event.setDesc(desc);
                                            eventList.add(event);

                                            ContentValues cv = new ContentValues();
                                            cv.put("event_date", event_date);
                                            cv.put("event_title", event_title);
                                            cv.put("event_title", event_title);
                                            cv.put("created_on", created_on);
                                            cv.put("event_description", desc);
                                            db.insertIntoEvents(cv);


                                            // The calendar is marked by created_on, not by
                                            // event_date, so a day is highlighted for when an
                                            // event was entered.
                                            datesList.add(created_on);
                                        }
                                        ListViewEvents.setAdapter(new EventAdapter(getActivity(), eventList));
                                        // Called only after the loop, so all collected days are
                                        // styled together and the grid is refreshed at the end.
                                        setCustomResourceForDates();
                                    }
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error or timeout only hides the dialog; no message is shown
                        // and the events table stays as setFragment left it, empty.
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                SessionManager manager = new SessionManager(getActivity());

                Map<String, String> parameters = new HashMap<>();
                parameters.put("standard_id", manager.getStandardid());
                parameters.put("section_id", manager.getSectionId());

                return parameters;
            }

        };
        // 30000 ms timeout with 0 retries, so a slow server fails after one attempt of about 30
        // seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off so each open fetches current events.
        stringRequest.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    private void InitCalendar(Bundle savedInstanceState) {
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Replaces the instance made in initializeView; this one is committed and receives the
        // listener.
        caldroidFragment = new CaldroidFragment();

        if (savedInstanceState != null) {
            // Restores month and selection from the saved bundle under that key when the fragment
            // is recreated.
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        }

        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so the + 1 turns it into the 1 to 12 range Caldroid
        // expects, e.g. the fourth month becomes 4.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        // Six rows are always drawn, so the grid height stays the same from month to month.
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
        caldroidFragment.setArguments(args);

        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        // The calendar is a child fragment placed inside the eventsCalendar layout.
        t.replace(R.id.eventsCalendar, caldroidFragment);
        t.commit();

        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                String selectedDate;
                // The day is formatted as yyyy-MM-dd, the same pattern used to read dates from the
                // server.
                selectedDate = formatter.format(date);

                SessionManager manager = new SessionManager(getActivity());
                // The chosen day travels through the session rather than fragment arguments, so
                // the detail fragment must read it back from SessionManager.
                manager.setEventDate(selectedDate);
                // addToBackStack lets Back return to this calendar.
                getFragmentManager().beginTransaction().addToBackStack("").replace(R.id.content_frame, new SchoolCalendar_DetailsFragment()).commit();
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

    private void setCustomResourceForDates() throws ParseException {
        // A new formatter is built per entry; DateFormat.parse reads from the start of the string
        // and ignores trailing text, so a value such as yyyy-MM-dd followed by a time still yields
        // that day.
        for (int i = 0; i < datesList.size(); i++) {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date dt = null;
            try {
                // If parsing fails, dt stays null and that null is still passed to the styling
                // calls below.
                dt = format.parse(datesList.get(i));
                String dateString = format.format(dt);
                System.out.println(dateString);

            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
            if (caldroidFragment != null) {
                // Any exception from styling one date is caught and ignored, so the loop goes on
                // to the next date.
                try {
                    // Each date gets its own sky blue drawable, with its text colour set from the
                    // white resource id.
                    ColorDrawable blue = new ColorDrawable(getResources().getColor(R.color.caldroid_sky_blue));
                    caldroidFragment.setBackgroundDrawableForDate(blue, dt);
                    caldroidFragment.setTextColorForDate(R.color.white, dt);
                    caldroidFragment.refreshView();
                } catch (Exception e) {

                }

            }
        }
        // Refreshes once more after the loop so the grid shows every styled date.
        caldroidFragment.refreshView();

    }

    public void requestPermission() {
        // Below API 23 permissions are granted at install time, so only a log line is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(READ_EXTERNAL_STORAGE)
                    != PERMISSION_GRANTED) {

                // When read is missing, read and write are asked together under code 1; the next
                // check can also ask for write alone under code 2, so two prompts may be issued.
                ActivityCompat.requestPermissions(getActivity(), new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 1);
            }
            if (getActivity().checkSelfPermission(WRITE_EXTERNAL_STORAGE)
                    != PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{WRITE_EXTERNAL_STORAGE}, 2);
            }

        } else {
            Log.v("Tag", "Permission is granted");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are passed to the superclass only; neither request code is handled here.
        super.onRequestPermissionsResult(requestCode,
                permissions, grantResults);
    }


    /**
     * Parameters are the file URL at index 0 and the file name at index 1; doInBackground returns
     * null on success or the exception text, which onPostExecute uses to pick the toast.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v("xxxxxxxx", "on onPreExecute");
            Toast.makeText(getActivity(), " please wait ", Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                Log.v("xxxxxxxx", "on doinbackorund");
                URL url = new URL(sUrl[0]);
                // The file name is kept in result and joined to the target folder below.
                result = sUrl[1];
                Log.v("xxxxxxxx", sUrl[0]);
                Log.v("xxxxxxxx", sUrl[1]);
                // Opens the URL several times: a first connection, a second one for the headers,
                // and openStream for the bytes actually saved.
                URLConnection connection = url.openConnection();
                connection.connect();
                connection.getDoInput();

                // download the file
                URLConnection connection1 = url.openConnection();


                String mimetype = connection1.getContentType();
                Map headerfields = connection1.getHeaderFields();


                URL rURL = connection1.getURL();
                String fileLen = connection1.getHeaderField("Content-Length");
                Log.w("xxxxxxxx", fileLen);

                // Keeps the part after the slash, e.g. image/png becomes png; a missing content
                // type makes this throw, and the catch turns that into a failure result.
                String mimeType = mimetype.substring(mimetype.indexOf("/") + 1);

                InputStream input = new BufferedInputStream(url.openStream());
                Log.v("xxxxxxxx", " input");
                // Target folder at the external storage root; mkdir creates only this last level.
                File direct = new File(Environment.getExternalStorageDirectory() + "/SchoolImages");
                if (!direct.exists()) {
                    direct.mkdir();
                }
                OutputStream output = new FileOutputStream(direct + "/" + result);
                Log.v("xxxxxxxx", " output");
                // Copies in 1024 byte chunks until read returns -1 at end of stream; total counts
                // the bytes written.
                byte data[] = new byte[1024];

                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // The caller is told the download failed.
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            Log.v("xxxxxxxx", " onPostExecute");
            // null means the copy finished, and any other value means it failed.
            Toast.makeText(getActivity(), error == null ? " Download Successfully" : "Download failed", Toast.LENGTH_LONG).show();


            try {
                File direct = new File(Environment.getExternalStorageDirectory() + "/SchoolImages");
                // Asks the media scanner to index the folder so galleries can find the file;
                // errors here are ignored.
                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{direct.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });


            } catch (Exception e) {
            }

            try {
                // Sends a media mounted broadcast for the storage root, also to prompt indexing;
                // failures are only logged.
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Holds one event from the reply: eventDate from event_date, eventCreatedDate from created_on,
     * desc from desc.
     */
    private class ObjectEvent {
        String eventTitle, eventDate, desc;
        String eventCreatedDate;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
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
    }


    /**
     * Feeds the list view from a list of events; a row tap opens SchoolCalendarExpandFragment.
     */
    private class EventAdapter extends BaseAdapter {

        /**
         * Keeps the list passed in, not a copy, so clearing that list also empties this adapter.
         */
        ArrayList<ObjectEvent> eventList;
        Context context;
        LayoutInflater inflater;

        public EventAdapter(Context applicationContext, ArrayList<ObjectEvent> eventList) {
            this.context = applicationContext;
            this.eventList = eventList;


        }

        @Override
        public int getCount() {

            return eventList.size();

        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the event.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on each call and the passed view is not reused.
            view = View.inflate(context, R.layout.event_detail_row_layout, null);
            Holder holder = new Holder();

            holder.txtEventTitle = (TextView) view.findViewById(R.id.txtEventTitle);
            holder.txtEventDate = (TextView) view.findViewById(R.id.txtEventDate);
            holder.txtEventTitle.setText(eventList.get(i).getEventTitle());

            // Shows the event_date value behind a fixed label.
            holder.txtEventDate.setText("On Date : " + eventList.get(i).getEventDate());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchoolCalendarExpandFragment fragment = new SchoolCalendarExpandFragment();
                    Bundle bundle = new Bundle();
                    // The detail fragment reads these three keys; details get an Event label
                    // prefix and the date a leading space.
                    bundle.putString("txtEventTitle", eventList.get(i).getEventTitle());
                    bundle.putString("txtEventDetails", "Event : " + eventList.get(i).getDesc());
                    bundle.putString("txtEventDate", " " + eventList.get(i).getEventDate());
                    fragment.setArguments(bundle);
                    getFragmentManager().beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame, fragment)
                            .commit();

                }
            });

            return view;
        }
    }

    /**
     * Only the two text views are set, in getView; the image and text fields are left unset.
     */
    private class Holder {
        ImageView eventImage;
        TextView txtEventTitle, txtEventDate;
        String text;


    }
}
