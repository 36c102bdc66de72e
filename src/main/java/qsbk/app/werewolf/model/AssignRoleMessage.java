package qsbk.app.werewolf.model;

/**
 * Type 5: the role of seat number.
 */
public class AssignRoleMessage extends CountDownMessage {

    public String role;
}
