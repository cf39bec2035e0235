/*
 * Binds AppBean rows to item views and reports taps on each row's clone control. Each view holder
 * records the position it was last bound to. Its click handler passes that position to the
 * registered OnConeListener, which the host turns back into an AppBean through getApp. setData
 * swaps in a whole new list and redraws every row.
 */
package com.talsavel.jyelves.ui.AppList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsavel.jyelves.R;
import com.talsavel.jyelves.bean.AppBean;

import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter {
    private List<AppBean> mList;
    private final Context mContext;
    private OnConeListener mConeListener;

    public AppsAdapter(Context mContext, List<AppBean> list) {
        // Keeps the caller's list reference as given; no copy is made here.
        this.mList = list;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apps, null);
        return new AppsBeanViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppsBeanViewHolder appsBeanViewHolder = (AppsBeanViewHolder) holder;
        AppBean appBean = mList.get(position);
        // Saved so the click listener set up in the constructor knows which row it belongs to;
        // rebinding a recycled holder overwrites it.
        appsBeanViewHolder.position = position;
        appsBeanViewHolder.item_icon.setImageDrawable(appBean.getAppIcon(mContext));
        appsBeanViewHolder.item_name.setText(appBean.appName);
        appsBeanViewHolder.item_size.setText(appBean.appSize);
    }

    public void setData(List<AppBean> list) {
        this.mList = list;
        // Every row is redrawn, because nothing compares the old list with the new one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public AppBean getApp(int postion) {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return mList.get(postion);
    }

    public void setConeListener(OnConeListener coneListener) {
        this.mConeListener = coneListener;
    }


    /**
     * An inner class rather than a static one, so its click handler can reach the adapter's
     * mConeListener.
     */
    class AppsBeanViewHolder extends RecyclerView.ViewHolder {

        public ImageView item_icon;
        public TextView item_name;
        public TextView item_size;
        public int position;
        public TextView item_clone;

        public AppsBeanViewHolder(View itemView) {
            super(itemView);
            item_icon = (ImageView) itemView.findViewById(R.id.item_app_icon);
            item_name = (TextView) itemView.findViewById(R.id.item_app_name);
            item_size = (TextView) itemView.findViewById(R.id.item_app_size);
            item_clone = (TextView) itemView.findViewById(R.id.item_clone);
            item_clone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setConeListener must have been called before any tap, as the listener is
                    // used here without a null check.
                    mConeListener.onCone(position);
                }
            });
        }
    }

    /**
     * Receives the row index recorded at the holder's last bind, not a live adapter position.
     */
    public interface OnConeListener {
        void onCone(int position);
    }
}
