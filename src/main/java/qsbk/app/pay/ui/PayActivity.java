/*
 * Subclasses supply the URLs, the layout manager, the adapter and the test items. initView finds
 * the list. initData then loads the price list, stores the pay limits in PayConfig, adds the test
 * items and loads the balance. The balance request ends in onFinished by setting a new adapter, so
 * initView must have run first. do_ali_pay and do_wechat_pay each create an order on the server
 * and hand it to the pay SDK. When the order is accepted, they mark it as processing, which
 * reloads the balance and rebuilds the list.
 */
package qsbk.app.pay.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

import qsbk.app.core.a.HttpCallback;
import qsbk.app.core.a.HttpClient;
import qsbk.app.core.model.Diamond;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PayConfig;
import qsbk.app.core.utils.PreferenceUtils;

/**
 * Diamond purchase: loads the price list and the balance, then orders through Alipay or WeChat
 * Pay. A paid or pending order is reported as processing and the balance reloaded.
 */
public abstract class PayActivity extends BaseActivity {
    protected int appFlag;
    /**
     * Replaced on each successful price-list load before addTestDiamonds runs, so addTestDiamonds
     * sees the fresh list.
     */
    protected ArrayList<Diamond> mItems;
    private RecyclerView mRecyclerView;

    protected abstract RecyclerView.LayoutManager getLayoutManager();

    protected abstract qsbk.app.pay.a.BasePayAdapter createAdapter(long balance, int payType);

    protected abstract String getBalanceRequestUrl();

    protected abstract String getAlipayRequestUrl(float price);

    protected abstract String getWechatPayRequestUrl(float price);

    protected abstract String getSetProcessingRequestUrl(String orderId);

    protected abstract void addTestDiamonds();

    @Override
    protected void initView() {
        // The layout's list has no id of its own: take the first RecyclerView in it.
        mRecyclerView = findRecyclerView((ViewGroup) findViewById(android.R.id.content));
        mRecyclerView.setLayoutManager(getLayoutManager());
    }

    /**
     * Searches depth-first in child order: the first RecyclerView met wins, and null is returned
     * if there is none.
     */
    private RecyclerView findRecyclerView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) return (RecyclerView) child;
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    protected void initData() {
        HttpClient.getInstance().get(PayConfig.instance().getPriceListUrl(), new HttpCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.BaseResponse response) {
                ArrayList<Diamond> items = response.getListResponse("items", new TypeToken<ArrayList<Diamond>>() {
                });
                mItems = new ArrayList<>();
                // A reply without items still yields an empty list rather than null.
                if (items != null) mItems.addAll(items);
                Float wechatMax = response.getResponse("wechat_max", new TypeToken<Float>() {
                });
                Float aliMax = response.getResponse("alipay_max", new TypeToken<Float>() {
                });
                // The limits change only when both are present; otherwise PayConfig keeps what it
                // had, which is Float.MAX_VALUE by default.
                if (wechatMax != null && aliMax != null) PayConfig.instance().setPayMax(wechatMax, aliMax);
                addTestDiamonds();
                // The balance and the list are loaded only after the price list succeeds; on
                // failure only the toast is shown.
                loadBalance();
            }

            @Override
            public void onFailed(int code, String message) {
                showToast(message);
            }
        });
    }

    private void loadBalance() {
        HttpClient.getInstance().get(getBalanceRequestUrl(), new HttpCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.BaseResponse response) {
                AppUtils.getInstance().getUserInfoProvider().setBalance(response.getSimpleDataLong("coin"));
            }

            @Override
            public void onFailed(int code, String message) {
                showToast(message);
            }

            @Override
            public void onFinished() {
                // Because it is built in onFinished, the adapter reads the balance from the user
                // info provider, which onSuccess has just updated when the request succeeded.
                mRecyclerView.setAdapter(createAdapter(AppUtils.getInstance().getUserInfoProvider().getBalance(), getPayType()));
            }
        });
    }

    private int getPayType() {
        // The intent extra wins; without it the stored "payType" preference is used, and 0 when
        // neither exists.
        return getIntent().getIntExtra("payType", PreferenceUtils.instance().getInt("payType", 0));
    }

    public void do_ali_pay(float price, float mv) {
        // The dialog is hidden in onFinished when the order request ends; the payment thread is
        // not waited for.
        showSavingDialog("正在创建订单...");
        HttpClient.getInstance().post(getAlipayRequestUrl(price), new HttpCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.BaseResponse response) {
                final String orderId = response.getSimpleDataStr("oid");
                final String orderInfo = response.getSimpleDataStr("order");
                // The SDK call blocks until the user leaves the pay screen.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the main thread; the order string is passed to the SDK exactly
                        // as the server returned it.
                        final Map<String, String> result = new PayTask(PayActivity.this).payV2(orderInfo, true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String status = result.get("resultStatus");
                                // 9000 and 8000 both count as done, and the order goes to
                                // setProcessing; 6001 means the user cancelled.
                                if ("9000".equals(status) || "8000".equals(status)) {
                                    setProcessing(orderId);
                                } else if ("6001".equals(status)) {
                                    showToast("支付已取消");
                                } else {
                                    showToast("支付失败");
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onFailed(int code, String message) {
                showToast(message);
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }
        });
    }

    public void do_wechat_pay(float price, float mv) {
        showSavingDialog("正在创建订单...");
        HttpClient.getInstance().post(getWechatPayRequestUrl(price), new HttpCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.BaseResponse response) {
                PayReq req = new PayReq();
                // Every field of the WeChat request, including the signature, comes from the
                // server reply; none of them is computed here.
                req.appId = response.getSimpleDataStr("appid");
                req.partnerId = response.getSimpleDataStr("partnerid");
                req.prepayId = response.getSimpleDataStr("prepayid");
                req.packageValue = response.getSimpleDataStr("package");
                req.nonceStr = response.getSimpleDataStr("noncestr");
                req.timeStamp = response.getSimpleDataStr("timestamp");
                req.sign = response.getSimpleDataStr("sign");
                IWXAPI api = WXAPIFactory.createWXAPI(PayActivity.this, req.appId);
                // The app id is registered before sending, and it comes from the reply rather than
                // from local config.
                api.registerApp(req.appId);
                // sendReq returning true means WeChat accepted the request, not that payment
                // finished, so the order is marked as processing at once.
                if (api.sendReq(req)) {
                    setProcessing(response.getSimpleDataStr("oid"));
                } else {
                    showToast("微信支付未完成");
                }
            }

            @Override
            public void onFailed(int code, String message) {
                showToast(message);
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }
        });
    }

    private void setProcessing(String orderId) {
        // There is no success or failure handling here; onFinished reloads the balance and
        // rebuilds the list.
        HttpClient.getInstance().post(getSetProcessingRequestUrl(orderId), new HttpCallback() {
            @Override
            public void onFinished() {
                loadBalance();
            }
        });
    }

    private void showToast(String message) {
        // Shows a short toast on this activity; used for server messages and payment results.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
