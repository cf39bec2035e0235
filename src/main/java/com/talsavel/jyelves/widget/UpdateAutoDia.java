/*
 * Shows an app-update prompt built from an UpdateBean and starts the download once storage
 * permission is granted. The caller creates the dialog and shows it, so that onCreate looks up the
 * views. Then the caller calls setTipState, which fills in the text and installs a listener
 * specific to the state. Both buttons route to onClick, which hands the tapped view to that
 * listener or just dismisses the dialog when none was set.
 */
package com.talsavel.jyelves.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talsavel.jyelves.R;
import com.talsavel.jyelves.api.DownLoadManager;
import com.talsavel.jyelves.bean.UpdateBean;
import com.talsavel.jyelves.util.MLog;
import com.jayfeng.lesscode.core.ToastLess;
import com.tbruyelle.rxpermissions.RxPermissions;

public class UpdateAutoDia extends Dialog implements View.OnClickListener {
    private LeaveMyDialogListener listener;
    /**
     * This must be an Activity, because both download branches cast it for RxPermissions.
     */
    final Context mContext;
    private TextView tv_content, tv_title, tv_cancel;
    TextView tv_sure;
    public UpdateAutoDia(@NonNull Context mContext ) {
        super(mContext, R.style.MaterialDesignDialog);
        this.mContext = mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        // Outside taps never close the dialog. Back does, until state 5 turns cancelling off.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        initView();
    }

    private void initView() {
        tv_content = findViewById(R.id.tv_content);
        tv_title = findViewById(R.id.tv_title);
        tv_sure = findViewById(R.id.btn_download);
        tv_cancel = findViewById(R.id.btn_cancel);
        tv_cancel.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
    }

    /**
     * Only states 1 (optional) and 5 (forced) are handled. Any other value leaves the listener as
     * it was, so if none was ever set, a tap just dismisses the dialog.
     */
    public void setTipState(UpdateBean bean) {
        switch (bean.state) {
            case 1:
                tv_sure.setText(mContext.getResources().getString(R.string.update));
                // replaceAll takes a regex, so the pipe is escaped. A messageinfo of "a|b" shows
                // as two lines.
                tv_content.setText(bean.messageinfo.replaceAll("\\|", "\n"));
                tv_title.setText(bean.title);
                tv_title.setVisibility(View.VISIBLE);
                listener = view -> {
                    switch (view.getId()){
                        case R.id.btn_cancel:
                            dismiss();
                            break;
                        case R.id.btn_download:
                            RxPermissions rxPermissions = new RxPermissions((Activity) mContext);
                            // The download starts only after both storage permissions are granted.
                            // On refusal a toast shows and the dialog stays open for another try.
                            rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .subscribe(granted -> {
                                        if (granted) {
                                            ToastLess.$("start download...");
                                            new DownLoadManager(mContext,bean.url).start();
                                            dismiss();
                                        } else {
                                            ToastLess.$("update download failed！");
                                        }
                                    });
                            break;
                    }
                };
                break;
            case 5:
                // forced update: no cancel button, dialog cannot be dismissed
                tv_sure.setText(mContext.getResources().getString(R.string.update));
                // Hiding cancel and turning off cancelling leaves the download button as the only
                // way out of the dialog.
                tv_cancel.setVisibility(View.GONE);
                setCancelable(false);
                tv_content.setText(bean.messageinfo.replaceAll("\\|", "\n"));
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(bean.title);
                listener = view -> {
                    // Clicks on any view other than the download button do nothing in this state.
                    if (view.getId() == R.id.btn_download) {
                        RxPermissions rxPermissions = new RxPermissions((Activity) mContext);
                        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(granted -> {
                                    if (granted) {
                                        ToastLess.$("start download...");
                                        new DownLoadManager(mContext,bean.url, new DownLoadManager.DownloadCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                // Whether the download succeeds or fails, the label
                                                // is restored and this dialog is reattached as the
                                                // click handler, so the user can tap again.
                                                tv_sure.setText(mContext.getResources().getString(R.string.update));
                                                tv_sure.setOnClickListener(UpdateAutoDia.this);
                                            }

                                            @Override
                                            public void onFail() {
                                                tv_sure.setText(mContext.getResources().getString(R.string.update));
                                                tv_sure.setOnClickListener(UpdateAutoDia.this);
                                            }
                                        }).start();
                                        // This runs right after start(). The label changes and
                                        // clicks are detached, so repeated taps cannot launch a
                                        // second download while one is running. The dialog itself
                                        // stays open.
                                        tv_sure.setText("downloading");
                                        tv_sure.setOnClickListener(null);
                                    } else {
                                        ToastLess.$("download update need storage permission");
                                    }
                                });
                    }
                };
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A null listener means setTipState was never called or was only given unhandled states.
        if (listener == null) {
            dismiss();
            MLog.i("mylog","listener is null");
        }else {
            listener.onClick(v);
        }
    }

    /**
     * Receives every button click that onClick forwards. setTipState supplies the lambdas that
     * implement it.
     */
    public interface LeaveMyDialogListener {
        void onClick(View view);
    }
}
