package qsbk.app.werewolf.model;

/**
 * Type 82: the save prompt when several seats were attacked.
 */
public class DoctorSaveMultiMessage extends CountDownMessage {
}
