/*
 * Lists fee payments for the child selected in the session and shows the remaining amount in a
 * header. Each resume with a connection posts the student id, writes the top-level "amount_rem"
 * into the header, and turns each "feesinfo" entry into an ObjectFees. A new FeesAdapter is then
 * set over a freshly built list. One non-cancellable HUD is shown before the request and dismissed
 * in each callback path.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeesFragment extends Fragment {


    public FeesFragment() {
        // Required empty public constructor
    }

    ListView feesListView;
    /**
     * Replaced by a new list on each successful response rather than cleared, so the adapter
     * already set keeps its old list until it is swapped.
     */
    ArrayList<ObjectFees> feesList;
    private TextView txtRemainingFees;
    KProgressHUD hud;

    /**
     * Holds one payment's six fields as strings copied straight from the JSON, so amounts and
     * dates show exactly as the server formats them.
     */
    public class ObjectFees {
        String amount_paid, payment_date, payment_mode, payment_received_by, total_fees,remaining_fees;

        public String getAmount_paid() {
            return amount_paid;
        }

        public void setAmount_paid(String amount_paid) {
            this.amount_paid = amount_paid;
        }

        public String getPayment_date() {
            return payment_date;
        }

        public void setPayment_date(String payment_date) {
            this.payment_date = payment_date;
        }

        public String getPayment_mode() {
            return payment_mode;
        }

        public void setPayment_mode(String payment_mode) {
            this.payment_mode = payment_mode;
        }

        public String getPayment_received_by() {
            return payment_received_by;
        }

        public void setPayment_received_by(String payment_received_by) {
            this.payment_received_by = payment_received_by;
        }

        public String getTotal_fees() {
            return total_fees;
        }

        public void setTotal_fees(String total_fees) {
            this.total_fees = total_fees;
        }

        public String getRemaining_fees() {
            return remaining_fees;
        }

        public void setRemaining_fees(String remaining_fees) {
            this.remaining_fees = remaining_fees;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fees, container, false);
        // Created before the view is set up so the field is never null, even before the first
        // response.
        feesList = new ArrayList<>();
        initializeView(view);

        return view;
    }

    private void initializeView(View view) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle("Fees");
        Staticvars.title = "Fees";

        feesListView = (ListView) view.findViewById(R.id.feesListView);
        txtRemainingFees = (TextView) view.findViewById(R.id.txtRemainingFees);
        // The HUD is not cancellable, so only the request callbacks can close it.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils utils = new Utils(getActivity());
        if (utils.checkInternetConnection()){
            // Runs on every resume, so the list and header refresh whenever this screen returns to
            // the foreground.
            getFeesDetails();
        }else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    private void getFeesDetails() {
        if (hud!= null){
            hud.show();
        }
        StringRequest getFeesDetailRequest = new StringRequest(Request.Method.POST, WebServices.getFeesDetail, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (hud!= null){
                    if (hud.isShowing()){
                        hud.dismiss();
                    }
                }
                // The HUD is dismissed before this check so a detached fragment does not leave it
                // showing.
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int success = jsonObject.getInt("success");
                    // optInt gives 0 when the key is missing or not numeric and truncates
                    // decimals, so 1500.5 shows as "Rs. 1500". The header is set before the
                    // success check, so it updates even when success is not 1.
                    int remainingFees = jsonObject.optInt("amount_rem");
                    txtRemainingFees.setText("Remaining Fees : Rs. "+remainingFees );
                    if (success == 1) {
                        JSONArray feesArray = jsonObject.getJSONArray("feesinfo");
                        // An empty array keeps the previous adapter and rows on screen.
                        if (feesArray.length()>0){
                            feesList = new ArrayList<>();
                            for (int i = 0; i<feesArray.length(); i ++){
                                ObjectFees objectFees = new ObjectFees();
                                // getString throws on any missing key. The catch then dismisses
                                // the HUD, shows "Could not connect" and sets no adapter for this
                                // response.
                                String amountPaid = feesArray.getJSONObject(i).getString("amount_paid");
                                String paymentDate = feesArray.getJSONObject(i).getString("payment_date");
                                String paymentMode = feesArray.getJSONObject(i).getString("payment_mode");
                                String receivedBy = feesArray.getJSONObject(i).getString("payment_received_by");
                                String totalFees = feesArray.getJSONObject(i).getString("total_fees");
                                String feesRemaining = feesArray.getJSONObject(i).getString("remaining_fees");

                                objectFees.setAmount_paid(amountPaid);
                                objectFees.setPayment_date(paymentDate);
                                objectFees.setPayment_mode(paymentMode);
                                objectFees.setPayment_received_by(receivedBy);
                                objectFees.setTotal_fees(totalFees);
                                objectFees.setRemaining_fees(feesRemaining);

                                feesList.add(objectFees);
                            }
                            FeesAdapter feesAdapter = new FeesAdapter(getActivity(), feesList);
                            feesListView.setAdapter(feesAdapter);
                        }
                    }else{
                        // The HUD was already dismissed at the top of the callback, so this finds
                        // it not showing.
                        if (hud!= null){
                            if (hud.isShowing()){
                                hud.dismiss();
                            }
                        }
                        Toast.makeText(getActivity(), "Fees Details Not Available", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    if (hud!= null){
                        if (hud.isShowing()){
                            hud.dismiss();
                        }
                    }
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (hud!= null){
                    if (hud.isShowing()){
                        hud.dismiss();
                    }
                }
                // The toast needs a context, so it is skipped once the fragment is detached.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The selected child's id is read from the session when Volley builds the body,
                // not when the request is queued.
                params.put("student_id", new SessionManager(getActivity()).getselectedchildid());
                return params;
            }
        };
        // A 30-second timeout with zero retries, and no caching, so each resume makes one network
        // attempt.
        getFeesDetailRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getFeesDetailRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(getFeesDetailRequest);
    }


    /**
     * Temporary grouping of one row's six TextViews, filled fresh in each getView call.
     */
    public class Holder{
        TextView txtReceiptId, txtPaymentMode, txtAmoutPaid, txtTotalFees, txtRemainingFees,txtPaymentDate;
    }

    /**
     * Shows one row per payment. getItem and getItemId both return the position itself, not an
     * ObjectFees.
     */
    public class FeesAdapter extends BaseAdapter{
        Context context;
        ArrayList<ObjectFees> feesList;

        public FeesAdapter(Context context,ArrayList<ObjectFees> feesList){
            this.context = context;
            this.feesList = feesList;
        }
        @Override
        public int getCount() {
            return feesList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view argument is not used.
            View row = View.inflate(context, R.layout.fees_details_row_layout, null);
            Holder holder = new Holder();
            holder.txtReceiptId = (TextView) row.findViewById(R.id.txtReceiptId);
            holder.txtPaymentMode = (TextView) row.findViewById(R.id.txtPaymentMode);
            holder.txtAmoutPaid = (TextView) row.findViewById(R.id.txtAmoutPaid);
            holder.txtTotalFees = (TextView) row.findViewById(R.id.txtTotalFees);
            holder.txtRemainingFees = (TextView) row.findViewById(R.id.txtRemainingFees);
            holder.txtPaymentDate = (TextView) row.findViewById(R.id.txtPaymentDate);

            holder.txtPaymentMode.setText("Payment Mode : " + feesList.get(i).getPayment_mode());
            holder.txtAmoutPaid.setText("Paid Amount : " + feesList.get(i).getAmount_paid());
            holder.txtTotalFees.setText("Total Fees : " + feesList.get(i).getTotal_fees());
            holder.txtRemainingFees.setText("Remaining Fees : "+ feesList.get(i).getRemaining_fees());

            holder.txtPaymentDate.setText("Payment Date : "+ feesList.get(i).getPayment_date());

            // The per-row remaining amount gets its text but stays hidden, so remaining fees
            // appear only in the header.
            holder.txtRemainingFees.setVisibility(View.GONE);
            return row;
        }
    }


}
