package qsbk.app.werewolf.model;

import android.text.TextUtils;

/**
 * A game version (the asset game_version.json): count players, url the help page. A version
 * without a player count is unknown and cannot be played.
 */
public class GameVersion {

    public String id;
    public String title;
    public String desc;
    public String content;
    public int count;
    public String url;

    public boolean isUnkownVersion() {
        return count <= 0;
    }

    public String getText() {
        return getText(true);
    }

    /**
     * The description, after the content line when withContent.
     */
    public String getText(boolean withContent) {
        if (withContent && !TextUtils.isEmpty(content)) {
            return TextUtils.isEmpty(desc) ? content : content + "\n" + desc;
        }
        return desc;
    }
}
