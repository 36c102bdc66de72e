/*
 * Holds the server addresses the app uses for HTTP and websocket calls, and switches them between
 * a release set and two test sets. A preference string stored under TEST_MODE picks the set: empty
 * selects release, exactly "1" selects the first test set, and any other value selects the second.
 * init() first overwrites the base addresses and IM_APP_ID, then rebuilds each endpoint field from
 * BASE_URL or BASE_PERSONAL_URL. Until init() runs, the public static fields hold values built
 * from the release bases at class load, so readers should use them only after init(). Many
 * endpoint templates carry %s or %1$s/%2$s placeholders that callers fill with String.format.
 */
package qsbk.app.werewolf.utils;

import android.text.TextUtils;

public class UrlConfig {

    /**
     * Preference key read by getHostTestMode(); its stored value decides which address set init()
     * applies.
     */
    public static final String TEST_MODE = "test_mode";

    /**
     * These base fields start with the release values, so the endpoint fields built during class
     * loading point at release hosts until init() reassigns them. The %s is filled by the caller
     * with String.format.
     */
    public static String BASE_JOIN_URL = "wss://broker.service.example/join/%s";
    public static String BASE_PERSONAL_JOIN_URL = "wss://broker.service.example/join_personal/%s";

    public static String BASE_PERSONAL_URL = "https://broker.service.example";

    public static String BASE_ACCESS_URL = "wss://match.service.example/access";

    public static String BASE_URL = "https://api.service.example";

    /**
     * The private constants form three parallel sets (release, TEST, TEST2), each with a join,
     * personal join, personal base, access and user base address; init() copies one whole set into
     * the public base fields.
     */
    private static final String JOIN_URL_RELEASE = "wss://broker.service.example/join/%s";

    private static final String JOIN_URL_TEST = "ws://devhost.example:46669/join/%s";
    private static final String JOIN_URL_TEST2 = "ws://test-broker.service.example/join/%s";

    private static final String JOIN_PERSONAL_URL_RELEASE = "wss://broker.service.example/join_personal/%s";
    private static final String JOIN_PERSONAL_URL_TEST = "ws://devhost.example:46669/join_personal/%s";
    private static final String JOIN_PERSONAL_URL_TEST2 = "ws://test-broker.service.example/join_personal/%s";

    private static final String BASE_PERSONAL_URL_RELEASE = "https://broker.service.example";
    private static final String BASE_PERSONAL_URL_TEST = "http://devhost.example:46669";
    private static final String BASE_PERSONAL_URL_TEST2 = "http://test-broker.service.example";
    private static final String ACCESS_URL_RELEASE = "wss://match.service.example/access";
    private static final String ACCESS_URL_TEST = "ws://devhost.example:46662/access";
    private static final String ACCESS_URL_TEST2 = "ws://test-match.service.example/access";
    private static final String BASE_USER_URL_RELEASE = "https://api.service.example";
    private static final String BASE_USER_URL_TEST = "http://devhost.example:46663";
    private static final String BASE_USER_URL_TEST2 = "http://test-api.service.example";


    public static void init() {
        String hostTestMode = getHostTestMode();
        // TextUtils.isEmpty is true for both null and "", and getHostTestMode() passes "" as its
        // default, so an unset preference falls into the release branch.
        if (TextUtils.isEmpty(hostTestMode)) {
            BASE_URL = BASE_USER_URL_RELEASE;
            BASE_JOIN_URL = JOIN_URL_RELEASE;
            BASE_PERSONAL_JOIN_URL = JOIN_PERSONAL_URL_RELEASE;
            BASE_PERSONAL_URL = BASE_PERSONAL_URL_RELEASE;
            BASE_ACCESS_URL = ACCESS_URL_RELEASE;

            // The release set uses its own IM app id, while both test branches assign the same
            // test id.
            UrlConfig.IM_APP_ID = 1400000001;
        } else {
            // Only the exact string "1" selects the first test set; any other non-empty value,
            // such as "0" or "2", falls through to the second test set.
            if ("1".equals(hostTestMode)) {
                BASE_URL = BASE_USER_URL_TEST;
                BASE_JOIN_URL = JOIN_URL_TEST;
                BASE_PERSONAL_JOIN_URL = JOIN_PERSONAL_URL_TEST;
                BASE_PERSONAL_URL = BASE_PERSONAL_URL_TEST;
                BASE_ACCESS_URL = ACCESS_URL_TEST;
                UrlConfig.IM_APP_ID = 1400000002;
            } else {
                BASE_URL = BASE_USER_URL_TEST2;
                BASE_JOIN_URL = JOIN_URL_TEST2;
                BASE_PERSONAL_JOIN_URL = JOIN_PERSONAL_URL_TEST2;
                BASE_PERSONAL_URL = BASE_PERSONAL_URL_TEST2;
                BASE_ACCESS_URL = ACCESS_URL_TEST2;
                UrlConfig.IM_APP_ID = 1400000002;
            }
        }

        // This rebuild must come after the base fields are assigned. The field initializers ran
        // only once, with the release BASE_URL, so without these reassignments every endpoint
        // would stay on the release host even in test mode.
        LOGIN = BASE_URL + "/user/signin";

        PHONE_BIND = BASE_URL + "/phone/bind";
        GET_PHONE_CODE = BASE_URL + "/phone/sms";
        GET_COUNTRY_CODE = BASE_URL + "/phone/cn";
        PHONE_LOGIN = BASE_URL + "/phone/signin";

        LOGOUT = BASE_URL + "/user/logout";

        UPLOAD_HEAD_TOKEN = BASE_URL + "/user/upload/token";
        GET_USER_INFO = BASE_URL + "/user/%s/info";
        MODIFY_USER_INFO = BASE_URL + "/user/modify";
        THIRD_BIND = BASE_URL + "/user/third/bind";

        VERSION_CHECK = BASE_URL + "/werewolf/version";
        INROOM_CHECK = BASE_URL + "/user/inroom";

        USER_FOLLOW = BASE_URL + "/user/%s/follow";
        USER_UNFOLLOW = BASE_URL + "/user/%s/unfollow";

        USER_FRIEND_LIST = BASE_URL + "/user/%s/friend/list";
        USER_FRIEND_LIST_NEW = BASE_URL + "/user/friend/list";

        USER_FOLLOW_LIST = BASE_URL + "/user/%s/follow/list";
        USER_FOLLOW_LIST_NEW = BASE_URL + "/user/follow/list";

        USER_FOLLOWED_LIST = BASE_URL + "/user/%s/followed/list";

        USER_SEARCH = BASE_URL + "/user/search";

        GAME_LIST = BASE_URL + "/werewolf/game/list";
        GAME_LIST_NEW = BASE_URL + "/werewolf/game/list/new";
        GAME_SEARCH = BASE_URL + "/werewolf/game/search";

        PUSH_UNKNOWN_STATE_BIND = BASE_URL + "/push/bind";
        PUSH_UNBIND = BASE_URL + "/push/unbind";
        PUSH_LOGIN_STATE_BIND = BASE_URL + "/push/user/bind";

        HOME_GAME_ITEM = BASE_URL + "/werewolf/list/config";

        FEEDBACK = BASE_URL + "/werewolf/feedback";
        REPORT = BASE_URL + "/werewolf/report";

        USER_SIG = BASE_URL + "/user/sig";
        STREAM_STAT = BASE_URL + "/werewolf/stream/statistic";

        RANK_WEEK = BASE_URL + "/werewolf/rank/week";
        RANK_WEEK_TOP = BASE_URL + "/werewolf/rank/week/top";
        RANK_LAST_WEEK = BASE_URL + "/werewolf/rank/last_week/top";

        RANK_MONTH = BASE_URL + "/werewolf/rank/month/top";
        RANK_LAST_MONTH = BASE_URL + "/werewolf/rank/last_month/top";

        RANK_SEASON = BASE_URL + "/werewolf/rank/season/top";
        RANK_LAST_SEASON = BASE_URL + "/werewolf/rank/last_season/top";
        RANK_INFO = BASE_URL + "/user/rank";
        HISTORY = BASE_URL + "/user/%s/history";
        HISTORY_DETAIL = BASE_URL + "/round/detail/%s";

        PLAYER_ROLE = BASE_URL + "/werewolf/player/role";

        PRIVATE_ROOM_CREATE = BASE_URL + "/werewolf/room/personal";
        // Unlike its neighbours, this endpoint is built from BASE_PERSONAL_URL, so it follows the
        // broker host of the chosen set rather than the user API host.
        PRIVATE_ROOM_CHECK = BASE_PERSONAL_URL + "/personal/check";

        INVITE_USER = BASE_URL + "/room/invite";
        GROUP_INVITE_USER = BASE_URL + "/group/invite";

        GAME_AGAIN = BASE_URL + "/werewolf/room/again";
        USER_PRESTREAM = BASE_URL + "/user/prestream";
        // $1 and $2 here are literal text, not String.format specifiers, so format() leaves them
        // unchanged and they have to be substituted some other way.
        PRIVATE_ROOM_SHARE_URL = BASE_URL + "/werewolf/web/share?uid=$1&room_id=$2";
        USER_ANSWER_QUESTION = BASE_URL + "/user/new_test";
        AWARD_MORE_TIME = BASE_URL + "/user/when_enter";

        PRICE_LIST = BASE_URL + "/config/price/list";  // 获取商品列表

        // %1$s and %2$s are positional format arguments. For example, String.format(ALI_PAY, "a",
        // "b") produces BASE_URL + "/ali/charge/a/b". WECHAT_PAY and SET_PROCESSING below take the
        // same two arguments.
        ALI_PAY = BASE_URL + "/ali/charge/%1$s/%2$s";    // 阿里支付
        WECHAT_PAY = BASE_URL + "/wx/charge/%1$s/%2$s";    // 微信支付

        SET_PROCESSING=BASE_URL+"/set_processing/%1$s/%2$s";

        GET_BALANCE=BASE_URL+"/user/balance";     // 获取余额
    }

    /**
     * These help and share addresses are fixed constants, and init() never touches them, so they
     * are the same in every test mode.
     */
    public static final String HELP_BASE = "https://static.service.example/html/teach.html";
    public static final String HELP_AREA = "https://static.service.example/html/teach.html?type=%s";

    /**
     * The share link is a full fixed address and does not depend on BASE_URL.
     */
    public static final String DEFAULT_SHARE_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=qsbk.app.werewolf";
    public static final String RANKING_SHARE = "https://static.service.example/html/explain.html";

    /**
     * Each endpoint field below is first computed at class load from the release BASE_URL, and
     * init() later overwrites it with the same path on the chosen base. A new endpoint has to be
     * added both here and in init(); otherwise it stays on the release host in test mode.
     */
    public static String LOGIN = BASE_URL + "/user/signin";

    public static String PHONE_BIND = BASE_URL + "/phone/bind";
    public static String GET_PHONE_CODE = BASE_URL + "/phone/sms";
    public static String GET_COUNTRY_CODE = BASE_URL + "/phone/cn";
    public static String PHONE_LOGIN = BASE_URL + "/phone/signin";

    public static String LOGOUT = BASE_URL + "/user/logout";

    public static String UPLOAD_HEAD_TOKEN = BASE_URL + "/user/upload/token";
    /**
     * The %s is filled by the caller, for example String.format(GET_USER_INFO, id) gives BASE_URL
     * + "/user/<id>/info". The same pattern applies to the other single-%s templates below.
     */
    public static String GET_USER_INFO = BASE_URL + "/user/%s/info";
    public static String MODIFY_USER_INFO = BASE_URL + "/user/modify";
    public static String THIRD_BIND = BASE_URL + "/user/third/bind";

    public static String VERSION_CHECK = BASE_URL + "/werewolf/version";
    public static String INROOM_CHECK = BASE_URL + "/user/inroom";

    public static String USER_FOLLOW = BASE_URL + "/user/%s/follow";
    public static String USER_UNFOLLOW = BASE_URL + "/user/%s/unfollow";

    public static String USER_FRIEND_LIST = BASE_URL + "/user/%s/friend/list";
    /**
     * The _NEW variants have no %s segment, while their older counterparts expect one argument.
     */
    public static String USER_FRIEND_LIST_NEW = BASE_URL + "/user/friend/list";

    public static String USER_FOLLOW_LIST = BASE_URL + "/user/%s/follow/list";
    public static String USER_FOLLOW_LIST_NEW = BASE_URL + "/user/follow/list";

    public static String USER_FOLLOWED_LIST = BASE_URL + "/user/%s/followed/list";

    public static String USER_SEARCH = BASE_URL + "/user/search";

    public static String GAME_LIST = BASE_URL + "/werewolf/game/list";
    public static String GAME_LIST_NEW = BASE_URL + "/werewolf/game/list/new";
    public static String GAME_SEARCH = BASE_URL + "/werewolf/game/search";

    public static String PUSH_UNKNOWN_STATE_BIND = BASE_URL + "/push/bind";
    public static String PUSH_UNBIND = BASE_URL + "/push/unbind";
    public static String PUSH_LOGIN_STATE_BIND = BASE_URL + "/push/user/bind";

    public static String HOME_GAME_ITEM = BASE_URL + "/werewolf/list/config";

    public static String FEEDBACK = BASE_URL + "/werewolf/feedback";
    public static String REPORT = BASE_URL + "/werewolf/report";

    public static String USER_SIG = BASE_URL + "/user/sig";
    /**
     * Starts at the release id so that it matches the release base addresses; init() overwrites it
     * according to the test mode.
     */
    public static int IM_APP_ID = 1400000001;
    public static String STREAM_STAT = BASE_URL + "/werewolf/stream/statistic";

    public static String RANK_WEEK = BASE_URL + "/werewolf/rank/week";
    public static String RANK_WEEK_TOP = BASE_URL + "/werewolf/rank/week/top";
    public static String RANK_LAST_WEEK = BASE_URL + "/werewolf/rank/last_week/top";

    public static String RANK_MONTH = BASE_URL + "/werewolf/rank/month/top";
    public static String RANK_LAST_MONTH = BASE_URL + "/werewolf/rank/last_month/top";

    public static String RANK_SEASON = BASE_URL + "/werewolf/rank/season/top";
    public static String RANK_LAST_SEASON = BASE_URL + "/werewolf/rank/last_season/top";
    public static String RANK_INFO = BASE_URL + "/user/rank";

    public static String HISTORY = BASE_URL + "/user/%s/history";
    public static String HISTORY_DETAIL = BASE_URL + "/round/detail/%s";

    public static String PLAYER_ROLE = BASE_URL + "/werewolf/player/role";

    public static String PRIVATE_ROOM_CREATE = BASE_URL + "/werewolf/room/personal";
    /**
     * At class load this uses the release broker base, not BASE_URL, and init() rebuilds it from
     * whichever personal base is selected.
     */
    public static String PRIVATE_ROOM_CHECK = BASE_PERSONAL_URL + "/personal/check";

    public static String INVITE_USER = BASE_URL + "/room/invite";
    public static String GROUP_INVITE_USER = BASE_URL + "/group/invite";

    public static String GAME_AGAIN = BASE_URL + "/werewolf/room/again";
    public static String USER_PRESTREAM = BASE_URL + "/user/prestream";
    /**
     * The initial value has the same literal $1/$2 markers as the copy rebuilt in init().
     */
    public static String PRIVATE_ROOM_SHARE_URL = BASE_URL + "/werewolf/web/share?uid=$1&room_id=$2";
    public static String USER_ANSWER_QUESTION = BASE_URL + "/user/new_test";
    public static String AWARD_MORE_TIME = BASE_URL + "/user/when_enter";

    public static String PRICE_LIST = BASE_URL + "/config/price/list";  // 获取商品列表

    public static String ALI_PAY = BASE_URL + "/ali/charge/%1$s/%2$s";    // 阿里支付
    public static String WECHAT_PAY = BASE_URL + "/wx/charge/%1$s/%2$s";    // 微信支付

    public static String SET_PROCESSING=BASE_URL+"/set_processing/%1$s/%2$s";

    public static String GET_BALANCE=BASE_URL+"/user/balance";     // 获取余额

    /**
     * Reads the mode string through PreferenceUtils, with "" as the fallback when nothing is
     * stored. init() relies on that fallback to choose the release branch.
     */
    public static String getHostTestMode() {
        return qsbk.app.core.utils.PreferenceUtils.instance().getString(TEST_MODE, "");
    }
}
