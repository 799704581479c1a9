/*
 * Static helpers build request URLs under Const.SERVER, send them through the HttpUtil singleton
 * (or UploadUtil for file uploads), and either return the raw response text or parse it with Gson
 * into model objects. Query values are added either by string concatenation or by
 * HttpUtil.formatUrl from a parameter map, while POST calls pass a map of form values to
 * httpPostForString. Calls are independent of one another: apart from the static mode field, no
 * state is kept between them, and each result comes back directly as the return value. Parsing
 * methods turn a null response into null or an empty list rather than throwing.
 */
package com.belterix.cloudclassroom.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.interfaces.OnProgressChangedListener;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.FileTypeFilter;
import com.belterix.cloudclassroom.utils.HttpUtil;
import com.belterix.cloudclassroom.utils.LicenseManager;
import com.belterix.cloudclassroom.utils.LogManager;
import com.belterix.cloudclassroom.utils.StringUtil;
import com.belterix.cloudclassroom.utils.UploadUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class OperateData {
	public static final String TAG = "OperateData";
	
	/**
	 * Two selectable values for the mode field, which starts at HTTP.
	 */
	public static final int HTTP = 0x22221111;
	public static final int LOCAL = 0x99991111;

	public static int mode = HTTP;
					
	/**
	 * 调用同步登录接口
	 * @param username  用户名
	 * @param password  密码
	 * @return 返回用户信息
	 */
	public static StudentInfo loginStudent(String username, String password, Context context) throws ClientProtocolException, 
			IOException, JsonParseException, HttpException {
		StudentInfo info = null;
		
		// Username and password become path segments, so Uri.encode escapes characters such as '/'
		// or spaces that would otherwise split or break the path.
		String loginUrl = Const.SERVER + "/services/lexin/auth/" + Uri.encode(username) + "/" + Uri.encode(password);
		Map<String, Object> params = new HashMap<String, Object>();
		// The license code from LicenseManager and this device's identifier are appended as query
		// parameters by formatUrl.
		params.put("code", LicenseManager.getInstance(context).getLicenseCode());
		params.put("deviceId", AppClassClient.getInstance().getDeviceIdentifyId());
		loginUrl = HttpUtil.getInstance().formatUrl(loginUrl, params);
		String ret = HttpUtil.getInstance().httpGetForString(context, loginUrl);

		// A null response leaves info null, so callers must treat null as a failed login instead
		// of expecting an exception.
		if(ret!=null) {
			Gson gson = new Gson();
			Type type = new TypeToken<StudentInfo>(){}.getType();
			info = gson.fromJson(ret, type);
		}
		return info;
	}
	
	/**
	 * 得到学生课程课件列表信息
	 * @param uid  用户id
	 * @return  返回课程列表信息
	 */
	public static List<Course> getCourseList(String uid, Context context, String teacherId) throws HttpException, IOException {
		// Starting from an empty list means a null response yields an empty list rather than null.
		List<Course> list = new ArrayList<Course>();
		
		Gson gson = new Gson();
		String requestUrl = Const.SERVER + "/services/lexin/user/" + uid + "/lessons";
		// teacherId is optional, and it is appended as a query parameter only when given.
		if(teacherId != null) {
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("teacherId", teacherId);
			requestUrl = HttpUtil.getInstance().formatUrl(requestUrl, params);
		}
		String ret = HttpUtil.getInstance().httpGetForString(context, requestUrl);
		
		if(ret != null) {
			Type type = new TypeToken<List<Course>>(){}.getType();
			try {
				list = gson.fromJson(ret, type);
				// Gson can give null, for example for an empty body, so an empty list is returned
				// instead to keep the result non-null.
				if(list == null) {
					return new ArrayList<Course>();
				}
			
				for(Course item : list) {
					// Each course's lessons are sorted by id, highest first: ids 3, 7, 5 become 7,
					// 5, 3. getLessons must not return null here, or Collections.sort throws.
					Collections.sort(item.getLessons(), new Comparator<Subject>() {

						@Override
						public int compare(Subject lhs, Subject rhs) {
							return lhs.getId() > rhs.getId() ? -1 : (lhs.getId() == rhs.getId() ? 0 : 1);
						}});
				}
				
			}catch(JsonSyntaxException e) {
				e.printStackTrace();
				throw new IOException(e.getMessage(), e);
			}
			LogManager.d(TAG, ret);
		}
		
		return list;
	}
	
	/**
	 * 获得知识点的内容
	 * 
	 * @return json格式的返回值
	 * 
	 * @throws HttpException
	 */
	public static String getKnowledgePoint(Context context, String courseId, String schoolId, String depth, String parentId) throws HttpException {
		// courseId, schoolId and depth go both into the path and into the POST form.
		String url = Const.SERVER + String.format("/services/lexin/course/%1$s/%2$s/%3$s/knowledge", courseId, schoolId, depth);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("courseId", courseId);
		params.put("schoolId", schoolId);
		params.put("depth", depth);
		// parentId is sent only when it is non-empty.
		if (!StringUtil.isEmpty(parentId)) {
			params.put("parentId", parentId);
		}
		
		return HttpUtil.getInstance().httpPostForString(context, url, params);
	}
	
	/**
	 * 从服务器上获取教材资源地址
	 * @param courseId  课程id
	 * @return	返回json格式的返回值
	 * @throws HttpException
	 * @throws JSONException 
	 */
	public static String getJCResources(long courseId, Context context) throws HttpException, JSONException {
		
		// The raw response, possibly null, is returned for the caller to parse.
		String ret = HttpUtil.getInstance().httpGetForString(context, Const.SERVER + "/services/lexin/course/" + courseId + "/textbook");
		return ret;
	}
	
	/**
	 * 获得课程资源列表
	 * 
	 * @param uid 用户id
	 * @return 返回可识别类型的CourseElement 集合
	 * 
	 * @throws HttpException
	 * @throws IOException 
	 */
	public static List<CourseElement> getTutorialList(long courseId, String uid, Context context) throws HttpException, IOException {
		List<CourseElement> list = new ArrayList<CourseElement>();
		List<CourseElement> afterlist = new ArrayList<CourseElement>();
		Gson gson = new Gson();
		// The fixed query asks for up to 1000 entries and sets the supportVip and version values.
		String requestUrl = Const.SERVER + "/services/lexin/course/" + courseId + "/resource/" + uid + "/list?limit=1000&supportVip=1&version=2";
		String ret = HttpUtil.getInstance().httpGetForString(context, requestUrl);
		
		if(ret != null) {
			Type type = new TypeToken<List<CourseElement>>(){}.getType();
			list = gson.fromJson(ret, type);
			if(list != null && list.size() > 0){
				for(int i = 0; i < list.size(); i++){
					// Only elements whose type FileTypeFilter recognises are kept; a result of -1
					// drops the element, so three elements with one unrecognised type give a list
					// of two.
					if(FileTypeFilter.typeFilter(list.get(i).getType())!= -1){
						afterlist.add(list.get(i));
					}
				}
			}
			LogManager.d(TAG, ret);
		}
		
		// The filtered list is empty when the response is null or yields no elements.
		return afterlist;
	}
	/**
	 * 获得班级奖惩数据
	 * 
	 * @param uid（student的ID）
	 * @return 返回AwardInfo
	 * 
	 * @throws HttpException
	 * @throws IOException 
	 * @throws JsonSyntaxException
	 */
	public static AwardInfo getAwardList(String uid, Context context) throws HttpException, IOException, JsonSyntaxException {
		AwardInfo awardInfo = null;
		Gson gson = new Gson();
		// The same uid fills both the user and the student position in the path.
		String ret = HttpUtil.getInstance().httpGetForString(context, Const.SERVER + "/services/lexin/user/" + uid + "/student/" + uid + "/ranking");
		
		if(ret != null) {
			Type type = new TypeToken<AwardInfo>(){}.getType();
			// There is no try here, so malformed JSON surfaces as the declared
			// JsonSyntaxException.
			awardInfo = gson.fromJson(ret, type);
			LogManager.d(TAG, ret);
		}
		
		return awardInfo;
	}
	/**
	 * 提交奖励（type为0）
	 * @param teacherId 教师ID
	 * @param studentcode 学生
	 * 
	 * @throws HttpException
	 * @throws IOException 
	 */	
	public static void postAwardAdd(String teacherId, String studentcode, Context context) throws HttpException, IOException {
		// Teacher id, students and type are sent both in the form map and in the URL query; type 0
		// marks an award here and type 1 a warning in postWarningAdd.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("teacherId", teacherId);
		map.put("students", studentcode);
		map.put("type", "0");
		
		// studentcode is appended without encoding, so it must already be URL-safe.
		String url = Const.SERVER + "/services/lexin/teacher/" + teacherId + "/save/performance?type=0" + "&students=" + studentcode;
		
		LogManager.d(TAG, "post url:" + url);
		String ret = HttpUtil.getInstance().httpPostForString(context, url, map);
		
		// The response is only logged, so callers learn of failure only through thrown exceptions.
		LogManager.d(TAG, ret);
	}
	/**
	 * 提交惩罚（type为1）
	 * @param teacherId 教师ID
	 * @param studentcode 学生
	 * 
	 * @throws HttpException
	 * @throws IOException 
	 */	
	public static void postWarningAdd(String teacherId, String studentcode, Context context) throws IOException, HttpException {
		// This mirrors postAwardAdd, with type 1 in both the map and the query.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("teacherId", teacherId);
		map.put("students", studentcode);
		map.put("type", "1");
		
		String url = Const.SERVER + "/services/lexin/teacher/" + teacherId + "/save/performance?type=1" + "&students=" + studentcode;
		
		LogManager.d(TAG, "post url:" + url);
		String ret = HttpUtil.getInstance().httpPostForString(context, url, map);
		
		LogManager.d(TAG, ret);
	}
	
	/**
	 * 提交课程试卷答案
	 * @param quizId  试卷id
	 * @param studentno  学生学号
	 */
	public static void postQuizAnswer(String quizId, String studentno, String answer, String success, Context context) throws IOException, HttpException {
		// All three values go in the POST form, while quizId appears only in the path.
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("studentno", studentno);
		map.put("answer", answer);
		map.put("success", success);
		
		final String url = Const.SERVER + "/services/lexin/course/quiz/" + quizId + "/answer";
		LogManager.d(TAG, url);
		String ret = HttpUtil.getInstance().httpPostForString(context, url, map);
		
		LogManager.d(TAG, ret);
	}
	
	/**
	 * 得到练习题列表
	 */
	public static ArrayList<QuestionBean> getQuestionList (String uid, long couseId, Context context) throws HttpException, IOException {
		// Each array element is taken back out as text with optString and parsed on its own into a
		// QuestionBean.
		final ArrayList<QuestionBean>QuestionDatas = new ArrayList<QuestionBean>();
		final String url = Const.SERVER + "/services/lexin/courseExam/"+uid+"/list?courseId="+couseId;
		LogManager.d(TAG, "url:" + url);
		final String ret = HttpUtil.getInstance().httpGetForString(context, url);
		JSONArray joa = null;
		try {
			joa = new JSONArray(ret);
			Gson gson = new Gson();
			int joaSize = joa.length();
			// An empty array returns null, not an empty list, so callers must check for null.
			if (joaSize==0) {
				return null;
			}
			for (int i=0;i<joaSize;i++) {
				QuestionBean questionBean = gson.fromJson(joa.optString(i), QuestionBean.class);
				QuestionDatas.add(questionBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage(), e);
		}
		LogManager.d(TAG, ret);
		return QuestionDatas;
	}
	
	/**
	 * 得到练习题内容列表
	 */
	public static ArrayList<ExamCourseDTO> getQuestionContentList (String uid, String Id, Context context) throws HttpException, IOException {
		final ArrayList<ExamCourseDTO>QuestionDatas;
		final String url = Const.SERVER + "/services/lexin/course/exam/"+uid+"/"+Id+"/new";
		LogManager.d(TAG, "url:" + url);
		final String ret = HttpUtil.getInstance().httpGetForString(context, url);
		JSONArray joa = null;
		try {
			
			// The JSONArray is built only to test for emptiness, and Gson then parses the whole
			// response text again.
			joa = new JSONArray(ret);
			if (joa.length()==0) {
				return null;
			}
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<ExamCourseDTO>>(){
										}.getType();
		QuestionDatas = gson.fromJson(ret, type);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return QuestionDatas;
	}
	/**
	 * 提交练习题列表
	 */
	public static String submitAnswerDatas(String uid, ArrayList<QuestionAnswerBean> datas
			, Context context) throws HttpException, IOException {
		Gson gson = new Gson();
		// All answers are serialised into one JSON array string and sent as the single form field
		// answers.
		final String jsonString = gson.toJson(datas);
		final String url = Const.SERVER + "/services/lexin/courseExam/"+uid+"/anwser";
		LogManager.d(TAG, "url:" + url);
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("answers", jsonString);
		final String resultStr = HttpUtil.getInstance().httpPostForString(context, url, params);
		return resultStr;
	}
	/**
	 * 得到考卷内容
	 */
	public static String getQuizInfo (String quizId, Context context) throws HttpException, IOException {
		// The fixed query requests version 1 and sets showStuAnswer to 0.
		final String url = Const.SERVER + "/services/lexin/course/quiz/"+quizId+"/info?version=1&showStuAnswer=0";
		LogManager.d(TAG, "url:" + url);
		final String ret = HttpUtil.getInstance().httpGetForString(context, url);
	
		
		return ret;
	}
	
	/**
	 * 返回当前的作业列表 
	 * 
	 * 
	 */
	public static String getHomeWorkListDatas(Context context, String uid, int page, int limit, String orderby)
			throws IOException, HttpException {
		final String url = Const.SERVER + "/services/lexin/homework/list/" + uid;
		final Map<String,Object> map = new HashMap<String, Object>();
		// page and limit go in as numbers and orderby as given; diff is 0 here and 1 in
		// getWithHomeWorkDatas, which uses the same path.
		map.put("page", page);
		map.put("limit", limit);
		map.put("orderby", orderby);
		map.put("diff", "0");
		HttpUtil http = HttpUtil.getInstance();
		return http.httpGetForString(context, http.formatUrl(url, map));
	}

	/**
	 * 返回已完成的作业的内容
	 * 
	 * 
	 *
	 */
	public static String getOverHomeWorkContent(Context context, String uid, long id)
			throws IOException, HttpException {
		// Unlike getWithHomeWorkContent, which uses the same path, this adds version=1 to the
		// query.
		final String url = Const.SERVER + "/services/lexin/homework/" + uid + "/content/"+id+"?version=1";
		HttpUtil http = HttpUtil.getInstance();
		return http.httpGetForString(context, url);
	}
	
	/**
	 * 返回已完成的作业的所属班级
	 * 
	 * 
	 *
	 */
	public static String getOverHomeWorkClass(Context context, long id)
			throws IOException, HttpException {
		final String url = Const.SERVER + "/services/lexin/homework/clazz/" + id ;
		HttpUtil http = HttpUtil.getInstance();
		return http.httpGetForString(context, url);
	}
	
	/**
	 * 返回已完成作业的已提交的所有学生ID
	 * 
	 * 
	 *
	 */
	public static String getOverHomeWorkStudents(Context context, String uid, long id)
			throws IOException, HttpException {
		final String url = Const.SERVER + "/services/lexin/homework/" + uid + "/answer/"+id+"/list";
		HttpUtil http = HttpUtil.getInstance();
		Map<String,Object> map = new HashMap<String, Object>();
		return http.httpGetForString(context, http.formatUrl(url, map));
	}
	
	/**
	 * 返回当前的作业列表 
	 * 
	 * 
	 */
	public static String getWithHomeWorkDatas(Context context, String uid, int page, int limit)
			throws IOException, HttpException {
		final String url = Const.SERVER + "/services/lexin/homework/list/" + uid;
		final Map<String,Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("limit", limit);
		// This is the same endpoint as getHomeWorkListDatas, but with diff 1 and no orderby.
		map.put("diff", "1");
		HttpUtil http = HttpUtil.getInstance();
		return http.httpGetForString(context, http.formatUrl(url, map));
	}
	
	/**
	 * 返回当前的作业内容
	 * 
	 * 
	 */
	public static String getWithHomeWorkContent(Context context, String uid, long id)
			throws IOException, HttpException {
		// This is the same path as getOverHomeWorkContent but without the version query.
		final String url = Const.SERVER + "/services/lexin/homework/" + uid + "/content/" + id;
		final Map<String,Object> map = new HashMap<String, Object>();
		map.put("diff", "1");
		HttpUtil http = HttpUtil.getInstance();
		
		return http.httpGetForString(context, url);
	}
	
	/**
	 * 获取学生提交给老师的作业答案
	 * 
	 * 
	 */
	public static String getWithHomeWorkAnswer(Context context, String uid, long id)
			throws IOException, HttpException {
		// This is the same path as getOverHomeWorkStudents, requested without passing through
		// formatUrl.
		final String url = Const.SERVER + "/services/lexin/homework/" + uid + "/answer/"+id+"/list";
		HttpUtil http = HttpUtil.getInstance();
		return http.httpGetForString(context, url);
	}

	/**
	 * 删除作业
	 * 
	 * @param context
	 * @param uid
	 * @param homeworkId
	 * @return
	 * @throws IOException
	 * @throws HttpException
	 */
	public static String deleteHomeWork(Context context, String uid, long homeworkId)
			throws IOException, HttpException {
		// Deletion is requested with a plain GET on the del path, and the response text is
		// returned unparsed.
		final String url = Const.SERVER + "/services/lexin/homework/" + uid + "/del/" + homeworkId;
		return HttpUtil.getInstance().httpGetForString(context, url);
	}

	/**
	 * 根据上传路径将文件上传到服务器
	 * @param paths
	 * @param onProgressChangedListener
	 */
	public static void uploadCourseFile(Context context, String uid, String courseId, final List<String> paths,
			String knowledgeIds, String description, String original,
			OnProgressChangedListener onProgressChangedListener) {

		String url = Const.SERVER + "/services/lexin/course/"+uid+"/uploadSmallClass";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("courseId", courseId);
		// isCanView is always sent as 1, while pointIds, description and original are sent only
		// when non-empty.
		mapParams.put("isCanView", "1");
		if(!StringUtil.isEmpty(knowledgeIds)) {
			mapParams.put("pointIds", knowledgeIds);
		}
		if(!StringUtil.isEmpty(description)) {
			mapParams.put("description", description);
		}
		if(!StringUtil.isEmpty(original)) {
			mapParams.put("original", original);
		}
		// IdentityHashMap keys by reference, so two distinct String objects holding the same path
		// stay as separate entries, while the same String object listed twice keeps a single
		// entry.
		IdentityHashMap<String, File> attachments = new IdentityHashMap<String, File>();
		for (String str : paths) {
			// Each path is only wrapped in a File; no existence check is made here.
			attachments.put(str, new File(str));
		}

		// This method returns nothing, so progress and outcome reach callers only through the
		// listener handed to UploadUtil.
		UploadUtil.uploadFile(context, url, mapParams, attachments, onProgressChangedListener);
	}
	
	/**
	 * 保存视频播放记录
	 * @param uid
	 * @param uuid
	 * @param resourceModuleId
	 * @param seconds
	 * @param context
	 * @throws HttpException
	 * @throws IOException
	 * @throws JsonSyntaxException
	 */
	public static void saveVideoPlayHistory(String uid, String uuid, String resourceModuleId, int seconds, Context context) throws HttpException, IOException, JsonSyntaxException
	{
		final String url = Const.SERVER + "/services/lexin/resource/saveVideoPlayHistory";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("uid", uid);
		params.put("resourceModuleId", resourceModuleId);
		params.put("seconds", seconds);
		params.put("uuid", uuid);
		// All values travel as GET query parameters, and the response is discarded.
		HttpUtil.getInstance().httpGetForString(context, HttpUtil.getInstance().formatUrl(url, params));
	}
	
	/**
	 * 记录微课使用次数
	 * @param context
	 * @param uid
	 * @param id
	 * @param moduleType
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws JsonSyntaxException
	 */
	public static String statisWeikeTimes(Context context, String uid, String id, String moduleType) 
			throws HttpException, IOException, JsonSyntaxException {
		// uid and id fill the path, and moduleType is added to the query by formatUrl.
		String url = Const.SERVER + String.format("/services/lexin/coursemicro/viewlog/%1$S/%2$S", uid, id);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("moduleType", moduleType);
		url = HttpUtil.getInstance().formatUrl(url, params);
		return HttpUtil.getInstance().httpGetForString(context, url);
	}
	
	/**
	 * 获取学生分组
	 * @param context
	 * @param uid
	 * @param classId
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws JsonSyntaxException
	 */
	public static String getStudentGroupList(Context context, String uid, String classId) 
			throws HttpException, IOException, JsonSyntaxException {
		String url = Const.SERVER + String.format("/services/lexin/group/%1$S/get/%2$S/group", uid, classId);
		// The teacher id comes from the client's current user info, so getUserInfo must return a
		// user when this runs; an empty id leaves the query off.
		String teacherId = AppClassClient.getInstance().getUserInfo().getTeacherId();
		if(!StringUtil.isEmpty(teacherId)) {
			url += "?teacherId=" + teacherId;
		}
		return HttpUtil.getInstance().httpGetForString(context, url);
	}
	
	/**
	 * 获取班级学生列表
	 * @param context
	 * @param teacherId
	 * @param classIds
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws JsonSyntaxException
	 */
	public static String getStudentList(Context context, String teacherId, String classIds) 
			throws HttpException, IOException, JsonSyntaxException {
		// classIds goes into the query exactly as given, so a set of ids must already be in the
		// form the server expects.
		String url = Const.SERVER + String.format("/services/lexin/teacher/%1$S/class/students?classIds=%2$S", 
				teacherId, classIds);
		return HttpUtil.getInstance().httpGetForString(context, url);
	}
	
	/**
	 * 创建学生分组
	 * @param context
	 * @param uid
	 * @param courseId
	 * @param groupName
	 * @param userIds
	 * @param createdStudentGroupId
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws JsonSyntaxException
	 */
	public static String createStudentGroup(Context context, String uid, String courseId, 
			String groupName, String userIds, String createdStudentGroupId) 
					throws HttpException, IOException, JsonSyntaxException {
		String url = Const.SERVER + String.format("/services/lexin/group/%1$S/create/%2$S/student/group", uid, courseId);
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", groupName);
		map.put("uids", userIds);
		// An existing group id is added as groupId only when non-empty; otherwise only name and
		// uids are sent.
		if(!StringUtil.isEmpty(createdStudentGroupId)) {
			map.put("groupId", createdStudentGroupId);
		}

		return HttpUtil.getInstance().httpPostForString(context, url, map);
	}
	
	/**
	 * 加载用户相关信息
	 * @param context
	 * @param uid
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws JsonSyntaxException
	 */
	public static String loadUserCenterInfo(Context context, String uid) 
	  		throws HttpException, IOException, JsonSyntaxException {
		String url = Const.SERVER + String.format("/services/lexin/course/user/%1$s/space", uid);
		return HttpUtil.getInstance().httpGetForString(context, url);
	}
	
	/**
	 *  发送反馈信息
	 * @param context
	 * @param uid
	 * @param msg
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws JsonSyntaxException
	 */
	public static String sendFeedBack(Context context, String uid, String msg) 
	    			throws HttpException, IOException, JsonSyntaxException {
		// The recipient value is fixed and sent both in the path and as the to field, with from
		// set to uid.
		String url = Const.SERVER + String.format("/services/lexin/pm/%1$s/send/%2$s", uid, "10");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("from", uid);
		params.put("msg", msg);
		params.put("to", "10");
		return HttpUtil.getInstance().httpPostForString(context, url, params);
	}
	
	/**
	 * 获取yoya播放地址
	 * @param context
	 * @param id
	 * @param vid
	 * @return
	 * @throws HttpException
	 */
	public static String getYoyaPlayUrl(Context context, String id, String vid) 
	    			throws HttpException {
		String url = Const.SERVER + String.format("/services/lexin/course/play/yoya/%1$s/%2$s", id, vid);
		// This is a POST with null params, so no form fields are passed.
		return HttpUtil.getInstance().httpPostForString(context, url, null);
	}
	
	/**
	 * 获取课程书签
	 * @param context
	 * @param id
	 * @param uid
	 * @return
	 * @throws HttpException
	 */
	public static String getBookMark(Context context, String id, String uid) 
	    	throws HttpException {
		String url = Const.SERVER + String.format("/services/lexin/course/user/%1$s/textbook/%2$s/mark", uid, id);
		return HttpUtil.getInstance().httpGetForString(context, url);
	}
	
	/**
	 * 添加课程书签
	 * @param context
	 * @param id
	 * @param uid
	 * @param page
	 * @return
	 * @throws HttpException
	 */
	public static String addBookMark(Context context, String id, String uid, String page) 
	    			throws HttpException {
		String url = Const.SERVER + String.format("/services/lexin/course/user/%1$s/textbook/%2$s/mark/save", uid, id);
		Map<String, Object> params = new HashMap<String, Object>();
		// page is added to both the query and the form; with an empty page neither is set and the
		// bare save URL is posted.
		if(!StringUtil.isEmpty(page)) {
			url += "?page=" + page;
			params.put("page", page);
		}
		
		return HttpUtil.getInstance().httpPostForString(context, url, params);
	}
	
	/**
	 * 删除课程书签
	 * @param context
	 * @param id
	 * @param uid
	 * @param page
	 * @return
	 * @throws HttpException
	 */
	public static String removeBookMark(Context context, String id, String uid, String page) 
	    	throws HttpException {
		// This uses the same save endpoint as addBookMark, and removal differs only by remove=1 in
		// the query and the form.
		String url = Const.SERVER + String.format("/services/lexin/course/user/%1$s/textbook/%2$s/mark/save", uid, id);
		Map<String, Object> params = new HashMap<String, Object>();
		
		if(!StringUtil.isEmpty(page)) {
			url += "?page=" + page + "&remove=1";
			params.put("page", page);
			params.put("remove", 1);
		}
		
		String ret = HttpUtil.getInstance().httpPostForString(context, url, params);
		return ret;
	}
	
	/**
	 * 判断课程是否需要收费
	 * @param context
	 * @param uid
	 * @param courseId
	 * @return
	 * @throws HttpException
	 */
	public static String checkCourseIsNeedPay(Context context, String uid, String courseId)
	     throws HttpException {
		String url = Const.SERVER + String.format("/services/lexin/course/isvip/%1$s/%2$s", uid, courseId);
		return HttpUtil.getInstance().httpPostForString(context, url, null);
	}
	
	/**
	 * 绑定授权类操作
	 * @param context
	 * @param code
	 * @param uid
	 * @return
	 * @throws HttpException
	 */
	public static String bindingLicense(Context context, String uid, String code) 
	     throws HttpException {
		String url = Const.SERVER + "/services/lexin/phone/bundingLicense";
		
		Map<String, Object> params = new HashMap<String, Object>();
		// uid is optional and sent only when non-empty; device id and code are always included,
		// all as GET query parameters built by formatUrl.
		if (!TextUtils.isEmpty(uid)) {
			params.put("uid", uid);
		}
		params.put("deviceId", AppClassClient.getInstance().getDeviceIdentifyId());
		params.put("code", code);
		
		url = HttpUtil.getInstance().formatUrl(url, params);
		return HttpUtil.getInstance().httpGetForString(context, url);
	}
	
	/**
	 * 解绑授权码
	 * @param context
	 * @param code
	 * @param uid
	 * @return
	 * @throws HttpException
	 */
	public static String unBindingLicense(Context context, String uid, String code) 
		     throws HttpException {
		// The parameters are built the same way as in bindingLicense and sent to the unbinding
		// path.
		String url = Const.SERVER + "/services/lexin/phone/unBundingLicense";
		
		Map<String, Object> params = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(uid)) {
			params.put("uid", uid);
		}
		params.put("deviceId", AppClassClient.getInstance().getDeviceIdentifyId());
		params.put("code", code);
		
		url = HttpUtil.getInstance().formatUrl(url, params);
		return HttpUtil.getInstance().httpGetForString(context, url);
	}
}
