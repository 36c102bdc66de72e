package qsbk.app.werewolf.model;

import java.io.Serializable;

import qsbk.app.werewolf.utils.GameUtils;

/**
 * An invitation from user name to a room or group (content_id) in area game_type.
 */
public class InviteContent implements Serializable {

    public String name;
    public String avatar;
    public int content_id;
    public String game_type;
    public boolean isGroupInvite;

    public String getMessage() {
        return name + (isGroupInvite ? "邀请你组队：" : "邀请你加入：") + GameUtils.getAreaName(game_type);
    }
}
