/*
 * Shows the image whose URL arrives in the Intent extra "imgur", loaded by Glide into one
 * ImageView under the title "Image".
 */
package com.galbeno.chintamani.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galbeno.chintamani.R;

public class ViewImageActivity extends AppCompatActivity {
    ImageView imgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        getSupportActionBar().setTitle("Image");
        imgView = (ImageView) findViewById(R.id.imgView);

        // Glide.with(this) ties the load to this activity's lifecycle, so the request is dropped
        // when the activity is destroyed.
        Glide.with(this).load(getIntent().getStringExtra("imgur")).into(imgView);
    }
}
