/*
 * Static tests on the short codes the game uses for roles and areas, plus display-name lookups
 * built on those tests. Role tests ignore case and return false for null. Area tests compare
 * exactly through TextUtils.equals and are also false for null. getRoleName and getAreaName try
 * the tests in a fixed order and return an empty string when nothing matches.
 */
package qsbk.app.werewolf.utils;

import android.text.TextUtils;

public class GameUtils {

    public static final String SYSTEM_MESSAGE = "werewolf_admin";
    /**
     * Uses the Android vibrate pattern format: wait 100 ms, then vibrate 500 ms.
     */
    public static final long[] VIBRATE_PATTERN = new long[]{100, 500};
    /**
     * socket close 错误码
     */
    public static final int SOCKET_CLOSE_NORMAL = 1000;//正常关闭

    public static boolean isVillager(String role) {
        return "V".equalsIgnoreCase(role);
    }

    public static boolean isHunter(String role) {
        return "H".equalsIgnoreCase(role);
    }

    public static boolean isDoctor(String role) {
        return "D".equalsIgnoreCase(role);
    }

    /**
     * Any of the four wolf codes W, K, B or Y counts as the wolf side.
     */
    public static boolean isWolfFamily(String role) {
        return isWolf(role) || isWolfKing(role) || isWolfBigBrother(role) || isWolfYoungerBrother(role);
    }

    public static boolean isWolf(String role) {
        return "W".equalsIgnoreCase(role);
    }

    public static boolean isWolfKing(String role) {
        return "K".equalsIgnoreCase(role);
    }

    public static boolean isWolfBigBrother(String role) {
        return "B".equalsIgnoreCase(role);
    }

    public static boolean isWolfYoungerBrother(String role) {
        return "Y".equalsIgnoreCase(role);
    }

    /**
     * Unlike the single-letter role codes, this test and isHuman match whole words.
     */
    public static boolean isWolfChecked(String role) {
        return "wolf_checked".equalsIgnoreCase(role);
    }

    public static boolean isIdiot(String role) {
        return "F".equalsIgnoreCase(role);
    }

    public static boolean isSeer(String role) {
        return "S".equalsIgnoreCase(role);
    }

    public static boolean isGuard(String role) {
        return "G".equalsIgnoreCase(role);
    }

    public static boolean isHuman(String role) {
        return "human".equalsIgnoreCase(role);
    }

    public static boolean isPolice(String role) {
        return "P".equalsIgnoreCase(role);
    }

    public static boolean isBlackMarketeer(String role) {
        return "M".equalsIgnoreCase(role);
    }

    public static boolean isFatMan(String role) {
        return "O".equalsIgnoreCase(role);
    }

    /**
     * Uses the same code V as isVillager, so the result alone cannot tell the two apart.
     */
    public static boolean isVote(String role) { //票
        return "V".equalsIgnoreCase(role);
    }

    /**
     * Keeps the first match in the order shown. An unknown code, null, "P", "human" or
     * "wolf_checked" gives an empty name.
     */
    public static String getRoleName(String role) {
        String name = "";
        if (isSeer(role)) {
            name = "预言家";
        } else if (isDoctor(role)) {
            name = "女巫";
        } else if (isHunter(role)) {
            name = "猎人";
        } else if (isWolf(role)) {
            name = "狼人";
        } else if (isWolfKing(role)) {
            name = "狼王";
        } else if (isWolfBigBrother(role)) {
            name = "狼兄";
        } else if (isWolfYoungerBrother(role)) {
            name = "狼弟";
        } else if (isVillager(role)) {
            name = "村民";
        } else if (isGuard(role)) {
            name = "守卫";
        } else if (isIdiot(role)) {
            name = "白痴";
        } else if (isBlackMarketeer(role)) {
            name = "黑商";
        } else if (isFatMan(role)) {
            name = "胖子";
        }
        return name;
    }

    /**
     * Both N and H count as this area, and getAreaName gives them the same name.
     */
    public static boolean isHappyArea(String area) {
        return TextUtils.equals("N", area) || TextUtils.equals("H", area);
    }

    public static boolean isHappyGroupArea(String area) {
        return TextUtils.equals("HG", area);
    }

    public static boolean isHappy6Area(String area) {
        return TextUtils.equals("A", area);
    }

    public static boolean isHappy9Area(String area) {
        return TextUtils.equals("B", area);
    }

    public static boolean isRankingArea(String area) {
        return TextUtils.equals("R", area);
    }

    public static boolean isStandardGroupArea(String area) {
        return TextUtils.equals("SG", area);
    }

    public static boolean isStandardArea(String area) {
        return TextUtils.equals("S", area);
    }

    public static boolean isPrivateArea(String area) {
        return TextUtils.equals("C", area);
    }

    public static boolean isGroupArea(String area) {
        // True for either group code. Neither HG nor SG has an entry in getAreaName, so their name
        // is empty.
        return TextUtils.equals("HG", area) || TextUtils.equals("SG", area);
    }

    /**
     * Uses the same first-match scheme as getRoleName. N, H, S, C, R, A and B are named; anything
     * else, including null, gives an empty string.
     */
    public static String getAreaName(String area) {
        String name = "";
        if (isHappyArea(area)) {
            name = "9人标准局";
        } else if (isStandardArea(area)) {
            name = "12人标准局";
        } else if (isPrivateArea(area)) {
            name = "私房";
        } else if (isRankingArea(area)) {
            name = "排位赛";
        } else if(isHappy6Area(area)) {
            name = "6人欢乐局";
        } else if(isHappy9Area(area)) {
            name = "9人欢乐局";
        }
        return name;
    }
}
