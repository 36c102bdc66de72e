package qsbk.app.werewolf.model;

import java.util.List;

/**
 * Type 77: several seats die; showWindow asks for the dialog.
 */
public class DeadMessage extends CountDownMessage {

    public List<Integer> deads;
    public boolean showWindow;

    public boolean isShowWindow() {
        return showWindow;
    }
}
