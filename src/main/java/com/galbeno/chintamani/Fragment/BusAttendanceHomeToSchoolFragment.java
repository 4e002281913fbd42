/*
 * Lists the child's home-to-school bus attendance through ChildRowsFragment, and serves as the
 * base for the school-to-home screen, which reuses its layouts, array key, child key and row
 * binding.
 */
package com.galbeno.chintamani.Fragment;

import android.view.View;
import android.widget.TextView;

import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BusAttendanceHomeToSchoolFragment extends ChildRowsFragment {

    public BusAttendanceHomeToSchoolFragment() {
        super(R.layout.fragment_bus_attendance, R.id.busAttendanceListView, R.layout.bus_attendance_row_layout, "busattendanceinfo", "Bus Attendance Not Available");
    }

    /**
     * The bus endpoints take the child's id under "child_id" instead of the default "student_id".
     */
    @Override
    protected String getChildKey() {
        return "child_id";
    }

    // BusAttendanceSchoolToHomeFragment overrides the title and URL for the other direction.
    @Override
    protected String getTitle() {
        return "Home To School";
    }

    @Override
    protected String getUrl() {
        return WebServices.getBusAttendanceHomeToSchool;
    }

    /**
     * Fills date, time and status from "attendance_date", "attendance_time" and "status".
     */
    @Override
    protected void showRow(View row, JSONObject day) throws JSONException {
        ((TextView) row.findViewById(R.id.txtBusAttendanceDate)).setText(day.getString("attendance_date"));
        ((TextView) row.findViewById(R.id.txtBusAttendanceTime)).setText(day.getString("attendance_time"));
        ((TextView) row.findViewById(R.id.txtBusAttendanceStatus)).setText(day.getString("status"));
    }
}
