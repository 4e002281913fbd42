/*
 * Shows the logged-in parent's stored profile as read-only text and opens the edit screen.
 * initialiseview sets the action bar title and fills each label from SessionManager, and onclick
 * wires tv_editprof to open ParentEditProfileFragment. No network call is made here; everything
 * shown comes from the local session.
 */
package com.galbeno.chintamani.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.Staticvars;
import com.galbeno.chintamani.R;

public class ParentProfileFragment extends Fragment {


    TextView tv_parent_name, tv_profile_name, tv_profile_mobileno, tv_profile_alternate_no, tv_profile_password, tv_editprof;

    public ParentProfileFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_parent_profile, container, false);
        // The views must be bound before onclick attaches its listener to tv_editprof.
        initialiseview(view);
        onclick();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onclick() {

        tv_editprof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Replace with back stack: when the user comes back, the view is recreated, so
                // initialiseview runs again and shows any values the edit screen saved.
                getFragmentManager().beginTransaction().addToBackStack("")
                        .replace(R.id.content_frame, new ParentEditProfileFragment()).commit();
            }
        });
    }

    private void initialiseview(View view) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("My Profile");
        // This is recorded in the shared Staticvars.title as well as shown on the action bar.
        Staticvars.title = "My Profile";
        tv_parent_name = (TextView) view.findViewById(R.id.tv_parent_name);
        tv_profile_name = (TextView) view.findViewById(R.id.tv_profile_name);
        tv_profile_mobileno = (TextView) view.findViewById(R.id.tv_profile_mobileno);
        tv_profile_alternate_no = (TextView) view.findViewById(R.id.tv_profile_alternate_no);
        tv_profile_password = (TextView) view.findViewById(R.id.tv_profile_password);
        tv_editprof = (TextView) view.findViewById(R.id.tv_editprof);

        // The greeting puts the name on a second line, for example "Hello\n" followed by the
        // stored name.
        tv_parent_name.setText("Hello\n" + new SessionManager(getActivity()).getparentname());
        tv_profile_name.setText(new SessionManager(getActivity()).getparentname());
        tv_profile_mobileno.setText(new SessionManager(getActivity()).getparentmobileno());
        tv_profile_alternate_no.setText(new SessionManager(getActivity()).getparentalternatemobileno());
        // The password is shown as stored in the session.
        tv_profile_password.setText(new SessionManager(getActivity()).getparentpassword());
    }

}
