/*
 * Shows the notices for one date, read from the local SQLite database, as a tappable list.
 * onCreateView reads the date saved in the session and queries the database for that date. It
 * turns each cursor row into a TeacherNotice and hands the list to TeacherNoticeAdapter. The
 * adapter's constructor hides the list and shows the "no notice" text when there are no rows.
 * Tapping a row opens TeacherNoticeExpandFragment in content_frame, passing that notice's fields
 * as arguments.
 */
package com.galbeno.chintamani.Fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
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

/**
 * Holds the list view, the empty-state text and the notices built from the cursor; all of them are
 * filled in onCreateView.
 */
public class TeacherNotice_DetailFragment extends Fragment {

    ListView noticeListView;
    TextView txtNoNotice;

    SQLiteDB db = null;

    ArrayList<TeacherNotice> noticeList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_notice__detail, container, false);

        initializeView(view);

        db = new SQLiteDB(getActivity());

        noticeList = new ArrayList<TeacherNotice>();


        // The date to query comes from the session, so something else must store it before this
        // fragment is shown. Rows are read in the order the cursor returns them.
        Cursor data = db.getTeacherNoticeOndate(new SessionManager(getActivity()).getTeacherNoticeDate());
        if (data.moveToFirst()) {
            // Empties the list so it holds only the rows from this cursor.
            noticeList.clear();
            do {
                TeacherNotice notice = new TeacherNotice();
                notice.setNoticeDate(data.getString(data.getColumnIndex("notice_date")));
                notice.setNoticeDate(data.getString(data.getColumnIndex("notice_date")));
                notice.setNoticeTitle(data.getString(data.getColumnIndex("notice_title")));
                notice.setTeacherName(data.getString(data.getColumnIndex("teacher_name")));
                notice.setNoticeDetails(data.getString(data.getColumnIndex("notice_description")));
                notice.setTeacherNoticeImgUrl(data.getString(data.getColumnIndex("notice_img")));
                notice.setTeacherNoticeImgUrlOne(data.getString(data.getColumnIndex("notice_imgOne")));
                // notice_imgTwo holds "<noticeId>-<imageUrl>"
                String imgTwo = data.getString(data.getColumnIndex("notice_imgTwo"));
                String noticeId = imgTwo.substring(0, imgTwo.indexOf("-"));
                String noticeImgUrlTwo = imgTwo.substring(imgTwo.indexOf("-") + 1, imgTwo.length());
                notice.setNoticeId(noticeId);
                notice.setTeacherNoticeImgUrlTwo(noticeImgUrlTwo);
                noticeList.add(notice);

            } while (data.moveToNext());

        }
        // The cursor is closed only after every row has been copied into TeacherNotice objects, so
        // nothing reads it later.
        data.close();

        // The adapter is built after the list is filled, because its constructor decides on the
        // empty state from the list size at that moment.
        noticeListView.setAdapter(new TeacherNoticeAdapter(getActivity(), noticeList));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initializeView(View view) {
        noticeListView = view.findViewById(R.id.teacherNoticeListView);
        txtNoNotice = view.findViewById(R.id.txtNoNotice);
        // Hidden by default; TeacherNoticeAdapter's constructor shows it only when the list is
        // empty.
        txtNoNotice.setVisibility(View.GONE);

    }


    /**
     * Binds each TeacherNotice to a row and wires the tap that opens the detail view. It keeps a
     * reference to the fragment's own list rather than a separate list.
     */
    private class TeacherNoticeAdapter extends BaseAdapter {


        Context context;

        ArrayList<TeacherNotice> noticeList;

        LayoutInflater inflater;


        public TeacherNoticeAdapter(Context context, ArrayList<TeacherNotice> noticeList) {


            this.context = context;

            this.noticeList = noticeList;


            // The empty check runs once, when the adapter is built. Changes made to the list after
            // that do not switch these views.
            if (noticeList.size() == 0) {
                txtNoNotice.setVisibility(View.VISIBLE);
                noticeListView.setVisibility(View.GONE);
            }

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
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // A new row is inflated on every call, and the passed-in view is not used. Every call
            // builds a fresh Holder too.
            View rowView = View.inflate(context, R.layout.teacher_notice_row_layout, null);

            Holder holder = new Holder();
            holder.txtNoticeTitle = (TextView) rowView.findViewById(R.id.txtNoticeTitle);
            holder.txtTeacherName_notice = (TextView) rowView.findViewById(R.id.txtTeacherName_notice);
            holder.txtNoticeDetails = (TextView) rowView.findViewById(R.id.txtNoticeDetails);
            holder.txtNoticeDate = (TextView) rowView.findViewById(R.id.txtNoticeDate);


            holder.txtNoticeTitle.setText(noticeList.get(position).getNoticeTitle());
            // The "Teacher Name : " and "Notice : " prefixes here are the same ones put into the
            // bundle on tap, so the detail screen gets the text exactly as the row shows it.
            holder.txtTeacherName_notice.setText("Teacher Name : " + noticeList.get(position).getTeacherName());

            holder.txtNoticeDetails.setText("Notice : " + noticeList.get(position).getNoticeDetails());
            // Runs after setText because Linkify scans the text the view already holds. Web
            // addresses inside the notice body become clickable.
            Linkify.addLinks(holder.txtNoticeDetails, Linkify.WEB_URLS);
            holder.txtNoticeDate.setText(" " + noticeList.get(position).getNoticeDate());


            // position is final so the listener can read it. The click reads the notice at that
            // index from the adapter's list.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    TeacherNoticeExpandFragment teacherNoticeExpandFragment = new TeacherNoticeExpandFragment();

                    Bundle bundle = new Bundle();

                    // The bundle keys are the names under which TeacherNoticeExpandFragment
                    // receives each value.
                    bundle.putString("txtNoticeTitle", noticeList.get(position).getNoticeTitle());
                    bundle.putString("txtTeacherName_notice", "Teacher Name : " + noticeList.get(position).getTeacherName());

                    bundle.putString("txtNoticeDetails", "Notice : " + noticeList.get(position).getNoticeDetails());
                    bundle.putString("txtNoticeDate", " " + noticeList.get(position).getNoticeDate());
                    // All three image URLs are passed. The third is the part of notice_imgTwo
                    // after the hyphen, and teacher_notice_id is the part before it.
                    bundle.putString("teacherNoticeImgUrl", noticeList.get(position).getTeacherNoticeImgUrl());

                    bundle.putString("teacherNoticeImgUrlOne", noticeList.get(position).getTeacherNoticeImgUrlOne());
                    bundle.putString("teacherNoticeImgUrlTwo", noticeList.get(position).getTeacherNoticeImgUrlTwo());
                    bundle.putString("teacher_notice_id", noticeList.get(position).getNoticeId());

                    teacherNoticeExpandFragment.setArguments(bundle);
                    // Replacing content_frame and adding to the back stack lets Back return to
                    // this list.
                    getFragmentManager().beginTransaction().addToBackStack("").replace(R.id.content_frame, teacherNoticeExpandFragment).commit();

                }
            });


            return rowView;
        }
    }

    /**
     * Holds the four row TextViews; one is created for each row inside getView.
     */
    private class Holder {
        TextView txtNoticeTitle, txtTeacherName_notice, txtNoticeDetails, txtNoticeDate;

    }

    /**
     * One notice as read from the database. Every field is a String, including the id split out of
     * notice_imgTwo.
     */
    private class TeacherNotice {
        String NoticeTitle, NoticeDetails, TeacherName, NoticeDate, teacherNoticeImgUrl, teacherNoticeImgUrlOne, teacherNoticeImgUrlTwo,NoticeId;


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

        public void setNoticeId(String noticeId) {
            NoticeId = noticeId;
        }

        public String getNoticeDetails() {
            return NoticeDetails;
        }

        public void setNoticeDetails(String noticeDetails) {
            NoticeDetails = noticeDetails;
        }

        public String getTeacherName() {
            return TeacherName;
        }

        public void setTeacherName(String teacherName) {
            TeacherName = teacherName;
        }

        public String getNoticeDate() {
            return NoticeDate;
        }

        public void setNoticeDate(String noticeDate) {
            NoticeDate = noticeDate;
        }

        public String getTeacherNoticeImgUrl() {
            return teacherNoticeImgUrl;
        }

        public void setTeacherNoticeImgUrl(String teacherNoticeImgUrl) {
            this.teacherNoticeImgUrl = teacherNoticeImgUrl;
        }
    }
}
