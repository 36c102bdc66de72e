// Stand-in for the Tencent IM SDK conversation: keeps its type, peer and unread count.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    final TIMConversationType type;
    final String peer;
    long unread;
    final List<TIMMessage> messages = new ArrayList<>();

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public long getUnreadMessageNum() {
        return unread;
    }

    /** Test hook: messages the service has delivered but the user has not read. */
    public void setUnreadMessageNum(long unread) {
        this.unread = unread;
    }

    /** A message that the service delivers to this conversation: kept and counted as unread. */
    public void deliver(TIMMessage message) {
        messages.add(message);
        unread++;
    }

    public List<TIMMessage> getMessages() {
        return messages;
    }
}
