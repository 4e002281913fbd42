/*
 * Shows an event's description and up to three images, all taken from the launching Intent's
 * extras "description", "img1", "img2" and "img3". Each image URL goes through showImage, which
 * either hides its view or loads the image into it with Glide.
 */
package com.galbeno.chintamani.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galbeno.chintamani.R;

public class TeacherEventViewActivity extends AppCompatActivity {
    TextView txtDescription;
    ImageView img1, img2, img3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_event_view);
        getSupportActionBar().setTitle("Teacher Event");
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);

        txtDescription.setText(getIntent().getStringExtra("description"));
        showImage(getIntent().getStringExtra("img1"), img1);
        showImage(getIntent().getStringExtra("img2"), img2);
        showImage(getIntent().getStringExtra("img3"), img3);
    }

    // A URL ending in "/" carries no image name
    private void showImage(String url, ImageView imageView) {
        // GONE is used rather than INVISIBLE, so an empty slot takes no layout space and the
        // remaining images close up.
        if (url.endsWith("/")) {
            imageView.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(url).into(imageView);
        }
    }
}
