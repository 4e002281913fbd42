/*
 * Displays one reply whose serial number, creation date, name and message arrive as the Intent
 * string extras "srno", "create_date", "name" and "message"; nothing is fetched or stored here.
 */
package com.galbeno.chintamani.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.galbeno.chintamani.R;

public class View_director_reply extends AppCompatActivity {
    TextView txtSrno, txtCreateDate, txtName, txtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_director_reply);
        getSupportActionBar().setTitle("Reply");
        txtSrno = (TextView) findViewById(R.id.txtSrno);
        txtCreateDate = (TextView) findViewById(R.id.txtCreateDate);
        txtName = (TextView) findViewById(R.id.txtName);
        txtMessage = (TextView) findViewById(R.id.txtMessage);

        // A missing extra yields null, which TextView shows as empty text.
        txtSrno.setText(getIntent().getStringExtra("srno"));
        txtCreateDate.setText(getIntent().getStringExtra("create_date"));
        txtName.setText(getIntent().getStringExtra("name"));
        txtMessage.setText(getIntent().getStringExtra("message"));
    }
}
