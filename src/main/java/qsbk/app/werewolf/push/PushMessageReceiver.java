package qsbk.app.werewolf.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ixintui.pushsdk.PushSdkApi;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.werewolf.model.InviteContent;
import qsbk.app.werewolf.ui.MainActivity;

/**
 * Turns a message that the push service delivers into the local broadcast that the home screen waits for. A message
 * is JSON whose "action" names the broadcast: user_invite and group_invite carry the invite's fields (name, avatar,
 * content_id, game_type), user_follow the count of new followers ("unread"), qsbk.app.FORCE_LOGOUT nothing more.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(PushSdkApi.EXTRA_MESSAGE);
        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException | NullPointerException e) {
            LogUtils.e("push", "bad message " + message);
            return;
        }
        String action = json.optString("action");
        Intent broadcast = new Intent(action);
        if ("user_invite".equals(action) || "group_invite".equals(action)) {
            InviteContent content = qsbk.app.core.utils.AppUtils.fromJson(message, InviteContent.class);
            content.isGroupInvite = "group_invite".equals(action);
            broadcast.putExtra(MainActivity.INVITE_DATA, content);
        } else if ("user_follow".equals(action)) {
            broadcast.putExtra("unread", json.optInt("unread"));
        } else if (!"qsbk.app.FORCE_LOGOUT".equals(action)) {
            return;
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }
}
