/*
 * Shows one school event passed in through fragment arguments: title, details, date and up to
 * three image file names. Nothing is fetched. All three image views start invisible, and each
 * becomes visible only when its argument string is non-empty. Tapping a visible image opens
 * ViewImageActivity, passing the base schoolEventImageUrl joined with that image's name under the
 * extra "imgur".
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

public class EventExpandFragment extends Fragment {

    TextView txtEventTitle, txtEventDetails, txtEventDate;
    ImageView imgSchoolEvent, imgSchoolEventOne, imgSchoolEventTwo;

    /**
     * One HUD per image slot. They differ only in their detail label.
     */
    KProgressHUD hud1, hud2, hud3;

    public EventExpandFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_event_expand, container, false);

        // Runs first, so the image views are already invisible before the visibility checks below.
        initializeView(view);

        // The caller must supply arguments with all six keys. The image keys are later
        // dereferenced with equals, so a missing key throws.
        final Bundle args = getArguments();
        final String imgUrlOne = args.getString("schoolEventImgUrlOne");
        final String imgUrlTwo = args.getString("schoolEventImgUrlTwo");
        final String imgUrl = args.getString("schoolEventImgUrl");

        String title = args.getString("txtEventTitle");
        String details = args.getString("txtEventDetails");
        String date = args.getString("txtEventDate");

        txtEventTitle.setText(title);
        txtEventDetails.setText(details);
        txtEventDate.setText(date);

        imgSchoolEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ViewImageActivity.class);
                // The URL is built at tap time from the base constant plus the stored name. An
                // empty name would give just the base, but that view is never made visible.
                intent.putExtra("imgur", WebServices.schoolEventImageUrl + args.getString("schoolEventImgUrl"));
                startActivity(intent);
            }
        });

        imgSchoolEventOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ViewImageActivity.class);
                intent.putExtra("imgur", WebServices.schoolEventImageUrl + args.getString("schoolEventImgUrlOne"));
                startActivity(intent);
            }
        });

        imgSchoolEventTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ViewImageActivity.class);
                intent.putExtra("imgur", WebServices.schoolEventImageUrl + args.getString("schoolEventImgUrlTwo"));
                startActivity(intent);
            }
        });

        // An empty name leaves the view as set in initializeView. INVISIBLE keeps its layout
        // space, so the other images do not shift.
        if (args.getString("schoolEventImgUrl").equals("")) {

        } else {
            imgSchoolEvent.setVisibility(View.VISIBLE);
        }
        if (args.getString("schoolEventImgUrlOne").equals("")) {

        } else {
            imgSchoolEventOne.setVisibility(View.VISIBLE);

        }
        if (args.getString("schoolEventImgUrlTwo").equals("")) {

        } else {
            imgSchoolEventTwo.setVisibility(View.VISIBLE);

        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initializeView(View view) {

        txtEventTitle = (TextView) view.findViewById(R.id.txtEventTitle1);
        txtEventDetails = (TextView) view.findViewById(R.id.txtEventDetails1);
        txtEventDate = (TextView) view.findViewById(R.id.txtEventDate1);
        imgSchoolEvent = (ImageView) view.findViewById(R.id.imgSchoolEvent);
        imgSchoolEventOne = (ImageView) view.findViewById(R.id.imgSchoolEventOne);
        imgSchoolEventTwo = (ImageView) view.findViewById(R.id.imgSchoolEventTwo);

        // INVISIBLE rather than GONE, so each slot keeps its size whether or not it has an image.
        imgSchoolEvent.setVisibility(View.INVISIBLE);
        imgSchoolEventOne.setVisibility(View.INVISIBLE);
        imgSchoolEventTwo.setVisibility(View.INVISIBLE);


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
