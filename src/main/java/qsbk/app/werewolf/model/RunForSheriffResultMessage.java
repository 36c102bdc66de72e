package qsbk.app.werewolf.model;

import java.util.List;

/**
 * Types 67 (the candidates) and 108 (sheriff vote cancelled).
 */
public class RunForSheriffResultMessage extends CountDownMessage {

    public List<Integer> participants;
}
