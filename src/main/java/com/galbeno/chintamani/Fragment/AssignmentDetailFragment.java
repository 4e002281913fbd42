/*
 * Reads the assignments for the date held in SessionManager from the local SQLite database, turns
 * each cursor row into an Assignment, and lists them through the inner AssignmentAdapter. All
 * loading runs inside onCreateView, between showing and dismissing a spinner. When the list is
 * empty, the adapter's constructor hides the ListView and shows the "no assignment" text. Tapping
 * a row saves its assignment id in the session and opens AssignmentExpandFragment in the content
 * frame. The row's display strings and three image names go along as arguments.
 */
package com.galbeno.chintamani.Fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.galbeno.chintamani.R;

import java.util.ArrayList;

public class AssignmentDetailFragment extends Fragment {

    ListView assignmentListView;
    TextView txtNoAssignment;
    KProgressHUD hud;

    /**
     * Created in onCreateView with the activity context and used only there, to fetch the cursor.
     */
    SQLiteDB db = null;

    /**
     * The adapter receives this same list reference, so its contents are the adapter's data.
     */
    ArrayList<Assignment> assignmentList;

    public AssignmentDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assignment_detail, container, false);
        initializeView(view);

        db = new SQLiteDB(getActivity());
        hud.show();

        // The query is filtered by the date string stored in SessionManager.
        Cursor cursor = db.getAssignmentsOnDate(new SessionManager(getActivity()).getAssignmentDate());

        assignmentList = new ArrayList<>();

        // moveToFirst is false when the query returns no rows, which leaves the list empty so the
        // adapter shows the empty-state text.
        if (cursor.moveToFirst()) {
            assignmentList.clear();

            do {
                // Columns are looked up by name on every row. Each name must match a column the
                // query returns, otherwise getColumnIndex gives -1 and getString fails.
                String assignmentId = cursor.getString(cursor.getColumnIndex("assignment_id"));
                String assignmentDate = cursor.getString(cursor.getColumnIndex("assignment_date"));
                String assignmentTitle = cursor.getString(cursor.getColumnIndex("assignment_title"));
                String subjectName = cursor.getString(cursor.getColumnIndex("subject_name"));
                String teacherName = cursor.getString(cursor.getColumnIndex("teacher_name"));
                String assignmentDetails = cursor.getString(cursor.getColumnIndex("assignment_detail"));
                String imgUrl = cursor.getString(cursor.getColumnIndex("img_url"));
                String imgUrl_one = cursor.getString(cursor.getColumnIndex("img_url_one"));
                String imgUrl_two = cursor.getString(cursor.getColumnIndex("img_url_two"));

                // Argument order matters: id, date, title, subject, teacher, detail, then the
                // three image names.
                assignmentList.add(new Assignment(assignmentId, assignmentDate, assignmentTitle, subjectName, teacherName, assignmentDetails, imgUrl, imgUrl_one, imgUrl_two));

            } while (cursor.moveToNext());
        }
        // Every row has been copied into Assignment objects by now, so closing the cursor does not
        // affect the adapter.
        cursor.close();

        // The adapter's constructor changes view visibility, so it must run after initializeView
        // has bound both views.
        AssignmentAdapter assignmentAdapter = new AssignmentAdapter(getActivity(), assignmentList);
        assignmentListView.setAdapter(assignmentAdapter);

        if (hud.isShowing()) {
            hud.dismiss();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initializeView(View view) {
        assignmentListView = (ListView) view.findViewById(R.id.assignmentList);
        txtNoAssignment = (TextView) view.findViewById(R.id.txtNoAssignment);

        // Starts hidden; the adapter's constructor makes it visible when the list is empty.
        txtNoAssignment.setVisibility(View.GONE);

        // The spinner cannot be cancelled by the user and dims the screen by half.
        hud = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

    }

    /**
     * Builds one row per Assignment and turns each row into a link to the detail screen.
     */
    private class AssignmentAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Context context;
        ArrayList<Assignment> assignmentList;

        public AssignmentAdapter(Context context, ArrayList<Assignment> assignmentList) {
            this.context = context;
            this.assignmentList = assignmentList;

            // For an empty list, swaps visibility so only the message shows. If the size check
            // throws, the catch falls back to the same empty-state display.
            try {
                if (assignmentList.size() == 0) {
                    txtNoAssignment.setVisibility(View.VISIBLE);
                    assignmentListView.setVisibility(View.GONE);

                }
            } catch (Exception e) {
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
            // Returns the position index, not the Assignment; code that needs the item reads
            // assignmentList by position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            notifyDataSetChanged();
            // Inflates a fresh row on every call without a parent and does not reuse convertView.
            View view = View.inflate(context, R.layout.assignment_row_layout, null);

            // The Holder only groups this row's views for the calls below; it is not stored on the
            // view.
            Holder holder = new Holder();

            holder.txtAssignmentDate = (TextView) view.findViewById(R.id.txtAssignmentDate);
            holder.txtAssignmentTitle = (TextView) view.findViewById(R.id.txtAssignmentTitle);
            holder.txtSubjectName = (TextView) view.findViewById(R.id.txtSubjectName);
            holder.txtTeacherName = (TextView) view.findViewById(R.id.txtTeacherName);
            holder.txtAssignmentDetails = (TextView) view.findViewById(R.id.txtAssignmentDetails);

            // These labelled strings are put into the bundle below in exactly the same form, so
            // the detail screen shows the same text.
            holder.txtAssignmentDate.setText(" " +assignmentList.get(position).getAssignmentDate());
            holder.txtAssignmentTitle.setText(assignmentList.get(position).getAssignmentTitle());
            holder.txtSubjectName.setText("Subject : " + assignmentList.get(position).getSubjectName());
            holder.txtTeacherName.setText("Teacher Name : " + assignmentList.get(position).getTeacherName());
            holder.txtAssignmentDetails.setText("Assignment : " + assignmentList.get(position).getAssignmentDetails());

            // position is final so this listener, created per row, opens the assignment shown in
            // that row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AssignmentExpandFragment assignmentExpandFragment = new AssignmentExpandFragment();

                    Bundle bundle = new Bundle();
                    String assignmentId = assignmentList.get(position).getAssignmentId();
                    // The session copy of the id is what AssignmentExpandFragment later reads for
                    // its request and for the answer sheet.
                    new SessionManager(getActivity()).setassignmentId(assignmentId);
                    Log.v("ggggggggg",""+assignmentId);
                    // Store values in bundle
                    bundle.putString("txtAssignmentId", " "+assignmentId);
                    bundle.putString("txtAssignmentDate", " "+assignmentList.get(position).getAssignmentDate());
                    bundle.putString("txtAssignmentTitle", assignmentList.get(position).getAssignmentTitle());
                    bundle.putString("txtSubjectName", "Subject : " + assignmentList.get(position).getSubjectName());
                    bundle.putString("txtTeacherName", "Teacher Name : " + assignmentList.get(position).getTeacherName());
                    bundle.putString("txtAssignmentDetails", "Assignment : " + assignmentList.get(position).getAssignmentDetails());
                    // Only the stored image names are passed; the detail screen adds
                    // WebServices.assignmentImgUrl in front of them.
                    bundle.putString("AssignmentImageUrl", assignmentList.get(position).getAssignmentImgUrl());
                    bundle.putString("AssignmentImageUrlOne", assignmentList.get(position).getAssignmentImgUrlOne());
                    bundle.putString("AssignmentImageUrlTwo", assignmentList.get(position).getAssignmentImgUrlTwo());

                    assignmentExpandFragment.setArguments(bundle);

                    // Replaces the content frame and adds the transaction to the back stack, so
                    // Back returns to this list.
                    getFragmentManager().beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame, assignmentExpandFragment)
                            .commit();
                }
            });

            return view;
        }
    }

    /**
     * A plain grouping of one row's five text views.
     */
    class Holder {
        TextView txtAssignmentDate, txtAssignmentTitle, txtSubjectName, txtTeacherName, txtAssignmentDetails;
    }
}
