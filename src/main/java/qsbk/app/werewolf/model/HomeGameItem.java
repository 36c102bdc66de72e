package qsbk.app.werewolf.model;

import java.util.List;

/**
 * A game area on the home screen. level is the user level it needs (0 = none), group 1 shows the
 * group button, reason why it is closed.
 */
public class HomeGameItem {

    public int pos;
    public int open;
    public String picUrl;
    public String code;
    public String name;
    public String desc;
    public String version;
    public String title;
    public String help;
    public String content;
    public int group;
    public int level;
    public String reason;
    public List<HomeGameItem> subItems;

    public HomeGameItem() {
    }

    public boolean isOpen() {
        return open == 1;
    }
}
