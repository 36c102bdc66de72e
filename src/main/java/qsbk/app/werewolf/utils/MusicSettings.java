/*
 * Stores the background music, game music and invite switches in PreferenceUtils as booleans, one
 * key each.
 */
package qsbk.app.werewolf.utils;

import qsbk.app.core.utils.PreferenceUtils;

/**
 * The three sound switches of the settings dialog, kept in preferences; all on by default.
 */
public class MusicSettings {

    private static final String KEY_BG_MUSIC = "switch_bg_music";
    private static final String KEY_GAME_MUSIC = "switch_game_music";
    private static final String KEY_INVITE = "switch_invite";

    /**
     * An unset key reads as true, so on a fresh install each switch is on until it is set to
     * false.
     */
    public static boolean getSwitchBgMusic() {
        return PreferenceUtils.instance().getBoolean(KEY_BG_MUSIC, true);
    }

    /**
     * Only writes the value. The change shows on the next getter call, and nothing here notifies
     * anyone of it.
     */
    public static void setSwitchBgMusic(boolean on) {
        PreferenceUtils.instance().putBoolean(KEY_BG_MUSIC, on);
    }

    public static boolean getSwitchGameMusic() {
        return PreferenceUtils.instance().getBoolean(KEY_GAME_MUSIC, true);
    }

    public static void setSwitchGameMusic(boolean on) {
        PreferenceUtils.instance().putBoolean(KEY_GAME_MUSIC, on);
    }

    public static boolean getSwitchInvite() {
        return PreferenceUtils.instance().getBoolean(KEY_INVITE, true);
    }

    public static void setSwitchInvite(boolean on) {
        PreferenceUtils.instance().putBoolean(KEY_INVITE, on);
    }
}
