package qsbk.app.werewolf.ui.question;

/**
 * A role card shown beside a quiz question.
 */
public class RoleImage {
    public String desc;
    public int image_res_id;
}
