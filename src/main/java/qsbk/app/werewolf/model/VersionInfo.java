package qsbk.app.werewolf.model;

/**
 * The newest app version; force 1 = the update is required.
 */
public class VersionInfo {

    public String url;
    public String intro;
    public int version_code;
    public int force;

    public boolean isForce() {
        return force == 1;
    }
}
