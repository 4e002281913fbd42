/*
 * Loads the teachers for the session's standard and section from a web service and lists them with
 * name and photo. onCreateView calls initializeView, which sets the title and creates the progress
 * HUD and the shared teacherList. Each onResume checks connectivity and calls getTeacherList. The
 * Volley callbacks dismiss the HUD, rebuild teacherList from the JSON and attach a new
 * TeacherAdapter. Tapping a teacher saves that teacher's id and name in the session and opens
 * TeacherConversationFragment.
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.chintamani.Classes.MyApplication;
import com.galbeno.chintamani.Classes.SessionManager;
import com.galbeno.chintamani.Classes.Staticvars;
import com.galbeno.chintamani.Classes.Utils;
import com.galbeno.chintamani.Classes.WebServices;
import com.galbeno.chintamani.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * teacherList is created once in initializeView and reused by every request, so each response
 * refills the same list.
 */
public class Teacher_ListFragment extends Fragment {


    ListView teacherListView;
    KProgressHUD hud;

    ArrayList<Teacher> teacherList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher__list, container, false);
        initializeView(view);

        return view;
    }


    /**
     * Shows the HUD, then queues a POST whose parameters come from the session. Success and error
     * callbacks both dismiss the HUD before doing anything else.
     */
    private void getTeacherList() {
        hud.show();
        //Creating a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                WebServices.getTeacherList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The HUD is dismissed before the detach check, so it goes away even when
                        // the fragment has left its activity.
                        if (hud.isShowing()) {
                            hud.dismiss();

                        }
                        // Stops here when the fragment is detached, because the toasts and the
                        // adapter below need the activity as a context.
                        if (getActivity() == null) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            int success = jsonObject.getInt("success");


                            // Clears the list before success is checked, so teachers from an
                            // earlier resume are dropped whatever the server says.
                            teacherList.clear();


                            if (success == 1) {

                                String imageName, teacherName, teacherId;

                                JSONArray jsonArr = jsonObject.getJSONArray("teacherInfo");

                                // The adapter is set only when at least one teacher came back.
                                // Each entry must have teacher_id, image and teacher_name, or
                                // getString throws and the catch below runs.
                                if (jsonArr.length() > 0) {


                                    for (int i = 0; i < jsonArr.length(); i++) {

                                        teacherId = jsonArr.getJSONObject(i).getString("teacher_id");
                                        imageName = jsonArr.getJSONObject(i).getString("image");
                                        teacherName = jsonArr.getJSONObject(i).getString("teacher_name");


                                        // The constructor takes image, id, name in that order,
                                        // which differs from the order the keys are read above.
                                        Teacher teacher = new Teacher(imageName, teacherId, teacherName);
                                        teacherList.add(teacher);
                                    }


                                    teacherListView.setAdapter(new TeacherAdapter(getActivity(), teacherList));
                                }


                            } else {
                                // Any success value other than 1 is treated as "no teachers
                                // assigned".
                                if (hud.isShowing()) {
                                    hud.dismiss();
                                }
                                Toast.makeText(getActivity(), "Teachers Not Assigned", Toast.LENGTH_SHORT).show();

                            }


                        } catch (JSONException e) {
                            // Handles a body that is not JSON, or one missing success or
                            // teacherInfo. It shows the same message as a network failure.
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
                    public void onErrorResponse(VolleyError volleyError) {

                        // Volley errors include timeouts; with the policy below, one 30-second
                        // attempt ends in this callback.
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();

                    }
                }) {
            //adding parameter to the request
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the session values are
                // read when the request is sent, not when it is created.
                Map<String, String> params = new HashMap<>();
                params.put("standard_id", new SessionManager(getActivity()).getStandardid());  //pass parameters in key value format when calling a webservice
                params.put("section_id", new SessionManager(getActivity()).getSectionId());
                return params;
            }
        };
        // 30000 ms timeout with 0 retries. Because there are no retries, the backoff multiplier is
        // never applied.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Caching is turned off so every resume asks the server again.
        stringRequest.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(stringRequest);
    }


    private void initializeView(View view) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Teacher Messages");
        Staticvars.title = "Teacher Messages";
        teacherListView = view.findViewById(R.id.teacherListView);

        teacherList = new ArrayList<Teacher>();


        // The HUD cannot be cancelled by the user, so only the callbacks in getTeacherList dismiss
        // it. It dims the screen behind it by half.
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
        // The fetch runs in onResume, so coming back from a conversation reloads the list.
        // Offline, only a toast is shown and the list keeps whatever it held before.
        if (new Utils(getActivity()).checkInternetConnection()) {

            getTeacherList();
        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One teacher from the teacherInfo array. imgTeacher holds only the image name; the adapter
     * adds the base URL when it loads the photo.
     */
    public class Teacher {

        String teacherName;
        String teacher_id;
        String imgTeacher;

        public Teacher(String imgTeacher, String teacher_id, String teacherName) {

            this.imgTeacher = imgTeacher;
            this.teacher_id = teacher_id;
            this.teacherName = teacherName;
        }


        public String getImgTeacher() {
            return imgTeacher;
        }

        public void setImgTeacher(String imgTeacher) {
            this.imgTeacher = imgTeacher;
        }

        public String getTeacher_id() {
            return teacher_id;
        }

        public void setTeacher_id(String teacher_id) {
            this.teacher_id = teacher_id;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

    }

    /**
     * Shows each teacher's photo and name. A tap saves that teacher to the session and moves to
     * the conversation screen.
     */
    public class TeacherAdapter extends BaseAdapter {

        Context context;
        ArrayList<Teacher> teacherList;

        public TeacherAdapter(Context context, ArrayList<Teacher> teacherList) {
            this.context = context;
            this.teacherList = teacherList;
        }

        @Override
        public int getCount() {
            return teacherList.size();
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new row and Holder are built on every call; the passed-in view is not reused.
            View rowView = View.inflate(context, R.layout.teacher_chat_row, null);

            Holder holder = new Holder();
            holder.imgChatProfile = (CircleImageView) rowView.findViewById(R.id.imgChatProfile);
            holder.tv_name = (TextView) rowView.findViewById(R.id.tv_name);

            String imageUrl = teacherList.get(position).getImgTeacher();

            // The photo URL is WebServices.teacherImageUrl followed by the image name, for example
            // the base plus "t1.jpg". The placeholder drawable shows until Glide has loaded the
            // image.
            Glide.with(getActivity())
                    .load(WebServices.teacherImageUrl + imageUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.dummy_profile_image))
                    .into(holder.imgChatProfile);

            holder.tv_name.setText(teacherList.get(position).getTeacherName());

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // TeacherConversationFragment is created with no arguments, so the id and name
                    // saved in the session here are the only data handed over. They are written
                    // before the transaction.
                    new SessionManager(getActivity()).setTeacherId(teacherList.get(position).teacher_id);
                    new SessionManager(getActivity()).setTeacherName(teacherList.get(position).teacherName);

                    TeacherConversationFragment teacherConversationFragment = new TeacherConversationFragment();
                    getFragmentManager().beginTransaction().addToBackStack("").replace(R.id.content_frame, teacherConversationFragment).commit();

                }

            });
            return rowView;

        }


    }

    /**
     * Holds the two row views that getView fills.
     */
    public class Holder {
        CircleImageView imgChatProfile;
        TextView tv_name;
    }


}
