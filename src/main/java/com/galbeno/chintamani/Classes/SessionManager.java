/*
 * Keeps the logged-in parent's session, the selected child, school details and last-seen ids and
 * dates as key/value pairs in two private SharedPreferences files. The "ParentApp" file holds all
 * of these except the notification token, which lives in "ParentAppFirebaseNoti". Because of that
 * split, clearPreference, which wipes only the main file, leaves the token in place. Each setter
 * writes its key and commits at once, and each getter falls back to a fixed default when the key
 * is absent: an empty string, "0", 0 or false. Every instance works on the same two files, so a
 * value set through one instance is read by another.
 */
package com.galbeno.chintamani.Classes;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

public class SessionManager {
    /**
     * Main preference file; both editors are created once in the constructor and reused by every
     * setter.
     */
    SharedPreferences pref;
    SharedPreferences prefnoti;
    SharedPreferences.Editor editornoti;     // Editor for Shared preferences
    SharedPreferences.Editor editor;     // Editor for Shared preferences
    Context context;  // Context
    /**
     * MODE_PRIVATE limits both files to this app.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;   // Shared pref mode

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences("ParentApp", PRIVATE_MODE);
        editor = pref.edit();
        prefnoti = context.getSharedPreferences("ParentAppFirebaseNoti", PRIVATE_MODE);
        editornoti = prefnoti.edit();

    }

    /**
     * commit writes synchronously, and its success flag is ignored here as in every setter.
     */
    public void setLoginStatus(Boolean enable) {
        editor.putBoolean("loginstatus", enable);
        editor.commit();
    }

    /**
     * Kept as a string under its own key, independent of the boolean loginstatus.
     */
    public void setLogindinesh(String enable) {
        editor.putString("loginstatusdinesh", enable);
        editor.commit();
    }

    /**
     * A missing key gives false, the same as the default passed to getBoolean.
     */
    public Boolean getLoginStatus() {
        if (pref.contains("loginstatus"))
            return pref.getBoolean("loginstatus", false);
        else
            return false;
    }

    /**
     * Defaults to "0" rather than an empty string when never set.
     */
    public String getLoginStatusdinesh() {
        return pref.getString("loginstatusdinesh", "0");
    }
    public void setEnableNoti(int enable) {
        editor.putInt("noti", enable).commit();
    }

    /**
     * Returns 0 until setEnableNoti stores a value.
     */
    public int getEnableNoti() {
        return pref.getInt("noti", 0);
    }

    public void setparentid(String parentid) {
        editor.putString("parentid", parentid).commit();
    }

    public String getparentid() {
        return pref.getString("parentid", "");
    }

    public void setparentname(String parentname) {
        editor.putString("parentname", parentname).commit();
    }

    public String getparentname() {
        return pref.getString("parentname", "");
    }
    public void setfullname(String fullname) {
        editor.putString("fullname", fullname).commit();
    }

    public String getfullname() {
        return pref.getString("fullname", "");
    }

    public void setassignmentId(String assignmentId) {
        editor.putString("ass_id", assignmentId).commit();
    }

    public String getassignmentId() {
        return pref.getString("ass_id", "");
    }
    public void setvideoId(String videoId) {
        editor.putString("vid_id", videoId).commit();
    }

    public String getvideoId() {
        return pref.getString("vid_id", "");
    }

    public void setparentmobileno(String parentmobileno) {
        editor.putString("parentmobileno", parentmobileno).commit();
    }

    public String getparentmobileno() {
        return pref.getString("parentmobileno", "");
    }

    public void setparentalternatemobile(String parentalternatemobile) {
        editor.putString("parentalternatemobile", parentalternatemobile).commit();
    }

    public String getparentalternatemobileno() {
        return pref.getString("parentalternatemobile", "");
    }

    public void setparentpassword(String parentpassword) {
        editor.putString("parentpassword", parentpassword).commit();
    }

    public String getparentpassword() {
        return pref.getString("parentpassword", "");
    }

    public void setselectedchildid(String childid) {
        editor.putString("childid", childid).commit();
    }

    public String getselectedchildid() {
        return pref.getString("childid", "");
    }

    public void setselectedchildname(String childname) {
        editor.putString("childname", childname).commit();
    }
    public String getselectedchildname() {
        return pref.getString("childname", "");
    }

    public void setselectedchildimage(String childimage) {
        editor.putString("childimage", childimage).commit();
    }
    public String getselectedchildimage() {
        return pref.getString("childimage", "");
    }
    /**
     * Writes "firebaseid" in the main file; setfirebaseidfornoti keeps a separate value under the
     * same key name in the notification file, and the two never overwrite each other.
     */
    public void setfirebaseid(String firebaseid) {
        editor.putString("firebaseid", firebaseid).commit();
    }
    public String getfirebaseid() {
        return pref.getString("firebaseid", "");
    }

    /**
     * A null or empty argument is replaced by the current instance-id token. That token can itself
     * be null before one is issued, and putString with null removes the key, so
     * getfirebaseidfornoti then returns an empty string.
     */
    public void setfirebaseidfornoti(String firebase_id) {
        if (firebase_id == null || firebase_id.isEmpty()) {
            firebase_id = FirebaseInstanceId.getInstance().getToken();
        }
        editornoti.putString("firebaseid", firebase_id).commit();
    }

    public String getfirebaseidfornoti() {
        return prefnoti.getString("firebaseid", "");
    }

    /////////////////////School details
    public void setSchoolName(String name) {
        editor.putString("schoolName", name).commit();
    }
    public String getSchoolName() {
        return pref.getString("schoolName", "");
    }
    public void setSchoolWebsite(String site) {
        editor.putString("schoolWebsite", site).commit();
    }
    public String getSchoolWebsite() {
        return pref.getString("schoolWebsite", "");
    }
    public void setPrincipalName(String name) {
        editor.putString("principalName", name).commit();
    }
    public String getPrincipalName() {
        return pref.getString("principalName", "");
    }
    public void setSchoolEmail(String email) {
        editor.putString("schoolEmail", email).commit();
    }
    public String getSchoolEmail() {
        return pref.getString("schoolEmail", "");
    }
    public void setSchoolContact(String contact) {
        editor.putString("schoolContact", contact).commit();
    }
    public String getSchoolContact() {
        return pref.getString("schoolContact", "");
    }
    public void setSchoolAddress(String address) {
        editor.putString("schoolAddress", address).commit();
    }
    public String getSchoolAddress() {
        return pref.getString("schoolAddress", "");
    }
    public void setSectionId(String id) {
        editor.putString("sectionId", id).commit();
    }
    public String getSectionId() {
        return pref.getString("sectionId", "");
    }
    public void setStandardId(String id) {
        editor.putString("standardId", id).commit();
    }
    /**
     * Reads the standardId key that setStandardId writes, despite the different capitalisation of
     * the method name.
     */
    public String getStandardid() {
        return pref.getString("standardId", "");
    }
    /**
     * The date setters below store whatever string they get; no format is checked or converted.
     */
    public void setAssignmentDate(String date) {
        editor.putString("assignmentDate", date).commit();
    }
    public String getAssignmentDate() {
        return pref.getString("assignmentDate", "");
    }
    public void setTeacherNoticeDate(String date) {
        editor.putString("teacherNoticeDate", date).commit();
    }
    public String getTeacherNoticeDate() {
        return pref.getString("teacherNoticeDate", "");
    }
    public void setTeacherNoticeId(String teacherNoticeId) {
        editor.putString("teacherNoticeId", teacherNoticeId).commit();
    }
    public String getTeacherNoticeId() {
        return pref.getString("teacherNoticeId", "");
    }
    public void setSchoolNoticeDate(String date) {
        editor.putString("schoolNoticeDate", date).commit();
    }
    public String getSchoolNoticeDate() {
        return pref.getString("schoolNoticeDate", "");
    }
    public void setEventDate(String date) {
        editor.putString("eventDate", date).commit();
    }
    public String getEventDate() {
        return pref.getString("eventDate", "");
    }
    /**
     * The key is "TeacherEventDate" with a capital T, and keys are case-sensitive, so a read under
     * "teacherEventDate" would find nothing.
     */
    public void setTeacherEventDate(String date) {
        editor.putString("TeacherEventDate", date).commit();
    }
    public String getTeacherEventDate() {
        return pref.getString("TeacherEventDate", "");
    }
    public void setTeacherId(String id) {
        editor.putString("teacherId", id).commit();
    }
    public String getTeacherId() {
        return pref.getString("teacherId", "");
    }
    public void setTeacherName(String name) {
        editor.putString("teacherName", name).commit();
    }
    public String getTeacherName() {
        return pref.getString("teacherName", "");
    }

    /**
     * Removes only that key from the main file and reports true whether or not it existed.
     */
    public boolean clearDriverrevertfare() {
        editor.remove("driverrevertfare");
        editor.commit();
        return true;

    }

    /**
     * Wipes every key of the main file, including login status and parent details, so
     * getLoginStatus then returns false; the notification file is untouched, and true is returned
     * in any case.
     */
    public boolean clearPreference() {
        editor.clear().commit();
        return true;
    }

}
