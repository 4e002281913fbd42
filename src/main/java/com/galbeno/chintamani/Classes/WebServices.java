/*
 * Builds the full web-service addresses the app calls, as public static strings that any class can
 * read. Static initialization reads a per-school base address from the default shared preferences
 * and joins it with fixed sub-paths and script names. A separate root, taken from a system
 * property or a built-in default, serves the update and school-lookup scripts and never depends on
 * that stored base. Creating an instance rewrites every base-derived field from a given base, so
 * the last constructor call sets the addresses all readers see.
 */
package com.galbeno.chintamani.Classes;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WebServices {

    /**
     * Used only by the static exam initializers further down; the constructor spells this path out
     * as a literal and never reads this field.
     */
    public static String EXAM_SUB_URL = "Android_Webservices/ExamModule/";
    /**
     * A relative path with no leading slash, so whatever base it is appended to must already end
     * in "/" for the joined address to split correctly.
     */
    public static String SUB_URL = "Android_Webservices/Parent/";
    /**
     * Read once, from the system property "school.updateurl" when it is set, otherwise from the
     * built-in default; nothing in this class reassigns it.
     */
    public static String UpdateURL = System.getProperty("school.updateurl", "https://school-portal.example/app/Android_Webservices/");
    public static String VIDEO_URL = "Android_Webservices/VideoLecture/";
    /**
     * Concatenated once at class load, so reassigning UpdateURL afterwards leaves these three
     * addresses unchanged; the constructor does not rebuild them either.
     */
    public static String URL_CHECK_UPDATEAvail = UpdateURL+"isUpdateAvail.php";
    public static String URL_GETAPPURL = UpdateURL+"getAppurl.php";
    public static String URL_GETSChoolCode = UpdateURL+"getSchoolCode.php";
    /**
     * The first access to any field in this class runs this lookup, so MyApplication.getInstance()
     * must already be able to supply a context at that moment.
     */
    static SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
    /**
     * Read once per class load from the "appurl" key, falling back to the given default when the
     * key is missing. Saving a new "appurl" later does not refresh this field or anything derived
     * from it; only the constructor re-derives the addresses, and it never assigns BASE_URL
     * itself.
     */
    public static String BASE_URL = preferences.getString("appurl", "");

    /**
     * These image fields name folders rather than scripts, so callers append a file name. Every
     * initializer from here down must stay below BASE_URL, because Java rejects a simple-name
     * forward reference to a static field.
     */
    public static String VideoImageUrl = BASE_URL + "school_video/video_image/";
    public static String ChildImageUrl = BASE_URL + "images/students/";
    public static String EventImageUrl = BASE_URL + "images/events/";
    public static String teacherEventImageUrl = BASE_URL + "Android_Webservices/Teacher/event_images/";
    public static String assignmentImgUrl = BASE_URL + "Android_Webservices/Teacher/assignment_images/";
    public static String teacherNoticeImageUrl = BASE_URL + "Android_Webservices/Teacher/notice_images/";
    public static String teacherActivityImageUrl = BASE_URL + "Android_Webservices/Teacher/activity_images/";
    public static String schoolNoticeImageUrl = BASE_URL + "Android_Webservices/SchoolMangment/notice_images/";
    public static String schoolEventImageUrl = BASE_URL + "Android_Webservices/SchoolMangment/event_images/";
    public static String teacherImageUrl = BASE_URL + "images/teachers/";

    /**
     * Each parent endpoint is base + SUB_URL + script name; for example, a base of "X/" gives
     * "X/Android_Webservices/Parent/parentlogin.php".
     */
    public static String ParentLogin = BASE_URL + SUB_URL + "parentlogin.php";
    public static String GenerateOtp = BASE_URL + SUB_URL + "generateOtp.php";
    public static String UpdateFirebaseToken = BASE_URL + SUB_URL + "updateFirebaseID.php";
    public static String UpdateFirebaseTokenNew = BASE_URL + SUB_URL + "updateFirebaseIDNew.php";
    public static String UpdateFirebaseTokenIfNull = BASE_URL + SUB_URL + "updateFirebaseIDIfNull.php";
    public static String deleteFirebaseTokenFromWeb = BASE_URL + SUB_URL + "deleteFirebaseTokenFromWeb.php";
    public static String Update_Parent_Profile = BASE_URL + SUB_URL + "updateparentprofile.php";
    public static String Get_Driver_Details = BASE_URL + SUB_URL + "getdriverdetails.php";
    public static String getCurrentBusLocation = BASE_URL + SUB_URL + "getCurrentBusLocation.php";
    public static String getAssignmentDetails = BASE_URL + SUB_URL + "getAssignmentDetails.php";
    public static String getAssignmentDetailspdf = BASE_URL + SUB_URL + "getAssignmentDetailspdf.php";
    public static String getVideoDetailspdf = BASE_URL + SUB_URL + "getVideoDetailspdf.php";
    public static String getNoticeDetails = BASE_URL + SUB_URL + "getNoticeDetails.php";
    public static String getActivityDetails = BASE_URL + SUB_URL + "getDailyActivityDetails.php";
    public static String updateActivityCount = BASE_URL + SUB_URL + "updateActivityCount.php";
    public static String getSchoolNoticeDetails = BASE_URL + SUB_URL + "getSchoolNoticeDetails.php";
    public static String getAttendance = BASE_URL + SUB_URL + "getAttendance.php";
    public static String getBusAttendanceHomeToSchool = BASE_URL + SUB_URL + "getBusAttendanceHomeToSchool.php";
    public static String getBusAttendanceSchoolToHome = BASE_URL + SUB_URL + "getBusAttendanceSchoolToHome.php";
    public static String getEvents = BASE_URL + SUB_URL + "getEvents.php";
    public static String getSchoolCalendar = BASE_URL + SUB_URL + "getSchoolCalendar.php";
    public static String getTeacherEvents = BASE_URL + SUB_URL + "getTeacherEvents.php";
    public static String getClassReport = BASE_URL + SUB_URL + "getClassReport.php";
    public static String getFeesDetail = BASE_URL + SUB_URL + "getFeesDetail.php";
    public static String getNotifications = BASE_URL + SUB_URL + "getNotifications.php";
    public static String getTeacherMessages = BASE_URL + SUB_URL + "getTeacherMessages.php";
    public static String sendParentMessage = BASE_URL + SUB_URL + "sendParentMessage.php";

    /**
     * Three answer-sheet scripts sit side by side as separate addresses, and callers pick one by
     * field.
     */
    public static String student_video_view = BASE_URL + SUB_URL + "studentvideoview.php";
    public static String student_assignment_view = BASE_URL + SUB_URL + "studentassignmentview.php";
    public static String student_answersheet = BASE_URL + SUB_URL + "studentanswersheet.php";
    public static String student_answersheet_new = BASE_URL + SUB_URL + "studentanswersheetnew.php";
    public static String student_answersheet_latest = BASE_URL + SUB_URL + "studentanswersheetlatest.php";

    public static String student_notice_view = BASE_URL + SUB_URL + "studentnoticeview.php";
    public static String getNotificationSettings = BASE_URL + SUB_URL + "getNotificationSettings.php";
    public static String setNotificationSettings = BASE_URL + SUB_URL + "setNotificationSettings.php";

    public static String getTeacherList = BASE_URL + SUB_URL + "getTeacherList.php";
    public static String getExamTimeTable = BASE_URL + SUB_URL + "getExamTimeTable.php";
    public static String getExamResult = BASE_URL + SUB_URL + "getExamResult.php";
    public static String getExamNames = BASE_URL + SUB_URL + "getExamNames.php";
    public static String getVacations = BASE_URL + SUB_URL + "getVacations.php";
    public static String getChildDetails = BASE_URL + SUB_URL + "getChildDetails.php";
    public static String getTestDetails = BASE_URL + SUB_URL + "getTestDetails.php";
    public static String getParentPassword = BASE_URL + SUB_URL + "getParentPassword.php";
    public static String changePasswrod = BASE_URL + SUB_URL + "changePasswrod.php";
    public static String setComplaint = BASE_URL + SUB_URL + "setComplaint.php";


    public static String getSubject = BASE_URL + SUB_URL + "getSubject.php";
    public static String getReply = BASE_URL + SUB_URL + "getReplyMsg.php";

    /**
     * The exam-module scripts use EXAM_SUB_URL instead of SUB_URL, so they live under a sibling
     * folder of the parent scripts.
     */
    public static String GET_ONLINEEXAM = BASE_URL + EXAM_SUB_URL + "getOnlineExamList.php";
    public static String GET_ONLINEEXAM_QUES = BASE_URL + EXAM_SUB_URL + "getOnlineExamQues.php";
    public static String SET_UPLOAD_DATA = BASE_URL + EXAM_SUB_URL + "setUserMarksData.php";
    public static String GET_USERANDDATA = BASE_URL + EXAM_SUB_URL + "getExamUserData.php";
    public static String GET_SOLUTIONDATA = BASE_URL + EXAM_SUB_URL + "getExamSolution.php";

    /**
     * The video list script is joined through VIDEO_URL in the same way as the parent and exam
     * scripts.
     */
    public static String GET_VIDEO = BASE_URL + VIDEO_URL + "select_videos.php";


    // Re-points the shared static URLs at the given base address.
    public WebServices(String baseurl) {

        // Every field here is static, so each new instance rewrites the addresses for the whole
        // process, and the object holds no state of its own. SUB_URL is restored to its literal
        // before the lines below read it, which undoes any earlier reassignment of SUB_URL for all
        // parent endpoints.
        SUB_URL = "Android_Webservices/Parent/";
        // No separator is added between baseurl and the path, so baseurl needs a trailing "/":
        // "X/" yields "X/school_video/video_image/", while "X" would yield
        // "Xschool_video/video_image/".
        VideoImageUrl = baseurl + "school_video/video_image/";
        ChildImageUrl = baseurl + "images/students/";
        EventImageUrl = baseurl + "images/events/";
        teacherEventImageUrl = baseurl + "Android_Webservices/Teacher/event_images/";
        assignmentImgUrl = baseurl + "Android_Webservices/Teacher/assignment_images/";
        teacherNoticeImageUrl = baseurl + "Android_Webservices/Teacher/notice_images/";
        teacherActivityImageUrl = baseurl + "Android_Webservices/Teacher/activity_images/";
        teacherImageUrl = baseurl + "images/teachers/";
        // Each line reads only baseurl and the now-fixed SUB_URL, so the order of these
        // assignments does not change any result.
        ParentLogin = baseurl + SUB_URL + "parentlogin.php";
        GenerateOtp = baseurl + SUB_URL + "generateOtp.php";
        UpdateFirebaseToken = baseurl + SUB_URL + "updateFirebaseID.php";
        UpdateFirebaseTokenNew = baseurl + SUB_URL + "updateFirebaseIDNew.php";
        UpdateFirebaseTokenIfNull = baseurl + SUB_URL + "updateFirebaseIDIfNull.php";
        deleteFirebaseTokenFromWeb = baseurl + SUB_URL + "deleteFirebaseTokenFromWeb.php";
        Update_Parent_Profile = baseurl + SUB_URL + "updateparentprofile.php";
        Get_Driver_Details = baseurl + SUB_URL + "getdriverdetails.php";
        getCurrentBusLocation = baseurl + SUB_URL + "getCurrentBusLocation.php";
        getAssignmentDetails = baseurl + SUB_URL + "getAssignmentDetails.php";
        getAssignmentDetailspdf = baseurl + SUB_URL + "getAssignmentDetailspdf.php";
        getVideoDetailspdf = baseurl + SUB_URL + "getVideoDetailspdf.php";
        getNoticeDetails = baseurl + SUB_URL + "getNoticeDetails.php";
        getActivityDetails = baseurl + SUB_URL + "getDailyActivityDetails.php";
        updateActivityCount = baseurl + SUB_URL + "updateActivityCount.php";
        getSchoolNoticeDetails = baseurl + SUB_URL + "getSchoolNoticeDetails.php";
        getAttendance = baseurl + SUB_URL + "getAttendance.php";
        getBusAttendanceHomeToSchool = baseurl + SUB_URL + "getBusAttendanceHomeToSchool.php";
        getBusAttendanceSchoolToHome = baseurl + SUB_URL + "getBusAttendanceSchoolToHome.php";
        getEvents = baseurl + SUB_URL + "getEvents.php";
        getSchoolCalendar = baseurl + SUB_URL + "getSchoolCalendar.php";
        getTeacherEvents = baseurl + SUB_URL + "getTeacherEvents.php";
        getClassReport = baseurl + SUB_URL + "getClassReport.php";
        getFeesDetail = baseurl + SUB_URL + "getFeesDetail.php";
        getNotifications = baseurl + SUB_URL + "getNotifications.php";
        getTeacherMessages = baseurl + SUB_URL + "getTeacherMessages.php";
        sendParentMessage = baseurl + SUB_URL + "sendParentMessage.php";
        student_video_view = baseurl + SUB_URL + "studentvideoview.php";
        student_assignment_view = baseurl + SUB_URL + "studentassignmentview.php";
        student_answersheet = baseurl + SUB_URL + "studentanswersheet.php";
        student_answersheet_new = baseurl + SUB_URL + "studentanswersheetnew.php";
        student_answersheet_latest = baseurl + SUB_URL + "studentanswersheetlatest.php";
        student_notice_view = baseurl + SUB_URL + "studentnoticeview.php";
        getNotificationSettings = baseurl + SUB_URL + "getNotificationSettings.php";
        setNotificationSettings = baseurl + SUB_URL + "setNotificationSettings.php";
        getTeacherList = baseurl + SUB_URL + "getTeacherList.php";
        getExamTimeTable = baseurl + SUB_URL + "getExamTimeTable.php";
        getExamResult = baseurl + SUB_URL + "getExamResult.php";
        getExamNames = baseurl + SUB_URL + "getExamNames.php";
        getVacations = baseurl + SUB_URL + "getVacations.php";
        getChildDetails = baseurl + SUB_URL + "getChildDetails.php";
        getTestDetails = baseurl + SUB_URL + "getTestDetails.php";
        getParentPassword = baseurl + SUB_URL + "getParentPassword.php";
        changePasswrod = baseurl + SUB_URL + "changePasswrod.php";
        setComplaint = baseurl + SUB_URL + "setComplaint.php";
        // The two school-management image folders are set after the parent endpoints but match the
        // static versions; their position has no effect because nothing here reads them.
        schoolNoticeImageUrl = baseurl + "Android_Webservices/SchoolMangment/notice_images/";
        schoolEventImageUrl = baseurl + "Android_Webservices/SchoolMangment/event_images/";
        getSubject = baseurl + SUB_URL + "getSubject.php";
        getReply = baseurl + SUB_URL + "getReplyMsg.php";

        // These use a literal equal to EXAM_SUB_URL's initial value, so a reassigned EXAM_SUB_URL
        // would not be reflected in these five addresses.
        GET_ONLINEEXAM = baseurl + "Android_Webservices/ExamModule/getOnlineExamList.php";
        GET_ONLINEEXAM_QUES = baseurl + "Android_Webservices/ExamModule/getOnlineExamQues.php";
        SET_UPLOAD_DATA = baseurl + "Android_Webservices/ExamModule/setUserMarksData.php";
        GET_USERANDDATA = baseurl + "Android_Webservices/ExamModule/getExamUserData.php";
        GET_SOLUTIONDATA = baseurl + "Android_Webservices/ExamModule/getExamSolution.php";

        // VIDEO_URL is read as it currently stands and is not reset here, unlike SUB_URL, so any
        // earlier reassignment of it carries into GET_VIDEO.
        GET_VIDEO = baseurl + VIDEO_URL + "select_videos.php";
    }
}
