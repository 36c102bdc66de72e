/*
 * Resolves resources for the current room theme. Each theme name maps to a table of overrides
 * keyed by resource id: an Integer value is the drawable to use instead, and a String value is
 * text the theme supplies, such as the help page address. setTheme picks the table and falls back
 * to the default table for unknown names. getRealResId and getRealStr read that table, and the
 * role helpers choose a drawable or string id by role, then pass it through getRealResId.
 */
package qsbk.app.werewolf.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.werewolf.R;

public class ThemeUtils {
    /**
     * Built once in the static block; every theme table starts from a copy of the two win ids
     * mapped to their names.
     */
    private static Map<String, Map<Integer, Object>> mThemeResMap = new HashMap<>();
    static {
        Map<Integer, Object> baseResMap = new HashMap<>();
        baseResMap.put(R.id.human_win, "human_win");
        baseResMap.put(R.id.werewolf_win, "werewolf_win");
        Map<Integer, Object> resMap = new HashMap<>();
        resMap.putAll(baseResMap);
        resMap.put(R.id.help_config, "https://static.app.example/html/teach.html");
        // The default and "R" tables swap the happy dialog header cover for the ranking one; "N",
        // "B" and "S" swap the "a" room cover and background for their own.
        resMap.put(R.drawable.dialog_header_cover_happy, R.drawable.dialog_header_cover_ranking);
        mThemeResMap.put("", resMap);
        resMap = new HashMap<>();
        resMap.putAll(baseResMap);
        // Each named theme's help page is the same page with a type query naming that theme.
        resMap.put(R.id.help_config, String.format("https://static.app.example/html/teach.html?type=%s", "N"));
        resMap.put(R.drawable.room_type_cover_a, R.drawable.room_type_cover_n);
        resMap.put(R.drawable.room_type_bg_a, R.drawable.room_type_bg_n);
        mThemeResMap.put("N", resMap);
        resMap = new HashMap<>();
        resMap.putAll(baseResMap);
        resMap.put(R.id.help_config, String.format("https://static.app.example/html/teach.html?type=%s", "A"));
        // The "A" table maps its cover and background to themselves, so lookups return the same
        // ids.
        resMap.put(R.drawable.room_type_cover_a, R.drawable.room_type_cover_a);
        resMap.put(R.drawable.room_type_bg_a, R.drawable.room_type_bg_a);
        mThemeResMap.put("A", resMap);
        resMap = new HashMap<>();
        resMap.putAll(baseResMap);
        resMap.put(R.id.help_config, String.format("https://static.app.example/html/teach.html?type=%s", "B"));
        resMap.put(R.drawable.room_type_cover_a, R.drawable.room_type_cover_b);
        resMap.put(R.drawable.room_type_bg_a, R.drawable.room_type_bg_b);
        mThemeResMap.put("B", resMap);
        resMap = new HashMap<>();
        resMap.putAll(baseResMap);
        resMap.put(R.id.help_config, String.format("https://static.app.example/html/teach.html?type=%s", "S"));
        resMap.put(R.drawable.room_type_cover_a, R.drawable.room_type_cover_s);
        resMap.put(R.drawable.room_type_bg_a, R.drawable.room_type_bg_s);
        mThemeResMap.put("S", resMap);
        resMap = new HashMap<>();
        resMap.putAll(baseResMap);
        resMap.put(R.id.help_config, String.format("https://static.app.example/html/teach.html?type=%s", "R"));
        resMap.put(R.drawable.dialog_header_cover_happy, R.drawable.dialog_header_cover_ranking);
        mThemeResMap.put("R", resMap);
    }

    /**
     * Both stay null until setTheme runs; with no table, getRealResId returns ids unchanged and
     * getRealStr returns an empty text.
     */
    private static String mTheme;
    private static Map<Integer, Object> mResMap;

    public static void setTheme(String theme) {
        ThemeUtils.mTheme = theme;
        // A null or unknown name also gets the default table, while mTheme keeps the name as
        // given, so isDefaultTheme can be false while the default table is in use.
        if (mThemeResMap.containsKey(ThemeUtils.mTheme)) {
            mResMap = mThemeResMap.get(ThemeUtils.mTheme);
        } else {
            mResMap = mThemeResMap.get("");
        }
    }

    public static int getRealResId(int resId) {
        // Only Integer values replace the id; a String value such as the one for help_config
        // leaves it unchanged. Example: under "B", room_type_cover_a becomes room_type_cover_b.
        if (mResMap != null && mResMap.containsKey(resId)) {
            Object obj = mResMap.get(resId);
            return obj != null && obj instanceof Integer ? (int) obj : resId;
        }
        return resId;
    }

    /**
     * Resolves the id through the theme table first, then reads it from the app context; the
     * overloads below fill one format argument.
     */
    public static String getRealResStr(int resId) {
        return qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getString(getRealResId(resId));
    }

    public static String getRealResStr(int resId, int arg) {
        return qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getString(getRealResId(resId), arg);
    }

    public static String getRealResStr(int resId, String arg) {
        return qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getString(getRealResId(resId), arg);
    }

    public static String getRealStr(int resId) {
        // Only String values are returned; an Integer value or an absent key gives an empty text.
        // Example: under "N", help_config gives the help page with type N.
        if (mResMap != null && mResMap.containsKey(resId)) {
            Object obj = mResMap.get(resId);
            return obj != null && obj instanceof String ? (String) obj : "";
        }
        return "";
    }

    public static boolean isStandardTheme() {
        // These three checks pass the raw theme name to the GameUtils area checks.
        return GameUtils.isStandardArea(ThemeUtils.mTheme);
    }

    public static boolean isHappyTheme() {
        return GameUtils.isHappyArea(ThemeUtils.mTheme);
    }

    public static boolean isRankingTheme() {
        return GameUtils.isRankingArea(ThemeUtils.mTheme);
    }

    /**
     * True only for a null or empty name, not for an unknown name that fell back to the default
     * table.
     */
    public static boolean isDefaultTheme() {
        return TextUtils.isEmpty(mTheme);
    }

    public static int getRealDay(String weekDay) {
        // A two-character value gives day 1; otherwise the characters between the first and last
        // are parsed, so a four-character value with 12 in its middle gives 12. A non-numeric
        // middle throws NumberFormatException.
        return Integer.valueOf(weekDay.length() == 2 ? "1" : weekDay.substring(1, weekDay.length() - 1));
    }

    public static int getRoleResId(String role, boolean death) {
        // For a dead player, five roles get a converted drawable, returned as is without theme
        // substitution; every other case uses the living drawable.
        if (death) {
            if (GameUtils.isDoctor(role)) {
                return R.drawable.room_doctor_convert;
            } else if (GameUtils.isHunter(role)) {
                return R.drawable.room_hunter_convert;
            } else if (GameUtils.isVillager(role)) {
                return R.drawable.room_villager_convert;
            } else if (GameUtils.isGuard(role)) {
                return R.drawable.room_guard_convert;
            } else if (GameUtils.isFatMan(role)) {
                return R.drawable.room_fat_man_convert;
            }
        }
        return getRoleResId(role);
    }

    public static int getRoleResId(String role) {
        // The first matching check wins, so the order settles any role that passes more than one
        // check; with no match the id stays 0, which getRealResId returns unchanged because no
        // table has that key.
        int resId = 0;
        if (GameUtils.isWolf(role)) {
            resId = R.drawable.room_wolf;
        } else if (GameUtils.isWolfKing(role)) {
            resId = R.drawable.room_wolf_king;
        } else if (GameUtils.isWolfBigBrother(role)) {
            resId = R.drawable.room_wolf_big_brother;
        } else if (GameUtils.isWolfYoungerBrother(role)) {
            resId = R.drawable.room_wolf_younger_brother;
        } else if (GameUtils.isWolfChecked(role)) {
            resId = R.drawable.room_wolf_checked;
        } else if (GameUtils.isSeer(role)) {
            resId = R.drawable.room_seer;
        } else if (GameUtils.isDoctor(role)) {
            resId = R.drawable.room_doctor;
        } else if (GameUtils.isHunter(role)) {
            resId = R.drawable.room_hunter;
        } else if (GameUtils.isVillager(role)) {
            resId = R.drawable.room_villager;
        } else if (GameUtils.isGuard(role)) {
            resId = R.drawable.room_guard;
        } else if (GameUtils.isIdiot(role)) {
            resId = R.drawable.room_idiot;
        } else if (GameUtils.isHuman(role)) {
            resId = R.drawable.room_human;
        } else if (GameUtils.isBlackMarketeer(role)) {
            resId = R.drawable.room_black_marketeer;
        } else if (GameUtils.isFatMan(role)) {
            resId = R.drawable.room_fat_man;
        }
        return getRealResId(resId);
    }

    public static int getRoleDescResId(String role) {
        // Same scheme for the role's window drawable; here doctor is checked before seer, and
        // villager comes last.
        int resId = 0;
        if (GameUtils.isWolf(role)) {
            resId = R.drawable.room_window_wolf;
        } else if (GameUtils.isWolfKing(role)) {
            resId = R.drawable.room_window_wolf_king;
        } else if (GameUtils.isWolfBigBrother(role)) {
            resId = R.drawable.room_window_wolf_big_brother;
        } else if (GameUtils.isWolfYoungerBrother(role)) {
            resId = R.drawable.room_window_wolf_younger_brother;
        } else if (GameUtils.isDoctor(role)) {
            resId = R.drawable.room_window_doctor;
        } else if (GameUtils.isSeer(role)) {
            resId = R.drawable.room_window_seer;
        } else if (GameUtils.isHunter(role)) {
            resId = R.drawable.room_window_hunter;
        } else if (GameUtils.isGuard(role)) {
            resId = R.drawable.room_window_guard;
        } else if (GameUtils.isIdiot(role)) {
            resId = R.drawable.room_window_idiot;
        } else if (GameUtils.isBlackMarketeer(role)) {
            resId = R.drawable.room_window_black_marketeer;
        } else if (GameUtils.isFatMan(role)) {
            resId = R.drawable.room_window_fat_man;
        } else if (GameUtils.isVillager(role)) {
            resId = R.drawable.room_window_villager;
        }
        return getRealResId(resId);
    }

    /**
     * An unmatched role has no description and gives an empty text.
     */
    public static String getRoleDesc(String role) {
        // The chosen text id also goes through the theme table before it is read.
        int stringResId = 0;
        if (GameUtils.isSeer(role)) {
            stringResId = R.string.role_desc_seer;
        } else if (GameUtils.isDoctor(role)) {
            stringResId = R.string.role_desc_doctor;
        } else if (GameUtils.isHunter(role)) {
            stringResId = R.string.role_desc_hunter;
        } else if (GameUtils.isWolf(role)) {
            stringResId = R.string.role_desc_wolf;
        } else if (GameUtils.isWolfKing(role)) {
            stringResId = R.string.role_desc_wolf_king;
        } else if (GameUtils.isWolfBigBrother(role)) {
            stringResId = R.string.role_desc_wolf_big_brother;
        } else if (GameUtils.isWolfYoungerBrother(role)) {
            stringResId = R.string.role_desc_wolf_younger_brother;
        } else if (GameUtils.isVillager(role)) {
            stringResId = R.string.role_desc_villager;
        } else if (GameUtils.isGuard(role)) {
            stringResId = R.string.role_desc_guard;
        } else if (GameUtils.isIdiot(role)) {
            stringResId = R.string.role_desc_idiot;
        } else if (GameUtils.isBlackMarketeer(role)) {
            stringResId = R.string.role_desc_black_marketeer;
        } else if (GameUtils.isFatMan(role)) {
            stringResId = R.string.role_desc_fat_man;
        }
        return stringResId == 0 ? "" : getRealResStr(stringResId);
    }

    public static String getTheme() {
        // The name as last set, which need not be a key of the tables.
        return mTheme;
    }
}
