/*
 * Shows the school-calendar events for one date and lets the user open any of them in full. The
 * date comes from SessionManager, the matching rows come from the local SQLite database, and they
 * are copied into ObjectEvent items that EventAdapter draws as a list. Tapping a row replaces the
 * content frame with SchoolCalendarExpandFragment and passes that event's title, description and
 * date in a Bundle. When the view is created, the fragment also asks for storage permissions. It
 * defines a background task that downloads a URL into a SchoolImages folder on external storage
 * and then asks the media scanner to index it.
 */
package com.galbeno.chintamani.Fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbeno.chintamani.Classes.SQLiteDB;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class SchoolCalendar_DetailsFragment extends Fragment {

    /**
     * Hidden by initializeView and shown only by the EventAdapter constructor when the event list
     * is empty.
     */
    TextView txtNoEvent;
    ListView eventListView;
    /**
     * Filled from the cursor in onCreateView; EventAdapter keeps this same list object.
     */
    ArrayList<ObjectEvent> eventList;

    /**
     * Created in onCreateView with the host activity as its context.
     */
    SQLiteDB db = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_schoolcalender_details, container, false);

        // This has to run before EventAdapter is built, because the adapter's constructor changes
        // the visibility of txtNoEvent and eventListView and needs both to be assigned.
        initializeView(rootView);
        db = new SQLiteDB(getActivity());
        eventList = new ArrayList<>();
        // The permission request does not block, so the query below runs whether or not the user
        // has answered yet.
        requestPermission();

        // Only events stored for the date held in SessionManager are read; each cursor row becomes
        // one ObjectEvent.
        Cursor cr = db.getEventsOnDate(new SessionManager(getActivity()).getEventDate());
        // moveToFirst returns false when no rows match, so the list stays empty and the adapter
        // shows the no-event text instead.
        if (cr.moveToFirst()) {
            eventList.clear();

            do {
                ObjectEvent objectEvent = new ObjectEvent();
                objectEvent.setEventDate(cr.getString(cr.getColumnIndex("event_date")));
                objectEvent.setEventTitle(cr.getString(cr.getColumnIndex("event_title")));
                objectEvent.setEventDescription(cr.getString(cr.getColumnIndex("event_description")));
                eventList.add(objectEvent);

            } while (cr.moveToNext());
        }
        // The cursor is closed once every row has been copied, so the adapter depends only on the
        // in-memory list.
        cr.close();

        // The adapter's constructor decides once, here, whether the list or the "no event" text is
        // visible.
        eventListView.setAdapter(new EventAdapter(getActivity(), eventList));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    private void initializeView(View v) {

        eventListView = (ListView) v.findViewById(R.id.eventDetailsListView);
        txtNoEvent = (TextView) v.findViewById(R.id.txtNoEvent);

        // Starts hidden so that only an empty result, found by EventAdapter, makes it appear.
        txtNoEvent.setVisibility(View.GONE);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("School Calendar");
    }


    /**
     * On API 23 and above, a missing read permission triggers a request for both read and write
     * with code 1. A separate check then requests write alone with code 2, so both requests can be
     * issued when neither permission is held. Below API 23 the permissions are granted at install,
     * and the method only logs.
     */
    public void requestPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }

            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

            }

        } else { //permission is automatically granted on sdk<23 upon installation

            Log.v("Tag", "Permission is granted");

        }

    }

    /**
     * Results are only handed to the superclass, so a denial does not change what this fragment
     * shows.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    // ASYNC TASK TO DOWNLOAD IMAGE FROM SERVER
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        /**
         * Holds the file name passed as the second argument; the downloaded file is saved under
         * this name.
         */
        String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v("xxxxxxxx", "on onPreExecute");
            // Runs on the UI thread before doInBackground starts, so the toast appears as the
            // download begins.
            Toast.makeText(getActivity(), " please wait ", Toast.LENGTH_LONG).show();

        }

        @Override
        protected String doInBackground(String... aurl) {

            try {
                Log.v("xxxxxxxx", "on doinbackorund");

                URL url = new URL(aurl[0]);
                result = aurl[1];
                Log.v("xxxxxxxx", aurl[0]);
                Log.v("xxxxxxxx", aurl[1]);

                URLConnection conection = url.openConnection();
                conection.connect();
                conection.getDoInput();

                URLConnection connection = url.openConnection();
                String type = connection.getContentType();
                connection.getHeaderFields();
                connection.getURL();
                Log.w("xxxxxxxx", connection.getHeaderField("Content-Length"));
                type.substring(type.indexOf("/") + 1);

                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                Log.v("xxxxxxxx", " input");
                // files are saved to SchoolImages on external storage
                File imageStorageDir = new File(Environment.getExternalStorageDirectory(), "SchoolImages");
                // mkdir creates only the last folder level, and its return value is not checked.
                if (!imageStorageDir.exists()) {
                    imageStorageDir.mkdir();
                }

                // FileOutputStream replaces any existing file of the same name.
                OutputStream output = new FileOutputStream(imageStorageDir + "/" + result);
                Log.v("xxxxxxxx", " output");
                // The 1 KB buffer is refilled until read returns -1. Only count bytes are written
                // each time because the last read may fill part of the buffer.
                byte data[] = new byte[1024];

                int count;
                while ((count = input.read(data)) != -1) {

                    output.write(data, 0, count);

                }
                // The output is flushed and closed before the input; both are closed only on the
                // success path.
                output.flush();
                //close streams
                output.close();
                input.close();

            } catch (Exception e) {
                // The caller is told the download failed.
                return e.toString();
            }
            // A null return marks success; onPostExecute uses this to choose its toast.
            return null;

        }

        @Override
        protected void onPostExecute(String error) {
            Log.v("xxxxxxxx", " onPostExecute");

            //for gallery
            try {
                // Scans the SchoolImages folder path, not the single file, and the completion
                // callback does nothing.
                File imagepath = new File(Environment.getExternalStorageDirectory(), "SchoolImages");
                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{imagepath.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        }

                );
            } catch (Exception e) {
            }

            // ask the system to rescan external storage
            try {
                // Each gallery refresh step has its own try block, so a failure in either one
                // still lets the result toast below appear.
                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                getActivity().sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For example, null shows " Download Successfully", and text such as a
            // java.io.FileNotFoundException message shows "Download failed".
            Toast.makeText(getActivity(), error == null ? " Download Successfully" : "Download failed", Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Builds one row per ObjectEvent, showing the title and the date, and opens the expand
     * fragment on tap.
     */
    private class EventAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        String text;
        ArrayList<ObjectEvent> eventList;

        public EventAdapter(Context context, ArrayList<ObjectEvent> eventListReport) {

            this.context = context;
            // Stores a reference to the caller's list, so later changes to that list show up in
            // getCount and getView.
            this.eventList = eventListReport;
            // Visibility is switched only here at construction, so items added later do not hide
            // the "no event" text again.
            if(eventList.size() == 0){
                txtNoEvent.setVisibility(View.VISIBLE);
                eventListView.setVisibility(View.GONE);
            }


        }

        @Override
        public int getCount() {
            return eventList.size();
        }


        @Override
        public Object getItem(int position) {
            // Returns the position number itself rather than the ObjectEvent at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated and a new Holder is built on every call, because convertView
            // is not reused.
            View itemView = View.inflate(context, R.layout.event_detail_row_layout, null);
            Holder holder = new Holder();
            holder.txtEventTitle = (TextView) itemView.findViewById(R.id.txtEventTitle);
            holder.txtEventDate = (TextView) itemView.findViewById(R.id.txtEventDate);

            holder.txtEventTitle.setText(eventList.get(position).getEventTitle());
            // The date is shown with the "On Date : " prefix, for example "On Date : " followed by
            // the stored event_date text.
            holder.txtEventDate.setText("On Date : " + eventList.get(position).getEventDate());

            // The listener captures the final position, so each row opens the event it was built
            // for.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SchoolCalendarExpandFragment fragment = new SchoolCalendarExpandFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("txtEventTitle", eventList.get(position).getEventTitle());
                    // The description is sent with an "Event : " prefix and the date with a
                    // leading space, so the receiving fragment gets text that is already
                    // formatted.
                    bundle.putString("txtEventDetails", "Event : " + eventList.get(position).getEventDescription());
                    bundle.putString("txtEventDate", " " + eventList.get(position).getEventDate());
                    fragment.setArguments(bundle);
                    // The expand fragment replaces content_frame and is added to the back stack,
                    // so pressing Back returns to this list.
                    getFragmentManager().beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame, fragment)
                            .commit();

                }
            });


            return itemView;
        }

    }

    /**
     * Holds the two views of one row while getView fills them.
     */
    private class Holder {

        TextView txtEventTitle, txtEventDate;
        String text;

    }

    /**
     * A plain data holder for one event row; onCreateView fills the title, date and description.
     */
    private class ObjectEvent {

        String eventTitle, eventDate, eventCreatedDate, eventDescription;

        public String getEventDescription() {
            return eventDescription;
        }

        public void setEventDescription(String eventDescription) {
            this.eventDescription = eventDescription;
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

}
