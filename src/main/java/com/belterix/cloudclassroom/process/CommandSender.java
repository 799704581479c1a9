/*
 * Builds student-side commands as maps, serializes them to JSON and hands each to
 * StudentClientManager for sending. Each command map gets its fields from the stored StudentInfo
 * through MapUtils.toMapWithUUID. Every outgoing string passes through getSendingMssage, which
 * appends a fixed end marker.
 */
package com.belterix.cloudclassroom.process;

import com.google.gson.Gson;
import com.belterix.cloudclassroom.AppClassClient;
import com.belterix.cloudclassroom.data.StudentInfo;
import com.belterix.cloudclassroom.order.OrderMark;
import com.belterix.cloudclassroom.utils.MapUtils;

import java.util.Map;

@SuppressWarnings("all")
public class CommandSender {

    private static Gson gson;

    /**
     * Created lazily by getIC; gson is created both there and in getSendingMssage, so either one
     * can be called first.
     */
    private static CommandSender instance;

    public static CommandSender getIC() {

        if (instance == null) {
            instance = new CommandSender();
        }
        if (gson == null) {
            gson = new Gson();
        }
        return instance;
    }

    public void logOut() {
        final StudentInfo userInfo = AppClassClient.getInstance().getUserInfo();
        if (userInfo != null) {
            // Sent only when user info is stored; with no user, logging out sends nothing and
            // gives no error.
            Map map = MapUtils.toMapWithUUID("command", OrderMark.OFFLINE, "name",
                    userInfo.getName(), "id", userInfo.getUserId(), "role", "student");
            send(getSendingMssage(map));
        }
    }

    private void send(final String order) {
        StudentClientManager.getInstance().sendOneMessage(order);
    }

    public void sendStudentOnline() {
        final StudentInfo userInfo = AppClassClient.getInstance().getUserInfo();
        if (userInfo != null) {
            Map map = MapUtils.toMapWithUUID("command", OrderMark.ONLINE, "name",
                    userInfo.getName(), "id", userInfo.getUserId(), "role", "student");
            send(getSendingMssage(map));
        }
    }

    public void sendJoinStudentGroup(final int group) {
        // Unlike logOut and sendStudentOnline, there is no null check here, so stored user info is
        // required or getUserId is called on null.
        String userId = AppClassClient.getInstance().getUserInfo().getUserId();
        // The int is sent as text, e.g. group 3 becomes "3".
        Map map = MapUtils.toMapWithUUID("command", OrderMark.OPTIONAL_GROUP_START, "group", group + "", "userId", userId, "role", "student");
        send(getSendingMssage(map));
    }

    public void sendCreateStudentGroup() {
        String userId = AppClassClient.getInstance().getUserInfo().getUserId();
        Map map = MapUtils.toMapWithUUID("command", OrderMark.STUDENT_CREATE_GROUP_START, "userId", userId, "role", "student");
        send(getSendingMssage(map));
    }

    public void sendCastFailed(String msg) {
        String userId = AppClassClient.getInstance().getUserInfo().getUserId();
        String name = AppClassClient.getInstance().getUserInfo().getName();
        Map map = MapUtils.toMapWithUUID("command", OrderMark.AVTRANSPORT_CLOSE, "userId", userId,
                "name", name, "msg", msg);
        send(getSendingMssage(map));
    }

    public void sendMessage(final Map paramsMap) {
        send(getSendingMssage(paramsMap));
    }

    /**
     * Example: a map with command X and name Ann becomes its Gson JSON text followed directly by
     * ":endTag", with no separator.
     */
    public static String getSendingMssage(Map map) {
        if (gson == null) {
            gson = new Gson();
        }
        return gson.toJson(map) + ":endTag";
    }
}
