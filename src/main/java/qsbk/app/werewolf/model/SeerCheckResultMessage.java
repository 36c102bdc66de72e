package qsbk.app.werewolf.model;

/**
 * Type 16: the seer's check of seat number (0 = nobody checked).
 */
public class SeerCheckResultMessage extends CountDownMessage {

    public boolean wolf;

    public boolean isWolf() {
        return wolf;
    }
}
