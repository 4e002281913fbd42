/*
 * Shows a PDF by passing the URL from the Intent extra "imgur" to DownloadTask, whose constructor
 * starts the download and then asks another app to display the file.
 */
package com.galbeno.chintamani.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galbeno.chintamani.Classes.DownloadTask;
import com.galbeno.chintamani.R;

public class ViewPdfActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdf);
        getSupportActionBar().setTitle("PDF");

        new DownloadTask(this, getIntent().getStringExtra("imgur"));
    }
}
