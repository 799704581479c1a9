/*
 * Student-side helper that posts to message-queue HTTP endpoints under Const.getMqttWsServer().
 * Each request runs on the AppClassClient executor, so callers return at once. sendOneMessage
 * posts to the current teacher's topic. getOnClassTeacher fetches the teacher for a class and
 * reports through a callback. userConflict posts a device-conflict command to the user's own
 * topic.
 */
package com.belterix.cloudclassroom.process;

import com.google.gson.Gson;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.data.StudentInfo;
import com.belterix.cloudclassroom.interfaces.OnCallBackListener;
import com.belterix.cloudclassroom.order.OrderMark;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.HttpUtil;
import com.belterix.cloudclassroom.utils.MapUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

public class StudentClientManager {

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static StudentClientManager studentClientManager;

    /**
     * 单例模式
     */
    public static StudentClientManager getInstance() {
        if (studentClientManager == null) {
            studentClientManager = new StudentClientManager();
        }
        return studentClientManager;
    }

    private Gson gson = new Gson();

    /**
     * 发送一条消息
     * @param message 发送的消息
     */
    public void sendOneMessage(String message) {
        final String teacherId= AppClassClient.getInstance().getUserInfo().getTeacherId();
        // Without a teacher id nothing is sent and the caller is not told.
        if(StringUtils.isBlank(teacherId))return;
        final Map<String,Object> params=new HashMap<>();
        params.put("message",message);
        // The topic is built from the teacher id, so only that teacher's channel receives the
        // message.
        params.put("topic","/topic/event/teacher/"+teacherId);
        params.put("uid",AppClassClient.getInstance().getUserInfo().getUserId());
        AppClassClient.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                String url = Const.getMqttWsServer() + "/services/apps/mq/student/sendmessage";
                try {
                    HttpUtil.getInstance().httpPostForm(AppClassClient.getInstance(),url,params);
                } catch (HttpException e) {
                    // Post failures are only printed; the caller gets no result.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 获取上课老师信息
     * @param classId 班级id
     */
    public void getOnClassTeacher(final String classId, final OnCallBackListener<StudentInfo> onCallBackListener) {
        // A blank classId returns without calling the listener.
        if(StringUtils.isBlank(classId))return;
        AppClassClient.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                Map<String,Object> params=new HashMap<>();
                params.put("uid", AppClassClient.getInstance().getUserInfo().getUserId());
                String url = Const.getMqttWsServer() + "/services/apps/mq/"+classId+"/getOnClassTeacher";
                try {
                    String str=HttpUtil.getInstance().httpPostForm(AppClassClient.getInstance(),url,params);
                    // An empty response goes to onFailer, and so does any parse or network
                    // exception. Both callbacks run on the executor thread.
                    if(StringUtils.isNotBlank(str)){
                        StudentInfo teacherInfo= gson.fromJson(str,StudentInfo.class);
                        if(null!=onCallBackListener){
                            onCallBackListener.onAction(teacherInfo);
                        }
                    }else{
                        if(null!=onCallBackListener){
                            onCallBackListener.onFailer(new Exception("获取上课教师数据异常"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(null!=onCallBackListener){
                        onCallBackListener.onFailer(e);
                    }
                }
            }
        });
    }


    public void userConflict(){
        final StudentInfo userInfo=AppClassClient.getInstance().getUserInfo();
        //发送数据
        Map<String, Object> commandMap = MapUtils.toMapWithUUID("command",
                OrderMark.DEVICE_CONFLICT, "role", "student", "deviceId",
                AppClassClient.getInstance().ANDROID_ID);
        final Map<String,Object> params=new HashMap<>();
        // The command map is converted to the message string before it is queued.
        params.put("message", CommandSender.getSendingMssage(commandMap));
        params.put("topic","/topic/event/user/"+userInfo.getUserId());
        params.put("uid",userInfo.getUserId());
        AppClassClient.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {

        AppClassClient.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                String url = Const.getMqttWsServer() + "/services/apps/mq/student/sendmessage";
                try {
                    HttpUtil.getInstance().httpPostForm(AppClassClient.getInstance(),url,params);
                } catch (Exception e) {
                    // Send errors are only printed.
                    e.printStackTrace();
                }
            }
        });
            }
        });
    }
}
