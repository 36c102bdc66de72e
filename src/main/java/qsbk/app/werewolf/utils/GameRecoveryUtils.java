package qsbk.app.werewolf.utils;

import org.json.JSONObject;

import qsbk.app.core.a.HttpClient;
import qsbk.app.core.utils.PreferenceUtils;

/**
 * Brings the user back into a game that was left by a crash or a kill: the match or private
 * room backs up its area and player count, and the server tells whether the user is still in a
 * room.
 */
public class GameRecoveryUtils {

    private static final String KEY_AREA = "recovery_area";
    private static final String KEY_PLAYER_COUNT = "recovery_player_count";

    public static void backup(String area, int playerCount) {
        PreferenceUtils.instance().putString(KEY_AREA, area);
        PreferenceUtils.instance().putInt(KEY_PLAYER_COUNT, playerCount);
    }

    public static void clear() {
        PreferenceUtils.instance().removeKey(KEY_AREA);
        PreferenceUtils.instance().removeKey(KEY_PLAYER_COUNT);
    }

    /**
     * Without a login (none stored, or an expired one: -103) there is no room to check and no
     * callback comes. Otherwise onRecovery comes before onFinish when the server names a room.
     */
    public static void recoveryIfNeed(final RecoveryCallback callback) {
        if (!AccountManager.getInstance().isLogin()) {
            return;
        }
        HttpClient.getInstance().get(UrlConfig.INROOM_CHECK, new WerewolfHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                int roomId = response.optInt("room_id");
                if (roomId > 0) {
                    String area = response.optString("area", PreferenceUtils.instance().getString(KEY_AREA, ""));
                    int playerCount = response.optInt("player_count", PreferenceUtils.instance().getInt(KEY_PLAYER_COUNT, 0));
                    callback.onRecovery(area, roomId, playerCount);
                } else {
                    clear();
                }
                callback.onFinish();
            }

            @Override
            public void onFailed(int code, String message) {
                if (code != -103) {
                    callback.onFailed();
                }
            }
        }, "inroom", true);
    }

    public static abstract class RecoveryCallback {
        public abstract void onRecovery(String area, int roomId, int playerCount);

        public void onFinish() {
        }

        public void onFailed() {
        }
    }
}
