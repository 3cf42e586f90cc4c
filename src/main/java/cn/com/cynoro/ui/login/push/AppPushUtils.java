/*
 * Pulls a PushInfo out of push payloads that arrive in three shapes and hands it on to a host
 * service. Each parser finds a JSON string stored under "json_msg": in the notification extras, in
 * a custom message's extra, or in the "n_extras" field of an intent's payload. It then parses that
 * string a second time with Gson. Every parse failure is printed and gives null, so callers must
 * check for null before calling handlePushInfo or isKnownType.
 */
package cn.com.cynoro.ui.login.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.cynoro.arouter.ArouterHelper;
import cn.com.cynoro.arouter.service.ICynoRoService;
import cn.com.cynoro.network.utils.GsonUtils;
import cn.com.cynoro.ui.login.constants.PushMsgType;
import cn.com.cynoro.ui.login.entity.PushInfo;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class AppPushUtils {

    /**
     * 解析通知信息，PushInfo 取自附加字段中的 json_msg
     */
    public static PushInfo parsePushInfo(NotificationMessage message) {
        if (message == null || TextUtils.isEmpty(message.notificationExtras)) {
            return null;
        }
        PushInfo info = null;
        try {
            // The extras are parsed as a JSON object first; the "json_msg" value inside it is a
            // string holding more JSON, which is why a second parse follows.
            JsonObject jsonObject = new Gson().fromJson(message.notificationExtras, JsonObject.class);
            // If "json_msg" is missing, get returns null and getAsString throws; the catch below
            // turns that into a null result.
            String json_msg = jsonObject.get("json_msg").getAsString();
            info = new Gson().fromJson(json_msg, PushInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 从 Intent 的 data 或 JMessageExtra 中解析推送信息，
     * PushInfo 取自 n_extras 中的 json_msg
     */
    public static PushInfo parsePushInfo(Intent intent) {

        if (intent == null) {
            return null;
        }

        PushInfo info = null;

        String data = null;

        // The intent's data URI text takes priority; the "JMessageExtra" extra is used only when
        // the data is absent or empty.
        if (intent.getData() != null) {
            data = intent.getData().toString();
        }

        if (TextUtils.isEmpty(data) && intent.getExtras() != null) {
            data = intent.getExtras().getString("JMessageExtra");
        }

        // Any failure in the block, including finding no payload at all, is caught and leaves info
        // null.
        try {

            JSONObject jsonObject = new JSONObject(data);

            int romType = jsonObject.optInt("rom_type");

            String msgId = jsonObject.optString("msg_id");

            // optString gives "" when "n_extras" is missing, and that path ends in an exception
            // that is caught below.
            String n_extras = jsonObject.optString("n_extras");
            JsonObject extrasObject = new Gson().fromJson(n_extras, JsonObject.class);
            String json_msg = extrasObject.get("json_msg").getAsString();
            info = new Gson().fromJson(json_msg, PushInfo.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }


    /**
     * 解析自定义消息，PushInfo 取自 extra 中的 json_msg
     */
    public static PushInfo parseCustomPushInfo(CustomMessage message) {

        if (message == null || TextUtils.isEmpty(message.extra)) {
            return null;
        }
        PushInfo info = null;
        try {
            JsonObject jsonObject = new Gson().fromJson(message.extra, JsonObject.class);
            String json_msg = jsonObject.get("json_msg").getAsString();
            info = new Gson().fromJson(json_msg, PushInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * The PushInfo is serialized back to a JSON string, because the service found at
     * "/cynoRoHost/CynoRoHostService" takes a string.
     */
    public static void handlePushInfo(Context context, PushInfo pushInfo) {
        ICynoRoService cynoRoHostService = (ICynoRoService)
                ArouterHelper.Companion.getInstance().buildService(context, "/cynoRoHost/CynoRoHostService");
        cynoRoHostService.handlePushInfo(GsonUtils.formatString(pushInfo));
    }

    /**
     * Returns true only for the Alert, Family and Notification types. equals is called on the
     * constant's type, so a null message type gives false, but pushInfo itself must not be null.
     */
    public static boolean isKnownType(PushInfo pushInfo) {
        if (PushMsgType.Alert.getType().equals(pushInfo.getMsgType())
                || PushMsgType.Family.getType().equals(pushInfo.getMsgType())
                || PushMsgType.Notification.getType().equals(pushInfo.getMsgType())) {
            return true;
        }
        return false;
    }
}
