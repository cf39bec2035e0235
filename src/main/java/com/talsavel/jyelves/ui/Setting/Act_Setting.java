/*
 * Settings screen with links to About and the app manager, an update check, and two toggles backed
 * by a UserModel. The model is loaded from UserSpUtils when the views are built and sets the
 * toggles' initial state. It is saved back whole after each user toggle, and turning the protect
 * toggle on or off also starts or stops ProtectHelper. The update check shows a progress dialog
 * and calls ApiManager.getMessageInfo, then either opens an update dialog or shows a toast.
 */
package com.talsavel.jyelves.ui.Setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.talsavel.jyelves.R;
import com.talsavel.jyelves.abs.BaseActivity;
import com.talsavel.jyelves.api.ApiManager;
import com.talsavel.jyelves.bean.UpdateBean;
import com.talsavel.jyelves.bean.UserModel;
import com.talsavel.jyelves.db.UserSpUtils;
import com.talsavel.jyelves.myHttpUtil.bean.CommCallback;
import com.talsavel.jyelves.protect.ProtectHelper;
import com.talsavel.jyelves.ui.About.Act_About;
import com.talsavel.jyelves.ui.Manager.Act_Manager;
import com.talsavel.jyelves.util.UtilTool;
import com.talsavel.jyelves.widget.TitleBarView;
import com.talsavel.jyelves.widget.UpdateAutoDia;

public class Act_Setting extends BaseActivity implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener{

	/**
	 * Loaded once in initView and changed in place by onCheckedChanged before each save.
	 */
	private UserModel userModel;
	private Act_Setting _ctx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		_ctx = this;
		initView();
	}

	private void initView(){
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title);
		titleBarView.initTitleBar("Settings",this);

		RelativeLayout rl_aboutus = (RelativeLayout) findViewById(R.id.rl_aboutus);
		rl_aboutus.setOnClickListener(this);
		RelativeLayout rl_manager = (RelativeLayout) findViewById(R.id.rl_manager);
		rl_manager.setOnClickListener(this);
		View rl_upgrage = findViewById(R.id.rl_upgrage);
		rl_upgrage.setOnClickListener(this);

		ToggleButton set_changename = (ToggleButton)findViewById(R.id.set_changename);
		ToggleButton set_protect = (ToggleButton)findViewById(R.id.set_protect);


		userModel = UserSpUtils.getUserInfo(_ctx);
		// setChecked runs before the listeners are attached below, so restoring the stored state
		// neither saves nor starts protection.
		if (userModel.isChangeName){
			set_changename.setChecked(true);
		}
		if (userModel.isProtect){
			set_protect.setChecked(true);
		}

		set_changename.setOnCheckedChangeListener(this);
		set_protect.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from the title bar and the three rows all arrive here; the title_back case closes
		// the screen with the slide animation.
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
				break;
			case R.id.rl_aboutus:
				UtilTool.startAct(getContext(),Act_About.class);
				break;
			case R.id.rl_manager:
				UtilTool.startAct(getContext(), Act_Manager.class);
				break;
			case R.id.rl_upgrage:
				update();
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only changes the user made by pressing the toggle count here. Programmatic setChecked
		// calls also fire this listener, and they are ignored.
		if(!buttonView.isPressed()) {
			return;
		}
		switch (buttonView.getId()) {
			case R.id.set_changename:
				userModel.isChangeName = isChecked;
				break;
			case R.id.set_protect:
				userModel.isProtect = isChecked;
				if (isChecked){
					// Starting protection passes the current package info list from UtilTool;
					// switching it off needs only the context.
					ProtectHelper.StartProtect(_ctx,UtilTool.getPackageInfos(_ctx));
				}else {
					ProtectHelper.StopProtect(_ctx);
				}
				break;
		}
		// Saves the whole model, so both flags are written after either toggle changes.
		UserSpUtils.saveUserSettings(_ctx,userModel);
	}

	private void update(){
		final ProgressDialog progressDialog = ProgressDialog.show(_ctx, "", "checking update...");
		ApiManager.getMessageInfo(_ctx, new CommCallback<UpdateBean>() {
			@Override
			public void onSucceed(UpdateBean result) {
				progressDialog.dismiss();
				// An isopen of 1 opens the update dialog; any other value is reported as already
				// up to date.
				if (result.isopen==1){
					showMessageTipDialog(result);
				}else {
					UtilTool.showToast(_ctx,"It's the latest version");
				}
			}

			@Override
			public void onFailed(Throwable t) {
				// The progress dialog is dismissed on both paths, so a failed request does not
				// leave it on screen.
				progressDialog.dismiss();
				UtilTool.showToast(_ctx,"Update check failed");
			}
		});
	}
	private void showMessageTipDialog(UpdateBean updateBean) {
		UpdateAutoDia updateAutoDia = new UpdateAutoDia(_ctx);
		// setTipState follows show(); a Dialog's onCreate runs on its first show, so the state is
		// applied after that.
		updateAutoDia.show();
		updateAutoDia.setTipState(updateBean);
	}


	@Override
	public void onBackPressed() {
		// Closes without calling super, using the same slide-out animation as the title bar's back
		// button.
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
}
