/*
 * Fetches a user's notices from a notice server, splits the JSON reply into user and system notice
 * lists, and tells the home screen whether any are unread. getNoticeList stores the raw reply in
 * Ones.noticeMessage and then calls jsonToList. jsonToList replaces both static lists and posts
 * the unread flag to main_acitvity_home.msgHandler. Read marks for system notices are kept on the
 * device in SharedPreferences as one JSON object, keyed by notice id and source joined by an
 * underscore. putHaveRead writes those marks and isHaveRead checks them.
 */
package com.zaldetec.blocks.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldetec.blocks.activity.main_acitvity_home;
import com.zaldetec.blocks.http.openUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class noticeUtil {

    /**
     * Both lists are replaced with new instances on each parse of a non-error reply, so a caller
     * holding an old reference keeps the previous data.
     */
    public static List<noticeStruct> allUserNotice = new ArrayList<>();
    public static List<noticeStruct> allSystemNotice = new ArrayList<>();

    public static void getNoticeList(int uid) {
        String api = "http://notice.example:8806/getAllNotice?uid=" + uid;
        // The reply is kept in shared static state so jsonToList can read it without a parameter,
        // which is why jsonToList must run only after this assignment.
        Ones.noticeMessage = openUrl.getTimeUrlText(api, "utf8", 10);
        System.out.println("=========noticeMessage:" + Ones.noticeMessage);
        jsonToList();
    }

    private static void jsonToList() {
        if (Ones.noticeMessage.startsWith("错误")) {  //网络失败
            // On this path the old lists stay as they were and no handler message is sent.
            Util.toastMsg(Ones.noticeMessage, 3000);
        } else {
            allUserNotice = new ArrayList<>();
            allSystemNotice = new ArrayList<>();
            boolean isHaveUnread = false;
            try {
                JSONObject noticeObj = new JSONObject(Ones.noticeMessage);
                // Both arrays are required: if either key is missing, the JSONException skips all
                // notice parsing, yet the handler message below is still sent with the flag still
                // false.
                JSONArray userArray = noticeObj.getJSONArray("userNotice");
                JSONArray systemArray = noticeObj.getJSONArray("systemNotice");
                for (int i = 0; i < userArray.length(); i++) {
                    JSONObject nJson = (JSONObject) userArray.get(i);
                    noticeStruct n = new noticeStruct();
                    // Each field is read only when present and non-null, otherwise the
                    // noticeStruct default stays; a notice without state therefore keeps 0 and
                    // counts as unread.
                    if (!nJson.isNull("nid")) {
                        n.nid = nJson.getInt("nid");
                    }
                    if (!nJson.isNull("message")) {
                        n.message = nJson.getString("message");
                    }
                    if (!nJson.isNull("time")) {
                        n.time = nJson.getString("time");
                    }

                    if (!nJson.isNull("type")) {
                        n.type = nJson.getInt("type");
                    }
                    if (!nJson.isNull("state")) {
                        n.state = nJson.getInt("state");
                    }
                    // User notices take their unread state from the server as is, with no check
                    // against the local read record.
                    if (n.state == 0) {   //是否有未读消息
                        isHaveUnread = true;
                    }

                    allUserNotice.add(n);
                }
                // The local read record is loaded once here and reused for every system notice
                // rather than reading preferences per item.
                String noticeJson = getNotice(Ones.activity);
                System.out.println("======noticeJson:" + noticeJson);
                for (int i = 0; i < systemArray.length(); i++) {
                    JSONObject nJson = (JSONObject) systemArray.get(i);
                    noticeStruct n = new noticeStruct();
                    if (!nJson.isNull("nid")) {
                        n.nid = nJson.getInt("nid");
                    }
                    if (!nJson.isNull("message")) {
                        n.message = nJson.getString("message");
                    }
                    if (!nJson.isNull("time")) {
                        n.time = nJson.getString("time");
                    }

                    if (!nJson.isNull("type")) {
                        n.type = nJson.getInt("type");
                    }
                    if (!nJson.isNull("state")) {
                        n.state = nJson.getInt("state");
                    }
                    if (n.state == 0) {   //是否有未读消息
                        // A system notice the server reports as unread is switched to read when
                        // its local key exists, e.g. nid 7 looks up "7_2"; only notices without
                        // that mark set the unread flag.
                        if (isHaveRead(noticeJson, n.nid, 2)) {
                            n.state = 1;
                        } else {
                            isHaveUnread = true;
                        }
                    }
                    allSystemNotice.add(n);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Message 9 carries the Boolean unread flag; if parsing threw partway, the flag
            // reflects only the notices handled before the failure.
            main_acitvity_home.msgHandler.sendMessage(main_acitvity_home.msgHandler.obtainMessage(9, isHaveUnread));
        }
    }

    public static boolean isHaveRead(String noticeJson, int noticeID, int source) {  //1用户消息 2=系统消息
        // Passing null makes the method load the record itself; jsonToList passes its preloaded
        // string to skip that read.
        if (noticeJson == null) {
            noticeJson = getNotice(Ones.activity);
        }
        if (noticeJson.length() < 1) return false;  //记录为空则不存在  返回false
        try {
            JSONObject noticeObj = new JSONObject(noticeJson);
            // isNull is true both for a missing key and a JSON null, so only a key written by
            // putHaveRead, with value 1, counts as read.
            if (!noticeObj.isNull(noticeID + "_" + source)) {
                return true;
            }
        } catch (JSONException e) {
            // A stored record that is not valid JSON is treated as holding no read marks.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the whole record, adds or overwrites the key id_source with 1 and writes it back, so
     * marking the same notice twice leaves one key; e.g. notice 3 from source 1 stores {"3_1":1}.
     */
    public static void putHaveRead(int noticeID, int source) {    //设置信息已读状态
        String noticeJson = getNotice(Ones.activity);
        try {
            if (noticeJson.length() < 1) {
                JSONObject object = new JSONObject();
                object.put(noticeID + "_" + source, 1);
                setNotice(Ones.activity, object.toString());
            } else {
                JSONObject noticeObj = new JSONObject(noticeJson);
                noticeObj.put(noticeID + "_" + source, 1);
                setNotice(Ones.activity, noticeObj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void setNotice(Context context, String data) {
        if (context == null)
            return;
        SharedPreferences preferences = context.getSharedPreferences(
                "noticeinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("noticeHaveRead", data);
        // With no context the write is dropped. apply updates the in-memory preferences at once
        // and saves to disk in the background, so a following getNotice already sees the new
        // value.
        editor.apply();
    }

    private static String getNotice(Context context) {
        // An empty string is returned both when there is no context and when nothing is stored,
        // and callers treat it as no read marks.
        if (context == null)
            return "";
        SharedPreferences preferences = context.getSharedPreferences(
                "noticeinfo", Context.MODE_PRIVATE);
        return preferences.getString("noticeHaveRead", "");
    }



    /**
     * Holder for one parsed notice; fields keep these defaults when the JSON omits them or gives
     * null.
     */
    public static class noticeStruct {   //通知信息
        public int nid = 0;
        public String message = "";
        public String time = "";
        public int type = 0;
        public int state = 0;   //0未读  1已读
    }

}
