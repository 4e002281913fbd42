/*
 * Base for screens that fetch a list of rows for the child selected in the session and show them
 * in a ListView. A subclass passes its layouts, the JSON array key and the "none" message to the
 * constructor, and supplies the title, endpoint and per-row binding. onCreateView builds the view
 * and spinner, and every onResume posts the request again. On a "success" of 1 the array's objects
 * become the adapter's rows, and each displayed row is inflated and handed to showRow.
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
import com.galbeno.chintamani.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A drawer screen that asks the school for the selected child's rows and lists them, one row
 * layout each: attendance, bus attendance, class tests and class reports.
 */
public abstract class ChildRowsFragment extends Fragment {

    ListView rowsListView;
    KProgressHUD hud;
    /**
     * Resource ids from the subclass: the fragment layout, the ListView inside it, and the layout
     * inflated for each row.
     */
    private final int layout, listId, rowLayout;
    /**
     * rowsKey names the JSON array in a successful reply; noneMessage is toasted when "success" is
     * not 1.
     */
    private final String rowsKey, noneMessage;

    protected ChildRowsFragment(int layout, int listId, int rowLayout, String rowsKey, String noneMessage) {
        this.layout = layout;
        this.listId = listId;
        this.rowLayout = rowLayout;
        this.rowsKey = rowsKey;
        this.noneMessage = noneMessage;
    }

    protected abstract String getTitle();

    protected abstract String getUrl();

    /**
     * Called once per displayed row with a freshly inflated rowLayout view; a JSONException thrown
     * here is caught in the adapter, leaving that row partly filled.
     */
    protected abstract void showRow(View row, JSONObject item) throws JSONException;

    // The name under which the school expects the selected child's id.
    protected String getChildKey() {
        return "student_id";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getTitle());
        Staticvars.title = getTitle();
        rowsListView = (ListView) view.findViewById(listId);
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        return view;
    }

    /**
     * Fetching here rather than in onCreateView reloads the list whenever the screen returns to
     * the foreground; with no connection only a toast appears and any existing adapter stays.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (new Utils(getActivity()).checkInternetConnection()) {
            getRows();
        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    private void getRows() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        // The spinner is dismissed first; if the fragment has detached in the
                        // meantime, the reply is dropped.
                        if (getActivity() == null) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("success") == 1) {
                                JSONArray jsonArray = jsonObject.getJSONArray(rowsKey);
                                // Objects are copied in array order; an empty array gives an empty
                                // list, not the "none" toast.
                                ArrayList<JSONObject> rows = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    rows.add(jsonArray.getJSONObject(i));
                                }
                                rowsListView.setAdapter(new RowsAdapter(getActivity(), rows));
                            } else {
                                Toast.makeText(getActivity(), noneMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A network error or timeout only hides the spinner, with no message.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The session's selected child id is sent under getChildKey(), so the bus screens
                // send it as "child_id".
                params.put(getChildKey(), new SessionManager(getActivity()).getselectedchildid());
                return params;
            }
        };
        // One 30000 ms attempt with zero retries before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    private class RowsAdapter extends BaseAdapter {
        Context context;
        ArrayList<JSONObject> rows;

        RowsAdapter(Context context, ArrayList<JSONObject> rows) {
            this.context = context;
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the row object.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call; the recycled view passed in is not used.
            View row = View.inflate(context, rowLayout, null);
            try {
                showRow(row, rows.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return row;
        }
    }
}
