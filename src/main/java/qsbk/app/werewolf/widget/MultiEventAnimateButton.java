/*
 * Lets one button carry several named events, each a text and a click listener stored under a
 * string tag, and switch between them at runtime. addEvent registers an event.
 * showAndBindEventType makes the button visible and, for a registered tag, applies its text, top
 * drawable and listener. It also records the tag as the view tag, which isTag reads back.
 * hideAndUnbindEventType and release clear the binding, and release also drops every registered
 * event.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 可绑定多种事件的控制按钮.<br/>
 */
public class MultiEventAnimateButton extends AnimateButton {
    /**
     * Each value serves both as a map key and as the stored view tag, so values must stay
     * distinct.
     */
    public static final String TAG_DEFAULT = "default";
    public static final String TAG_GUARD_PROTECT = "protect";        //守卫保护
    public static final String TAG_HUNTER_KILL = "hunter_kill";          //猎人射杀
    public static final String TAG_WOLF_KILL = "wolf_kill";          //狼刀
    public static final String TAG_SEER_CHECK = "seer_check";          //预言家查验
    public static final String TAG_DOCTOR_KILL = "doctor_kill";          //医生杀
    public static final String TAG_BLACK_MARKETEER_GIFT = "black_marketeer_gift";          //黑市商人赠送
    public static final String TAG_VOICE = "voice";
    public static final String TAG_COMMENT = "comment";
    public static final String TAG_SHOW_MORE = "show_more";
    public static final String TAG_BARRAGE = "barrage";      //弹幕
    public static final String TAG_STOP_SPEAKING = "stop_speaking";  //结束发言
    public static final String TAG_TO_RUN_FOR_SHERIFF = "run_for_sheriff";          //参加竞选
    public static final String TAG_CANCEL_RUN_FOR_SHERIFF = "cancel_run_for_sheriff";          //取消竞选
    public static final String TAG_SHERIFF_DECIDE_SPEAKING_ORDER = "sheriff_decide_speaking_order";          //警长决定顺序
    public static final String TAG_DAY_VOTE = "day_vote";          //投票放逐
    public static final String TAG_RUN_FOR_SHERIFF_VOTE_TO = "run_for_sheriff_vote_to";          //竞选警长投票
    public static final String TAG_SHERIFF_HANDLE_BADGE_VOTE_TO = "sheriff_handle_badge_vote_to";          //警长移交警徽
    public static final String TAG_AGAIN = "again";          //再战
    public static final String TAG_BACK_TO_HOME = "back_to_home";          //回到大厅
    public static final String TAG_HIDE_MORE = "hide_more";          //收起
    public static final String TAG_SHOW_ROLE = "show_role";            //显示身份
    public static final String TAG_HIDE_ROLE = "hide_role";            //隐藏身份

    /**
     * Both maps are created together on the first addEvent and share keys, so a tag present in the
     * text map also has a listener entry, possibly null.
     */
    private Map<String, String> mButtonTexts;
    private Map<String, OnClickListener> mEventListeners;

    public MultiEventAnimateButton(Context context) {
        super(context);
    }

    public MultiEventAnimateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiEventAnimateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 添加事件类型及其对应的按钮文字和点击事件
     */
    public void addEvent(String tag, String text, OnClickListener listener) {
        if (mButtonTexts == null)
            mButtonTexts = new HashMap<>();
        if (mEventListeners == null)
            mEventListeners = new HashMap<>();
        // Registering an existing tag replaces its text and listener.
        mButtonTexts.put(tag, text);
        mEventListeners.put(tag,listener);
    }

    /**
     * 显示按钮：
     * 可以在显示按钮的时候切换其绑定的事件<br/>
     * 绑定按钮点击事件, 记录按钮tag(事件类型)
     *
     * @param tag 要显示的按钮事件类型
     */
    public void showAndBindEventType(String tag, int resId) {
        setTag(tag);
        setVisibility(VISIBLE);
        // An unregistered tag is still recorded and the button shown, but the previous text,
        // drawable and listener stay in place.
        if (mButtonTexts != null && mButtonTexts.containsKey(tag)){
            setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
            setText(mButtonTexts.get(tag));
            setOnClickListener(mEventListeners.get(tag));
        }
        super.addOnTouchListener(null);
    }

    /**
     * 隐藏按钮并解除绑定的事件.<br/>
     */
    public void hideAndUnbindEventType() {
        setTag(null);
        setVisibility(GONE);
        // Registered events are kept, so a later showAndBindEventType can restore any of them.
        setOnClickListener(null);
        super.addOnTouchListener(null);
    }

    public boolean isTag(String tag) {
        // Only a String tag can match; the argument must be non-null because equals is called on
        // it.
        return (getTag() != null && getTag() instanceof String) && tag.equals(String.valueOf(getTag()));
    }

    @Override
    public void release() {
        setTag(null);
        setOnClickListener(null);
        super.addOnTouchListener(null);
        // With the maps set to null, a later addEvent starts fresh, and until then
        // showAndBindEventType changes only the tag and visibility.
        if (mEventListeners != null) {
            mEventListeners.clear();
            mEventListeners = null;
        }
        if (mButtonTexts != null) {
            mButtonTexts.clear();
            mButtonTexts = null;
        }
    }
}
