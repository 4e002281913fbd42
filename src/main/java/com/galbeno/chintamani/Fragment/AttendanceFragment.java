/*
 * Lists the selected child's attendance, one row per entry, by giving ChildRowsFragment its
 * layouts, the "attendanceinfo" array key, the title, the endpoint and the row binding.
 */
package com.galbeno.chintamani.Fragment;

import android.view.View;
import android.widget.TextView;

import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceFragment extends ChildRowsFragment {

    public AttendanceFragment() {
        super(R.layout.fragment_attendance, R.id.attendanceListView, R.layout.attendance_row_layout, "attendanceinfo", "Attendance Not Available");
    }

    @Override
    protected String getTitle() {
        return "Attendance";
    }

    @Override
    protected String getUrl() {
        return WebServices.getAttendance;
    }

    /**
     * Fills the date and status from "attendance_date" and "status"; a missing key stops filling
     * at that field.
     */
    @Override
    protected void showRow(View row, JSONObject day) throws JSONException {
        ((TextView) row.findViewById(R.id.txtAttendanceDate)).setText(day.getString("attendance_date"));
        ((TextView) row.findViewById(R.id.txtAttendanceStatus)).setText(day.getString("status"));
    }
}
