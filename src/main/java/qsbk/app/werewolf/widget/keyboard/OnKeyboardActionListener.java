package qsbk.app.werewolf.widget.keyboard;

/**
 * Key events of KeyboardView.
 */
public interface OnKeyboardActionListener {
    /**
     * text is the keyboard's buffer before the key, newChar the key.
     */
    void onNewText(String text, String newChar);

    void afterTextChanged(String newChar);

    void onDelete();

    void onClear();
}
