/*
 * Builds a list with an empty-state label in code. On every resume it asks the IM SDK for up to 50
 * messages of the C2C conversation "werewolf_admin". Each message becomes one row: its time as
 * yyyy-MM-dd HH:mm, a newline, then the text of all its text elements joined together, with other
 * element kinds skipped. The conversation is marked read right after the fetch is issued, without
 * waiting for its result.
 */
package qsbk.app.werewolf.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;

import java.util.ArrayList;
import java.util.List;

/**
 * Message tab: the notices of the IM conversation "werewolf_admin" (the tab's badge counts its
 * unread ones); showing them marks them read.
 */
public class HomeInfoFragment extends Fragment {
    private static final int MESSAGE_COUNT = 50;
    /**
     * The adapter is built on this list, so onSuccess clears and refills it in place and then
     * notifies the adapter.
     */
    private final List<String> mMessages = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        ListView listView = new ListView(inflater.getContext());
        TextView emptyView = new TextView(inflater.getContext());
        emptyView.setText("暂无消息");
        emptyView.setTextColor(Color.WHITE);
        emptyView.setGravity(Gravity.CENTER);
        root.addView(listView);
        root.addView(emptyView);
        listView.setEmptyView(emptyView);
        // getView is overridden only to force white text on the stock list item layout.
        mAdapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, mMessages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(Color.WHITE);
                return view;
            }
        };
        listView.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        TIMConversationExt conversation = new TIMConversationExt(TIMManager.getInstance().getConversation(TIMConversationType.C2C, "werewolf_admin"));
        // A null starting message asks the SDK for the most recent messages.
        conversation.getMessage(MESSAGE_COUNT, null, new TIMValueCallBack<List<TIMMessage>>() {
            // An error leaves the list showing whatever the last successful fetch put there.
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                mMessages.clear();
                for (TIMMessage message : messages) {
                    // timestamp() is in seconds and DateFormat takes milliseconds, hence the *
                    // 1000: 1500000000 becomes 1500000000000.
                    StringBuilder text = new StringBuilder(DateFormat.format("yyyy-MM-dd HH:mm", message.timestamp() * 1000)).append('\n');
                    for (int i = 0; i < message.getElementCount(); i++) {
                        if (message.getElement(i) instanceof TIMTextElem) {
                            text.append(((TIMTextElem) message.getElement(i)).getText());
                        }
                    }
                    mMessages.add(text.toString());
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        // Called without waiting for the fetch, so the conversation is marked read whatever the
        // fetch returns.
        conversation.setReadMessage(null, null);
    }

    /**
     * Gets keys before the activity while this tab shows; the list has nothing to consume.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, so each key goes on to the activity's own handling.
        return false;
    }
}
