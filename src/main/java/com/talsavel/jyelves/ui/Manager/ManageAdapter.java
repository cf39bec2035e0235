/*
 * Binds AppBean entries to rows that show a name, a time, an icon and two action buttons. Each
 * bind picks the buttons' labels and handlers from isInstalled: an UNINSTALLED entry gets Install
 * and Delete, and an INSTALLED one gets Open and Uninstall. Clicks are forwarded to the
 * OnManageViewListener with the position stored in the row's holder, and the listener reads the
 * entry back through getItem. setList swaps the backing list and redraws every row.
 */
package com.talsavel.jyelves.ui.Manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsavel.jyelves.R;
import com.talsavel.jyelves.bean.AppBean;
import com.talsavel.jyelves.util.ApkSearcher;

import java.util.List;

public class ManageAdapter extends RecyclerView.Adapter {

	private final Context mContext;

	private static final String TAG = ManageAdapter.class.getSimpleName();
	/**
	 * Held by reference, not copied; getItem, getItemCount and binding all read whichever list was
	 * last set.
	 */
	private  List<AppBean> list;
	private ManageAdapter.OnManageViewListener onManageViewListener;

	/**
	 * Must be set before any row is clicked, since every click handler calls it.
	 */
	public void setOnManageViewListener(ManageAdapter.OnManageViewListener onManageViewListener) {
		this.onManageViewListener = onManageViewListener;
	}

	public ManageAdapter(Context context, List<AppBean> list) {
		this.list = list;
		this.mContext = context;
	}

	/**
	 * Reads from the current list, so the position must index it; List.get throws for anything
	 * outside 0 to size-1.
	 */
	public AppBean getItem(int position){
		return list.get(position);
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with a null parent, so the layout's root params are dropped; the next line sets
		// full width and wrapped height instead.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new ManageAdapter.ManageViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ManageViewHolder mvholder = (ManageViewHolder) holder;
		// Stored on the holder so the click handlers below read the position this row was last
		// bound to.
		mvholder.position = position;
		AppBean appBean = list.get(position);

		mvholder.appNameText.setText(appBean.appName);
		mvholder.manage_time.setText("Time:"+appBean.installed_time);
		mvholder.appIconImg.setImageDrawable(appBean.getAppIcon(mContext));
		// If isInstalled matches neither constant, a recycled holder keeps the button text and
		// handlers from its previous binding.
		if (appBean.isInstalled == ApkSearcher.UNINSTALLED){
			mvholder.manage_ok.setText("Install");
			mvholder.manage_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onManageViewListener.onInstallClick(mvholder.position);
				}
			});
			mvholder.manage_no.setText("Delete");
			mvholder.manage_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onManageViewListener.onDeleteClick(mvholder.position);
				}
			});
		}else if (appBean.isInstalled == ApkSearcher.INSTALLED){
			mvholder.manage_ok.setText("Open");
			mvholder.manage_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onManageViewListener.onOpenClick(mvholder.position);
				}
			});
			mvholder.manage_no.setText("Uninstall");
			mvholder.manage_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onManageViewListener.onUnInstallClick(mvholder.position);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	/**
	 * Replaces the reference rather than the contents and redraws all rows, so the caller's list
	 * becomes the adapter's backing list.
	 */
	public void setList(List<AppBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public interface OnManageViewListener {
		void onDeleteClick(int position);
		void onInstallClick(int position);
		void onUnInstallClick(int position);
		void onOpenClick(int position);
	}

	class ManageViewHolder extends RecyclerView.ViewHolder {

		public View rootView;
		/**
		 * Updated on each bind and read by the click handlers.
		 */
		public int position;
		public TextView appNameText;
		public TextView manage_time;
		public ImageView appIconImg;
		public TextView manage_ok,manage_no;
		public ManageViewHolder(View itemView) {
			super(itemView);
			appNameText = (TextView) itemView.findViewById(R.id.manage_name);
			appIconImg = (ImageView) itemView.findViewById(R.id.manage_icon);
			manage_ok = (TextView) itemView.findViewById(R.id.manage_ok);
			manage_no = (TextView) itemView.findViewById(R.id.manage_no);
			manage_time = (TextView) itemView.findViewById(R.id.manage_time);
		}
	}
}
