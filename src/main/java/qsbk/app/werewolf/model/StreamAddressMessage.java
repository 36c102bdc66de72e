package qsbk.app.werewolf.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Type 38: the stream addresses. pulls holds one entry per seat; entries not starting with
 * "http" are put into pullTemplate at "$".
 */
public class StreamAddressMessage extends BaseMessage {

    public String pullTemplate;
    public List<String> pulls;
    public String push;

    public List<String> getPullAddresses() {
        List<String> addresses = new ArrayList<>();
        if (pulls != null) {
            for (String pull : pulls) {
                if (pull != null && !pull.startsWith("http") && pullTemplate != null) {
                    pull = pullTemplate.replace("$", pull);
                }
                addresses.add(pull);
            }
        }
        return addresses;
    }

    public String getPushAddress() {
        return push;
    }
}
