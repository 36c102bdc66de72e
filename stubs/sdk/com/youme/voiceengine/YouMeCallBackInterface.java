// Stand-in for the YouMe voice engine callback.
package com.youme.voiceengine;

public interface YouMeCallBackInterface {
    void onInitEvent(int event, int error);

    void onCallEvent(int event, int error);

    void OnCommonEventStatus(int eventType, String userId, int param);

    void OnMemberChangeMsg(String[] userIds);

    void OnRequestRestApi(String query);
}
