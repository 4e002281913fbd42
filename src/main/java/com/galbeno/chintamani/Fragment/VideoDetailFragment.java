/*
 * Reads the assignments stored in the local SQLite database for the date held in the session,
 * turns each row into an Assignment and lists them under a "Video" title. onCreateView inflates
 * the layout and lets initializeView bind the list, the empty-state text and the progress HUD. It
 * then walks the cursor into assignmentList and hands that list to AssignmentAdapter, whose
 * constructor swaps the list for the empty-state text when there are no rows. Tapping a row stores
 * its id in the session and opens VideoExpandFragment, passing the row's fields as string
 * arguments under keys that fragment reads back.
 */
package com.galbeno.chintamani.Fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.chintamani.Classes.Assignment;
import com.galbeno.chintamani.Classes.SQLiteDB;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.Staticvars;
import com.galbeno.chintamani.R;

import java.util.ArrayList;

public class VideoDetailFragment extends Fragment {
    /**
     * Spinner shown around the database read; it is built in initializeView, so that call must
     * happen before any use of it.
     */
    KProgressHUD hud;
    ArrayList<Assignment> assignmentList;
    ListView assignmentListView;

    SQLiteDB db = null;
    TextView txtNoAssignment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_detail, container, false);

        // Must run first: it assigns hud, assignmentListView and txtNoAssignment, which are used
        // below and inside the adapter constructor.
        initializeView(view);

        db = new SQLiteDB(getActivity());
        hud.show();
        // The date comes from SessionManager. The query runs on the main thread, so the HUD is
        // shown and dismissed within this same call.
        Cursor c = db.getAssignmentsOnDate(new SessionManager(getActivity()).getAssignmentDate());
        assignmentList = new ArrayList<>();
        // moveToFirst returns false on an empty result, which leaves assignmentList empty; the
        // clear below acts on a list that was just created.
        if (c.moveToFirst()) {
            assignmentList.clear();
            do {
                // Each column is looked up by name for every row, so these names must match the
                // columns the query returns.
                String assignmentId = c.getString(c.getColumnIndex("assignment_id"));
                String assignmentDate = c.getString(c.getColumnIndex("assignment_date"));
                String assignmentTitle = c.getString(c.getColumnIndex("assignment_title"));
                String subjectName = c.getString(c.getColumnIndex("subject_name"));
                String teacherName = c.getString(c.getColumnIndex("teacher_name"));
                String assignmentDetail = c.getString(c.getColumnIndex("assignment_detail"));
                String imgUrl = c.getString(c.getColumnIndex("img_url"));
                String imgUrlOne = c.getString(c.getColumnIndex("img_url_one"));
                String imgUrlTwo = c.getString(c.getColumnIndex("img_url_two"));

                assignmentList.add(new Assignment(assignmentId, assignmentDate, assignmentTitle, subjectName, teacherName, assignmentDetail, imgUrl, imgUrlOne, imgUrlTwo));
            } while (c.moveToNext());
        }
        // The cursor is closed once every row has been copied into Assignment objects, so the
        // adapter works from the list alone.
        c.close();

        // Showing "no assignments" happens here, because the adapter constructor checks the list
        // size.
        assignmentListView.setAdapter(new AssignmentAdapter(getActivity(), assignmentList));

        if (hud.isShowing()) {
            hud.dismiss();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Casts the host to AppCompatActivity and sets its support action bar title, so this fragment
     * needs such a host with an action bar.
     */
    private void initializeView(View v) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Video");
        Staticvars.title = "Video";

        assignmentListView = (ListView) v.findViewById(R.id.assignmentList);
        txtNoAssignment = (TextView) v.findViewById(R.id.txtNoAssignment);

        // The empty-state text starts hidden; only the adapter constructor makes it visible.
        txtNoAssignment.setVisibility(View.GONE);

        hud = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("Please wait..").setCancellable(false).setAnimationSpeed(1).setDimAmount(0.5f);
    }

    /**
     * Inner class, so it can reach the fragment's txtNoAssignment, assignmentListView, getActivity
     * and getFragmentManager.
     */
    private class AssignmentAdapter extends BaseAdapter {
        ArrayList<Assignment> assignmentList;
        LayoutInflater inflater;
        Context context;

        public AssignmentAdapter(Context c, ArrayList<Assignment> al) {
            this.context = c;
            this.assignmentList = al;
            try {
                // A size of 0 hides the list and shows the text. A null list throws in size(), and
                // the catch applies the same toggle.
                if (al.size() == 0) {
                    txtNoAssignment.setVisibility(View.VISIBLE);
                    assignmentListView.setVisibility(View.GONE);
                }
            }catch(Exception e) {
                txtNoAssignment.setVisibility(View.VISIBLE);
                assignmentListView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            return assignmentList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Assignment; row data is read by indexing
            // assignmentList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            notifyDataSetChanged();
            // A new row is inflated on every call and convertView is not reused; the Holder only
            // groups this call's view lookups.
            View rowView = android.view.View.inflate(context, R.layout.assignment_row_layout, null);

            Holder holder = new Holder();
            holder.txtAssignmentDate = (TextView) rowView.findViewById(R.id.txtAssignmentDate);
            holder.txtAssignmentTitle = (TextView) rowView.findViewById(R.id.txtAssignmentTitle);
            holder.txtSubjectName = (TextView) rowView.findViewById(R.id.txtSubjectName);
            holder.txtTeacherName = (TextView) rowView.findViewById(R.id.txtTeacherName);
            holder.txtAssignmentDetails = (TextView) rowView.findViewById(R.id.txtAssignmentDetails);

            // The leading space and the "Subject : ", "Teacher Name : " and "Detail : " prefixes
            // are added only for display.
            holder.txtAssignmentDate.setText(" " + assignmentList.get(position).getAssignmentDate());
            holder.txtAssignmentTitle.setText(assignmentList.get(position).getAssignmentTitle());
            holder.txtSubjectName.setText("Subject : " + assignmentList.get(position).getSubjectName());
            holder.txtTeacherName.setText("Teacher Name : " + assignmentList.get(position).getTeacherName());
            holder.txtAssignmentDetails.setText("Detail : " +assignmentList.get(position).getAssignmentDetails());

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is final, so each row's listener reads the entry at its own
                    // position when it is clicked.
                    VideoExpandFragment nextFrag= new VideoExpandFragment();
                    Bundle data = new Bundle();

                    String assignmentId = assignmentList.get(position).getAssignmentId();
                    // The id is stored in the session because VideoExpandFragment's view report
                    // reads assignment_id from SessionManager, not from the bundle.
                    new SessionManager(getActivity()).setvideoId(assignmentId);
                    // These keys must match the ones VideoExpandFragment reads. The three image
                    // values are passed unprefixed, and that fragment shows each action only when
                    // its value is not empty.
                    data.putString("txtVideoId", " " + assignmentId);
                    data.putString("txtVideoDate", " " + assignmentList.get(position).getAssignmentDate());
                    data.putString("txtVideoTitle", assignmentList.get(position).getAssignmentTitle());
                    data.putString("txtSubjectName", "Subject : " + assignmentList.get(position).getSubjectName());
                    data.putString("txtTeacherName", "Teacher Name : " + assignmentList.get(position).getTeacherName());
                    data.putString("txtVideoDetails", "Video : " + assignmentList.get(position).getAssignmentDetails());
                    data.putString("AssignmentImageUrl", assignmentList.get(position).getAssignmentImgUrl());
                    data.putString("AssignmentImageUrlOne", assignmentList.get(position).getAssignmentImgUrlOne());
                    data.putString("AssignmentImageUrlTwo", assignmentList.get(position).getAssignmentImgUrlTwo());

                    nextFrag.setArguments(data);
                    // addToBackStack makes Back return to this list; the detail fragment replaces
                    // whatever is in the host's content_frame.
                    getFragmentManager().beginTransaction().addToBackStack("")
                            .replace(R.id.content_frame, nextFrag).commit();

                }
            });

            return rowView;
        }
    }

    class Holder {
        TextView txtAssignmentDate;
        TextView txtAssignmentTitle;
        TextView txtSubjectName;
        TextView txtTeacherName;
        TextView txtAssignmentDetails;
    }

}
