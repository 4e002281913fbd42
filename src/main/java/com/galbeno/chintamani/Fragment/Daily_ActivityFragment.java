/*
 * Shows daily activity posts from the server in a RecyclerView, ten rows at a time. onCreateView
 * builds the progress HUD and then calls getNoticeDetails, which posts a request and parses the
 * reply into noticeList. getdatainrecycle copies the first ten entries into contacts, attaches the
 * adapter and reports the shown ids through updateCount. Each load-more callback from the adapter
 * adds up to ten more rows after a five-second delay and reports those ids too. noticeList holds
 * every parsed entry, and contacts holds the part already shown.
 */
package com.galbeno.chintamani.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.chintamani.Adaptor.ContactAdapter;
import com.galbeno.chintamani.Classes.Contact;
import com.galbeno.chintamani.Classes.MyApplication;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.Staticvars;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Daily_ActivityFragment extends Fragment {
    /**
     * Rows handed to ContactAdapter. While a load-more is pending, the list holds one extra null
     * entry that the adapter shows as a progress row.
     */
    private List<Contact> contacts;
    private ContactAdapter contactAdapter;
    /**
     * Holds the last parsed "dailyactivityinfo" array. It is replaced on each successful response.
     */
    JSONArray jsonArray;

    ArrayList<String> datesList;
    /**
     * Every entry from the last non-empty response. contacts is filled from it in slices of ten by
     * index.
     */
    ArrayList<TeacherNotice> noticeList;
    /**
     * Built in initializeView. It cannot be cancelled by the user, so only the request callbacks
     * dismiss it.
     */
    KProgressHUD hud;
    Context ctx;
    private Random random;
    RecyclerView recyclerView;


    public Daily_ActivityFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_daily_activity, container, false);

        ctx = getContext();
        // Must run before getNoticeDetails, because that method calls hud.show() straight away.
        initializeView(view);
        contacts = new ArrayList<>();
        random = new Random();

        // This only queues the request. Volley delivers the reply later on the main thread, after
        // recyclerView has been assigned below, and getdatainrecycle relies on that field.
        getNoticeDetails();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        return view;
    }

    /**
     * Resets both lists, sets the action bar title and builds the HUD. It casts the host to
     * AppCompatActivity, so the fragment must be hosted by one that has a support action bar.
     */
    private void initializeView(View view) {
        datesList=new ArrayList<String>();
        noticeList = new ArrayList<>();


        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Daily Activity");
        Staticvars.title = "Daily Activity";

        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

    }


    /**
     * Builds "0" plus nine digits. nextInt(899999999) gives 0 to 899999998, and adding 100000000
     * gives 100000000 to 999999998, so the result is always ten characters long.
     */
    private String phoneNumberGenerating() {
        return "0" + (random.nextInt(899999999) + 100000000);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts the id JSON as its text form in the single field "notice_id", for example {"Notice
     * Id:":["12","15"]}. The "success" value is parsed but not acted on. A bad body is only
     * printed, and any failure only dismisses the HUD.
     */
    private void updateCount(final JSONObject notice_id) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.updateActivityCount,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            int result = jsonobject.getInt("success");

                        }catch (JSONException e) {
                            if (hud.isShowing()) {
                                hud.dismiss();
                            }
                            e.printStackTrace();
                        }
                        }

                },
                new Response.ErrorListener() {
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
                params.put("notice_id", notice_id.toString());
                Log.v("oooooooo", notice_id.toString());
                return params;
            }
        };

        int socketTimeout = 30000;
        // One attempt with a 30-second socket timeout and zero retries, so a slow server produces
        // a single failure callback and no resend.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Disables Volley's response cache, so every call reaches the server.
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);

    }

    /**
     * Sends no form fields. When success is 1 and the array is non-empty, noticeList is rebuilds
     * and getdatainrecycle runs. When success is 1 and the array is empty, nothing changes on
     * screen. Any other success value shows "No Activity Available". A missing key or malformed
     * body shows "Could not connect".
     */
    private void getNoticeDetails() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.getActivityDetails,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        // The fragment may have detached while the request was in flight.
                        // Returning here skips session and Toast calls that need a Context.
                        if (getActivity() == null) return;
                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            int result = jsonobject.getInt("success");
                            if (result == 1) {
                                jsonArray = jsonobject.getJSONArray("dailyactivityinfo");
                                if (jsonArray.length() > 0) {
                                    // Clears the old entries so that a repeated response replaces
                                    // them rather than appending to them.
                                    noticeList.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        TeacherNotice notice = new TeacherNotice();
                                        // getString throws JSONException if any of these keys is
                                        // missing. One bad entry therefore aborts the whole parse,
                                        // and the catch below shows the error toast.
                                        String noticeDate = jsonArray.getJSONObject(i).getString("notice_date");
                                        String noticeTitle = jsonArray.getJSONObject(i).getString("notice_title");
                                        String noticeDetails = jsonArray.getJSONObject(i).getString("notice_description");
                                        String teacherId = jsonArray.getJSONObject(i).getString("teacher_id");
                                        String teacherName = jsonArray.getJSONObject(i).getString("teacher_full_name");
                                        String teacherNoticeImgUrl = jsonArray.getJSONObject(i).getString("img_url");
                                        String teacherNoticeId = jsonArray.getJSONObject(i).getString("teacher_notice_id");
                                        String videotest=jsonArray.getJSONObject(i).getString("video_test");
                                        if (getActivity() != null) {
                                            Log.v("yyyyyyyy", "activity is null teacherfragment");

                                            SessionManager sessionmanager = new SessionManager(getActivity());
                                            // This is written on every loop pass, so afterwards
                                            // the session holds the id of the last entry in the
                                            // array.
                                            sessionmanager.setTeacherNoticeId(teacherNoticeId);
                                        }

                                        notice.setNoticeDate(noticeDate);
                                        notice.setNoticeTitle(noticeTitle);
                                        notice.setNoticeDetails(noticeDetails);
                                        notice.setTeacherName(teacherName);
                                        notice.setTeacherNoticeImgUrl(teacherNoticeImgUrl);
                                        notice.setVideoTest(videotest);
                                        notice.setNoticeId(teacherNoticeId);

                                        noticeList.add(notice);

                                    }

                                    // Called only after the whole array has parsed, so the list
                                    // never shows a partial result.
                                    getdatainrecycle();

                                }
                            } else {
                                if (hud.isShowing()) {
                                    hud.dismiss();
                                }
                                Toast.makeText(getActivity(), "No Activity Available", Toast.LENGTH_SHORT).show();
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
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };

        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    /**
     * Fills the first page and wires paging. The loop runs a fixed ten times but only copies
     * indices that exist, so 4 notices give 4 rows and 23 give 10. Each copied id is collected in
     * obj for updateCount.
     */
    public void getdatainrecycle(){
        List<String> datalist = new ArrayList<>();
        final JSONArray obj = new JSONArray();

        for (int i = 0; i < 10; i++) {
            if(i < noticeList.size()) {
                Contact c = new Contact();
                c.setTitle(noticeList.get(i).getNoticeTitle());
                c.setVideotest(noticeList.get(i).getVideoTest());
                c.setDescription(noticeList.get(i).getNoticeDetails());
                c.setImage(noticeList.get(i).getTeacherNoticeImgUrl());

                contacts.add(c);
                obj.put(noticeList.get(i).getNoticeId());
            }
        }
        final JSONObject notice_id = new JSONObject();

        try {
            // Wraps the id array under the literal key "Notice Id:". This JSON object's text is
            // exactly what updateCount sends.
            notice_id.put("Notice Id:",obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //LINEAR LAYOUT MANAGER PROVIDING A VERTICAL SCROLL LIST
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //SETTING UP PROVIDED ADAPTER TO OUR RECYCLER VIEW
        contactAdapter = new ContactAdapter(getActivity(), contacts, recyclerView);
        // A new adapter is created on each call, bound to the same contacts list that the
        // load-more code below keeps changing.
        recyclerView.setAdapter(contactAdapter);



        // Runs updateCount on a new thread. That method only builds and queues a Volley request,
        // so its callbacks still arrive on the main thread.
        Thread t = new Thread(new Runnable() {
            public void run() {
                updateCount(notice_id);
            }
        });
        t.start();

        contactAdapter.setOnLoadMoreListener(new ContactAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Pages only while rows remain. For example, with 23 notices the checks go 10 <
                // 23, then 20 < 23, then 23 is not less than 23, which shows the completion toast.
                if (contacts.size() < noticeList.size()) {

                    final JSONArray obj = new JSONArray();
                    List<String> datalist = new ArrayList<>();
                    //add null , so the adapter will check view_type and show progress bar at bottom
                    contacts.add(null);
                    // The placeholder's index is the last position, size minus one.
                    contactAdapter.notifyItemInserted(contacts.size() - 1);

                    // The next slice is appended only after a fixed 5000 ms delay, on a Handler
                    // bound to the calling thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //   remove progress item
                            contacts.remove(contacts.size() - 1);
                            // After the removal, contacts.size() equals the placeholder's old
                            // index.
                            contactAdapter.notifyItemRemoved(contacts.size());
                            //add items one by one
                            int start = contacts.size();
                            int end = start + 10;

                            for (int i = start; i < end; i++) {
                                Contact c1 = new Contact();
                                if(i < noticeList.size()) {
                                    c1.setTitle(noticeList.get(i).getNoticeTitle());
                                    c1.setVideotest(noticeList.get(i).getVideoTest());
                                    c1.setDescription(noticeList.get(i).getNoticeDetails());
                                    c1.setImage(noticeList.get(i).getTeacherNoticeImgUrl());
                                    obj.put(noticeList.get(i).getNoticeId());
                                    contacts.add(c1);
                                }
                            }
                            contactAdapter.notifyDataSetChanged();
                            // Clears the adapter's loading flag so that a later scroll can trigger
                            // onLoadMore again.
                            contactAdapter.setLoaded();

                            // Reports only the ids of this slice, in the same "Notice Id:" format
                            // as the first page.
                            final JSONObject notice_id = new JSONObject();
                            try {
                                notice_id.put("Notice Id:",obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                                Thread t = new Thread(new Runnable() {
                                    public void run() {
                                        updateCount(notice_id);
                                    }
                                });
                                t.start();

                        }
                    }, 5000);
                } else {
                    Toast.makeText(getActivity(), "Loading data completed", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Holds one parsed activity entry. Only the title, details, image URL, video test and id are
     * copied into Contact rows. The date, teacher name and id are also kept here.
     */
    private class TeacherNotice {

        //CLASS PROPERTIES
        String NoticeDate, NoticeTitle, NoticeDetails,
                TeacherName, NoticeId, teacherNoticeImgUrl, teacherNoticeImgUrlOne, teacherNoticeImgUrlTwo, VideoTest;

        public String getVideoTest() {
            return VideoTest;
        }

        public void setVideoTest(String videoTest) {
            VideoTest = videoTest;
        }

        public String getTeacherNoticeImgUrlOne() {
            return teacherNoticeImgUrlOne;
        }

        public void setTeacherNoticeImgUrlOne(String teacherNoticeImgUrlOne) {
            this.teacherNoticeImgUrlOne = teacherNoticeImgUrlOne;
        }

        public String getTeacherNoticeImgUrlTwo() {
            return teacherNoticeImgUrlTwo;
        }

        public void setTeacherNoticeImgUrlTwo(String teacherNoticeImgUrlTwo) {
            this.teacherNoticeImgUrlTwo = teacherNoticeImgUrlTwo;
        }

        public String getNoticeTitle() {
            return NoticeTitle;
        }

        public void setNoticeTitle(String noticeTitle) {
            NoticeTitle = noticeTitle;
        }

        public String getNoticeId() {
            return NoticeId;
        }

        public void setNoticeId(String noticeId) {
            NoticeId = noticeId;
        }

        public String getNoticeDetails() {
            return NoticeDetails;
        }

        public void setNoticeDetails(String noticeDetails) {
            NoticeDetails = noticeDetails;
        }

        public String getTeacherName() {
            return TeacherName;
        }

        public void setTeacherName(String teacherName) {
            TeacherName = teacherName;
        }

        public String getNoticeDate() {
            return NoticeDate;
        }

        public void setNoticeDate(String noticeDate) {
            NoticeDate = noticeDate;
        }

        public String getTeacherNoticeImgUrl() {
            return teacherNoticeImgUrl;
        }

        public void setTeacherNoticeImgUrl(String teacherNoticeImgUrl) {
            this.teacherNoticeImgUrl = teacherNoticeImgUrl;
        }

    }

}
