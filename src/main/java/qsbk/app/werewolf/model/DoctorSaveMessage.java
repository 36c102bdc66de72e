package qsbk.app.werewolf.model;

/**
 * Types 17 and 93: the witch's save prompt for seat number.
 */
public class DoctorSaveMessage extends CountDownMessage {
}
