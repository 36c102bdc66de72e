package qsbk.app.werewolf.model;

/**
 * Type 76: the role of seat number is revealed; showWindow asks for the dialog.
 */
public class ShowRoleMessage extends CountDownMessage {

    public String role;
    public boolean showWindow;

    public boolean isShowWindow() {
        return showWindow;
    }
}
