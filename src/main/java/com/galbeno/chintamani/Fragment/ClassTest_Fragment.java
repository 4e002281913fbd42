/*
 * Lists the child's class tests through ChildRowsFragment, reading the "testinfo" array from the
 * test-details endpoint.
 */
package com.galbeno.chintamani.Fragment;

import android.view.View;
import android.widget.TextView;

import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassTest_Fragment extends ChildRowsFragment {

    public ClassTest_Fragment() {
        super(R.layout.fragment_class_test, R.id.classTestListView, R.layout.class_test_row_layout, "testinfo", "Test Details Not Available");
    }

    @Override
    protected String getTitle() {
        return "Class Test";
    }

    @Override
    protected String getUrl() {
        return WebServices.getTestDetails;
    }

    /**
     * Marks appear as obtained over total, so "obtained_marks" 18 and "total_marks" 25 show as
     * "Marks : 18 / 25"; a missing key stops filling at that field.
     */
    @Override
    protected void showRow(View row, JSONObject test) throws JSONException {
        ((TextView) row.findViewById(R.id.txtTestName)).setText(test.getString("test_name"));
        ((TextView) row.findViewById(R.id.txtTestSubject)).setText("Subject : " + test.getString("subject_name"));
        ((TextView) row.findViewById(R.id.txtTestMarks)).setText("Marks : " + test.getString("obtained_marks") + " / " + test.getString("total_marks"));
        ((TextView) row.findViewById(R.id.txtTestDate)).setText("Date : " + test.getString("test_date"));
    }
}
