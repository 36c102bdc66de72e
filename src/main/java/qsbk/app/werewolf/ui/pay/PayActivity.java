/*
 * Diamond top-up screen built on the shared pay activity. It supplies this app's layout, title,
 * font and endpoint URLs, and a three-column grid. The price-list URL and appFlag are set before
 * the base class is created. Each payment URL is then formatted with appFlag and either the price
 * or the order id. The grid gives the first cell and the cell after the last price item a full row
 * each, and every price item one column.
 */
package qsbk.app.werewolf.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.PayConfig;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.utils.AccountManager;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.UrlConfig;

/**
 * 充值界面
 */
public class PayActivity extends qsbk.app.pay.ui.PayActivity {

    /**
     * Opens with payType 1 and no transition. Themed wrappers are unwrapped once, so a
     * BaseActivity held inside a ContextThemeWrapper still gets its animation removed.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("payType", 1);
        context.startActivity(intent);

        if (context instanceof BaseActivity) {
            ((BaseActivity) context).overridePendingTransition(0, 0);
        } else if (context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getBaseContext() instanceof BaseActivity) {
            ((BaseActivity) ((ContextThemeWrapper) context).getBaseContext()).overridePendingTransition(0, 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pay_activity_new;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both are set before calling super.onCreate, so they are already in place while the base
        // class creates the screen.
        PayConfig.instance().setPriceListUrl(UrlConfig.PRICE_LIST);
        appFlag = 1;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setTypeface(FontUtils.getMFTongXinFont());
        setTitle("购买钻石");
    }


    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        final GridLayoutManager gridLayoutManager= new GridLayoutManager(this,3);
        //首项和尾项占满一行，其余每项占一格
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 and position mItems.size()+1 take all three columns. For example,
                // with 6 items, positions 0 and 7 are full rows and positions 1 to 6 make two rows
                // of three.
                return (position == 0 || (mItems != null && position == mItems.size()+1) ? 3 : 1);
            }
        });
        return gridLayoutManager;
    }

    @Override
    protected qsbk.app.pay.a.BasePayAdapter createAdapter(long balance, int payType) {
        return new PayAdapter(this, mItems, balance, payType);
    }

    @Override
    protected String getBalanceRequestUrl() {
        return UrlConfig.GET_BALANCE;
    }

    @Override
    protected String getAlipayRequestUrl(float price) {
        // appFlag and the chosen price are put into the Alipay order URL template; the WeChat and
        // processing URLs below follow the same pattern.
        return String.format(UrlConfig.ALI_PAY, appFlag, price);
    }

    @Override
    protected String getWechatPayRequestUrl(float price) {
        return String.format(UrlConfig.WECHAT_PAY, appFlag, price);
    }

    @Override
    protected String getSetProcessingRequestUrl(String oid) {
        return String.format(UrlConfig.SET_PROCESSING, appFlag, oid);
    }

    @Override
    protected void addTestDiamonds() {
        // Only when LogUtils.LOGGABLE is set, this appends a test entry priced 0.01 to the list.
        if (LogUtils.LOGGABLE) {// 测试
            qsbk.app.core.model.Diamond testDiamond = new qsbk.app.core.model.Diamond();
            testDiamond.cd = "\u8d60\u9001$\u94bb\u77f3";
            testDiamond.ce = 10;
            testDiamond.cn = 0;
            testDiamond.ct = "$\u94bb\u77f3";
            testDiamond.mv = "1";
            testDiamond.pr = 0.01F;
            mItems.add(testDiamond);
        }
    }

    @Override
    protected boolean isNeedHideStatusBar() {
        return true;
    }

    @Override
    protected boolean isNeedHideNavigationBar() {
        // The navigation bar is hidden only while the account is in a game.
        return AccountManager.getInstance().isInGame();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
