package qsbk.app.werewolf.model;

import java.util.List;

/**
 * Type 95, match socket 1015, 1024, 1025: a private room or group. versions are the allowed
 * version ids (null = all), count the ready-check seconds.
 */
public class PrivateRoomInfoMessage extends CountDownMessage {

    public int size;
    public Template template;
    public List<PrivateRoomUser> users;
    public PrivateRoomUser creator;
    public int roomId;
    public int groupId;
    public List<String> versions;
    public String version;
}
