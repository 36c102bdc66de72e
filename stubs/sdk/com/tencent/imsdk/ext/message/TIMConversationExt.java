// Stand-in for the Tencent IM SDK message extension of a conversation.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    public long getUnreadMessageNum() {
        return conversation.getUnreadMessageNum();
    }

    /** The newest messages, at most count, older than last when it is given; newest first. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> callBack) {
        List<TIMMessage> all = conversation.getMessages();
        int end = last == null ? all.size() : all.indexOf(last);
        List<TIMMessage> page = new ArrayList<>();
        for (int i = end - 1; i >= 0 && page.size() < count; i--) {
            page.add(all.get(i));
        }
        callBack.onSuccess(page);
    }

    public void setReadMessage(TIMMessage message, TIMCallBack callBack) {
        conversation.setUnreadMessageNum(0);
        if (callBack != null) {
            callBack.onSuccess();
        }
    }
}
