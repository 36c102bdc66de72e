/*
 * Runs the login screen, which offers third-party login through requestBind and phone login with
 * an SMS code typed on an on-screen keyboard. The phone panel slides over the normal layout and
 * has two steps, number then code; inputSign tracks the step and also tells the keyboard listener
 * which field to write into. If a third-party login response carries a nonce, phoneLoginType
 * becomes BIND and the phone flow reopens, so the later code check posts to the bind API with that
 * nonce. Each login success path stores user, token and usersig in AccountManager. It then opens
 * either profile setup (first phone login) or, after a camera and microphone permission check, the
 * main screen.
 */
package qsbk.app.werewolf.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import qsbk.app.core.a.HttpClient;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.PlayerManager;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.b.ProtocolDialog;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.ui.common.HostSettingActivity;
import qsbk.app.werewolf.ui.login.countrycodepicker.CountryPicker;
import qsbk.app.werewolf.ui.login.countrycodepicker.CountryPickerListener;
import qsbk.app.werewolf.utils.PermissionUtils;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.ImageLoader;
import qsbk.app.werewolf.utils.ToastQueue;
import qsbk.app.werewolf.utils.WerewolfUtils;
import qsbk.app.werewolf.utils.UrlConfig;
import qsbk.app.werewolf.utils.WerewolfHttpCallback;
import qsbk.app.werewolf.widget.ProgressView;
import qsbk.app.werewolf.widget.TakePlaceTextView;
import qsbk.app.werewolf.widget.WaitingProgressView;
import qsbk.app.werewolf.widget.keyboard.KeyboardView;

/**
 * The handler, the saving dialog, the token, sns, openid and expires values, isOnResume and
 * requestPermissions are used here without being declared in this class.
 */
public class LoginActivity extends BaseBindActivity implements View.OnClickListener {

    /**
     * Used as the dial code when none is picked or returned, and it is the only code for which
     * checkPhone requires exactly 11 characters.
     */
    public static final String DEFAULT_COUNTRY_CODE = "86";
    protected boolean mInRoomCheckFinished;
    /**
     * Both request codes are accepted by onActivityResult, together with 0.
     */
    private static final int REQUEST_CODE_REGISTER = 1001;
    public static final int REQUEST_LOGIN = 1002;
    private static final int GET_CODE_LIMIT = 60 * 1000;
    private static final int INPUT_VERIFY_CODE_SIGN = 1;
    private static final int INPUT_TELEPHONE_SIGN = 0;
    protected ImageView mHideTelephoneLayout;
    /**
     * True while the phone panel is shown; onBackPressed and hideInputTelephone read it.
     */
    protected boolean isShowTelephoneLayout = false;
    protected View mLoginNormalLayout;
    protected View mLoginTelephoneLayout;
    private View mTelephoneLayout;
    private ImageView mCountryIconIv;
    private TextView mTelephoneNumberEt;
    private ImageView mGetVerifyCodeIv;
    private TextView mGetVerifyCodeAgainTv;
    private KeyboardView mKeyboardView;
    private View mVerifyCodeLayout;
    private ImageView mBackToTelephoneIv;
    private TakePlaceTextView mVerifyCodeStringEt;
    private WaitingProgressView mVerifyCodeWaitingIv;
    private TextView mProtocolTv;
    /**
     * Captured when the get-code button passes checkPhone; the resend link, the verify request and
     * the tip all reuse this value, so later edits to the field do not reach them.
     */
    private String telePhoneNumber;
    private String verifyCode;
    private String countryCode;
    private View mVerifyCodeTipLayout;
    private TextView mVerifyCodeTipTv;
    private View mPhoneLoginLL;
    private LinearLayout mLoginWechatLL;
    private LinearLayout mLoginSinaLL;
    private LinearLayout mLoginQQLL;
    /**
     * Set to INPUT_VERIFY_CODE_SIGN once a code request succeeds, and back to INPUT_TELEPHONE_SIGN
     * by backToTelephone.
     */
    private int inputSign = INPUT_TELEPHONE_SIGN;
    protected boolean mConfigLoaded;
    private long mTestModeFirstClickTime;
    protected ProgressView mLoadingProgress;
    protected TextView mLoadingText;
    protected View llProgress;

    /**
     * Only a third-party login response carrying nonce_str switches this to BIND; nothing in this
     * class switches it back.
     */
    private PhoneLoginType phoneLoginType = PhoneLoginType.REGISTER_OR_LOGIN;
    /**
     * Nonce from that response, sent as "nonce" only in bind mode.
     */
    private String nonceStr = null;
    /**
     * Tap counter for the hidden gesture on the normal layout, paired with
     * mTestModeFirstClickTime.
     */
    private int mTestModeClickCount = 0;

    /**
     * Blocks a second verify request while one is running; it is cleared in that request's
     * onFinished.
     */
    private boolean isCodeVerifying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // The background image is also the tap target (id login_bg) that closes the phone panel.
        mHideTelephoneLayout = (ImageView) findViewById(R.id.login_bg);
        ImageLoader.loadSimpleImage(mHideTelephoneLayout, R.drawable.room_background_night, ScalingUtils.ScaleType.CENTER_CROP);
        mLoginNormalLayout = findViewById(R.id.login_origin_layout);
        mPhoneLoginLL = findViewById(R.id.phone_login);
        // Wraps the phone button's existing background in a PressedAlphaDrawable, then sets the
        // wrapper as the new background.
        qsbk.app.werewolf.widget.PressedAlphaDrawable alphaViewHelper = new qsbk.app.werewolf.widget.PressedAlphaDrawable(mPhoneLoginLL.getBackground());
        mPhoneLoginLL.setBackgroundDrawable(alphaViewHelper);
        mLoginWechatLL = (LinearLayout) findViewById(R.id.btn_wechat);
        mLoginSinaLL = (LinearLayout) findViewById(R.id.btn_sina);
        mLoginQQLL = (LinearLayout) findViewById(R.id.btn_qq);
        mLoginTelephoneLayout = findViewById(R.id.telephone_input_layout);
        mKeyboardView = (KeyboardView) findViewById(R.id.keyboard);
        mTelephoneLayout = findViewById(R.id.telephone_layout);
        mCountryIconIv = (ImageView) findViewById(R.id.country_icon);
        mTelephoneNumberEt = (TextView) findViewById(R.id.telephone_number);
        mGetVerifyCodeIv = (ImageView) findViewById(R.id.get_verify_code);
        mGetVerifyCodeAgainTv = (TextView) findViewById(R.id.get_verify_code_again);
        mVerifyCodeLayout = findViewById(R.id.verify_code_layout);
        mBackToTelephoneIv = (ImageView) findViewById(R.id.back_to_telephone);
        mVerifyCodeStringEt = (TakePlaceTextView) findViewById(R.id.verify_code_string);
        mVerifyCodeWaitingIv = (WaitingProgressView) findViewById(R.id.verify_code_waiting);
        mProtocolTv = (TextView) findViewById(R.id.protocol);
        mVerifyCodeTipLayout = findViewById(R.id.verify_code_tip_layout);
        mVerifyCodeTipTv = (TextView) findViewById(R.id.verify_code_tip);
        llProgress = findViewById(R.id.ll_progress);
        mLoadingText = (TextView) findViewById(R.id.tv_loading);
        mLoadingText.setTypeface(FontUtils.getMFTongXinFont());
        mLoadingProgress = (ProgressView) findViewById(R.id.load_progress);
        // Starts on the normal layout, with the phone panel, the code tip and the loading bar
        // hidden.
        mLoginNormalLayout.setVisibility(View.VISIBLE);
        mLoginTelephoneLayout.setVisibility(View.GONE);
        mProtocolTv.setVisibility(View.VISIBLE);
        mVerifyCodeTipLayout.setVisibility(View.GONE);
        llProgress.setVisibility(View.GONE);

        mHideTelephoneLayout.setOnClickListener(this);
        mPhoneLoginLL.setOnClickListener(this);
        mLoginWechatLL.setOnClickListener(this);
        mLoginSinaLL.setOnClickListener(this);
        mLoginQQLL.setOnClickListener(this);
        mVerifyCodeWaitingIv.setOnClickListener(this);
        mCountryIconIv.setOnClickListener(this);

        mProtocolTv.setOnClickListener(new View.OnClickListener() {
                                                              @Override
                                                              public void onClick(View v) {
                                                                  // Opens the protocol dialog; requestBind removes
                                                                  // this listener in bind mode.
                                                                  new ProtocolDialog(LoginActivity.this, false).show();
                                                              }
                                                          });

        mLoginNormalLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        // 连续点击7次进入服务器设置，5秒内未完成则重新计数
        mLoginNormalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tap 1 records the time. Taps 2 to 6 reset the count if more than 5000 ms have
                // passed since tap 1. Tap 7 opens HostSettingActivity with 2 and resets, and it
                // has no time check of its own.
                ++mTestModeClickCount;
                if (mTestModeClickCount == 7) {
                    mTestModeClickCount = 0;
                    HostSettingActivity.launch(LoginActivity.this, 2);
                } else if (mTestModeClickCount == 1) {
                    mTestModeFirstClickTime = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - mTestModeFirstClickTime > 5000) {
                        mTestModeFirstClickTime = 0;
                        mTestModeClickCount = 0;
                    }
                }
            }
        });

        mKeyboardView.setOnKeyboardActionListener(new qsbk.app.werewolf.widget.keyboard.OnKeyboardActionListener() {
            @Override
            public void onNewText(String text, String newInputChar) {
                // The number is rebuilt from the field itself, but the code is built from the
                // keyboard's own text. The keyboard buffer must therefore match the code field,
                // and onDelete and clearInput keep the two in step.
                if (inputSign == INPUT_TELEPHONE_SIGN) {
                    mTelephoneNumberEt.setText(getPhone() + newInputChar);
                } else if (inputSign == INPUT_VERIFY_CODE_SIGN) {
                    mVerifyCodeStringEt.setText(text + newInputChar);
                }
            }

            @Override
            public void afterTextChanged(String newInputChar) {
            }

            @Override
            public void onDelete() {
                if (inputSign == INPUT_TELEPHONE_SIGN) {
                    String oldText = getPhone();
                    String newText = oldText;
                    // Deleting from an empty field leaves it empty, so substring is never called
                    // with a negative end.
                    if (!TextUtils.isEmpty(oldText)) {
                        newText = oldText.substring(0, oldText.length() - 1);
                    }
                    mTelephoneNumberEt.setText(newText);
                    // Writes the shortened text back to the keyboard, so the next onNewText
                    // appends to the same value.
                    mKeyboardView.setText(newText);
                } else if (inputSign == INPUT_VERIFY_CODE_SIGN) {
                    String oldText = getCode();
                    String newText = oldText;
                    if (!TextUtils.isEmpty(oldText)) {
                        newText = oldText.substring(0, oldText.length() - 1);
                    }
                    mVerifyCodeStringEt.setText(newText);
                    mKeyboardView.setText(newText);
                }
            }

            @Override
            public void onClear() {
                if (inputSign == INPUT_TELEPHONE_SIGN) {
                    mTelephoneNumberEt.setText("");
                } else if (inputSign == INPUT_VERIFY_CODE_SIGN) {
                    // The code field is reset with initText rather than with an empty string.
                    mVerifyCodeStringEt.initText();
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Resets to the default dial code and empties both the keyboard buffer and the code field.
        countryCode = DEFAULT_COUNTRY_CODE;
        mKeyboardView.clearInput();
        mVerifyCodeStringEt.clearText();

        String agreeText = WerewolfUtils.getString(R.string.login_i_agree);
        // Colours with 0xFF02ADF2 and underlines the last nine characters; for example, a
        // 20-character string gets both spans over positions 11 to 20. Text of nine characters or
        // fewer is not set here, so the view keeps its layout text.
        if (!TextUtils.isEmpty(agreeText) && agreeText.length() > 9) {
            SpannableStringBuilder style = new SpannableStringBuilder(agreeText);
            style.setSpan(new ForegroundColorSpan(0xFF02ADF2), agreeText.length() - 9, agreeText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(new UnderlineSpan(), agreeText.length() - 9, agreeText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mProtocolTv.setText(style);
        }

        String[] tips = getActivity().getApplicationContext().getResources().getStringArray(R.array.waiting_tips);
        if (tips != null && tips.length > 0) {
            TextView tv = (TextView) findViewById(R.id.tv_tips);
            Random random = new Random();
            // Math.abs keeps the index within 0 to length-1 even when nextInt is negative: with -7
            // and 3 tips, -7 % 3 is -1, which gives index 1.
            int index = Math.abs(random.nextInt() % tips.length);
            tv.setText(tips[index]);
        }
    }

    /**
     * The picker is shown only while the activity is not finishing and has a window; the listener
     * is attached after show.
     */
    private void selectCountryCode() {
        final CountryPicker picker = CountryPicker.newInstance(getString(R.string.country_picker_title));
        if (!isFinishing() && getWindow() != null) {
            picker.show(getSupportFragmentManager(), getString(R.string.country_search_hint));
            picker.setListener(new CountryPickerListener() {

                @Override
                public void onSelectCountry(String name, String code, String dialCode) {
                    countryCode = dialCode;
                    // An empty dial code falls back to 86.
                    if(TextUtils.isEmpty(countryCode)){
                        countryCode = DEFAULT_COUNTRY_CODE;
                    }

                    int resId = qsbk.app.werewolf.ui.login.countrycodepicker.CountryTable.getCountryDrawableId(LoginActivity.this, countryCode);
                    // A result of -1 means no flag drawable exists, so the previous icon stays.
                    if (resId !=-1) {
                        mCountryIconIv.setImageResource(resId);
                    }
                    // dismissAllowingStateLoss dismisses the picker without throwing if the
                    // activity state has already been saved.
                    picker.dismissAllowingStateLoss();
                }
            });
        }
    }

    @Override
    protected void requestBind(int platform) {
        // The processing dialog is shown through the handler and skipped once the activity is
        // finishing.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    showSavingDialog(R.string.login_processing);
                }
            }
        });
        // 记录默认的分享平台
        switch (platform) {
            // Stores a default share platform for each login platform: 1 maps to 2, 2 to 3 and 3
            // to 5; any other platform leaves the preference unchanged.
            case 1:
                PreferenceUtils.instance().putInt("live_push_default_share_platform", 2);
                break;

            case 2:
                PreferenceUtils.instance().putInt("live_push_default_share_platform", 3);
                break;

            case 3:
                PreferenceUtils.instance().putInt("live_push_default_share_platform", 5);
                break;
        }
        HttpClient.getInstance().post(UrlConfig.LOGIN, new WerewolfHttpCallback() {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<>();
                // The Source header is "android_" followed by the system version.
                header.put("Source", "android_" + DeviceUtils.getSystemVersion());
                return header;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // These four values are not declared in this class; expires is sent as decimal
                // text.
                params.put("token", token);
                params.put("sns", sns);
                params.put("openid", openid);
                params.put("expires", Long.toString(expires));
                return params;
            }

            @Override
            public void onSuccess(qsbk.app.core.a.b.BaseResponse response) {
                String nonceStrTemp = response.getSimpleDataStr("nonce_str");
                // A non-empty nonce_str means the account must bind a phone; otherwise the
                // response holds the logged-in user.
                if (!TextUtils.isEmpty(nonceStrTemp)) {
                    // 第三方账号需要先绑定手机号
                    nonceStr = nonceStrTemp;
                    phoneLoginType = PhoneLoginType.BIND;
                    // performClick goes through onClick's phone_login case, which opens the phone
                    // panel.
                    mPhoneLoginLL.performClick();
                    mProtocolTv.setText("为了您的账户安全，请绑定一个手机号");
                    mProtocolTv.setBackgroundColor(0xFF02ADF2);
                    mProtocolTv.setTextColor(getResources().getColor(R.color.white));
                    // Removing the listener stops the bind prompt from opening the protocol
                    // dialog.
                    mProtocolTv.setOnClickListener(null);
                } else {
                    ToastQueue.show(R.string.login_success);
                    WUser loginUser = response.getResponse("user", new TypeToken<WUser>() {
                    });
                    qsbk.app.werewolf.utils.AccountManager.getInstance().setUser(loginUser);
                    qsbk.app.werewolf.utils.AccountManager.getInstance().setToken(response.getSimpleDataStr("token"));
                    qsbk.app.werewolf.utils.AccountManager.getInstance().setUserSig(response.getSimpleDataStr("usersig"));
                    onLoginSuccess();
                }
            }

            @Override
            public void onFinished() {
                // Runs after either outcome, so the dialog shown at the start is always hidden.
                hideSavingDialog();
            }

            @Override
            public void onFailed(int code, String errorMessage) {
                ToastQueue.show(errorMessage);
            }
        }, "Third_Part_Login");
    }

    @Override
    public void onClick(View view) {
        // The third-party buttons show the dialog before calling the bind method for their
        // platform; ids with no case only hide the dialog.
        switch (view.getId()) {
            case R.id.login_bg:
                // The flag is cleared after the call because hideInputTelephone only animates
                // while the flag is still true.
                hideInputTelephone();
                isShowTelephoneLayout = false;
                break;
            case R.id.phone_login:
                isShowTelephoneLayout = true;
                showInputTelephone();
                break;
            case R.id.btn_wechat:
                showSavingDialog(getResources().getString(R.string.login_ready));
                toBindWechat();
                break;
            case R.id.btn_qq:
                showSavingDialog(getResources().getString(R.string.login_ready));
                toBindQQ();
                break;
            case R.id.btn_sina:
                showSavingDialog(getResources().getString(R.string.login_ready));
                toBindSina();
                break;
            case R.id.telephone_input_layout:
                // This empty case gives telephone_input_layout, registered in showInputTelephone,
                // a listener that does nothing.
                break;
            case R.id.country_icon:
                selectCountryCode();
                break;
            case R.id.get_verify_code:
                showAndStartGetVerifyCode();
                break;
            case R.id.back_to_telephone:
                backToTelephone();
                break;
            case R.id.get_verify_code_again:
                requestCode();
                break;
            default:
                hideSavingDialog();
                break;
        }
    }


    protected void hideInputTelephone() {
        if (isShowTelephoneLayout) {
            // Slides the panel down by one display height over 500 ms, while the normal layout
            // becomes visible at once.
            Display display = getWindowManager().getDefaultDisplay();
            int h = display.getHeight();
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, h);
            anim.setDuration(500);
            anim.setFillAfter(false);
            mLoginTelephoneLayout.setAnimation(anim);
            anim.startNow();
            mLoginNormalLayout.setVisibility(View.VISIBLE);
            // Hiding is delayed 500 ms to match the animation, so the panel stays visible for the
            // whole slide.
            mLoginTelephoneLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLoginTelephoneLayout.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    protected void showInputTelephone() {
        // The reverse of hiding: the panel starts one display height below and slides into place
        // over 500 ms.
        mLoginNormalLayout.setVisibility(View.GONE);
        mLoginTelephoneLayout.setVisibility(View.VISIBLE);
        mLoginTelephoneLayout.setOnClickListener(this);
        Display display = getWindowManager().getDefaultDisplay();
        int h = display.getHeight();
        TranslateAnimation anim = new TranslateAnimation(0, 0, h, 0);
        anim.setDuration(500);
        anim.setFillAfter(false);
        mLoginTelephoneLayout.setAnimation(anim);
        anim.startNow();

        // Reopening returns to the last active step, so after a code has been sent the panel
        // reopens on the code step.
        if (inputSign == INPUT_VERIFY_CODE_SIGN) {
            mTelephoneLayout.setVisibility(View.GONE);
            mVerifyCodeLayout.setVisibility(View.VISIBLE);
        } else if (inputSign == INPUT_TELEPHONE_SIGN) {
            mTelephoneLayout.setVisibility(View.VISIBLE);
            mVerifyCodeLayout.setVisibility(View.GONE);
        }

        mGetVerifyCodeIv.setOnClickListener(this);
        // At the phone step, a number already typed keeps the button as its length allows.
        mGetVerifyCodeIv.setEnabled(inputSign == INPUT_TELEPHONE_SIGN && isPhoneLongEnough());
        mTelephoneNumberEt.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // checkPhone then decides whether the number is acceptable.
                mGetVerifyCodeIv.setEnabled(isPhoneLongEnough());
            }
        });
    }

    private void showAndStartGetVerifyCode() {
        // The number is captured before validation; the requests that follow use this stored
        // value.
        telePhoneNumber = getPhone();
        if (checkPhone()) {
            requestCode();
        }
    }

    private void requestCode() {
        // The get-code button stays disabled until the countdown's onProgressDone, or a failed
        // request, enables it again.
        mGetVerifyCodeIv.setEnabled(false);
        HttpClient.getInstance().get(UrlConfig.GET_PHONE_CODE, new WerewolfHttpCallback() {

            @Override
            public void onPreExecute() {
                // Shows the dialog before the request is sent; onFinished hides it.
                showSavingDialog(getString(R.string.register_verify_code_processing));
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // "pn" carries the number and "cn" the dial code.
                params.put("pn", telePhoneNumber);
                params.put("cn", getCountryCode());
                return params;
            }

            @Override
            public void onSuccess(qsbk.app.core.a.b.BaseResponse response) {
                ToastQueue.show(R.string.register_verify_code_sent);
                // 短信验证码界面与手机号界面共用同一个Activity
                mTelephoneLayout.setVisibility(View.GONE);
                mVerifyCodeLayout.setVisibility(View.VISIBLE);
                // From here on, keyboard input goes to the code field; both buffers are emptied so
                // the first key starts a fresh code.
                inputSign = INPUT_VERIFY_CODE_SIGN;
                mKeyboardView.clearInput();
                mVerifyCodeStringEt.setText("");
                mBackToTelephoneIv.setOnClickListener(LoginActivity.this);
                mVerifyCodeStringEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        verifyCode = mVerifyCodeStringEt.getCodeString();
                        // Submits automatically once the code has no '-' and its length equals
                        // getPlaceSize(). With 4 places, "12-4" waits and "1234" goes to
                        // startVerifyCode.
                        if (!verifyCode.contains(String.valueOf('-')) && verifyCode.length() == mVerifyCodeStringEt.getPlaceSize()) {
                            verifyCode = verifyCode.trim();
                            startVerifyCode();
                        }
                    }
                });
                // Starts the countdown from 0. When it ends, onProgressDone swaps the waiting view
                // for the resend link and enables the get-code button again.
                mVerifyCodeWaitingIv.startLoading(0);
                mVerifyCodeWaitingIv.setListener(new WaitingProgressView.OnProgressListener() {
                    @Override
                    public void onProgressDone() {
                        mGetVerifyCodeAgainTv.setVisibility(View.VISIBLE);
                        mGetVerifyCodeAgainTv.setOnClickListener(LoginActivity.this);
                        mVerifyCodeWaitingIv.setVisibility(View.GONE);
                        mGetVerifyCodeIv.setEnabled(true);
                    }

                    @Override
                    public void progressing(int progressPercent) {
                        // Early in a run (under 5 percent), the resend link is hidden and the
                        // waiting view shown, so a restarted countdown replaces the link.
                        if (progressPercent < 5) {
                            mGetVerifyCodeAgainTv.setVisibility(View.GONE);
                            mVerifyCodeWaitingIv.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // The protocol text gives way to a tip that shows the captured number.
                mProtocolTv.setVisibility(View.GONE);
                mVerifyCodeTipTv.setText(getVerifyCodeTip());
                mVerifyCodeTipLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinished() {
                // Hides the dialog through the handler after success or failure.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideSavingDialog();
                    }
                });
            }

            @Override
            public void onFailed(int code, String errorMessage) {
                ToastQueue.show(errorMessage);
                // A failure enables the button again at once, since no countdown was started.
                mGetVerifyCodeIv.setEnabled(true);
            }

        }, "get_check_code", true);
    }


    /**
     * Returns to the number step and stops the countdown. The phone field keeps its number; only
     * the keyboard buffer and the code field are cleared.
     */
    private void backToTelephone() {
        mTelephoneLayout.setVisibility(View.VISIBLE);
        mVerifyCodeLayout.setVisibility(View.GONE);
        mVerifyCodeWaitingIv.stopLoading();
        mProtocolTv.setVisibility(View.VISIBLE);
        mVerifyCodeTipLayout.setVisibility(View.GONE);
        inputSign = INPUT_TELEPHONE_SIGN;
        mKeyboardView.clearInput();
        mVerifyCodeStringEt.clearText();
    }

    /**
     * Checks run in order (empty, space, length, digits only), and the first check that fails
     * shows its toast. With 86, "1380013" fails the length check; with another dial code it passes
     * if it holds only digits.
     */
    private boolean checkPhone() {
        String phoneNumber = getPhone();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastQueue.show(R.string.login_phone_number_require);
        } else if (phoneNumber.contains(" ")) {
            ToastQueue.show(R.string.login_phone_number_not_blank);
        } else if (phoneNumber.length() != 11 && TextUtils.equals(countryCode, DEFAULT_COUNTRY_CODE)) {
            ToastQueue.show(R.string.login_phone_number_length_not_right);
        } else if (!TextUtils.isDigitsOnly(phoneNumber)) {
            ToastQueue.show(R.string.login_phone_number_format_not_right);
        } else {
            return true;
        }
        return false;
    }

    public String getPhone() {
        return mTelephoneNumberEt.getText().toString();
    }

    /**
     * The get-code button enables at 11 or more characters for the default country code, and at
     * any number for others.
     */
    private boolean isPhoneLongEnough() {
        return getPhone().trim().length() >= (TextUtils.equals(countryCode, DEFAULT_COUNTRY_CODE) ? 11 : 1);
    }

    private boolean checkCode() {
        String verifyCode = getCode();
        if (TextUtils.isEmpty(verifyCode)) {
            ToastQueue.show(R.string.register_verify_code_require);
        } else if (verifyCode.contains(" ")) {
            ToastQueue.show(R.string.register_verify_code_not_blank);
        } else if (verifyCode.length() != mVerifyCodeStringEt.getPlaceSize()) {
            ToastQueue.show(R.string.register_verify_code_error);
        } else {
            return true;
        }
        return false;
    }

    private String getCode() {
        return mVerifyCodeStringEt.getCodeString();
    }

    private String getCountryCode() {
        return countryCode;
    }

    /**
     * Asks the server for a dial code and falls back to 86 when the code is empty or the request
     * fails. The flag is updated only on success, and only when a drawable exists for the code.
     */
    protected void setCountryCodeFromServer() {
        HttpClient.getInstance().get(UrlConfig.GET_COUNTRY_CODE, new WerewolfHttpCallback() {


            @Override
            public void onSuccess(JSONObject response) {
                countryCode = response.optString("cn");
                if(TextUtils.isEmpty(countryCode)){
                    countryCode = DEFAULT_COUNTRY_CODE;
                }

                int resId = qsbk.app.werewolf.ui.login.countrycodepicker.CountryTable.getCountryDrawableId(LoginActivity.this, countryCode);
                if (resId !=-1) {
                    mCountryIconIv.setImageResource(resId);
                }
            }

            @Override
            public void onFailed(int code, String errorMessage) {
                countryCode = DEFAULT_COUNTRY_CODE;
            }


        }, "country_code", true);
    }

    /**
     * The tip is the number captured when the code was requested.
     */
    private String getVerifyCodeTip() {
        return telePhoneNumber;
    }

    private void startVerifyCode() {
        verifyCode = getCode();
        // Bind mode posts to PHONE_BIND; otherwise the request goes to PHONE_LOGIN.
        String api = phoneLoginType == PhoneLoginType.BIND? UrlConfig.PHONE_BIND : UrlConfig.PHONE_LOGIN;
        // The countdown is stopped before the guard, so even a skipped call stops it.
        mVerifyCodeWaitingIv.stopLoading();
        // Returns without a request while another one is running or while the screen is not
        // resumed.
        if (isCodeVerifying || !isOnResume) {
            return;
        }
        // Set before posting; onFinished clears it after success or failure.
        isCodeVerifying = true;
        HttpClient.getInstance().post(api, new WerewolfHttpCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("pn", telePhoneNumber);
                params.put("cn", getCountryCode());
                params.put("ic", verifyCode);
                if (phoneLoginType == PhoneLoginType.BIND) {
                    // The nonce is sent only in bind mode.
                    params.put("nonce", nonceStr);
                }
                return params;
            }

            @Override
            public void onSuccess(qsbk.app.core.a.b.BaseResponse response) {

                ToastQueue.show(R.string.login_success);
                WUser loginUser = response.getResponse("user", new TypeToken<WUser>() {
                });

                qsbk.app.werewolf.utils.AccountManager.getInstance().setUser(loginUser);
                qsbk.app.werewolf.utils.AccountManager.getInstance().setToken(response.getSimpleDataStr("token"));
                qsbk.app.werewolf.utils.AccountManager.getInstance().setUserSig(response.getSimpleDataStr("usersig"));
                // When "first" is true, profile setup opens with the user's name and avatar,
                // started as BIND or SETUP to match the mode. The same country-table and push
                // steps as onLoginSuccess follow, but this path finishes without setting
                // refresh_game_area or calling toMain.
                if (response.getSimpleDataBoolean("first")) {
                    EditAvatarAndNameActivity.launch(LoginActivity.this, phoneLoginType == PhoneLoginType.BIND ? EditAvatarAndNameActivity.StartType.BIND : EditAvatarAndNameActivity.StartType.SETUP, loginUser.name, loginUser.avatar, true, false);
                    if(!DEFAULT_COUNTRY_CODE.equals(countryCode)){
                        qsbk.app.werewolf.ui.login.countrycodepicker.CountryTable.clear();
                    }
                    qsbk.app.werewolf.push.PushBindUtils.toBindPush(true);
                    finish();
                } else {
                    onLoginSuccess();
                }
            }

            @Override
            public void onFinished() {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        hideSavingDialog();
                    }

                });
                isCodeVerifying = false;
            }

            @Override
            public void onFailed(int code, String errorMessage) {
                ToastQueue.show(errorMessage);
                // A failure restarts the countdown, so the resend link shows again when it ends.
                mVerifyCodeWaitingIv.startLoading();
            }
        }, "login", true);
        // The dialog is shown after the request has been handed to HttpClient.
        showSavingDialog(getString(R.string.login_processing));
    }

    /**
     * Hides the loading bar whose percentage toMain updates.
     */
    protected void hideLoadProgress() {
        llProgress.setVisibility(View.GONE);
    }

    private void onLoginSuccess() {
        // CountryTable is cleared only when a dial code other than 86 was used.
        if(!DEFAULT_COUNTRY_CODE.equals(countryCode)){
            qsbk.app.werewolf.ui.login.countrycodepicker.CountryTable.clear();
        }
        qsbk.app.werewolf.push.PushBindUtils.toBindPush(true);
        // Sets "refresh_game_area" before going on to toMain.
        PreferenceUtils.instance().putBoolean("refresh_game_area", true);

        toMain();
    }


    public void toMain() {
        // Both camera and record-audio permissions are required before the main screen opens.
        boolean isAllowPermission = PermissionUtils.isCameraPermissionAllowed(this) && PermissionUtils.isRecordAudioPermissionAllowed(this);

        if (isAllowPermission) {
            // The loading bar is updated only when it is visible: 100% when the permissions are
            // granted, 98% when they must still be requested.
            if (llProgress.getVisibility() == View.VISIBLE) {
                mLoadingProgress.setProgress(100);
                mLoadingText.setText(String.format("资源加载中... %d%%", 100));
            }
            // The posted runnable opens MainActivity, returns RESULT_OK and finishes this screen.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // toMain can run more than once (progress update, its cancel, config loaded): home opens once.
                    if (isFinishing()) {
                        return;
                    }
                    MainActivity.launch(getApplicationContext());
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {

            if (llProgress.getVisibility() == View.VISIBLE) {
                mLoadingProgress.setProgress(98);
                mLoadingText.setText(String.format("资源加载中... %d%%", 98));
            }
            // When the permissions are not granted, requestPermissions is called instead of
            // opening the main screen.
            requestPermissions();
        }
    }

    @Override
    public void onDestroy() {
        // Hides the dialog and releases the image loaded in initView before the superclass
        // teardown runs.
        hideSavingDialog();
        ImageLoader.releaseLastLoadedImage();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 手机号输入界面显示时先关闭它
        if (isShowTelephoneLayout) {
            // Routes through onClick's login_bg case, which slides the panel out and clears the
            // flag.
            mHideTelephoneLayout.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On resume, hides any leftover dialog, makes the four login buttons clickable, and stops
        // PlayerManager playback.
        hideSavingDialog();
        mPhoneLoginLL.setClickable(true);
        mLoginWechatLL.setClickable(true);
        mLoginSinaLL.setClickable(true);
        mLoginQQLL.setClickable(true);
        PlayerManager.getInstance().stop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Does the same dialog and button reset each time the window regains focus.
        if (hasFocus) {
            hideSavingDialog();
            mPhoneLoginLL.setClickable(true);
            mLoginWechatLL.setClickable(true);
            mLoginSinaLL.setClickable(true);
            mLoginQQLL.setClickable(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for REQUEST_CODE_REGISTER, REQUEST_LOGIN or 0 passes RESULT_OK back and
        // closes this screen; any other result is ignored.
        if (requestCode == REQUEST_CODE_REGISTER || requestCode == REQUEST_LOGIN || requestCode == 0) {
            if (resultCode == RESULT_OK) {
                //登录成功
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Chooses between PHONE_LOGIN and PHONE_BIND, decides whether the nonce is sent, and picks the
     * profile-setup start type.
     */
    private enum PhoneLoginType {
        REGISTER_OR_LOGIN,
        BIND
    }
}
