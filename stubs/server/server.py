#!/usr/bin/env python3
"""Stand-in for the servers the CloudClassroom student app talks to (standard library only).

- The school platform ("lexin"), HTTP on 127.0.0.1:10030 (the app's server setting): login, courses, lessons,
  resources and their files, textbooks and bookmarks, exams and answers, homework, awards, groups, user centre,
  feedback, avatars, version check, knowledge points, the file server (vfsUrl = http://<host>/vfs), the web pages
  the app opens (sign-on forward, pay page, online resource, help centre). The app builds those page addresses
  on the server address without its port, so the same pages are also served on 127.0.0.1:80 (STUB_WEB_PORT) when
  that port can be had.
- The licence server (phone/bundingLicense, phone/unBundingLicense): always refuses, with a message.
- The message bridge, HTTP on 127.0.0.1:8262 (/server/services/apps/...): publishes to the MQTT broker
  (mosquitto on 127.0.0.1:1883), answers the teacher whose begin_class it last saw on a class, and the school
  server's copy of a resource.
Answers come from data.json; what the app sends is kept in memory (uploaded files in a temp dir).
A VIP resource needs paying, to everyone: no one has paid, and the pay page's Pay answers "Not paid yet".
Test-only controls (never called by the app): /stub/state, /stub/reset, /stub/version?version=.
"""
import copy
import datetime
import email.parser
import email.policy
import hashlib
import json
import os
import re
import socket
import struct
import sys
import tempfile
import threading
import time
import urllib.parse
import wave
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
BIND = os.environ.get('STUB_BIND', '127.0.0.1')
PORT = int(os.environ.get('STUB_PORT', '10030'))
BRIDGE_PORT = int(os.environ.get('STUB_BRIDGE_PORT', '8262'))
WEB_PORT = int(os.environ.get('STUB_WEB_PORT', '80'))
MQTT_HOST = os.environ.get('STUB_MQTT_HOST', '127.0.0.1')
MQTT_PORT = int(os.environ.get('STUB_MQTT_PORT', '1883'))
SALT = '<DOWNLOAD_TOKEN_SALT>'  # the app's DownloadUtil.buildDownloadToken
ROOTS = ('services', 'account', 'resource', 'download', 'vfs', 'api', 'rc', 'course', 'help', 'micro', 'stub', 'server')

LOCK = threading.RLock()
FILES = tempfile.mkdtemp(prefix='cloudclassroom-stub-')
D = {}   # data.json, as loaded
S = {}   # what the app sent
TEACHER_ON = {}  # classId -> {"userId", "name"} from the last begin_class seen


# ---------------------------------------------------------------- small real files
def png(color=(40, 120, 200), size=32):
    row = b'\x00' + bytes(color) * size
    def chunk(t, b):
        return struct.pack('>I', len(b)) + t + b + struct.pack('>I', zlib.crc32(t + b) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * size)) + chunk(b'IEND', b''))


def pdf(pages=3):
    objs = ['<< /Type /Catalog /Pages 2 0 R >>',
            '<< /Type /Pages /Kids [%s] /Count %d >>' % (' '.join('%d 0 R' % (4 + 2 * i) for i in range(pages)), pages),
            '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>']
    for i in range(pages):
        text = 'BT /F1 36 Tf 40 120 Td (Page %d) Tj ET' % (i + 1)
        objs.append('<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 300] /Contents %d 0 R '
                    '/Resources << /Font << /F1 3 0 R >> >> >>' % (5 + 2 * i))
        objs.append('<< /Length %d >>\nstream\n%s\nendstream' % (len(text), text))
    out, offs = b'%PDF-1.4\n', []
    for n, o in enumerate(objs, 1):
        offs.append(len(out))
        out += ('%d 0 obj\n%s\nendobj\n' % (n, o)).encode()
    xref = len(out)
    out += ('xref\n0 %d\n0000000000 65535 f \n' % (len(objs) + 1)).encode()
    out += b''.join(('%010d 00000 n \n' % o).encode() for o in offs)
    out += ('trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (len(objs) + 1, xref)).encode()
    return out


def wav(seconds=0.5, rate=8000):
    path = os.path.join(FILES, '.tmp.wav')
    w = wave.open(path, 'wb')
    w.setnchannels(1), w.setsampwidth(2), w.setframerate(rate)
    w.writeframes(b''.join(struct.pack('<h', 8000 if (i // 10) % 2 else -8000) for i in range(int(rate * seconds))))
    w.close()
    with open(path, 'rb') as f:
        data = f.read()
    os.remove(path)
    return data


def mp3(frames=20):
    # MPEG-1 layer III, 128 kbit/s, 44.1 kHz frames with empty side info: silence.
    return (b'\xff\xfb\x90\x64' + b'\x00' * 413) * frames


def mp4():
    # A placeholder: an ftyp box and a free box.
    return struct.pack('>I4s4sI8s', 24, b'ftyp', b'isom', 512, b'isomiso2') + struct.pack('>I4s', 16, b'free') + b'placehdr'


def apk(name):
    path = os.path.join(FILES, '.tmp.zip')
    with zipfile.ZipFile(path, 'w') as z:
        z.writestr('AndroidManifest.xml', '<manifest package="%s"/>' % name)
    with open(path, 'rb') as f:
        data = f.read()
    os.remove(path)
    return data


def page(title, body, script=''):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title><script>%s</script></head>'
            '<body><h1>%s</h1>%s</body></html>' % (title, script, title, body)).encode()


MAKERS = {'pdf': pdf, 'png': png, 'mp3': mp3, 'wav': wav, 'mp4': mp4,
          'html': lambda: page('Addition game', '<p>Drag the apples into the basket.</p>'),
          'doc': lambda: b'Worksheet: 1+1, 2+2, 3+3 (placeholder document)\n',
          'swf': lambda: b'FWS\x06' + struct.pack('<I', 16) + b'\x00' * 8}


def write_file(rel, data):
    path = os.path.join(FILES, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)
    return path


def file_size(rel):
    try:
        return os.path.getsize(os.path.join(FILES, rel))
    except OSError:
        return 0


# ---------------------------------------------------------------- state
def reset():
    with LOCK:
        with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
            D.clear()
            D.update(json.load(f))
        for rel, kind in D['files'].items():
            write_file(rel, MAKERS[kind]())
        write_file('pages/lecture.html', page('Online lecture', '<p>An online micro-lecture.</p>'))
        write_file('pages/yoya.html', page('YOYA lecture', '<p>A YOYA animated micro-lecture.</p>'))
        S.clear()
        S.update({'quizAnswers': [], 'examAnswers': {}, 'uploads': [], 'bookmarks': {}, 'avatars': {}, 'feedback': [],
                  'createdGroups': [], 'playHistory': [], 'viewLogs': [], 'performance': [], 'homeworkAnswers': {},
                  'deletedHomework': {}, 'messages': [], 'licenceRequests': [], 'nextId': 9000})
        TEACHER_ON.clear()


def user(uid):
    return next((u for u in D['users'] if u['userId'] == str(uid)), None)


def resource(rid):
    return next((r for r in D['resources'] if str(r['id']) == str(rid)), None)


def lessons():
    for c in D['courses']:
        for l in c['lessons']:
            yield c, l


def lesson(lid):
    return next((l for c, l in lessons() if str(l['id']) == str(lid)), None)


def new_id():
    S['nextId'] += 1
    return S['nextId']


def today():
    return datetime.date.today().strftime('%Y-%m-%d')


def vfs(host):
    return 'http://%s/vfs' % host


def element(r, uid, host):
    """A resource as the app's CourseElement reads it."""
    e = {'id': r['id'], 'resourceId': r['id'], 'name': r['name'], 'type': r['type'], 'fileType': r['fileType'],
         'size': file_size(r['source']) if r.get('source') else 0, 'dateline': int(time.time()) - 3600,
         'isNew': 1, 'shared': 1, 'isVip': r.get('isVip', 0),
         'needPay': bool(r.get('isVip')),
         'downLoad': bool(r.get('downLoad')), 'moduleType': r.get('moduleType', 'course')}
    for k in ('source', 'picPath', 'transPath'):
        if r.get(k):
            e[k] = r[k]
    if r.get('play'):
        e['playUrl'] = '%s/%s' % (vfs(host), r.get('transPath') or r['source'])
    if r.get('link'):
        e['source'] = '%s/%s' % (vfs(host), r['link'])
    return e


def annex(r):
    """A resource as the app's Annex reads it."""
    suffix = r['type']
    return {'id': r['id'], 'type': r['fileType'], 'fileType': r['fileType'], 'suffix': suffix, 'resSuffix': suffix,
            'resourceName': r['name'], 'size': file_size(r['source']), 'duration': r.get('duration', 0)}


def file_type(suffix):
    s = suffix.lower()
    if s in ('png', 'jpg', 'jpeg', 'gif', 'bmp'):
        return 'image'
    if s in ('amr', 'mp3', 'wav', 'aac', 'm4a'):
        return 'audio'
    if s in ('mp4', '3gp', 'flv', 'avi'):
        return 'video'
    if s in ('pdf', 'doc', 'docx', 'ppt', 'pptx', 'xls', 'xlsx', 'txt'):
        return 'office'
    return 'file'


def store_upload(field, filename, data, uid, **extra):
    """Saves an uploaded file as a new resource (downloadable by /resource/{id}/download) and returns it."""
    rid = new_id()
    name = os.path.basename(filename or field or 'upload')
    rel = 'up/%d_%s' % (rid, re.sub(r'[^A-Za-z0-9._-]', '_', name))
    write_file(rel, data)
    suffix = name.rsplit('.', 1)[-1].lower() if '.' in name else 'bin'
    r = {'id': rid, 'name': name.rsplit('.', 1)[0], 'type': suffix, 'fileType': file_type(suffix), 'source': rel, 'uploadedBy': uid}
    r.update(extra)
    D['resources'].append(r)
    S['uploads'].append({'id': rid, 'uid': uid, 'name': name, 'size': len(data), 'path': rel})
    return r


# ---------------------------------------------------------------- school platform answers
def login(p, q, f, h):
    u = next((x for x in D['users'] if x['username'] == p[0]), None)
    if u is None or u['password'] != p[1]:
        return {'success': False, 'msg': 'Wrong user name or password'}
    conf = dict(u.get('configs', {}))
    if conf.pop('serverMode', False):
        conf.update({'ip': h.split(':')[0], 'vsfurl': vfs(h)})
    info = {'userId': u['userId'], 'name': u['name'], 'username': u['username'], 'role': u['role'],
            'classIds': u.get('classIds'), 'schoolId': D['school']['id'], 'schoolName': D['school']['name'],
            'vfsUrl': vfs(h), 'currDate': today(), 'licenseEndTime': u.get('licenseEndTime'),
            'licenseCode': u.get('licenseCode'), 'configs': conf}
    return {k: v for k, v in info.items() if v is not None}


def course_list(p, q, f, h):
    u = user(p[0])
    classes = (u.get('classIds') or '').split(',') if u else []
    out = []
    for c in D['courses']:
        if c['classId'] not in classes or (q.get('teacherId') and q['teacherId'] != c['teacherId']):
            continue
        out.append({'name': c['name'], 'lessons': [
            {'id': l['id'], 'name': l['name'], 'assistant': [{'uid': a} for a in l.get('assistant', [])]}
            for l in c['lessons']]})
    return out


def knowledge(p, q, f, h):
    depth, parent = int(p[2] or 0), f.get('parentId') or q.get('parentId')
    level = D['knowledge']
    if parent:
        def find(nodes):
            for n in nodes:
                if n['id'] == parent:
                    return n
                found = find(n.get('children', []))
                if found:
                    return found
        node = find(level)
        level = node.get('children', []) if node else []
    elif depth > 0:
        level = []
    return {'success': True, 'list': [{'id': n['id'], 'name': n['name']} for n in level]}


def textbook(p, q, f, h):
    l = lesson(p[0])
    t = l.get('textbook') if l else None
    if not t:
        return {}
    return {'url': '%s/%s' % (vfs(h), t['file']), 'teacherbook_url': '%s/%s' % (vfs(h), t['teacherFile']),
            'resourceId': t['resourceId'], 'bookId': t['bookId'], 'textbookImg': '%s/%s' % (vfs(h), t['cover']),
            'levelName': t['levelName'], 'gradeName': t['gradeName'], 'subjectName': t['subjectName'],
            'versionName': t['versionName']}


def tutorial_list(p, q, f, h):
    l = lesson(p[0])
    if not l:
        return []
    return [element(resource(rid), p[1], h) for rid in l['resources'] if resource(rid)]


def ranking(p, q, f, h):
    u = user(p[0])
    klass = next((c for c in D['classes'] if u and c['id'] in (u.get('classIds') or '').split(',')), None)
    members = klass['students'] if klass else []
    rank = sorted(({'name': user(s)['name'], 'reward': D['awards'].get(s, {}).get('total', 0)} for s in members),
                  key=lambda r: -r['reward'])
    return {'todayReward': D['awards'].get(str(p[0]), {}).get('today', 0), 'rankList': rank}


def performance(p, q, f, h):
    kind = q.get('type') or f.get('type')
    for s in (q.get('students') or f.get('students') or '').split(','):
        if s:
            a = D['awards'].setdefault(s, {'today': 0, 'total': 0})
            if kind == '0':
                a['today'] += 1
                a['total'] += 1
    S['performance'].append({'teacherId': p[0], 'type': kind, 'students': q.get('students') or f.get('students')})
    return {'success': True}


def question(qid, uid=None, with_student=True):
    qu = next((x for x in D['questions'] if str(x['id']) == str(qid)), None)
    if qu is None:
        return None
    dto = {'id': qu['id'], 'type': qu['type'], 'questionType': qu['type'], 'title': qu['title'],
           'questionTitle': qu['title'], 'options': qu['options'], 'answer': qu['answer'], 'analysis': qu['analysis']}
    if qu.get('attach'):
        r = resource(qu['attach'])
        dto.update({'fileType': r['fileType'], 'filePath': r['source'], 'resourceModuleId': str(r['id']),
                    'suffix': r['type']})
    done = S['examAnswers'].get(str(uid), {}).get(str(qu['id'])) if with_student else None
    if done:
        dto['stdAnswer'] = done.get('answer')
        dto['success'] = done.get('success')
    return dto


def exam_list(p, q, f, h):
    l = lesson(q.get('courseId'))
    return [{'id': e['id'], 'examName': e['examName']} for e in D['exams'] if l and e['id'] in l.get('exams', [])]


def exam_questions(p, q, f, h):
    e = next((x for x in D['exams'] if x['id'] == p[1]), None)
    return [question(i, p[0]) for i in e['questions']] if e else []


def exam_answer(p, q, f, h):
    answers = json.loads(f.get('answers') or '[]')
    mine = S['examAnswers'].setdefault(p[0], {})
    for a in answers:
        mine[str(a.get('id'))] = {'answer': a.get('answer'), 'success': a.get('success')}
    return {'result': 'success'}


def quiz_info(p, q, f, h):
    return question(p[0], with_student=False) or {}


def quiz_answer(p, q, f, h):
    S['quizAnswers'].append({'quizId': p[0], 'studentno': f.get('studentno'), 'answer': f.get('answer'),
                             'success': f.get('success')})
    return {'success': True}


def homework_row(hw, uid):
    t = user(hw['teacher'])
    return {'id': hw['id'], 'content': hw['content'], 'dateline': int(time.time()) - hw['daysAgo'] * 86400 - 600,
            'isAnswered': 1 if homework_answer(hw, uid) else 0, 'star': 0, 'readed': 1,
            'teacherId': hw['teacher'], 'teacherName': t['name'] if t else ''}


def homework_answer(hw, uid):
    return S['homeworkAnswers'].get(str(uid), {}).get(str(hw['id'])) or hw.get('answered', {}).get(str(uid))


def homework(hid):
    return next((x for x in D['homework'] if str(x['id']) == str(hid)), None)


def homework_list(p, q, f, h):
    in_class = q.get('diff') == '1'
    gone = S['deletedHomework'].get(p[0], [])
    rows = [homework_row(x, p[0]) for x in D['homework'] if bool(x.get('inClass')) == in_class and x['id'] not in gone]
    for key in reversed((q.get('orderby') or 'date').split(',')):
        if key == 'date':
            rows.sort(key=lambda r: -r['dateline'])
        elif key == 'isAnswered':
            rows.sort(key=lambda r: r['isAnswered'])
        elif key == 'tea':
            rows.sort(key=lambda r: r['teacherName'])
    page, limit = int(q.get('page') or 1), int(q.get('limit') or 10)
    return rows[(page - 1) * limit: page * limit]


def homework_content(p, q, f, h):
    hw = homework(p[1])
    if not hw:
        return 'error'
    ans = homework_answer(hw, p[0]) or {}
    out = {'id': hw['id'], 'content': hw['content'], 'end': hw.get('end', '-1'), 'canEndUp': bool(hw.get('canEndUp')),
           'resList': [annex(resource(r)) for r in hw.get('resList', [])], 'score': hw.get('score', ''),
           'isAnswered': 1 if ans else 0, 'comment': ans.get('comment', hw.get('comment', '')) if ans else ''}
    if ans:  # the reference answer, mark and comment are shown once the student has answered
        out.update({'referenceAnswer': hw.get('referenceAnswer', ''), 'myScore': ans.get('myScore', ''),
                    'referenceAnswerAttachs': [annex(resource(r)) for r in hw.get('referenceAnswerAttachs', [])],
                    'answer': [annex(resource(r)) for r in ans.get('answer', [])]})
    return out


def homework_answers(p, q, f, h):
    hw = homework(p[1])
    ans = (homework_answer(hw, p[0]) if hw else None) or {}
    return {'content': ans.get('content', ''), 'answer': [annex(resource(r)) for r in ans.get('answer', [])],
            'audioComment': [annex(resource(r)) for r in ans.get('audioComment', [])]}


def homework_submit(p, q, f, h, files=()):
    hw = homework(p[1])
    if not hw:
        return {'success': False, 'message': 'No such homework'}
    ids = [store_upload(n, fn, data, p[0])['id'] for n, fn, data in files]
    for rid in ids:
        if resource(rid)['fileType'] == 'audio':
            resource(rid)['duration'] = int(float(f.get('duration') or 0))
    S['homeworkAnswers'].setdefault(p[0], {})[str(hw['id'])] = {
        'content': f.get('content', ''), 'answer': ids, 'uuid': f.get('uuid'), 'diff': f.get('diff')}
    return {'success': True, 'message': 'Submitted', 'referenceAnswer': hw.get('referenceAnswer', ''),
            'referenceAnswerAttachs': [annex(resource(r)) for r in hw.get('referenceAnswerAttachs', [])]}


def homework_classes(p, q, f, h):
    hw = homework(p[0])
    t = user(hw['teacher']) if hw else None
    return [{'gradeClassName': c['name']} for c in D['classes'] if t and c['id'] in t['classIds'].split(',')]


def homework_delete(p, q, f, h):
    S['deletedHomework'].setdefault(p[0], []).append(int(p[1]))
    return {'success': True}


def upload_small_class(p, q, f, h, files=()):
    l = lesson(f.get('courseId'))
    if not l:
        return {'success': False, 'msg': 'No such lesson'}
    for n, fn, data in files:
        r = store_upload(n, fn, data, p[0], description=f.get('description', ''), pointIds=f.get('pointIds', ''),
                         moduleType='micro')
        if r['fileType'] == 'video':
            r.update({'play': True, 'downLoad': True})
        l['resources'].append(r['id'])
        D['micro'].setdefault(p[0], []).append(r['id'])
    return {'success': True}


def play_history(p, q, f, h):
    S['playHistory'].append(dict(q))
    return {'success': True}


def view_log(p, q, f, h):
    S['viewLogs'].append({'uid': p[0], 'id': p[1], 'moduleType': q.get('moduleType')})
    return {'success': True}


def member(uid):
    u = user(uid)
    return {'id': uid, 'uid': uid, 'name': u['name'] if u else uid}


def group_list(p, q, f, h):
    mine = [g for g in D['groups'] if g['classId'] in p[1].split(',') and p[0] in g['students']]
    return {'success': True, 'classDefault': any(g['default'] for g in mine), 'list': [
        {'id': g['id'], 'name': g['name'], 'groupName': g['groupName'], 'teacherName': g['teacherName'],
         'default': g['default'], 'students': [member(s) for s in g['students']]} for g in mine]}


def class_students(p, q, f, h):
    ids = (q.get('classIds') or '').split(',')
    return [member(s) for c in D['classes'] if c['id'] in ids for s in c['students']]


def create_group(p, q, f, h):
    uids = [x for x in (f.get('uids') or '').split(',') if x]
    gid, activity = f.get('groupId'), p[1]
    taken = [s for g in D['groups'] if g.get('activity') == activity and g['id'] != gid for s in g['students']]
    dual = [s for s in uids if s in taken]
    if dual:
        return {'success': False, 'msg': 'Some students are already in a group', 'list': dual}
    g = next((x for x in D['groups'] if x['id'] == gid), None)
    if g is None:
        u = user(p[0])
        g = {'id': 'c%d' % new_id(), 'classId': (u.get('classIds') or '').split(',')[0], 'activity': activity,
             'groupName': 'Student groups', 'teacherName': '', 'default': 0}
        D['groups'].append(g)
    g.update({'name': f.get('name') or 'Group', 'students': uids})
    S['createdGroups'].append({'uid': p[0], 'activity': activity, 'id': g['id'], 'name': g['name'], 'uids': uids})
    return {'success': True, 'id': g['id']}


def weike(r, uid):
    return {'id': str(r['id']), 'resourceId': str(r['id']), 'resourceName': r['name'], 'suffix': r['type'],
            'clicks': str(sum(1 for v in S['viewLogs'] if v['id'] == str(r['id']))), 'filepath': r.get('source'),
            'playUrl': None, 'description': r.get('description', ''), 'picPath': r.get('picPath'),
            'moduleType': r.get('moduleType', 'micro'), 'isVip': r.get('isVip', 0),
            'needPay': bool(r.get('isVip'))}


def user_space(p, q, f, h):
    u = user(p[0])
    classes = (u.get('classIds') or '').split(',') if u else []
    mine = [c for c in D['courses'] if c['classId'] in classes]
    micro = [resource(r) for r in D['micro'].get(p[0], []) if resource(r)]
    items = []
    for r in micro:
        w = weike(r, p[0])
        if r.get('play'):
            w['playUrl'] = '%s/%s' % (vfs(h), r.get('transPath') or r['source'])
        items.append(w)
    return {'success': True, 'courseCount': str(len(mine)), 'microCount': str(len(micro)),
            'resourceCount': str(sum(len(l['resources']) for c in mine for l in c['lessons'])),
            'examCount': str(sum(len(l.get('exams', [])) for c in mine for l in c['lessons'])),
            'homeworkCount': str(len(D['homework'])), 'microList': items}


def feedback(p, q, f, h):
    S['feedback'].append({'uid': p[0], 'to': p[1], 'msg': f.get('msg')})
    return {'success': True}


def yoya(p, q, f, h):
    r = resource(p[0])
    if not r or r['type'] != 'yoya':
        return {'success': False, 'msg': 'Not a YOYA lecture'}
    return {'success': True, 'url': '%s/pages/yoya.html?id=%s&uid=%s' % (vfs(h), p[0], p[1])}


def get_marks(p, q, f, h):
    pages = S['bookmarks'].get('%s/%s' % (p[0], p[1]), [])
    return {'success': True, 'marks': [{'page': n} for n in sorted(pages)]}


def save_mark(p, q, f, h):
    n = q.get('page') or f.get('page')
    if not n:
        return {'success': False, 'msg': 'No page'}
    pages = S['bookmarks'].setdefault('%s/%s' % (p[0], p[1]), [])
    if q.get('remove') or f.get('remove'):
        if int(n) in pages:
            pages.remove(int(n))
    elif int(n) not in pages:
        pages.append(int(n))
    return {'success': True}


def is_vip(p, q, f, h):
    r = resource(p[1])
    if not r:
        return {'success': False, 'msg': 'No such resource'}
    return {'success': True, 'isVip': not r.get('isVip')}


def licence(action):
    def answer(p, q, f, h):
        S['licenceRequests'].append({'action': action, 'uid': q.get('uid'), 'code': q.get('code'),
                                     'deviceId': q.get('deviceId')})
        return {'success': False, 'message': 'The licence server refuses to %s this device.' % action}
    return answer


def version(p, q, f, h):
    return D['version']


def avatar_upload(p, q, f, h, files=()):
    for n, fn, data in files:
        S['avatars'][p[0]] = store_upload(n, fn, data, p[0])['source']
    return {'success': True}


LEXIN = [
    (r'auth/([^/]+)/([^/]+)', login),
    (r'user/(\w+)/lessons', course_list),
    (r'course/(\w+)/(\w+)/(\w+)/knowledge', knowledge),
    (r'course/(\w+)/textbook', textbook),
    (r'course/(\w+)/resource/(\w+)/list', tutorial_list),
    (r'user/(\w+)/student/(\w+)/ranking', ranking),
    (r'teacher/(\w+)/save/performance', performance),
    (r'course/quiz/(\w+)/answer', quiz_answer),
    (r'course/quiz/(\w+)/info', quiz_info),
    (r'courseExam/(\w+)/list', exam_list),
    (r'course/exam/(\w+)/(\w+)/new', exam_questions),
    (r'courseExam/(\w+)/anwser', exam_answer),
    (r'homework/list/(\w+)', homework_list),
    (r'homework/(\w+)/content/(\w+)', homework_content),
    (r'homework/clazz/(\w+)', homework_classes),
    (r'homework/(\w+)/answer/(\w+)/list', homework_answers),
    (r'homework/(\w+)/answer/(\w+)', homework_submit),
    (r'homework/(\w+)/del/(\w+)', homework_delete),
    (r'course/(\w+)/uploadSmallClass', upload_small_class),
    (r'resource/saveVideoPlayHistory', play_history),
    (r'coursemicro/viewlog/(\w+)/(\w+)', view_log),
    (r'group/(\w+)/get/([\w,]+)/group', group_list),
    (r'teacher/(\w+)/class/students', class_students),
    (r'group/(\w+)/create/(\w+)/student/group', create_group),
    (r'course/user/(\w+)/space', user_space),
    (r'pm/(\w+)/send/(\w+)', feedback),
    (r'course/play/yoya/(\w+)/(\w+)', yoya),
    (r'course/user/(\w+)/textbook/(\w+)/mark', get_marks),
    (r'course/user/(\w+)/textbook/(\w+)/mark/save', save_mark),
    (r'course/isvip/(\w+)/(\w+)', is_vip),
    (r'phone/bundingLicense', licence('bind')),
    (r'phone/unBundingLicense', licence('unbind')),
    (r'config/course-student-android-version', version),
    (r'user/(\w+)/avatar/upload', avatar_upload),
]
UPLOADS = (homework_submit, upload_small_class, avatar_upload)


# ---------------------------------------------------------------- web pages the app opens
PAY_SCRIPT = '''
function bridge() { return window.android; }
function pay() {
  var x = new XMLHttpRequest();
  x.open('GET', '/rc/pay/status?username=%(user)s&resourceModuleId=%(ids)s');
  x.onload = function () {
    var paid = JSON.parse(x.responseText).paid;
    if (paid) { bridge().success(true, 'Payment done'); } else { bridge().error('Not paid yet'); }
  };
  x.send();
}
function back() { bridge().back(); }
'''


def pay_page(q):
    ids = q.get('resourceModuleId', '')
    names = ', '.join(r['name'] for r in (resource(i) for i in ids.split(',')) if r)
    script = PAY_SCRIPT % {'user': urllib.parse.quote(q.get('username', '')), 'ids': urllib.parse.quote(ids)}
    return page('Buy VIP resource', '<p>%s</p><button id="pay" onclick="pay()">Pay</button>'
                '<button id="back" onclick="back()">Back</button>' % names, script)


def pay_status(q):
    return {'paid': False}


# ---------------------------------------------------------------- the message bridge (MQTT 3.1.1, QoS 0)
def mqtt_packet(kind, body):
    n, rem = len(body), b''
    while True:
        b, n = n % 128, n // 128
        rem += bytes([b | (0x80 if n else 0)])
        if not n:
            return bytes([kind]) + rem + body


def mqtt_str(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def mqtt_connect(client_id):
    s = socket.create_connection((MQTT_HOST, MQTT_PORT), timeout=10)
    s.sendall(mqtt_packet(0x10, mqtt_str('MQTT') + b'\x04\x02' + struct.pack('>H', 60) + mqtt_str(client_id)))
    ack = mqtt_read(s)
    if ack is None or ack[0] >> 4 != 2 or ack[1][1] != 0:
        raise IOError('MQTT connect refused')
    return s


def mqtt_read(s):
    head = s.recv(1)
    if not head:
        return None
    n, mult = 0, 1
    while True:
        b = s.recv(1)[0]
        n += (b & 127) * mult
        mult *= 128
        if not b & 128:
            break
    body = b''
    while len(body) < n:
        chunk = s.recv(n - len(body))
        if not chunk:
            return None
        body += chunk
    return head[0], body


def publish(topic, message):
    s = mqtt_connect('stub-bridge-pub-%d-%d' % (os.getpid(), threading.get_ident()))
    try:
        s.sendall(mqtt_packet(0x30, mqtt_str(topic) + message.encode('utf-8')))
        s.sendall(b'\xe0\x00')
    finally:
        s.close()


def seen(topic, payload):
    """Records begin_class / stop_class orders published to a class topic."""
    classes = topic.rsplit('/', 1)[-1].split(',')
    for part in payload.split(':endTag'):
        try:
            order = json.loads(part)
        except ValueError:
            continue
        cmd = order.get('command') if isinstance(order, dict) else None
        with LOCK:
            for c in classes:
                if cmd == 'native://begin_class' and order.get('teacherId'):
                    TEACHER_ON[c] = {'userId': str(order['teacherId']), 'name': order.get('name', '')}
                elif cmd == 'native://stop_class' and TEACHER_ON.get(c, {}).get('userId') == str(order.get('teacherId')):
                    TEACHER_ON.pop(c, None)


def watch_classes():
    while True:
        try:
            s = mqtt_connect('stub-bridge-watch-%d' % os.getpid())
            s.sendall(mqtt_packet(0x82, struct.pack('>H', 1) + mqtt_str('/topic/event/class/#') + b'\x00'))
            s.settimeout(20)
            pinged = time.time()
            while True:
                # The broker counts only what this client sends: ping in time even while orders keep arriving.
                if time.time() - pinged > 20:
                    s.sendall(b'\xc0\x00')
                    pinged = time.time()
                try:
                    pkt = mqtt_read(s)
                except socket.timeout:
                    continue
                if pkt is None:
                    break
                if pkt[0] >> 4 == 3:
                    tlen = struct.unpack('>H', pkt[1][:2])[0]
                    topic = pkt[1][2:2 + tlen].decode('utf-8', 'replace')
                    skip = 2 + tlen + (2 if (pkt[0] >> 1) & 3 else 0)
                    seen(topic, pkt[1][skip:].decode('utf-8', 'replace'))
        except (OSError, IOError):
            pass
        time.sleep(1)


def bridge(path, q, f):
    m = re.match(r'/server/services/apps/(.*)$', path)
    rest = m.group(1) if m else ''
    if rest == 'mq/student/sendmessage':
        S['messages'].append({'topic': f.get('topic'), 'message': f.get('message'), 'uid': f.get('uid')})
        try:
            publish(f.get('topic') or '', f.get('message') or '')
        except (OSError, IOError) as e:
            return 500, {'success': False, 'msg': 'broker: %s' % e}
        return 200, {'success': True}
    m = re.match(r'mq/([\w,]+)/getOnClassTeacher$', rest)
    if m:
        with LOCK:
            t = TEACHER_ON.get(m.group(1)) or next((TEACHER_ON[c] for c in m.group(1).split(',') if c in TEACHER_ON), None)
        return 200, (t or '')
    m = re.match(r'school/getResourceInfo/(\w+)$', rest)
    if m:
        r = resource(m.group(1))
        if not r or not r.get('source'):
            return 200, {'resourceId': m.group(1), 'state': -1}
        return 200, {'resourceId': str(r['id']), 'filePath': f.get('pdfPath') or r.get('transPath') or r['source'],
                     'state': 2}
    return 404, {'success': False, 'msg': 'unknown path'}


# ---------------------------------------------------------------- HTTP plumbing
def body_of(handler):
    if handler.headers.get('Transfer-Encoding', '').lower() == 'chunked':
        data = b''
        while True:
            size = int(handler.rfile.readline().split(b';')[0].strip() or b'0', 16)
            if size == 0:
                handler.rfile.readline()
                return data
            data += handler.rfile.read(size)
            handler.rfile.readline()
    n = int(handler.headers.get('Content-Length') or 0)
    return handler.rfile.read(n) if n else b''


def parse_body(handler, data):
    """Returns (form fields, [(field, filename, bytes)])."""
    ctype = handler.headers.get('Content-Type', '')
    if ctype.startswith('multipart/form-data'):
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + data)
        form, files = {}, []
        for part in msg.iter_parts():
            name = part.get_param('name', header='content-disposition')
            payload = part.get_payload(decode=True) or b''
            if part.get_filename() is not None:
                files.append((name, part.get_filename(), payload))
            else:
                form[name] = payload.decode('utf-8', 'replace')
        return form, files
    return {k: v[-1] for k, v in urllib.parse.parse_qs(data.decode('utf-8', 'replace'), keep_blank_values=True).items()}, []


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        if os.environ.get('STUB_LOG'):
            sys.stderr.write('%s %s\n' % (self.server.server_port, fmt % args))

    def send(self, code, body, ctype='application/json; charset=utf-8', headers=()):
        if not isinstance(body, bytes):
            body = (body if isinstance(body, str) else json.dumps(body, ensure_ascii=False)).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def send_file(self, rel, ctype=None):
        path = os.path.normpath(os.path.join(FILES, rel))
        if not path.startswith(FILES + os.sep) or not os.path.isfile(path):
            return self.send(404, {'success': False, 'msg': 'no such file'})
        with open(path, 'rb') as fh:
            data = fh.read()
        types = {'pdf': 'application/pdf', 'png': 'image/png', 'mp3': 'audio/mpeg', 'wav': 'audio/wav',
                 'mp4': 'video/mp4', 'html': 'text/html; charset=utf-8', 'apk': 'application/vnd.android.package-archive'}
        self.send(200, data, ctype or types.get(rel.rsplit('.', 1)[-1].lower(), 'application/octet-stream'))

    def do_GET(self):
        self.handle_any(b'')

    def do_HEAD(self):
        self.handle_any(b'')

    def do_POST(self):
        self.handle_any(body_of(self))

    def handle_any(self, data):
        url = urllib.parse.urlsplit(self.path)
        q = {k: v[-1] for k, v in urllib.parse.parse_qs(url.query, keep_blank_values=True).items()}
        form, files = parse_body(self, data) if data else ({}, [])
        host = self.headers.get('Host') or '%s:%d' % (BIND, self.server.server_port)
        try:
            with LOCK:
                if self.server.server_port == BRIDGE_PORT:
                    code, out = bridge(url.path, q, form)
                    return self.send(code, out)
                self.route(urllib.parse.unquote(url.path), q, form, files, host)
        except Exception as e:  # a stub bug must not look like a network failure
            import traceback
            traceback.print_exc()
            self.send(500, {'success': False, 'msg': 'stub error: %s' % e})

    def route(self, path, q, f, files, host):
        parts = path.strip('/').split('/')
        if parts and parts[0] not in ROOTS and len(parts) > 1:  # a web root set in the app's server setting
            path = '/' + '/'.join(parts[1:])
        if path.startswith('/services/lexin/'):
            rest = path[len('/services/lexin/'):]
            for pattern, fn in LEXIN:
                m = re.match(pattern + '$', rest)
                if m:
                    out = fn(m.groups(), q, f, host, files) if fn in UPLOADS else fn(m.groups(), q, f, host)
                    return self.send(200, out)
            return self.send(404, {'success': False, 'msg': 'unknown path'})
        m = re.match(r'/account/(\w+)/avatar$', path)
        if m:
            rel = S['avatars'].get(m.group(1))
            if rel:
                return self.send_file(rel)
            return self.send(404, b'') if q.get('default') == 'false' else self.send(200, png((200, 200, 200)), 'image/png')
        m = re.match(r'/resource/(\w+)/download$', path)
        if m:
            rid = m.group(1).split('_')[0]
            expect = hashlib.md5((q.get('random', '') + m.group(1) + q.get('timestamp', '') + SALT).encode()).hexdigest()
            r = resource(rid)
            if q.get('token', '').upper() != expect.upper():
                return self.send(403, {'success': False, 'msg': 'bad download token'})
            if not r or not r.get('source'):
                return self.send(404, {'success': False, 'msg': 'no such resource'})
            return self.send_file(r.get('transPath') if m.group(1).endswith('_pdf') and r.get('transPath') else r['source'])
        if path == '/micro/play' and resource(q.get('id')):
            r = resource(q.get('id'))
            return self.send_file(r.get('transPath') or r['source'])
        m = re.match(r'/download/([\w.-]+\.apk)$', path)
        if m:
            return self.send(200, apk(m.group(1)[:-4]), 'application/vnd.android.package-archive')
        if path.startswith('/vfs/fleaf_download/blackboard/'):
            return self.send(200, png((250, 250, 250)), 'image/png')
        if path.startswith('/vfs/'):
            return self.send_file(path[len('/vfs/'):])
        if path == '/api/autologin':
            fwd = q.get('forwardUrl') or '/fleaf'
            fwd = ('' if fwd.startswith('/') else '/') + fwd
            fwd += ('&' if '?' in fwd else '?') + 'username=' + urllib.parse.quote(q.get('username', ''))
            return self.send(302, b'', 'text/plain', [('Location', fwd)])
        if path == '/fleaf':
            return self.send(200, page('Clover', '<p>Signed in as %s.</p>' % q.get('username', '')), 'text/html; charset=utf-8')
        if path == '/rc/pay/resource':
            return self.send(200, pay_page(q), 'text/html; charset=utf-8')
        if path == '/rc/pay/status':
            return self.send(200, pay_status(q))
        m = re.match(r'/course/(\w+)/online/view$', path)
        if m and resource(m.group(1)):
            return self.send_file(resource(m.group(1))['source'])
        if path == '/help/center':
            return self.send(200, page('Help centre', '<p>Help for the %s.</p>' % q.get('role', '')), 'text/html; charset=utf-8')
        if path == '/stub/state':
            return self.send(200, dict(S, teachersOnClass=TEACHER_ON))
        if path == '/stub/reset':
            reset()
            return self.send(200, {'success': True})
        if path == '/stub/version':
            D['version']['version'] = q.get('version', D['version']['version'])
            return self.send(200, D['version'])
        self.send(404, {'success': False, 'msg': 'unknown path'})


def serve(port):
    srv = ThreadingHTTPServer((BIND, port), Handler)
    srv.daemon_threads = True
    threading.Thread(target=srv.serve_forever, daemon=True).start()
    return srv


def main():
    reset()
    serve(PORT)
    serve(BRIDGE_PORT)
    try:
        serve(WEB_PORT)
    except OSError as e:
        print('web pages not served on port %d: %s' % (WEB_PORT, e), flush=True)
    threading.Thread(target=watch_classes, daemon=True).start()
    print('stub servers on %s:%d and :%d, files in %s' % (BIND, PORT, BRIDGE_PORT, FILES), flush=True)
    try:
        while True:
            time.sleep(3600)
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
