package qsbk.app.werewolf.model;

import java.util.List;
import java.util.Map;

/**
 * A quiz question: selections "A" to "D", the right answer and the user's answer.
 */
public class Question {

    public String question;
    public boolean single;
    public Map<String, String> selections;
    public List<String> answer;
    public List<String> user_answer;
}
