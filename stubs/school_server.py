#!/usr/bin/env python3
"""Stand-in for the school's web service (the PHP scripts under Android_Webservices/ and the image
folders that the app's requests in Classes/WebServices.java name), which can't be had here.

Usage: python3 stubs/school_server.py [port]   (default 8080, binds 127.0.0.1, port 0 = any free port)
Answers the app's form POSTs (the requests named in Classes/WebServices.java) from an in-memory
SQLite store seeded from stubs/seed.json (one table per list), serves stubs/files/* under the image
bases, and offers GET /_stub/count?table=<name> -> {"count": n} so tests can see what was stored.
Prints "listening on <port>" once it accepts connections.
"""
import base64
import json
import os
import sqlite3
import sys
import threading
from collections import defaultdict
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, 'files')
STATIC_BASES = ('images/students/', 'images/teachers/', 'images/events/',
                'Android_Webservices/Teacher/assignment_images/', 'Android_Webservices/Teacher/notice_images/',
                'Android_Webservices/Teacher/event_images/', 'Android_Webservices/Teacher/activity_images/',
                'Android_Webservices/SchoolMangment/notice_images/', 'Android_Webservices/SchoolMangment/event_images/')
TYPES = {'.png': 'image/png', '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg', '.pdf': 'application/pdf'}

# Tables the write requests fill (those also in seed.json keep the seed's columns).
WRITES = {
    'token_requests': 'parentmobileno parentpassword device_id firebasetoken',
    'tokens': 'parent_id device_id firebasetoken',
    'assignment_views': 'assignment_id student_id parent_id student_name',
    'video_views': 'assignment_id student_id parent_id student_name',
    'notice_views': 'notice_id student_id parent_id student_name',
    'activity_views': 'notice_id',
    'notification_settings': 'parent_id notification_type status',
    'complaints': 'parent_id student_id message create_date_time',
    'messages': 'parent_id teacher_id student_id message sender create_date_time',
    'answer_sheets': 'assignment_id student_id parent_id student_name file_name size data',
    'user_answers': 'que_id sec_id correct_option marks user_ans test_id student_id',
}

db = sqlite3.connect(':memory:', check_same_thread=False, isolation_level=None)
db.row_factory = sqlite3.Row
lock = threading.Lock()


def load(path):
    for table, items in json.load(open(path, encoding='utf-8')).items():
        if table.startswith('_'):  # "_about" and other notes
            continue
        cols = list(dict.fromkeys(k for r in items for k in r))
        db.execute('CREATE TABLE "%s" (%s)' % (table, ', '.join('"%s"' % c for c in cols)))
        for r in items:
            put(table, r, cols)
    for table, cols in WRITES.items():
        db.execute('CREATE TABLE IF NOT EXISTS %s (%s)' % (table, ', '.join(cols.split())))
    # Every stored answer joined with its question: the basis of scores, ranks and solutions.
    db.execute("""CREATE VIEW scored AS SELECT a.student_id, a.test_id, q.sec_id, q.srno AS que_id,
        q.correct_option AS right_option, a.user_ans AS user_selected_options,
        CASE WHEN a.user_ans = q.correct_option THEN 'yes' ELSE 'no' END AS correct_ans, q.marks,
        CASE WHEN a.user_ans = q.correct_option THEN q.marks ELSE '0' END AS obtain_marks,
        q.que_name, q.option_one, q.option_two, q.option_three, q.option_four
        FROM user_answers a JOIN exam_questions q ON q.srno = a.que_id AND q.test_id = a.test_id""")


def put(table, row, cols=None):
    cols = cols or WRITES[table].split()
    db.execute('INSERT INTO "%s" (%s) VALUES (%s)' % (table, ', '.join('"%s"' % c for c in cols), ', '.join('?' * len(cols))),
               [row.get(c, '') for c in cols])
    return {'success': 1}


def rows(sql, params=()):
    return [{k: '' if r[k] is None else str(r[k]) for k in r.keys()} for r in db.execute(sql, params)]


def now():
    return datetime.now().strftime('%Y-%m-%d %H:%M:%S')


def lst(key, sql):
    def handler(p):
        r = rows(sql, p)
        return {'success': 1, key: r} if r else {'success': 0}
    return handler


CHILD_SQL = """SELECT p.parentid, parentname, parentmobileno, parentalternatemobile, parentpassword, childid,
    childfirstname, childmiddlename, childlastname, childgender, childemailaddress, childdob, childstandard,
    childsection, childrollno, childimage, childstandardid, childsectionid
    FROM students s JOIN parents p ON p.parentid = s.parentid WHERE p.parentid = ? ORDER BY childid"""
SCHOOL_SQL = """SELECT school_name, email_id, contact_no, principal_name, website, school_address
    FROM schools s JOIN parents p ON p.schoolcode = s.schoolcode WHERE p.parentid = ?"""


def save_token(parent_id, device_id, token):
    db.execute('DELETE FROM tokens WHERE parent_id = ? AND device_id = ?', (parent_id, device_id))
    put('tokens', {'parent_id': parent_id, 'device_id': device_id, 'firebasetoken': token})


def login(p, check=True):
    found = rows('SELECT parentid FROM parents WHERE parentmobileno = :parentmobileno'
                 + (' AND parentpassword = :parentpassword' if check else ''), p)
    if not found:
        return {'success': 0, 'message': 'Invalid mobile number or password'}
    pid = found[0]['parentid']
    if not check:  # updateFirebaseIDNew.php stores the phone's token and answers as a login does
        save_token(pid, p['device_id'], p['firebasetoken'])
    return {'success': 1, 'schoolinfo': rows(SCHOOL_SQL, (pid,)), 'childinfo': rows(CHILD_SQL, (pid,))}


def delete_token(p):
    db.execute('DELETE FROM tokens WHERE parent_id = :parent_id AND device_id = :device_id', p)
    return {'success': 1}


def token_if_null(p):
    put('token_requests', p)
    found = rows('SELECT parentid FROM parents WHERE parentmobileno = :parentmobileno', p)
    if not found:
        return {'success': 0}
    save_token(found[0]['parentid'], p['device_id'], p['firebasetoken'])
    return {'success': 1}


def change_password(p):
    if not rows('SELECT 1 FROM parents WHERE parentid = :parent_id AND parentpassword = :oldpassword', p):
        return {'msg': 'Old password is incorrect', 'status': '0'}
    db.execute('UPDATE parents SET parentpassword = :newpassword WHERE parentid = :parent_id', p)
    return {'msg': 'Password changed successfully', 'status': '1'}


def update_profile(p):
    if not p['parentname'].strip():  # a parent keeps a name
        return {'success': 0}
    cur = db.execute("""UPDATE parents SET parentname = :parentname, parentalternatemobile = :parentalternatemobile,
        parentpassword = :parentpassword WHERE parentid = :parentid""", p)
    return {'success': 1 if cur.rowcount else 0}


def fees(p):
    r = rows("""SELECT amount_paid, payment_date, payment_mode, payment_received_by, total_fees, remaining_fees
        FROM fees WHERE student_id = :student_id ORDER BY payment_date""", p)
    return {'success': 1 if r else 0, 'amount_rem': int(r[-1]['remaining_fees']) if r else 0, 'feesinfo': r}


def activity_count(p):
    for nid in json.loads(p['notice_id'] or '{}').get('Notice Id:', []):
        put('activity_views', {'notice_id': str(nid)})
    return {'success': 1}


def set_marks(p):
    answers = [{k: str(v) for k, v in a.items()} for a in json.loads(p['submitdata'] or '[]')]
    if any(not rows('SELECT 1 FROM online_tests WHERE test_id = ?', (a.get('test_id'),)) for a in answers):
        return {'success': 0}  # answers to a test the school no longer holds are refused
    for a in answers:  # a new attempt replaces the earlier answers of that student for that test
        db.execute('DELETE FROM user_answers WHERE test_id = ? AND student_id = ?', (a.get('test_id'), a.get('student_id')))
    for a in answers:
        put('user_answers', a)
    return {'success': 1}


def set_setting(p):
    db.execute('DELETE FROM notification_settings WHERE parent_id = :parent_id AND notification_type = :notification_type', p)
    return put('notification_settings', p)


def answer_sheet(p):
    data = base64.b64decode(p['answersheet'])
    if not data:
        return {'success': 0}
    return put('answer_sheets', {**p, 'size': len(data), 'data': data})


def by_class(key, cols, table, order):
    return lst(key, 'SELECT %s FROM %s WHERE standard_id = :standard_id AND section_id = :section_id ORDER BY %s' % (cols, table, order))


def by_student(key, cols, table, order, param='student_id', extra=''):
    return lst(key, 'SELECT %s FROM %s WHERE student_id = :%s %s ORDER BY %s' % (cols, table, param, extra, order))


ROUTES = {
    # fixed host
    'Android_Webservices/getAppurl.php': lambda p: {'baseurl': [{'base_url': 'http://%s/' % p['_host']}]
                                                    if rows('SELECT 1 FROM schools WHERE schoolcode = :schoolcode', p) else []},
    'Android_Webservices/getSchoolCode.php': lambda p: {'baseurl': rows('SELECT schoolcode, school_name FROM schools ORDER BY rowid')},
    'Android_Webservices/isUpdateAvail.php': lambda p: {'versioncode': (rows(
        'SELECT versioncode FROM app_version WHERE package = :appPackageName', p) or [{'versioncode': '0'}])[0]['versioncode']},
    # account
    'Parent/updateFirebaseIDIfNull.php': token_if_null,
    'Parent/deleteFirebaseTokenFromWeb.php': delete_token,
    'Parent/changePasswrod.php': change_password,
    'Parent/getChildDetails.php': lst('childDetails', """SELECT p.email AS email_address, p.parentmobileno AS mobile,
        s.address AS address, p.parentname AS parent_name, s.bus_name AS bus_name, s.stop_name AS stop_name, s.ena_dis AS ena_dis
        FROM students s JOIN parents p ON p.parentid = s.parentid WHERE s.childid = :student_id"""),
    'Parent/updateFirebaseIDNew.php': lambda p: login(p, check=False),
    'Parent/parentlogin.php': login,
    'Parent/updateparentprofile.php': update_profile,
    # class lists and views
    'Parent/getAssignmentDetailspdf.php': by_class('assignmentinfo', """assignment_date, assignment_id, assignment_title, subject_name,
        assignment_detail, teacher_id, teacher_name, imgUrl, imgUrlOne, imgUrlTwo""", 'assignments', 'assignment_date'),
    'Parent/getVideoDetailspdf.php': by_class('assignmentinfo', """assignment_date, assignment_id, assignment_title, subject_name,
        assignment_detail, teacher_id, teacher_name, videoUrl, imgUrlOne, imgUrlTwo""", 'videos', 'assignment_date'),
    'Parent/studentassignmentview.php': lambda p: put('assignment_views', p),
    'Parent/studentvideoview.php': lambda p: put('video_views', p),
    'Parent/studentnoticeview.php': lambda p: put('notice_views', p),
    'Parent/getDailyActivityDetails.php': lst('dailyactivityinfo', """SELECT notice_date, notice_title, notice_description, teacher_id,
        teacher_full_name, img_url, teacher_notice_id, video_test FROM activities ORDER BY notice_date DESC"""),
    'Parent/updateActivityCount.php': activity_count,
    'Parent/getNoticeDetails.php': by_class('noticeinfo', """notice_date, notice_title, notice_description, teacher_id,
        teacher_full_name, img_url, img_urlOne, img_urlTwo, teacher_notice_id""", 'teacher_notices', 'notice_date'),
    'Parent/getSchoolNoticeDetails.php': lst('schoolnoticeinfo', """SELECT notice_created_date, title, description, img_url, img_urlOne,
        img_urlTwo FROM school_notices WHERE standard_id = :standard_id ORDER BY notice_created_date"""),
    'Parent/getSchoolCalendar.php': by_class('eventinfo', 'event_title, event_date, created_on, "desc"', 'calendar', 'created_on'),
    'Parent/getTeacherEvents.php': by_class('eventinfo', 'event_title, event_date, created_on, image, description, imageOne, imageTwo',
                                            'teacher_events', 'created_on'),
    'Parent/getEvents.php': by_class('eventinfo', 'event_title, event_date, created_on, description, img_url, img_urlOne, img_urlTwo',
                                     'school_events', 'created_on'),
    # child and class data
    'Parent/getdriverdetails.php': lst('driverinfo', """SELECT d.driver_id AS driver_id, full_name, mobile, gender, email,
        d.address AS address FROM drivers d JOIN students s ON s.driver_id = d.driver_id WHERE s.childid = :child_id"""),
    'Parent/getExamNames.php': lst('examNames', 'SELECT exam_name, exam_id FROM exams ORDER BY exam_id'),
    'Parent/getExamTimeTable.php': lst('examInfo', """SELECT exam_date, subject_name, start_time, end_time FROM exam_timetable
        WHERE standard_id = :standard_id AND section_id = :section_id AND exam_id = :exam_id ORDER BY exam_date, start_time"""),
    'Parent/getFeesDetail.php': fees,
    'Parent/getNotifications.php': by_student('notificationinfo', 'notif_subject, notif_message, send_time', 'notifications', 'send_time DESC'),
    'Parent/getTeacherList.php': lst('teacherInfo', """SELECT t.teacher_id AS teacher_id, image, teacher_name FROM teachers t
        JOIN teacher_classes c ON c.teacher_id = t.teacher_id WHERE standard_id = :standard_id AND section_id = :section_id ORDER BY t.rowid"""),
    'Parent/getVacations.php': lst('vacationInfo', """SELECT vacation_name, from_date, to_date FROM vacations
        WHERE standard_id = :standard_id ORDER BY from_date"""),
    'Parent/getReplyMsg.php': lambda p: {'reply': rows("""SELECT message, create_date_time, Srno FROM complaint_replies
        WHERE parent_id = :parent_id ORDER BY create_date_time DESC""", p)},
    # the drawer screens added to the app: attendance, bus, reports, results, settings, complaints, messages
    'Parent/getAttendance.php': by_student('attendanceinfo', 'attendance_date, status', 'attendance', 'attendance_date DESC'),
    'Parent/getBusAttendanceHomeToSchool.php': by_student('busattendanceinfo', 'attendance_date, attendance_time, status', 'bus_attendance',
                                                          'attendance_date DESC', 'child_id', "AND direction = 'home_to_school'"),
    'Parent/getBusAttendanceSchoolToHome.php': by_student('busattendanceinfo', 'attendance_date, attendance_time, status', 'bus_attendance',
                                                          'attendance_date DESC', 'child_id', "AND direction = 'school_to_home'"),
    'Parent/getCurrentBusLocation.php': lst('locationinfo', """SELECT b.bus_name AS bus_name, latitude, longitude, location_time
        FROM bus_locations b JOIN students s ON s.bus_name = b.bus_name WHERE s.childid = :child_id ORDER BY location_time DESC LIMIT 1"""),
    'Parent/getClassReport.php': by_student('reportinfo', 'report_date, subject_name, teacher_name, remark', 'class_reports', 'report_date DESC'),
    'Parent/getTestDetails.php': by_student('testinfo', 'test_date, test_name, subject_name, total_marks, obtained_marks', 'class_tests',
                                            'test_date DESC'),
    'Parent/getExamResult.php': by_student('resultinfo', 'subject_name, total_marks, obtained_marks', 'exam_results', 'rowid',
                                           extra='AND exam_id = :exam_id'),
    'Parent/getNotificationSettings.php': lst('settinginfo', """SELECT notification_type, COALESCE((SELECT status FROM notification_settings s
        WHERE s.parent_id = :parent_id AND s.notification_type = t.notification_type), '1') AS status FROM notification_types t
        WHERE EXISTS (SELECT 1 FROM parents WHERE parentid = :parent_id) ORDER BY t.rowid"""),
    'Parent/setNotificationSettings.php': set_setting,
    'Parent/setComplaint.php': lambda p: put('complaints', {**p, 'create_date_time': now()}),
    'Parent/getTeacherMessages.php': lst('messageinfo', """SELECT message, sender, create_date_time FROM messages WHERE parent_id = :parent_id
        AND teacher_id = :teacher_id AND student_id = :student_id ORDER BY rowid"""),
    'Parent/sendParentMessage.php': lambda p: put('messages', {**p, 'sender': 'parent', 'create_date_time': now()}),
    'Parent/studentanswersheetlatest.php': answer_sheet,
    # online exam
    'ExamModule/getOnlineExamList.php': lst('examlist', """SELECT test_id, test_name, no_of_que, duration, date_of_creation,
        CASE WHEN EXISTS (SELECT 1 FROM user_answers a WHERE a.test_id = t.test_id AND a.student_id = :student_id) THEN '1' ELSE '0' END
        AS test_attempt, (SELECT COALESCE(SUM(CAST(marks AS INTEGER)), 0) FROM exam_questions q WHERE q.test_id = t.test_id)
        AS marks FROM online_tests t WHERE standard_id = :std_id AND section_id = :sec_id
        ORDER BY date_of_creation DESC"""),
    'ExamModule/getOnlineExamQues.php': lambda p: {
        'exam_section': rows('SELECT section_name, sec_id FROM exam_sections WHERE test_id = :test_id ORDER BY rowid', p),
        'exam_questions': rows("""SELECT srno, sec_id, que_name, option_one, option_two, option_three, option_four, correct_option,
            marks FROM exam_questions WHERE test_id = :test_id ORDER BY CAST(srno AS INTEGER)""", p)},
    'ExamModule/setUserMarksData.php': set_marks,
    'ExamModule/getExamUserData.php': lambda p: {
        'user_examdata': rows("""SELECT student_id, sec_id, que_id, right_option, user_selected_options, correct_ans, marks FROM scored
            WHERE test_id = :test_id AND student_id = :student_id ORDER BY CAST(que_id AS INTEGER)""", p),
        'rankdata': rows("""SELECT student_id FROM scored WHERE test_id = :test_id GROUP BY student_id
            ORDER BY SUM(CAST(obtain_marks AS INTEGER)) DESC, student_id""", p)},
    'ExamModule/getExamSolution.php': lambda p: {'exam_solutions': rows("""SELECT que_id AS srno, s.sec_id AS sec_id,
        COALESCE(e.section_name, '') AS section_name, que_id, right_option, user_selected_options, marks, obtain_marks, que_name,
        option_one, option_two, option_three, option_four FROM scored s LEFT JOIN exam_sections e ON e.test_id = s.test_id
        AND e.sec_id = s.sec_id WHERE s.test_id = :test_id AND s.student_id = :student_id ORDER BY CAST(que_id AS INTEGER)""", p)},
}


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, ctype='application/json; charset=UTF-8'):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        url = urlparse(self.path)
        route = ROUTES.get('/'.join(unquote(url.path).split('/')[-2:]))
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length).decode('utf-8') if length else ''
        if not route:
            return self.reply(404, b'{}')
        p = defaultdict(str, {k: v[0] for k, v in parse_qs(url.query + '&' + body, keep_blank_values=True).items()})
        p['_host'] = self.headers.get('Host') or '127.0.0.1:%d' % self.server.server_address[1]
        with lock:
            try:
                out = route(p)
            except (ValueError, KeyError, TypeError, AttributeError, sqlite3.Error):
                out = {'success': 0}
        self.reply(200, json.dumps(out, ensure_ascii=False).encode('utf-8'))

    def do_GET(self):
        url = urlparse(self.path)
        path = unquote(url.path)
        if path.endswith('/_stub/count'):
            table = parse_qs(url.query).get('table', [''])[0]
            with lock:
                known = rows("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", (table,))
                n = db.execute('SELECT COUNT(*) FROM "%s"' % table).fetchone()[0] if known else 0
            return self.reply(200, json.dumps({'count': n}).encode())
        folder, _, name = path.rpartition('/')
        file = os.path.join(FILES, name)
        if name and (folder + '/').endswith(STATIC_BASES) and os.path.isfile(file):
            with open(file, 'rb') as f:
                return self.reply(200, f.read(), TYPES.get(os.path.splitext(name)[1].lower(), 'application/octet-stream'))
        self.reply(404, b'not found', 'text/plain')

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    load(os.path.join(HERE, 'seed.json'))
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler)
    print('listening on %d' % server.server_address[1], flush=True)
    server.serve_forever()
