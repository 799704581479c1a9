/*
 * Turns raw MQTT payload text into app messages. praseChannel buffers text until ":endTag"
 * appears, and doAction splits off each complete command ending with that marker. doPraseChannel
 * decodes each command, drops one whose uuid matches the last uuid stored in shared preferences
 * for this user and topic, and hands an android Message to the OnReceiveMessageListener. Commands
 * in notIncludeCommands on a non-user topic keep their topic and uuid in static fields until the
 * static saveCommandIdToSP stores them. Other commands store their uuid at once.
 */
package com.belterix.cloudclassroom.netty;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Message;

import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.interfaces.OnReceiveMessageListener;
import com.belterix.cloudclassroom.order.OrderDecoder;
import com.belterix.cloudclassroom.order.OrderMark;
import com.belterix.cloudclassroom.utils.Const;
import com.belterix.cloudclassroom.utils.LogManager;
import com.belterix.cloudclassroom.utils.ScreenListener;
import com.belterix.cloudclassroom.utils.ShareUtils;
import com.belterix.cloudclassroom.utils.StringUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("unchecked")
public class Netty4ClientHandler{
	private static final String TAG = "Netty4ClientHandler";
	
	private OnReceiveMessageListener onReceiveMessageListener;
	private Context context;
	/**
	 * Static so that the static saveCommandIdToSP can reach it; each new handler replaces it.
	 */
	private static ShareUtils shareUtils;
	private StringBuffer sb;
	private String userId;
	private static String currentTopic;
	private static String currentUUID;
	private static final long WAITING_2S_FROM_WPS = 2*1000;
	/**
	 * Commands whose uuid is not saved on arrival unless they come on the user's own topic.
	 */
	String notIncludeCommands[]= {
    		OrderMark.QUIZ_START,
    		OrderMark.INTERACTIVE_START,
    		OrderMark.SECTIONTEST_START,
    		OrderMark.HOMEWORK_START,
    		OrderMark.QUIZ_STUDENT_SHOW
    };
	public Netty4ClientHandler(OnReceiveMessageListener onReceiveMessageListener,
			Context context) {
		this.onReceiveMessageListener = onReceiveMessageListener;
		this.context = context;
		shareUtils = new ShareUtils(context);
		userId = AppClassClient.getInstance().getUserInfo().getUserId();
	}

	/**
     * 课堂回到LauncherActivity
     */
	private long LauncherActivityBack(){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 20 running tasks are checked; the first one whose top activity is from
        // this package is moved to the front.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(20);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : list) {
            if (runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                activityManager.moveTaskToFront(runningTaskInfo.id, 0);
                break;
            }
        }
        // Message code 34 is sent without delay, and the 2000 ms returned delays the command that
        // follows.
        Message msg = new Message();
        msg.what = 34;
        onReceiveMessageListener.receiveMessage(msg,OnReceiveMessageListener.DELAY_DEFAULT);
        return WAITING_2S_FROM_WPS;
	}


	private void doPraseChannel(String topic, String strOrder) {
		Map<String, Object> decodeMap = OrderDecoder.decode(strOrder);
		if (decodeMap != null) {
			String command = (String) decodeMap.get("command");
			String uuid = (String)decodeMap.get("uuid");
			LogManager.e(TAG, "command-->:" + command);
			if(!ScreenListener.ScreenStatus.SCREEN_ON.equals(AppClassClient.getInstance().getScreenStatus())){
			}
			
			//每个topic中uuid不同才继续执行
			String saveKey = userId + ":"+ topic ;
			String saveValue = topic + ":" + uuid;
			if(!getCommandIdFromSP(saveKey).equals(saveValue)) {
				// Deferred commands only mark the topic and uuid as pending, so they may be
				// processed again until saveCommandIdToSP is called.
				if(!(includeCommands(command) || topic.equals("/topic/event/user/" + userId))) {
					currentTopic = topic;
					currentUUID = uuid;
				} else {
					saveCommandIdToSP(saveKey, saveValue);
				}
				if(command != null){
					//关闭rqjj页面
					if(AppClassClient.getInstance().getmContainFragment() != null){
						// Any open container screen is finished before the command is dispatched.
						AppClassClient.getInstance().getmContainFragment().finish();
					}
					// A SUBJECT_START command that has a "sliding" entry sends no message.
					if(!(command.equals(OrderMark.SUBJECT_START) && decodeMap.get("sliding")!= null)){
						Message msg = new Message();
						// The delay is 0 when the launcher activity is resumed; otherwise the task
						// is brought forward first and the delay is 2000 ms.
						long deyHandlerTime = Const.isLauncherActivityOnReSume ? 0 : LauncherActivityBack();
						//命令指令分发
						if(command.equals(OrderMark.QUIZ_START)){
							msg.obj = strOrder;
							msg.what = 33;
						} else if (command.equals(OrderMark.SECTIONTEST_START)){
							msg.obj = strOrder;
							msg.what = 36;
						} else if (command.equals(OrderMark.QUIZ_STUDENT_SHOW)){
							msg.obj = strOrder;
							msg.what = 545;
							//quizId  有  表明   老师开始;  没有  表明   老师结束
							if(decodeMap.containsKey("quizId")){
								// arg1 is 1 when the decoded map has a "quizId" key and 0 when it
								// does not.
								msg.arg1 = 1;
							}else{
								msg.arg1 = 0;
							}
						} else {
							// Every other command passes the decoded map rather than the raw
							// string.
							msg.obj = decodeMap;
							msg.what = 1383;
						}
						onReceiveMessageListener.receiveMessage(msg,deyHandlerTime);
					}
					
				}
			}
		}
	}
	
	/*
	 * 命令不在 notIncludeCommands 中时返回 true
	 */
	public boolean includeCommands(String command) {
		// ArrayUtils.indexOf returns -1 when the command is absent from the list.
		return ArrayUtils.indexOf(notIncludeCommands, command) < 0;
	}
	
	public void praseChannel(String topic, Object obj) {
		if(sb == null){
			sb = new StringBuffer();
		}
		// For example, chunks "A:end" and "Tag B" build "A:endTag B". doAction handles "A:endTag",
		// and " B" stays in the new buffer for the next chunk.
		sb.append(obj.toString());
		if(sb.indexOf(":endTag") > -1) {
			String strOrder = sb.toString();
			// The buffer is replaced before parsing, so only leftover text after the last marker
			// is carried forward.
			sb = new StringBuffer();
			String lastMsg = doAction(topic, strOrder);
			if(!StringUtil.isEmpty(lastMsg)){
				sb.append(lastMsg);
			}
			
		}
	}
		
	/**
	 * Synchronized on this handler, so one handler parses one buffer at a time.
	 */
	private synchronized String doAction(String topic, String str){
		LogManager.e(TAG, "praser doAction");
		// The 7 is the length of ":endTag", so each command keeps its marker.
		String commond = str.substring(0, str.indexOf(":endTag") + 7);
		doPraseChannel(topic, commond);
		
		String str2 = str.substring(str.indexOf(":endTag") + 7);
		if(!StringUtil.isEmpty(str2) && str2.contains(":endTag")) {
			// The recursion handles several commands in one buffer and returns the trailing
			// incomplete text, or an empty string.
			str2 = doAction(topic, str2);
		}
		return str2;
	}
	
	public void Interrupt(){
		// Sends message code 35 with the default delay of 0.
		Message msg = new Message();
		msg.what = 35;
		onReceiveMessageListener.receiveMessage(msg, OnReceiveMessageListener.DELAY_DEFAULT);
	}

	private String getCommandIdFromSP(String topic) {
		// The default "" means a key never saved cannot equal a saved value, and equals never runs
		// on null.
		return shareUtils.getString(topic, "");
	}
	
	private void saveCommandIdToSP(String topic, String uuid) {
		shareUtils.saveString(topic, uuid);
	}
	
	public static void saveCommandIdToSP() {
		// Saves the pending pair only when both parts are non-blank. The user id is read at call
		// time, and the pending fields are not cleared, so calling this again saves the same pair
		// again.
		if(StringUtils.isNotBlank(currentTopic) && StringUtils.isNotBlank(currentUUID)) {
			String userId = AppClassClient.getInstance().getUserInfo().getUserId();
			shareUtils.saveString(userId+":"+currentTopic, currentTopic + ":" + currentUUID);
		}
	}
}
