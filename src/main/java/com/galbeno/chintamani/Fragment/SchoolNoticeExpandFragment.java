/*
 * Shows one school notice from the fragment's arguments: its title, details and date, plus up to
 * three images. Each image view starts INVISIBLE and becomes visible only when its file name in
 * the Bundle is not empty. Tapping an image opens ViewImageActivity with the "imgur" extra set to
 * WebServices.schoolNoticeImageUrl followed by that name. initializeView also configures three
 * cancellable progress HUDs, labelled for the first, second and third image.
 */
package com.galbeno.chintamani.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.chintamani.Activity.ViewImageActivity;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

public class SchoolNoticeExpandFragment extends Fragment {

    TextView txtNoticeTitle,
            txtNoticeDetails,
            txtNoticeDate,
            txtTeacherName_notice;
    ImageView imgTeacherNotice, imgTeacherNoticeOne, imgTeacherNoticeTwo;

    KProgressHUD hud1;
    KProgressHUD hud2;
    KProgressHUD hud3;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_school_notice_expand, container, false);

        initializeView(rootView);
        // The arguments must include all three image keys, because a missing key returns null and
        // the equals checks below would then throw.
        final Bundle b = getArguments();
        String schoolNoticeImgOne = b.getString("schoolNoticeImgUrlOne");
        String schoolNoticeImgTwo = b.getString("schoolNoticeImgUrlTwo");
        String schoolNoticeImg = b.getString("schoolNoticeImgUrl");


        txtNoticeTitle.setText(b.getString("txtNoticeTitle"));
        txtNoticeDetails.setText(b.getString("txtNoticeDetails"));
        txtNoticeDate.setText(b.getString("txtNoticeDate"));
        imgTeacherNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full URL is the base notice-image URL with the stored name appended, for
                // example that base followed by "a.jpg".
                startActivity(new Intent(getActivity(), ViewImageActivity.class).putExtra("imgur", WebServices.schoolNoticeImageUrl+b.getString("schoolNoticeImgUrl")));
            }
        });

        // Works like the first image, but reads the "schoolNoticeImgUrlOne" key.
        imgTeacherNoticeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ViewImageActivity.class).putExtra("imgur", WebServices.schoolNoticeImageUrl+b.getString("schoolNoticeImgUrlOne")));
            }
        });

        // Works like the first image, but reads the "schoolNoticeImgUrlTwo" key.
        imgTeacherNoticeTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ViewImageActivity.class).putExtra("imgur", WebServices.schoolNoticeImageUrl+b.getString("schoolNoticeImgUrlTwo")));
            }
        });

        // An empty name leaves the view INVISIBLE, as set in initializeView, so its space in the
        // layout is still kept.
        if (!b.getString("schoolNoticeImgUrl").equals("")) {
            imgTeacherNotice.setVisibility(View.VISIBLE);

        }
        if (!b.getString("schoolNoticeImgUrlOne").equals("")) {
            imgTeacherNoticeOne.setVisibility(View.VISIBLE);
        }

        if (!b.getString("schoolNoticeImgUrlTwo").equals("")) {
            imgTeacherNoticeTwo.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initializeView(View v) {
        // These view ids end in "1", unlike the field names.
        txtNoticeTitle = (TextView) v.findViewById(R.id.txtNoticeTitle1);
        txtNoticeDetails = (TextView) v.findViewById(R.id.txtNoticeDetails1);
        txtNoticeDate = (TextView) v.findViewById(R.id.txtNoticeDate1);
        imgTeacherNotice = (ImageView) v.findViewById(R.id.imgTeacherNotice);
        imgTeacherNoticeOne = (ImageView) v.findViewById(R.id.imgTeacherNoticeOne);
        imgTeacherNoticeTwo = (ImageView) v.findViewById(R.id.imgTeacherNoticeTwo);
        // INVISIBLE rather than GONE keeps each image's space in the layout even when it has no
        // picture.
        imgTeacherNotice.setVisibility(View.INVISIBLE);
        imgTeacherNoticeOne.setVisibility(View.INVISIBLE);
        imgTeacherNoticeTwo.setVisibility(View.INVISIBLE);

        // Each HUD spins without a fixed end, can be cancelled by the user and dims the background
        // by half; the three differ only in their details label.
        hud1 = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setDetailsLabel("First Image Loading....")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);


        hud2 = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setDetailsLabel("Second Image Loading....")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);


        hud3 = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setDetailsLabel("Third Image Loading....")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
    }

}
