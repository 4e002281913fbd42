/*
 * Shows the school's profile by setting the action bar title and the shared Staticvars.title, then
 * filling six text views with values stored in SessionManager. initializeView must run before
 * setSchoolinfo, because setSchoolinfo writes into the views that initializeView assigns.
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

public class SchoolDetailsFragment extends Fragment{

    TextView txtSchoolName,
        txtWebsite,
        txtSchoolContact,
        txtPrincipalName,
        txtSchoolEmail,
        txtSchoolAddress;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_school_details, container, false);

        initializeView(rootView);
        // Depends on initializeView having assigned every TextView field first.
        setSchoolinfo();

        return  rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    private void initializeView(View v){
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("About School");
        // The shared static title is updated to match the action bar text.
        Staticvars.title ="About School";
        txtSchoolName =(TextView)v.findViewById(R.id.txtSchoolName);
        txtWebsite =(TextView)v.findViewById(R.id.txtSchoolWebsite);
        txtSchoolContact =(TextView)v.findViewById(R.id.txtSchoolContactNo);
        txtPrincipalName =(TextView)v.findViewById(R.id.txtPrincipalName);
        txtSchoolEmail =(TextView)v.findViewById(R.id.txtSchoolEmail);
        txtSchoolAddress =(TextView)v.findViewById(R.id.txtSchoolAddress);

    }

    /**
     * Each value is read through a fresh SessionManager built on the host activity, and the six
     * values are read one by one.
     */
    private  void setSchoolinfo(){
        txtSchoolName.setText(new SessionManager(getActivity()).getSchoolName());
        txtWebsite.setText(new SessionManager(getActivity()).getSchoolWebsite());
        txtSchoolContact.setText(new SessionManager(getActivity()).getSchoolContact());
        txtPrincipalName.setText(new SessionManager(getActivity()).getPrincipalName());
        txtSchoolEmail.setText(new SessionManager(getActivity()).getSchoolEmail());
        txtSchoolAddress.setText(new SessionManager(getActivity()).getSchoolAddress());
    }

}
