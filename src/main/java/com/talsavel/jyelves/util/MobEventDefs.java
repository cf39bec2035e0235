package com.talsavel.jyelves.util;

public class MobEventDefs {

	//首页拖动浮标 Facebook 图标
	public static final String EVTID_DRAGICON_FACEBOOK = "evtid_dragicon_facebook";
	//首页拖动浮标 Whatsapp 图标
	public static final String EVTID_DRAGICON_WHATSAPP = "evtid_dragicon_whatsapp";
	//首页拖动浮标 Line 图标
	public static final String EVTID_DRAGICON_LINE = "evtid_dragicon_line";
	//首页拖动浮标 Twitter 图标
	public static final String EVTID_DRAGICON_TWITTER = "evtid_dragicon_twitter";
	//首页拖动浮标 talk 图标
	public static final String EVTID_DRAGICON_TALK = "evtid_dragicon_talk";
	//购买事件 开始
	public static final String EVTID_PAY_START = "evtid_pay_start";
	//购买事件 成功
	public static final String EVTID_PAY_SUCCESS = "evtid_pay_success";
	//购买事件 失败
	public static final String EVTID_PAY_FAILED = "evtid_pay_failed";
	//检查是否需要付费
	public static final String EVTID_CHECK_NEEDPAY = "evtid_check_needpay";
	//点击 More Apps
	public static final String EVTID_BTNCLICK_MOREAPPS = "evtid_btnclick_moreapps";
	//点击 Contact me
	public static final String EVTID_BTNCLICK_CONTACTME = "evtid_btnclick_contactme";
}
