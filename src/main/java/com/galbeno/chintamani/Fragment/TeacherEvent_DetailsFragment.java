/*
 * Lists the teacher events stored locally for the one date that the calendar screen saved in
 * SessionManager, and shows a no-event text in place of the list when that date has none. On every
 * onResume it queries SQLiteDB for that date, rebuilds eventList and sets a new adapter, whose
 * constructor picks which of the two views is visible. Tapping a row opens
 * TeacherEventViewActivity with the description and three image URLs. The data comes only from the
 * local teacher-events table that TeacherEventFragment fills from the server; nothing here uses
 * the network.
 */
package com.galbeno.chintamani.Fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeno.chintamani.Activity.TeacherEventViewActivity;
import com.galbeno.chintamani.Classes.SQLiteDB;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.util.ArrayList;

public class TeacherEvent_DetailsFragment extends Fragment {

    ListView teacherEventDetailsListView;
    TextView txtNoTeacherEvent;
    SQLiteDB db = null;
    /**
     * Shared by reference with the adapter and rebuilt in place on each resume.
     */
    ArrayList<ObjectEvent> eventList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_teacher_event__details, container, false);
        initializeView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means that coming back from the view activity shows the
        // table's current rows.
        setFragment();
    }

    private void setFragment() {
        // The date is the yyyy-MM-dd string saved by the calendar's onSelectDate.
        Cursor cursor = db.getTeacherEventsOnDate(new SessionManager(getActivity()).getTeacherEventDate());
        eventList.clear();
        // An empty cursor leaves eventList empty, and the adapter then shows the no-event text.
        if (cursor.moveToFirst()) {
            eventList.clear();
            do {
                ObjectEvent objectEvent = new ObjectEvent();
                // created_on is not read here, so eventCreatedDate stays null; nothing in this
                // file reads it.
                objectEvent.setEventDate(cursor.getString(cursor.getColumnIndex("event_date")));
                objectEvent.setEventTitle(cursor.getString(cursor.getColumnIndex("event_title")));
                objectEvent.setEventImage(cursor.getString(cursor.getColumnIndex("image")));
                objectEvent.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                objectEvent.setEventImageOne(cursor.getString(cursor.getColumnIndex("imageOne")));
                objectEvent.setEventImageTwo(cursor.getString(cursor.getColumnIndex("imageTwo")));

                eventList.add(objectEvent);
            } while (cursor.moveToNext());
        }
        // The cursor is closed once every row has been copied into ObjectEvent objects.
        cursor.close();
        teacherEventDetailsListView.setAdapter(new TeacherEventAdapter(getActivity(), eventList));
    }

    private void initializeView(View view) {
        teacherEventDetailsListView = (ListView) view.findViewById(R.id.teacherEventDetailsListView);
        txtNoTeacherEvent = (TextView) view.findViewById(R.id.txtNoTeacherEvent);
        // Hidden until the adapter constructor decides between this text and the list.
        txtNoTeacherEvent.setVisibility(View.GONE);
        db = new SQLiteDB(getActivity());
        eventList = new ArrayList<ObjectEvent>();
    }

    private class Holder {
        ImageView eventImage;
        TextView txtEventTitle, txtEventDate, description;
        String text;
    }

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
     * Row adapter like the one in TeacherEventFragment; building it also switches the screen
     * between the list and the empty text.
     */
    private class TeacherEventAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        ArrayList<ObjectEvent> eventList;

        public TeacherEventAdapter(Context context, ArrayList<ObjectEvent> eventList) {
            this.context = context;
            this.eventList = eventList;
            // Constructing the adapter is what toggles visibility, so it relies on both views
            // having been found in initializeView.
            if (eventList.size() == 0) {
                txtNoTeacherEvent.setVisibility(View.VISIBLE);
                teacherEventDetailsListView.setVisibility(View.GONE);
            } else {
                txtNoTeacherEvent.setVisibility(View.GONE);
                teacherEventDetailsListView.setVisibility(View.VISIBLE);
            }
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
            // Each call inflates a new row and ignores convertView; the holder only carries the
            // main image URL to the click handler.
            final Holder h = new Holder();
            convertView = View.inflate(context, R.layout.event_detail_row_layout, null);
            h.txtEventTitle = (TextView) convertView.findViewById(R.id.txtEventTitle);
            h.txtEventDate = (TextView) convertView.findViewById(R.id.txtEventDate);
            h.txtEventTitle.setText(eventList.get(i).getEventTitle());
            h.txtEventDate.setText("On Date : " + eventList.get(i).getEventDate());
            // Image URLs are the WebServices base URL followed by the stored file name.
            h.text = WebServices.teacherEventImageUrl + eventList.get(i).getEventImage();
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Same extras as in TeacherEventFragment: the description plus full image URLs
                    // under img1, img2 and img3.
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
}
