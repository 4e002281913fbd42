/*
 * Shows the title, details and date of one school calendar event, taken from the fragment
 * arguments. onCreateView binds the three TextViews through initializeView and then copies the
 * strings stored under the keys "txtEventTitle", "txtEventDetails" and "txtEventDate".
 * initializeView also builds three progress HUDs and sets the action bar title.
 */
package com.galbeno.chintamani.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.chintamani.R;

public class SchoolCalendarExpandFragment extends Fragment{

    TextView txtEventTitle;
    TextView txtEventDetails;
    TextView txtEventDate;
    KProgressHUD hud1, hud2, hud3;

    public SchoolCalendarExpandFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_schoolcalendar_expand, container, false);
        initializeView(view);
        // The caller must attach an arguments Bundle; if it is null, the lines below throw. A
        // missing key gives null, which leaves that TextView empty.
        Bundle bundle = getArguments();
        txtEventTitle.setText(bundle.getString("txtEventTitle"));
        txtEventDetails.setText(bundle.getString("txtEventDetails"));
        txtEventDate.setText(bundle.getString("txtEventDate"));

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initializeView(View view) {
        // The layout ids end in 1 (txtEventTitle1 and so on); the field names do not.
        txtEventTitle = (TextView) view.findViewById(R.id.txtEventTitle1);
        txtEventDetails = (TextView) view.findViewById(R.id.txtEventDetails1);
        txtEventDate = (TextView) view.findViewById(R.id.txtEventDate1);

        // The three HUDs share the same style and differ only in their details label.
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

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("School Calendar");

    }


}
