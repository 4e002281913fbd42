/*
 * Lists the notices cached locally for a single calendar day. It reads the date that the calendar
 * screen stored in the session, queries the SQLite notice table for it, and copies each row's
 * title, description, date and three image URLs into in-memory objects. An adapter shows them in
 * the same row layout as the main notice list and swaps in a "no notice" message when the query
 * returns nothing; a tapped row opens the expanded notice view with the same bundle keys the main
 * list uses.
 */
package com.galbeno.chintamani.Fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeno.chintamani.Classes.SQLiteDB;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.R;

import java.util.ArrayList;

public class School_Notice_DetailFragment extends Fragment {

    ArrayList<SchoolNotice> noticeList;
    SQLiteDB db = null;
    ListView schoolNoticeListView;
    TextView txtNoNotice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_school__notice__detail, container, false);
        // Must run before the adapter is built, because the adapter constructor changes the
        // visibility of these views.
        initializeView(rootView);

        db = new SQLiteDB(getActivity());

        noticeList = new ArrayList<>();

        // A "yyyy-MM-dd" string set by the calendar's onSelectDate just before this screen is
        // opened.
        String date = new SessionManager(getActivity()).getSchoolNoticeDate();

        // Reads only the local table, so the result depends on what the last successful fetch on
        // the calendar screen stored there.
        Cursor c = db.getSchoolNoticeOnDate(date);
        // An empty cursor skips the loop and leaves noticeList empty, which the adapter turns into
        // the "no notice" message.
        if (c.moveToFirst()) {
            noticeList.clear();
            do {
                SchoolNotice notice = new SchoolNotice();

               /* Get school Notice details values */
                notice.setNoticeDate(c.getString(c.getColumnIndex("notice_date")));
                notice.setNoticeTitle(c.getString(c.getColumnIndex("notice_title")));
                notice.setNoticeDetails(c.getString(c.getColumnIndex("notice_description")));

                notice.setSchoolNoticeImgUrl(c.getString(c.getColumnIndex("school_notice_img")));
                notice.setSchoolNoticeImgUrlOne(c.getString(c.getColumnIndex("school_notice_imgOne")));
                notice.setSchoolNoticeImgUrlTwo(c.getString(c.getColumnIndex("school_notice_imgTwo")));

                noticeList.add(notice);

            } while (c.moveToNext());

        }
        // Closed once all rows are copied into noticeList; the adapter never reads the cursor.
        c.close();
        School_Notice_DetailFragment.SchoolNoticeAdapter adapter = new School_Notice_DetailFragment.SchoolNoticeAdapter(getActivity(), noticeList);
        schoolNoticeListView.setAdapter(adapter);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    // Initialize views from XML layout
    private void initializeView(View rootView) {
        schoolNoticeListView = (ListView) rootView.findViewById(R.id.schoolNoticeListView);
        txtNoNotice = (TextView) rootView.findViewById(R.id.txtNoSchoolNotice);
        // Hidden until the adapter finds no notices for the chosen date.
        txtNoNotice.setVisibility(View.GONE);

    }

    // Adapter Class
    private class SchoolNoticeAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        ArrayList<SchoolNotice> noticeList;

        /**
         * Besides storing its data, the constructor switches the screen to the empty message when
         * the list is empty; it sees only the size given at construction.
         */
        public SchoolNoticeAdapter(Context context, ArrayList<SchoolNotice> noticeList) {
            this.context = context;
            this.noticeList = noticeList;
            if (noticeList.size() == 0) {
                txtNoNotice.setVisibility(View.VISIBLE);
                schoolNoticeListView.setVisibility(View.GONE);
            }

        }

        @Override
        public int getCount() {
            return noticeList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the notice, as in the main list adapter.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row without reusing convertView.
            View myView = View.inflate(context, R.layout.school_notice_row_layout, null);
            Holder holder = new Holder();
            holder.txtNoticeTitle = (TextView) myView.findViewById(R.id.txtSchoolNoticeTitle);
            holder.txtNoticeDetails = (TextView) myView.findViewById(R.id.txtSchoolNoticeDetails);
            holder.txtNoticeDate = (TextView) myView.findViewById(R.id.txtSchoolNoticeDate);

            holder.txtNoticeTitle.setText(noticeList.get(position).getNoticeTitle());
            holder.txtNoticeDetails.setText("Notice : " + noticeList.get(position).getNoticeDetails());
            holder.txtNoticeDate.setText(" " + noticeList.get(position).getNoticeDate());

            final String Details = noticeList.get(position).getNoticeDetails();

            myView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchoolNoticeExpandFragment fragment = new SchoolNoticeExpandFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("txtNoticeTitle", noticeList.get(position).getNoticeTitle());
                    // The bundle carries the display-ready strings, with the "Notice : " prefix
                    // and the leading space, as the main list sends them.
                    bundle.putString("txtNoticeDetails", "Notice : " + noticeList.get(position).getNoticeDetails());
                    bundle.putString("txtNoticeDate", " " + noticeList.get(position).getNoticeDate());

                    bundle.putString("schoolNoticeImgUrl", noticeList.get(position).getSchoolNoticeImgUrl());
                    bundle.putString("schoolNoticeImgUrlOne", noticeList.get(position).getSchoolNoticeImgUrlOne());
                    bundle.putString("schoolNoticeImgUrlTwo", noticeList.get(position).getSchoolNoticeImgUrlTwo());

                    fragment.setArguments(bundle);
                    // Back-stacked replace, so Back returns to this per-date list.
                    getFragmentManager().beginTransaction().addToBackStack("").replace(R.id.content_frame, fragment).commit();

                }
            });


            return myView;
        }
    }

    private class Holder {
        TextView txtNoticeTitle, txtNoticeDetails, txtNoticeDate;
    }

    // POJO (Plain Old Java Object) Class
    private class SchoolNotice {
        /**
         * One cached notice row; the image URLs are passed only to the expanded view.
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
