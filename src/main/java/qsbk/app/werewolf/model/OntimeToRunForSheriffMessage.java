package qsbk.app.werewolf.model;

/**
 * Type 60: seat number joined (participate) or left the sheriff campaign.
 */
public class OntimeToRunForSheriffMessage extends Message {

    public boolean participate;

    public boolean isParticipate() {
        return participate;
    }
}
