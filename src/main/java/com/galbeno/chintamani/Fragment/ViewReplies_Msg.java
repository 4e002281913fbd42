/*
 * Lists the replies to the signed-in parent's messages and opens one in View_director_reply when
 * its card is tapped. Every onResume calls getReply, which posts the parent id. It then turns each
 * entry of the "reply" array into a ComplaintPojo and shows them through ComplaintAdapter. The
 * list field and positions are shared between the fragment and its adapter. A tap records its row
 * in positions, and the reload on return scrolls back to that row.
 */
package com.galbeno.chintamani.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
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
import com.galbeno.chintamani.Activity.View_director_reply;
import com.galbeno.chintamani.Classes.MyApplication;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.Staticvars;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ViewReplies_Msg extends Fragment {

    View v;
    ListView lv_listview;
    /**
     * Rebuilt on every getReply call, and ComplaintAdapter reads this field directly rather than a
     * copy.
     */
    ArrayList<ComplaintPojo> list;
    KProgressHUD hud;
    /**
     * Row of the last tapped card. It stays 0 until a tap, so the first load shows the top of the
     * list.
     */
    int positions = 0;

    public ViewReplies_Msg() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_view_replies__msg, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Replies");

        Staticvars.title = "Replies";
        lv_listview = (ListView) v.findViewById(R.id.list_Replies);

        // Built in onCreateView, which runs before onResume, so the HUD exists when getReply shows
        // it.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        return v;
    }

    public void getReply() {
        // The shown adapter reads this list: detach it before the list is replaced.
        lv_listview.setAdapter(null);
        list = new ArrayList<>();
        // Made visible again in case an earlier empty or failed load hid it.
        lv_listview.setVisibility(View.VISIBLE);
        hud.show();
        StringRequest vr = new StringRequest(Request.Method.POST,
                WebServices.getReply, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                try {
                    // Dismissed first, so a parse failure below cannot leave the HUD showing.
                    hud.dismiss();
                    Log.v("xxxxxx", "" + response);
                    JSONObject jobj = new JSONObject(response);
                    // A missing reply array throws and lands in the catch, which leaves the view
                    // empty and shows no toast.
                    JSONArray jarr = jobj.getJSONArray("reply");
                    for (int i = 0; i < jarr.length(); i++) {
                        ComplaintPojo pojo = new ComplaintPojo();
                        pojo.setMessage(jarr.getJSONObject(i).getString("message"));
                        pojo.setDates(jarr.getJSONObject(i).getString("create_date_time"));
                        pojo.setSrno(jarr.getJSONObject(i).getString("Srno"));
                        list.add(pojo);
                    }

                    // An empty array hides the list and shows a toast instead of setting an
                    // adapter.
                    if (list.size() == 0) {
                        lv_listview.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "No Reply", Toast.LENGTH_LONG).show();
                    } else {
                        lv_listview.setAdapter(new ComplaintAdapter());
                        // Worked case: if the third card was tapped, positions is 2, and after
                        // returning, the reload scrolls row 2 into view.
                        lv_listview.setSelection(positions);
                    }
                } catch (Exception e) {
                    hud.dismiss();
                    e.printStackTrace();
                    Log.v("xxxxxx", "" + e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hud.dismiss();
                Log.v("xxxxxx", "" + volleyError);
                if (getActivity() == null) return;
                lv_listview.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", volleyError.toString());
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The only form field: replies are looked up by the parent id from the session.
                params.put("parent_id", new SessionManager(getActivity()).getparentid());

                return params;
            }
        };
        // Allows 60 seconds for a single attempt, since zero retries are set.
        vr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        vr.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(vr);
    }

    /**
     * Holds one reply: its message, its creation time as the server sends it, and Srno, which is
     * passed on to identify the reply.
     */
    class ComplaintPojo {
        String srno, Message, dates;

        public String getSrno() {
            return srno;
        }

        public void setSrno(String srno) {
            this.srno = srno;
        }

        public String getMessage() {
            return Message;
        }

        public void setMessage(String message) {
            Message = message;
        }

        public String getDates() {
            return dates;
        }

        public void setDates(String dates) {
            this.dates = dates;
        }
    }

    public class ComplaintAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder holder;
            // Holder's constructor stores itself as the view's tag, so the getTag call below works
            // for fresh and recycled rows alike.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.row_view_replies_msg, null);
                holder = new Holder(convertView);
            }

            final ComplaintPojo item = list.get(position);
            holder = (Holder) convertView.getTag();

            holder.txtDate.setText(item.getDates());
            holder.txtReply.setText(item.getMessage());

            // holder is assigned twice, so it is not effectively final, and this copy is what the
            // click listener can capture.
            final Holder finalHolder = holder;
            holder.cd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saved before the activity starts, so the reload in onResume returns to this
                    // row.
                    positions = position;
                    Intent intent = new Intent(getActivity(), View_director_reply.class);
                    intent.putExtra("srno", item.getSrno());
                    intent.putExtra("message", item.getMessage());
                    intent.putExtra("create_date", item.getDates());
                    // The name is whatever the row's txtDirector already shows, because the
                    // adapter sets no text on it.
                    intent.putExtra("name", finalHolder.txtDirector.getText().toString());
                    startActivity(intent);

                }
            });


            return convertView;
        }

        class Holder {
            TextView txtDate, txtDirector, txtReply;
            CardView cd;

            public Holder(View v) {
                cd = (CardView) v.findViewById(R.id.cd1);
                txtDate = (TextView) v.findViewById(R.id.txtDate);
                txtDirector = (TextView) v.findViewById(R.id.txtDirector);
                txtReply = (TextView) v.findViewById(R.id.txtMessage);
                v.setTag(this);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first display and again on each return from View_director_reply, so the replies
        // are refetched every time.
        getReply();
    }

}
