/*
 * Binds the diamond top-up grid: a balance header at position 0, one cell per price item after it,
 * and a tail cell handled by the base adapter. Price item i is shown at position i+1, and its
 * package picture is chosen by position, capped at six. Tapping an item opens a confirm dialog for
 * that item. The item's pay area is hidden when its price is above the limit for the current pay
 * method. Binding the header writes the current pay method to preferences.
 */
package qsbk.app.werewolf.ui.pay;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.Diamond;
import qsbk.app.core.utils.PayConfig;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.b.PayConfirmDialog;

public class PayAdapter extends qsbk.app.pay.a.BasePayAdapter {
    private PayActivity payActivity;
    /**
     * Holds the same list passed to the base adapter, so items added to it show up in both.
     */
    private List<Diamond> mItems;
    /**
     * 0 means WeChat and 1 means Alipay. This field picks which price limit applies to each item.
     */
    private int payType;

    public PayAdapter(PayActivity payActivity, ArrayList<Diamond> diamonds, long balance, int type) {
        super(payActivity, diamonds, balance, type);
        this.payActivity = payActivity;
        this.mItems = diamonds;
        this.payType = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        // View type 0 is the header and 1 is a price item. Any other type becomes the base
        // adapter's tail holder.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(payActivity).inflate(R.layout.pay_diamond_balance_item_new, parent, false);
            viewHolder = new BalanceViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(payActivity).inflate(R.layout.pay_diamond_item_new, parent, false);
            viewHolder = new DiamondViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(payActivity).inflate(R.layout.pay_tail_item_new, parent, false);
            viewHolder = new qsbk.app.pay.a.BasePayAdapter.TailViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DiamondViewHolder) {
            // Position 0 is the balance header, so item indexes are shifted by one: position 1
            // shows mItems.get(0).
            final Diamond diamond = mItems.get(position - 1);
            DiamondViewHolder viewHolder = (DiamondViewHolder) holder;
            viewHolder.tv_num.setText(Long.toString(diamond.cn));
            viewHolder.tv_money.setText("￥" + Float.toString(diamond.pr));
            // The picture is chosen by grid position, not by item fields, so positions above 6 all
            // reuse the sixth package.
            viewHolder.iv_diamond_package.setImageResource(getDiamondPackageResId(position));

            // The bonus badge is shown only for a positive extra, for example "+10". Otherwise it
            // is removed from the layout.
            if (diamond.ce > 0) {
                viewHolder.tv_addition.setText("+"+Long.toString(diamond.ce));
                viewHolder.fl_addition_layout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.fl_addition_layout.setVisibility(View.GONE);
            }

            viewHolder.ll_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (payActivity != null) {
                        // The dialog gets the adapter position, not the list index, so it is one
                        // higher than the item's index in mItems.
                        new PayConfirmDialog(payActivity, diamond, position).show();
                    }
                }
            });

            // Items priced above the current method's maximum have their pay area hidden. When
            // payType is neither 0 nor 1, visibility is left as the recycled view had it.
            if (payType == 0) {//微信
                if (diamond.pr > PayConfig.instance().getWechatPayMax()) {
                    viewHolder.ll_pay.setVisibility(View.GONE);
                } else {
                    viewHolder.ll_pay.setVisibility(View.VISIBLE);
                }
            } else if (payType == 1) {//支付宝
                if (diamond.pr > PayConfig.instance().getAliPayMax()) {
                    viewHolder.ll_pay.setVisibility(View.GONE);
                } else {
                    viewHolder.ll_pay.setVisibility(View.VISIBLE);
                }
            }

        } else if (holder instanceof BalanceViewHolder) {
            BalanceViewHolder viewHolder = (BalanceViewHolder) holder;
            viewHolder.tv_balance.setText("账户余额： " + Long.toString(getBalance()));
            // Passes false, so binding the header only saves the method and does not refresh the
            // whole list.
            selectPayMethod(viewHolder, payType, false);

        } else if (holder instanceof qsbk.app.pay.a.BasePayAdapter.TailViewHolder) {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Clamps the position to the range 1 to 6 before the switch, so resId is always one of the six
     * package drawables. For example, position 0 uses package 1 and position 9 uses package 6.
     */
    private int getDiamondPackageResId(int position){
        int resId = 0;
        if(position < 1){
            position = 1;
        }else if(position > 6){
            position = 6;
        }
        switch (position){
            case 1:
                resId = R.drawable.ic_pay_diamond_package_1;
                break;
            case 2:
                resId = R.drawable.ic_pay_diamond_package_2;
                break;
            case 3:
                resId = R.drawable.ic_pay_diamond_package_3;
                break;
            case 4:
                resId = R.drawable.ic_pay_diamond_package_4;
                break;
            case 5:
                resId = R.drawable.ic_pay_diamond_package_5;
                break;
            case 6:
                resId = R.drawable.ic_pay_diamond_package_6;
                break;
        }
        return resId;
    }

    /**
     * Any type other than 0 is stored as 1, so type 2 is saved as Alipay. The value goes to
     * preferences under "payType" and into the field. The list is refreshed only when doBroadcast
     * is true.
     */
    private void selectPayMethod(BalanceViewHolder viewHolder, int type, boolean doBroadcast) {
        if (type == 0) {
            PreferenceUtils.instance().putInt("payType", 0);
            payType = 0;
        } else {
            PreferenceUtils.instance().putInt("payType", 1);
            payType = 1;
        }
        if (doBroadcast) notifyDataSetChanged();
    }

    public static class DiamondViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_num;
        public TextView tv_money;
        public TextView tv_addition;
        public TextView tv_level_extra;
        public FrameLayout ll_pay;
        public FrameLayout fl_money;
        public FrameLayout fl_addition_layout;
        public ImageView iv_diamond_package;

        /**
         * Looks up each child view once and sets the shared font on the number, price and bonus
         * text.
         */
        public DiamondViewHolder(View itemView) {
            super(itemView);

            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            tv_num.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            tv_money.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
            iv_diamond_package = (ImageView) itemView.findViewById(R.id.iv_diamond_package);

            fl_addition_layout = (FrameLayout)itemView.findViewById(R.id.fl_addition_layout);
            tv_addition = (TextView) itemView.findViewById(R.id.tv_addition);
            tv_addition.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
            tv_level_extra = (TextView) itemView.findViewById(R.id.tv_level_extra);
            fl_money = (FrameLayout) itemView.findViewById(R.id.fl_money);
            ll_pay = (FrameLayout) itemView.findViewById(R.id.ll_pay);
        }
    }

    public static class BalanceViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_balance;

        public BalanceViewHolder(View itemView) {
            super(itemView);
            tv_balance = (TextView) itemView.findViewById(R.id.tv_balance);
            tv_balance.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        }
    }

}
