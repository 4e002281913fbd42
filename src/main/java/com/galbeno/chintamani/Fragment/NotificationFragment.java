/*
 * Lists the notifications sent for the child selected in the session. On every resume it checks
 * connectivity. If online, getNotificationDetails posts the child id, turns each entry of the
 * reply into an ObjectNoti, and hands the new list to a fresh NotiAdapter on the ListView.
 * initializeView must run in onCreateView before that, because it creates the progress HUD and the
 * context that the request callbacks use. NotiAdapter builds one row per ObjectNoti, filling a
 * Holder's three text views and reformatting the send time for display.
 */
package com.galbeno.chintamani.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.chintamani.Classes.MyApplication;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.Staticvars;
import com.galbeno.chintamani.Classes.Utils;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {

    ListView notificationListView;
    Context ctx;
    KProgressHUD hud;
    /**
     * Replaced with a new list on each reply, so older results never mix with newer ones.
     */
    ArrayList<ObjectNoti> notiList;

    public NotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         View v = inflater.inflate(R.layout.fragment_notification, container, false);
         notiList = new ArrayList<>();
         initializeView(v);
        return v;
    }

    /**
     * Fetches on every resume rather than once, so the list is reloaded whenever the user comes
     * back to this screen; offline, a toast appears and the current list stays.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (new Utils(getActivity()).checkInternetConnection()) {
            getNotificationDetails();
        }else {
            Toast.makeText(getActivity(), "Please check internet connection...",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run before onResume, because getNotificationDetails shows the HUD and builds the
     * adapter with ctx.
     */
    private void initializeView(View v) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Notifications");
        Staticvars.title = "Notifications";
        notificationListView = (ListView) v.findViewById(R.id.notificationListView);
        ctx = getActivity();
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
    }


    /**
     * Posts the selected child id and rebuilds the list from the notificationinfo array. A
     * non-success reply shows "Notifications Not Available"; malformed JSON or a network error
     * shows "Could not connect".
     */
    private void getNotificationDetails() {

        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.getNotifications,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (hud.isShowing()) {
                            hud.dismiss();
                        }

                        // The HUD is hidden first so it never stays up, even when the fragment has
                        // been detached and the reply is dropped.
                        if (getActivity() == null) return;
                        try {
                            notiList = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(response);
                            int resultcode = jsonObject.getInt("success");
                            if (resultcode == 1) {

                                JSONArray jsonArrayNotifications = jsonObject.getJSONArray("notificationinfo");
                                // An empty array sets no adapter, so whatever list was shown
                                // before stays on screen.
                                if (jsonArrayNotifications.length() > 0) {
                                    for (int i = 0; i < jsonArrayNotifications.length(); i++) {

                                        String notif_subject = jsonArrayNotifications.getJSONObject(i).getString("notif_subject");
                                        String notif_message = jsonArrayNotifications.getJSONObject(i).getString("notif_message");
                                        String send_time = jsonArrayNotifications.getJSONObject(i).getString("send_time");

                                        notiList.add(new ObjectNoti(notif_subject,notif_message,send_time));
                                    }
                                    // A new adapter over the new list is set each time, so the
                                    // ListView redraws from scratch rather than being told about
                                    // changes.
                                    NotiAdapter adapter = new NotiAdapter(ctx,notiList);
                                    notificationListView.setAdapter(adapter);
                                }

                            } else {
                                if (hud.isShowing()) {
                                    hud.dismiss();
                                }
                                Toast.makeText(getActivity(), "Notifications Not Available",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            if (hud.isShowing()) {
                                hud.dismiss();
                            }
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Same session child id as the home screen, so notifications match the child shown
                // there.
                params.put("student_id", new SessionManager(getActivity()).getselectedchildid());
                return params;
            }

        };
        // 30-second timeout with no retries; caching is off so each resume gets fresh
        // notifications.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }


    /**
     * Adapts the list of ObjectNoti to ListView rows. The row count is the list size, and getItem
     * returns the position rather than the item.
     */
    public class NotiAdapter extends BaseAdapter {
        LayoutInflater inflater;

        Context context;
        ArrayList<ObjectNoti> notiList;

        /**
         * Keeps the list reference it is given, so it shows exactly the list built for that reply.
         */
        public NotiAdapter(Context context, ArrayList<ObjectNoti> notiList) {

            this.context = context;
            this.notiList = notiList;
        }

        @Override
        public int getCount() {
            return notiList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // inflate the layout for each list row
            View view = View.inflate(context, R.layout.noti_row_layout, null);
            final Holder holder = new Holder();

            holder.txtNotiSubject = (TextView) view.findViewById(R.id.txtNotiSubject);
            holder.txtNotiMsg = (TextView) view.findViewById(R.id.txtNotiMsg);
            holder.txtNotiTime = (TextView) view.findViewById(R.id.txtNotiTime);

            holder.txtNotiSubject.setText("Subject : "+notiList.get(position).getNotif_subject());
            holder.txtNotiMsg.setText("Notification : "+notiList.get(position).getNotif_message());

            String send_time = notiList.get(position).getSend_time();
            // Expects the server time as "yyyy-MM-dd HH:mm:ss" and prints it as day, short month,
            // year and a 12-hour clock; for example, a time part of "14:05:00" shows as "02:05
            // PM". Month names and the AM/PM marker follow the device's default locale.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("d MMM, yyyy hh:mm a");

            Date date = null;
            try {
                date = inputFormat.parse(send_time);
            } catch (ParseException e) {
            }

            // fall back to the raw server value when it cannot be parsed
            String outputText = date != null ? outputFormat.format(date) : send_time;
            holder.txtNotiTime.setText("Sent Time : "+outputText);

            return view;
        }
    }

    /**
     * Holds one notification's subject, message and raw send time as the server sent them; the
     * fields are only set in the constructor.
     */
    public class ObjectNoti {

        String notif_subject, notif_message, send_time;

        public ObjectNoti(String notif_subject, String notif_message, String send_time) {
            this.notif_subject = notif_subject;
            this.notif_message = notif_message;
            this.send_time = send_time;
        }

        public String getNotif_subject() {
            return notif_subject;
        }

        public String getNotif_message() {
            return notif_message;
        }

        public String getSend_time() {
            return send_time;
        }
    }

    /**
     * Groups one row's three text views so getView can fill them after a single lookup each.
     */
    public class Holder {
        TextView txtNotiSubject, txtNotiMsg, txtNotiTime;
    }

}
