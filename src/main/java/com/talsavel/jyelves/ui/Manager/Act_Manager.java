/*
 * Lists app entries found by ApkSearcher and lets the user install, delete, open or uninstall each
 * one. initData runs the search on a worker thread and posts the result to initComplete on the
 * main thread. initComplete either hands the result to ManageAdapter or shows the empty-state
 * view. Row clicks come back from the adapter as position-based callbacks, which look up the
 * AppBean and pass its file path or package name to AppUtil; deleting reruns the search. A package
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, also reruns the search
 * when packages are added, removed or replaced.
 */
package com.talsavel.jyelves.ui.Manager;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsavel.jyelves.R;
import com.talsavel.jyelves.abs.BaseActivity;
import com.talsavel.jyelves.abs.OnManageInitListener;
import com.talsavel.jyelves.bean.AppBean;
import com.talsavel.jyelves.util.ApkSearcher;
import com.talsavel.jyelves.util.AppUtil;
import com.talsavel.jyelves.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class Act_Manager extends BaseActivity implements
		View.OnClickListener,ManageAdapter.OnManageViewListener, OnManageInitListener {

	private RecyclerView recyclerView;
	/**
	 * Shared with the adapter only until the first non-empty result. setList then swaps in the
	 * search result, so later list.clear() calls in initData empty this field, not the rows on
	 * screen.
	 */
	private List<AppBean> list = new ArrayList<AppBean>();
	private ManageAdapter adapter;

	private RelativeLayout nomultapp;

	/**
	 * Always this activity; the anonymous classes below use it to reach the outer instance.
	 */
	private Act_Manager mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_manager);
		mContext = this;
		// initView must run first, because the adapter and empty-state view it builds are used by
		// initComplete once the search finishes.
		initView();
		initData(this);
		registerReceivers();

	}

	private void initView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title);
		titleBarView.initTitleBar("Management", this);

		recyclerView = (RecyclerView) findViewById(R.id.rcyclerview);
		nomultapp = (RelativeLayout) findViewById(R.id.rl_no_app);
		// Hidden until the first result decides between showing the list and showing the
		// empty-state view.
		nomultapp.setVisibility(View.GONE);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(mLayoutManager);
		// The adapter starts on the field list, which is empty here, so no rows show until
		// initComplete delivers a result.
		adapter = new ManageAdapter(mContext, list);
		adapter.setOnManageViewListener(this);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Runs the search off the main thread. The Handler binds to the calling thread, which is the
	 * main thread for every caller here, so initComplete and the dismissal run on the UI thread.
	 * Each call shows a new progress dialog, and its search dismisses that one.
	 */
	private void initData( final OnManageInitListener listener) {
		final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", "Please wait...");
		// Clears the field only; the worker below declares its own local list, which shadows this
		// one.
		list.clear();
		final Handler handler = new Handler();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; the result is held in a final local so the posted
				// Runnable can deliver it to the main thread.
				final List<AppBean> list = new ApkSearcher(mContext).getManagerList();
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.initComplete(list);
						progressDialog.dismiss();
					}
				});
			}
		});
		thread.start();
	}

	@Override
	public void onClick(View v) {
		// Only the title bar is given this activity as its click listener, so any click here
		// closes the screen with the slide-out animation.
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	//删除安装包
	@Override
	public void onDeleteClick(int position) {
		// The position is the one stored in the clicked row's holder at bind time. After the file
		// is deleted, the search reruns so the row disappears.
		AppUtil.deleteApkFile(adapter.getItem(position).filePath);
		initData(this);
	}

	//安装
	@Override
	public void onInstallClick(int position) {
		AppUtil.installBinFilePath(mContext.getActivity(),adapter.getItem(position).filePath);
	}

	//卸载应用
	@Override
	public void onUnInstallClick(int position) {
		AppUtil.unInstallApp(mContext.getActivity(),adapter.getItem(position).packageName);
	}

	//打开
	@Override
	public void onOpenClick(int position) {
		AppUtil.openApp(mContext.getActivity(),adapter.getItem(position).packageName);
	}

	@Override
	public void initComplete(List<AppBean> list) {
		// A null or empty result shows the empty-state view and hides the list, and the adapter
		// keeps its previous rows; a later non-empty result shows the list again.
		if (list!=null && list.size()!=0){
			adapter.setList(list);
			nomultapp.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			return;
		}
		nomultapp.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
	}


	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	@Override
	public void onDestroy() {
		// Pairs with registerReceivers in onCreate, so each created screen registers and
		// unregisters the receiver once.
		unregisterReceiver();
		super.onDestroy();
	}

	//接受安装广播
	private BroadcastReceiver mInstallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			final Uri data = intent.getData();
			final String pkgName = data.getSchemeSpecificPart();
			// ACTION_PACKAGE_CHANGED passes the filter but is not tested here, so a changed
			// package does not reload the list.
			if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
				// Each reload shows a fresh progress dialog and replaces the rows when its search
				// finishes.
				initData(mContext);
			}
		}
	};

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: URI, and a filter with no data scheme does not match
		// intents that carry data. This scheme is therefore needed for any of the actions above to
		// arrive.
		filter.addDataScheme("package");
		filter.addDataScheme("path");
		registerReceiver(mInstallReceiver, filter);
	}
	private void unregisterReceiver(){
		unregisterReceiver(mInstallReceiver);
	}
}
