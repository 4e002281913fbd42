/*
 * Shows the events stored locally for the date kept in the session, and opens a detail screen when
 * one is tapped. onCreateView finds the views, asks for storage permissions, queries the SQLite
 * helper for that date, copies each cursor row into an ObjectEvent and hands the list to
 * EventAdapter. The adapter's constructor swaps the list for a "no event" label when the list is
 * empty. Each row click packs that event's fields into a Bundle and replaces the content frame
 * with EventExpandFragment. A nested AsyncTask can copy a URL into a folder on external storage
 * and then ask the media scanner to index it.
 */
package com.galbeno.chintamani.Fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbeno.chintamani.Classes.SQLiteDB;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class Event_DetailsFragment extends Fragment {

    /**
     * Set by initializeView and read by the EventAdapter constructor, so they must be assigned
     * before the adapter is built.
     */
    TextView txtNoEvent;
    ListView eventListView;

    SQLiteDB db = null;
    /**
     * The adapter keeps this same list reference rather than its own list.
     */
    ArrayList<ObjectEvent> eventList;

    public Event_DetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event__details, container, false);
        // Has to run before the adapter is created, because the adapter constructor changes the
        // visibility of both views.
        initializeView(rootView);
        db = new SQLiteDB(getActivity());
        eventList = new ArrayList<>();

        // Runs on every view creation and does not wait for the user's answer; the database query
        // below goes ahead either way.
        requestPermission();

        SessionManager sessionManager = new SessionManager(getActivity());
        String eventDate = sessionManager.getEventDate();

        // Rows come back only for events whose date matches the session value passed here
        // unchanged.
        Cursor c = db.getEventsOnDate(eventDate);
        // On an empty result moveToFirst is false, the loop is skipped and the list stays empty,
        // so the adapter shows the no-event label.
        if (c.moveToFirst()) {
            eventList.clear();
            do {
                ObjectEvent objectEvent = new ObjectEvent();
                objectEvent.setEventDate(c.getString(c.getColumnIndex("event_date")));
                objectEvent.setEventTitle(c.getString(c.getColumnIndex("event_title")));
                objectEvent.setEventImage(c.getString(c.getColumnIndex("school_event_img")));
                objectEvent.setEventDescription(c.getString(c.getColumnIndex("event_description")));
                objectEvent.setEventImageOne(c.getString(c.getColumnIndex("school_event_imgOne")));
                objectEvent.setEventImageTwo(c.getString(c.getColumnIndex("school_event_imgTwo")));
                eventList.add(objectEvent);

            } while (c.moveToNext());
        }
        // Closed once every row is copied, since the list holds only the extracted strings.
        c.close();
        eventListView.setAdapter(new EventAdapter(getActivity(), eventList));


        return rootView;
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Per-row view references; a new one is filled on every getView call.
     */
    private class Holder {
        TextView txtEventTitle, txtEventDate;
        ImageView eventImage;
        String text;
    }

    private class EventAdapter extends BaseAdapter {
        Context context;
        ArrayList<ObjectEvent> eventList;
        LayoutInflater inflater;
        String text;


        public EventAdapter(Context context, ArrayList<ObjectEvent> list) {
            this.context = context;
            this.eventList = list;

            // Checked only once, at construction; later changes to the list do not switch the
            // label back or forth.
            if (eventList.size() == 0) {
                txtNoEvent.setVisibility(View.VISIBLE);
                eventListView.setVisibility(View.GONE);
            }
        }

        public int getCount() {
            return eventList.size();
        }

        public Object getItem(int position) {
            // Returns the position itself, not the event; the click handler reads eventList
            // directly instead.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            // Each call inflates a fresh row and ignores convertView, so no recycled row state
            // carries over.
            View rowView = View.inflate(context, R.layout.event_detail_row_layout, null);
            final Holder holder = new Holder();

            holder.txtEventTitle = (TextView) rowView.findViewById(R.id.txtEventTitle);
            holder.txtEventDate = (TextView) rowView.findViewById(R.id.txtEventDate);

            holder.txtEventTitle.setText(eventList.get(position).getEventTitle());
            holder.txtEventDate.setText("On Date : " + eventList.get(position).getEventDate());

            // Joins the base address from WebServices with the stored image name, so a stored name
            // "a.jpg" gives EventImageUrl + "a.jpg".
            holder.text= WebServices.EventImageUrl+eventList.get(position).getEventImage();

            // The final position lets the listener read the same event that this row displays.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EventExpandFragment eventExpandFragment = new EventExpandFragment();
                    Bundle args = new Bundle();

                    args.putString("txtEventTitle", eventList.get(position).getEventTitle());
                    // These keys must match what EventExpandFragment reads. The description gets
                    // an "Event : " prefix and the date a leading space, while the image values
                    // stay as raw stored names without the base address.
                    args.putString("txtEventDetails", "Event : " + eventList.get(position).getEventDescription());
                    args.putString("txtEventDate", " "+eventList.get(position).getEventDate());
                    args.putString("schoolEventImgUrl", eventList.get(position).getEventImage());
                    args.putString("schoolEventImgUrlOne", eventList.get(position).getEventImageOne());
                    args.putString("schoolEventImgUrlTwo", eventList.get(position).getEventImageTwo());


                    eventExpandFragment.setArguments(args);


                    // Because the transaction is on the back stack, Back returns to this list
                    // instead of leaving the screen.
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame, eventExpandFragment)
                            .commit();


                }
            });
            return rowView;
        }
    }

    private void initializeView(View view) {

        eventListView = (ListView) view.findViewById(R.id.eventDetailsListView);
        txtNoEvent = (TextView) view.findViewById(R.id.txtNoEvent);
        // Hidden by default; only the adapter constructor makes it visible.
        txtNoEvent.setVisibility(View.GONE);


    }

    /**
     * Plain value holder for one cursor row. eventCreatedDate is not set by the query in
     * onCreateView.
     */
    private class ObjectEvent {
        String eventDate, eventTitle, eventDescription, eventImage, eventImageOne, eventImageTwo, eventCreatedDate;

        public String getEventDescription() {
            return eventDescription;
        }

        public void setEventDescription(String eventDescription) {
            this.eventDescription = eventDescription;
        }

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
     * On API 23 and above, a missing read permission triggers a request for both permissions under
     * code 1. A missing write permission then triggers a separate request under code 2, so two
     * requests go out when both are missing. Below API 23 storage permissions are granted at
     * install time, so only a log line is written.
     */
    public void requestPermission() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            }
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

            }
        } else {

            Log.v("Tag", "Permission is granted");

        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only passes the result to the superclass; neither request code gets any handling of its
        // own.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Expects aurl[0] to be the source URL and aurl[1] the target file name. doInBackground
     * returns null on success and the exception's text on any failure, and onPostExecute picks its
     * message from that.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        /**
         * Holds the requested file name once doInBackground has started.
         */
        String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.v("xxxxxxxx", "on onPreExecute");
            Toast.makeText(getActivity(), " please wait ", Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                Log.v("xxxxxxxx", "on doinbackorund");
                URL url = new URL(aurl[0]);
                String fileName = aurl[1];
                result = fileName;
                Log.v("xxxxxxxx", aurl[0]);
                Log.v("xxxxxxxx", aurl[1]);
                URLConnection connection = url.openConnection();
                connection.connect();
                connection.getDoInput();

                // A second connection is opened just to read the content type and the
                // Content-Length header for logging.
                URLConnection ucon = url.openConnection();
                String ct = ucon.getContentType();
                ucon.getHeaderFields();
                ucon.getURL();
                String cl = ucon.getHeaderField("Content-Length");
                Log.w("xxxxxxxx", cl);

                ct.substring(ct.indexOf("/") + 1);

                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                Log.v("xxxxxxxx", " input");

                String folder = "/SchoolImages";

                // Only one directory level is created under the external storage root.
                String PATH = Environment.getExternalStorageDirectory() + folder;

                File file = new File(PATH);
                if (!file.exists()) {
                    file.mkdir();
                }

                // A name "a.jpg" is written to <external storage>/SchoolImages/a.jpg, and
                // FileOutputStream truncates any existing file of that name.
                OutputStream output = new FileOutputStream(PATH + "/" + fileName);
                Log.v("xxxxxxxx", " output");
                // Copies in 1024-byte chunks; read may return fewer bytes, so only count bytes are
                // written, and -1 marks end of stream.
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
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
            try {

                File file = new File(Environment
                        .getExternalStorageDirectory() + "/SchoolImages");

                // Scans the folder path so the media store can pick up new files; the completion
                // callback does nothing.
                MediaScannerConnection.scanFile(getActivity(), new String[]{file
                        .getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {


                            public void onScanCompleted(String path, Uri uri) {
                            }


                        });

            } catch (Exception e) {
            }

            try {
                // If the platform refuses this broadcast, the exception is printed and execution
                // continues, so the result toast still appears.
                getActivity().sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                        + Environment.getExternalStorageDirectory())));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null result means the copy finished, and any returned exception text shows the
            // failure message.
            Toast.makeText(getActivity(), error == null ? " Download Successfully" : "Download failed", Toast.LENGTH_LONG).show();
        }
    }

}
