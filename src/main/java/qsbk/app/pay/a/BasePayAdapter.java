/*
 * Abstract RecyclerView adapter over the price list; subclasses create and bind the row views,
 * while this class fixes the row count and view types around the balance taken at construction.
 */
package qsbk.app.pay.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import qsbk.app.core.model.Diamond;
import qsbk.app.pay.ui.PayActivity;

/**
 * Price list: the balance row at position 0 (type 0), the packages (type 1), the tail row last
 * (type 2).
 */
public abstract class BasePayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Diamond> mItems;
    private long mBalance;

    public BasePayAdapter(PayActivity activity, ArrayList<Diamond> items, long balance, int payType) {
        mItems = items;
        mBalance = balance;
    }

    public long getBalance() {
        return mBalance;
    }

    @Override
    public int getItemCount() {
        // Adds two extra rows: three packages give five rows, with positions 1 to 3 holding items
        // 0 to 2.
        return mItems.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 0;
        return position == getItemCount() - 1 ? 2 : 1;
    }

    /**
     * Binds nothing; subclasses override it to fill the rows.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public static class TailViewHolder extends RecyclerView.ViewHolder {
        public TailViewHolder(View itemView) {
            super(itemView);
        }
    }
}
