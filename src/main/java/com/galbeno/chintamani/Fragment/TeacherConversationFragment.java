/*
 * Shows the message thread between the parent and one teacher for the selected child, and lets the
 * parent reply. The teacher's id and name are read from the session when the view is created. They
 * are used for the title, for every request, and as the label of messages the parent did not send.
 * Each resume with a connection posts for the thread and rebuilds the list. Sending posts the
 * typed text and, when the server reports success, clears the box and fetches the whole thread
 * again instead of adding the message locally.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

public class TeacherConversationFragment extends Fragment {

    public TeacherConversationFragment() {
        // Required empty public constructor
    }

    ListView listMessages;
    EditText etMessage;
    Button btnSendMessage;
    ArrayList<MessageObject> messageList;
    /**
     * Captured once in onCreateView; a change of teacher in the session takes effect only when the
     * view is recreated.
     */
    String teacherId, teacherName;
    KProgressHUD hud;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_conversation, container, false);
        SessionManager sessionManager = new SessionManager(getActivity());
        teacherId = sessionManager.getTeacherId();
        teacherName = sessionManager.getTeacherName();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(teacherName);
        Staticvars.title = teacherName;

        listMessages = (ListView) view.findViewById(R.id.listMessages);
        etMessage = (EditText) view.findViewById(R.id.etMessage);
        btnSendMessage = (Button) view.findViewById(R.id.btnSendMessage);
        messageList = new ArrayList<>();
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        btnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = etMessage.getText().toString();
                // Only zero-length text is refused; otherwise the message is sent exactly as
                // typed, spaces included.
                if (message.isEmpty()) {
                    etMessage.setError("Not empty");
                } else {
                    sendParentMessage(message);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils utils = new Utils(getActivity());
        if (utils.checkInternetConnection()) {
            // Reloads the thread on every resume.
            getTeacherMessages();
        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    private void getTeacherMessages() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.getTeacherMessages, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Cleared before the success check. The adapter is still set below, so a
                    // failed load shows an empty list.
                    messageList.clear();
                    if (jsonObject.getInt("success") == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("messageinfo");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject row = jsonArray.getJSONObject(i);
                            messageList.add(new MessageObject(row.getString("message"),
                                    row.getString("sender"), row.getString("create_date_time")));
                        }
                    } else {
                        Toast.makeText(getActivity(), "No Messages", Toast.LENGTH_SHORT).show();
                    }
                    // A new adapter is set over the shared messageList on each load, then the list
                    // jumps to its last row in the order the server returned.
                    listMessages.setAdapter(new MessageAdapter(getActivity(), messageList));
                    listMessages.setSelection(messageList.size() - 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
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
                // The parent, teacher and child ids together select the thread.
                params.put("parent_id", new SessionManager(getActivity()).getparentid());
                params.put("teacher_id", teacherId);
                params.put("student_id", new SessionManager(getActivity()).getselectedchildid());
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
     * Posts the message with the same parent, teacher and child ids as the thread request.
     */
    private void sendParentMessage(final String message) {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.sendParentMessage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                if (getActivity() == null) return;
                try {
                    // The text box is cleared only after a successful send, so a failed send keeps
                    // the text for another try.
                    if (new JSONObject(response).getInt("success") == 1) {
                        etMessage.setText("");
                        // The reload shows the HUD again for the fetch that follows.
                        getTeacherMessages();
                    } else {
                        // A success flag other than 1 shows the same toast as a network error.
                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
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
                params.put("parent_id", new SessionManager(getActivity()).getparentid());
                params.put("teacher_id", teacherId);
                params.put("student_id", new SessionManager(getActivity()).getselectedchildid());
                params.put("message", message);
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
     * Binds each MessageObject to a row showing the sender label, the text and the time.
     */
    private class MessageAdapter extends BaseAdapter {
        Context context;
        ArrayList<MessageObject> messageList;

        public MessageAdapter(Context context, ArrayList<MessageObject> messageList) {
            this.context = context;
            this.messageList = messageList;
        }

        @Override
        public int getCount() {
            return messageList.size();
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            View v = View.inflate(context, R.layout.conversation_row_layout, null);
            // Rows whose sender is exactly "parent" are labelled "You"; every other sender gets
            // the teacher name taken from the session.
            MessageObject item = messageList.get(position);
            ((TextView) v.findViewById(R.id.txtSender)).setText(item.sender.equals("parent") ? "You" : teacherName);
            ((TextView) v.findViewById(R.id.txtMessage)).setText(item.message);
            ((TextView) v.findViewById(R.id.txtTime)).setText(item.time);
            return v;
        }
    }

    /**
     * One message as received. The time is the raw create_date_time string, shown without
     * formatting.
     */
    private class MessageObject {
        String message, sender, time;

        public MessageObject(String message, String sender, String time) {
            this.message = message;
            this.sender = sender;
            this.time = time;
        }
    }
}
