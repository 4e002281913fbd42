/*
 * Lists the child's class reports through ChildRowsFragment, reading the "reportinfo" array from
 * the class-report endpoint.
 */
package com.galbeno.chintamani.Fragment;

import android.view.View;
import android.widget.TextView;

import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Class_ReportFragment extends ChildRowsFragment {

    public Class_ReportFragment() {
        super(R.layout.fragment_class_report, R.id.classReportListView, R.layout.class_report_row_layout, "reportinfo", "Class Report Not Available");
    }

    @Override
    protected String getTitle() {
        return "Class Report";
    }

    @Override
    protected String getUrl() {
        return WebServices.getClassReport;
    }

    /**
     * The subject is shown bare, while teacher, remark and date get labelled prefixes; fields are
     * set in order, so a missing key leaves the later ones unset.
     */
    @Override
    protected void showRow(View row, JSONObject report) throws JSONException {
        ((TextView) row.findViewById(R.id.txtReportSubject)).setText(report.getString("subject_name"));
        ((TextView) row.findViewById(R.id.txtReportTeacher)).setText("Teacher : " + report.getString("teacher_name"));
        ((TextView) row.findViewById(R.id.txtReportRemark)).setText("Remark : " + report.getString("remark"));
        ((TextView) row.findViewById(R.id.txtReportDate)).setText("Date : " + report.getString("report_date"));
    }
}
