package qsbk.app.werewolf.model;

/**
 * Types 107, 999, match socket 1017: an error text, in a dialog when showWithWindow.
 */
public class ErrorMessage extends CountDownMessage {

    public String message;
    public boolean showWithWindow;

    public boolean isShowWithWindow() {
        return showWithWindow;
    }
}
