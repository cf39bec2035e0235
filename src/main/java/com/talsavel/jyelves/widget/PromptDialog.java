/*
 * Two-button prompt dialog whose body is either a read-only message or an input field. The long
 * constructor stores title, content, button labels and type, and onCreate inflates the layout
 * before initview applies them, so getName works only after show(). Clicks on either button area
 * go to onClick, which forwards the view to the PromptDidlogListener, and callers tell the buttons
 * apart by the view's id.
 */
package com.talsavel.jyelves.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsavel.jyelves.R;

/**
 * 自定义提示Dialog(初始化 构造函数), 底部有两个选项
 */
public class PromptDialog extends Dialog implements
        View.OnClickListener {

	public interface PromptDidlogListener {
		public void onClick(View v);
	}

	private PromptDidlogListener listener;
	private TextView title;
	private String name;
	private RelativeLayout right_rl, left_rl;
	private TextView tv_left, tv_right;
	private String left_btnName, right_btnName;
	/** 0 tv 1 ed */
	private int type;
	private TextView content_tv;
	private EditText content_ed;
	private String content;
	private Context _ctx;

	public PromptDialog(Context context) {
		super(context);
		_ctx = context;
	}

	public PromptDialog(Context context, int theme) {
		super(context, theme);
		_ctx = context;
	}

	public void setPromoteListener(PromptDidlogListener listener) {
		this.listener = listener;
	}

	/**
	 * The shorter constructors leave title, labels and type unset, so type is 0 and the text body
	 * is shown.
	 */
	public PromptDialog(Context context, int theme, String name,
			String content, String left_btnName, String right_btnName, int type) {
		super(context, theme);
		_ctx = context;
		this.name = name;
		this.content = content;
		this.left_btnName = left_btnName;
		this.right_btnName = right_btnName;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.prompt_dailog);
		initview();
	}

	private void initview() {
		title = (TextView) findViewById(R.id.title_tv);
		content_tv = (TextView) findViewById(R.id.content_tv);
		content_ed = (EditText) findViewById(R.id.content_ed);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);

		right_rl = (RelativeLayout) findViewById(R.id.right_rl);
		left_rl = (RelativeLayout) findViewById(R.id.left_rl);
		title.setText(name);
		tv_left.setText(left_btnName);
		tv_right.setText(right_btnName);
		right_rl.setOnClickListener(this);
		left_rl.setOnClickListener(this);
		// Type 0 shows content in the text view, type 1 shows the input field and ignores content,
		// and any other value leaves both views as the layout declares them.
		switch (type) {
		case 0:
			content_tv.setVisibility(View.VISIBLE);
			content_ed.setVisibility(View.GONE);
			content_tv.setText(content);
			break;
		case 1:
			content_ed.setVisibility(View.VISIBLE);
			content_tv.setVisibility(View.GONE);
			break;
		}

	}

	public String getName() {
		// Reads the input field whether or not it is visible; blank or whitespace-only input gives
		// null, otherwise the trimmed text, so "  abc " gives "abc".
		if (content_ed.getText().toString().trim().equals("")) {
			return null;
		}
		return content_ed.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		// Needs setPromoteListener to have been called before any tap, since listener is called
		// directly.
		listener.onClick(v);
	}

}
