/*
 * Shows school-to-home bus attendance by reusing its parent's layouts, array key, child key and
 * row binding, changing only the title and endpoint.
 */
package com.galbeno.chintamani.Fragment;

import com.galbeno.chintamani.Classes.WebServices;

public class BusAttendanceSchoolToHomeFragment extends BusAttendanceHomeToSchoolFragment {

    public BusAttendanceSchoolToHomeFragment() {
        // Required empty public constructor
    }

    @Override
    protected String getTitle() {
        return "School To Home";
    }

    @Override
    protected String getUrl() {
        return WebServices.getBusAttendanceSchoolToHome;
    }
}
