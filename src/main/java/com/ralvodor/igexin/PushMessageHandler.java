/*
 * Turns one incoming push JSON string into app reactions: a voice-broadcast event, listener
 * callbacks, a navigation Intent with a system notification, and a stored message row. handlePush
 * parses the root once and takes "customMsg", its "type" and "url", and the "aps" object. It then
 * synchronously routes either to the voice-broadcast event or to dispatchPush, and after that
 * saves the custom message in a background task. dispatchPush picks the Intent and listeners from
 * the first "|"-separated field of the aps data, and notifyByType and showNotification decide
 * whether to show it. The singleton keeps the last Context passed in, which the later steps and
 * error reporting use.
 */
package com.ralvodor.igexin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import base.app.util.PreferenceUtils;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.bean.ClassAndCommunityMsgBean;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.bean.PublicMsgBean;
import com.ralvodor.bean.PushMessageBean;
import com.ralvodor.bean.VoiceBroadcastPushBean;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.PushEvent;
import com.ralvodor.event.VoiceBroadcastEvent;
import com.ralvodor.fragment.tab1.HomeTabController;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.monitor.ExceptionReporter;
import com.ralvodor.monitor.TraceLog;
import com.ralvodor.notification.NotificationKeeper;
import com.ralvodor.sharelibrary.constants.IntentKeys;
import com.ralvodor.sharelibrary.event.AttendanceEvent;
import com.ralvodor.sharelibrary.events.KindergartenSelectedEvent;
import com.ralvodor.sharelibrary.event.PublicMessageEvent;
import com.ralvodor.event.RefreshEvent;
import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import com.ralvodor.teacher.activity.ClassResultListActivity;
import com.ralvodor.util.BadgeManager;
import com.ralvodor.util.ColorUtil;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtils;
import com.ralvodor.util.NotificationUtils;
import com.ralvodor.util.ThreadUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.UrlIntentUtils;
import com.imageloader.ImageLoader;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import easemob.ext.helper.EasemobConnectionHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {
	/**
	 * Lazily created by getInstance and shared app-wide, so the listeners and context below belong
	 * to every caller.
	 */
	private static PushMessageHandler instance = null;
	/**
	 * Overwritten on each handlePush call that has non-null dbUtils; dispatch, notification and
	 * exception reporting all read it.
	 */
	private Context context;
	/**
	 * Each listener slot holds one PushListener; a later setter call replaces the earlier one, and
	 * null disables the callback.
	 */
	private PushListener resultListener;
	private PushListener chatListener;
	private PushListener homeListener;

	public static PushMessageHandler getInstance() {
		// Creation and return both happen under the class lock, so concurrent first calls still
		// share one instance.
		synchronized (PushMessageHandler.class) {
			if (instance == null) {
				instance = new PushMessageHandler();
			}
			return instance;
		}
	}

	@SuppressLint("StaticFieldLeak")
	public void handlePush(final Context context, final String jsonString, final DbUtils dbUtils) {
		// Without a database nothing is done at all, not even dispatch, and the stored context is
		// left unchanged.
		if (dbUtils == null) {
			return;
		}
		this.context = context;
		try {
			JSONObject root = new JSONObject(jsonString);
			final JSONObject customMsg = root.optJSONObject("customMsg");// 自定义消息
			// An absent customMsg yields "" rather than null, so the later TextUtils.equals and
			// type.equals checks never see null.
			final String msgType = customMsg == null?"":customMsg.optString("type","");// 自定义消息类型
			final String url = customMsg == null?"":customMsg.optString("url");// 自定义消息跳转url

			final PushMessageBean pushMessage = JsonUtils.fromJson(root.optString("aps"), PushMessageBean.class);// 系统消息
			// A url containing "voicebroadcast" only posts the voice event and skips dispatch and
			// notification entirely. The background save below still runs, but it stores nothing
			// for this case unless the custom type also matches a saved type.
			if(url != null && url.contains("voicebroadcast")){
				if(customMsg!=null){
					VoiceBroadcastPushBean bean = JsonUtils.fromJson(customMsg.toString(),VoiceBroadcastPushBean.class);
					EventBus.post(new VoiceBroadcastEvent(bean));
				}
			}else {
				if (pushMessage != null) {
					// The top-level "image" value travels on the bean as blimage and is later used
					// for the image notification of tag 108.
					pushMessage.blimage = root.optString("image");
					// This runs inside the outer try, so an exception thrown while dispatching
					// ends handlePush before the background save task is started.
					dispatchPush(pushMessage, url,msgType);
				}
			}

			// Parsing of the custom message and the database write happen off the main thread.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						if (customMsg != null) {// 有自定义消息
							// Only the types "public", "notify" and "leave" go to the announcement
							// table, and only "class" and "community" go to the group table. Any
							// other type, or a missing customMsg, saves nothing.
							if(TextUtils.equals("public", msgType)||TextUtils.equals("notify", msgType)||TextUtils.equals("leave", msgType)){
								// 公告Message
								PublicMsgBean publicMessageBean = JsonUtils.fromJson(customMsg.toString(), PublicMsgBean.class);
								savePublicMessage(pushMessage, publicMessageBean, dbUtils);
							}else if(TextUtils.equals("class", msgType) || TextUtils.equals("community", msgType)){
								// 群组消息
								ClassAndCommunityMsgBean messageBean = JsonUtils.fromJson(customMsg.toString(), ClassAndCommunityMsgBean.class);
								saveClassMessage(pushMessage, messageBean, dbUtils);
							}
						}		

					} catch (JSONException e) {
						// Only JSON and database errors are caught here; each is logged and
						// reported with a tag integer read from resources through the shared
						// context.
						LogUtils.error("", e);
						TraceLog.write("Json解析异常","jsonString="+jsonString);
						ExceptionReporter.report(PushMessageHandler.this.context, PushMessageHandler.this.context.getResources().getInteger(com.ralvodor.teacher.R.integer.tag_json_exception), e);
					} catch (DbException e) {
						LogUtils.error("", e);
						ExceptionReporter.report(PushMessageHandler.this.context, PushMessageHandler.this.context.getResources().getInteger(com.ralvodor.teacher.R.integer.tag_db_exception), e);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					// Both events are posted on the main thread after every run, whether or not a
					// row was actually saved.
					EventBus.post(new ChatNewMessageEvent());
					EventBus.post(new RefreshEvent());
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存班级信息
	 */
	private void saveClassMessage(PushMessageBean pushMessage, ClassAndCommunityMsgBean messageBean, DbUtils dbUtils)
			throws JSONException, DbException {
		// Rows are stamped with the stored "openid", which is "" when none is saved.
		String openId = PreferenceUtils.getString("openid", "");
		// A bean is always saved, even an empty one when messageBean is null.
		ClassAndCommunityMessageBean CAMB = new ClassAndCommunityMessageBean();
		if(messageBean != null){
			CAMB.isRead = 1;
			CAMB.openId = openId;
			CAMB.url = messageBean.url;
			CAMB.type = messageBean.type;

			if(messageBean.data != null){
				CAMB.dataType = messageBean.data.type;
				CAMB.quoteid = messageBean.data.quoteid;
				CAMB.postid = messageBean.data.postid;
				CAMB.createdatetime = messageBean.data.createdatetime;
				// The nested data object fills most columns; note that its quoteid goes to
				// replyquoteid, while the outer quoteid goes to quoteid.
				if(messageBean.data.data != null){
					CAMB.timelineid = messageBean.data.data.timelineid;
					CAMB.content = messageBean.data.data.content;
					CAMB.photo = messageBean.data.data.photo;
					CAMB.nick = messageBean.data.data.nick;
					CAMB.floor = messageBean.data.data.floor;
					CAMB.classname = messageBean.data.data.classname;
					CAMB.memberid = messageBean.data.data.memberid;
					CAMB.mobile = messageBean.data.data.mobile;
					CAMB.roleid = messageBean.data.data.roleid;
					CAMB.style = messageBean.data.data.style;
					CAMB.replyid = messageBean.data.data.replyid;
					CAMB.quotecontent = messageBean.data.data.quotecontent;
					CAMB.classid = messageBean.data.data.classid;
					CAMB.replyquoteid = messageBean.data.data.quoteid;
					CAMB.plateid = messageBean.data.data.plateid;
					CAMB.platename = messageBean.data.data.platename;
					CAMB.channelname = messageBean.data.data.channelname;
					CAMB.reply_vpic = messageBean.data.data.reply_vpic;
					CAMB.vpic = messageBean.data.data.vpic;
					CAMB.video_thum = messageBean.data.data.video_thum;
				}
			}
			// When the payload has no content, the aps alert text is used instead. For example,
			// content "" with alert "New reply" stores "New reply".
			if(TextUtils.isEmpty(CAMB.content) && pushMessage != null){
				CAMB.content = pushMessage.alert;
			}
		}
		dbUtils.save(CAMB);
	}

	/**
	 * 保存公告信息
	 */
	private void savePublicMessage(PushMessageBean pushMessage, PublicMsgBean messageBean, DbUtils dbUtils)
			throws JSONException, DbException {


		String openId = PreferenceUtils.getString("openid", "");
		// Becomes true only when the notice path below takes over storage, which stops the generic
		// save at the end.
		boolean isSaved = false;
		PublicMessageBean PMB = new PublicMessageBean();
		if(messageBean!=null){
			PMB.isRead = 1;
			PMB.openId = openId;
			PMB.urlLink = messageBean.url;
			PMB.type = messageBean.type;
			if(messageBean.data != null){
				PMB.cid = messageBean.data.cid;
				PMB.dataType = messageBean.data.type;
				PMB.name = messageBean.data.name;
				PMB.photo = messageBean.data.photo;
				// Data type 0 keeps the payload text; any other type shows the aps alert, or ""
				// when there was no aps. For example, type 2 with alert "Leave approved" stores
				// "Leave approved".
				PMB.text = messageBean.data.type == 0 ?messageBean.data.text:(pushMessage != null ? pushMessage.alert : "");
				PMB.createdatetime = messageBean.data.createdatetime;

				if(messageBean.data.dp != null){
					// The nested dp, keywords and similar structures are stored as JSON strings in
					// single columns.
					PMB.data = JsonUtils.toJson(messageBean.data.dp.data);
				}

				if(messageBean.data.mb != null){
					PMB.head_image = messageBean.data.mb.head_image;
					PMB.head_text = messageBean.data.mb.head_text;
					PMB.url = messageBean.data.mb.url;
					PMB.tail_text = messageBean.data.mb.tail_text;

					if(messageBean.data.mb.data != null ){
						PMB.content = messageBean.data.mb.data.content;
						PMB.keywords = JsonUtils.toJson(messageBean.data.mb.data.keywords);
					}
					if(messageBean.data.mb.head_card != null){
						PMB.image = messageBean.data.mb.head_card.image;
						PMB.text1 = messageBean.data.mb.head_card.text1;
						PMB.text2 = messageBean.data.mb.head_card.text2;
					}
				}

				if(messageBean.data.nt != null ){
					PublicMsgBean.NtBean nt = messageBean.data.nt;
					// Notice payloads are handed, along with the partly filled bean, to
					// NoticeMessageManager and announced with PublicMessageEvent instead of being
					// written through dbUtils here.
					NoticeMessageManager.getInstance().saveNotice(openId, nt, PMB);
					EventBus.post(new PublicMessageEvent());
					isSaved = true;
				}
			}
		}
		if(!isSaved){
			dbUtils.save(PMB);
		}

	}

	private void dispatchPush(final PushMessageBean pushMessage, String url,String type) {
		// Nothing is dispatched or notified unless the "hasLogin" preference is true.
		if (pushMessage != null && PreferenceUtils.getBoolean("hasLogin", false)) {
			// The aps data is a "|"-separated string whose first field is a numeric type id. Cases
			// 10, 50 and 26 read fields 1 and 2, so they need at least three fields, as in
			// "10|abc|xyz".
			final String[] data = pushMessage.data.split("\\|");
			LogUtils.info("推送消息：" + pushMessage);
			Intent intent = new Intent();
			// A non-numeric first field throws here, and handlePush's outer catch swallows it.
			int typeId = Integer.parseInt(data[0]);
			switch (typeId) {
			// Most types notify the home listener and open the main page on the class home tab.
			case 0:
			case 1:
			case 9:
			case 11:
			case 13:
			case 20:
			case 22:
			case 23:
			case 24:
			case 25:
			case 29:
			case 80:
				if (homeListener != null) {
					homeListener.onPush(pushMessage);
				}
				IntentHelper.toMainPage(context, intent);
				intent.putExtra("Class", "ClassHome");
				break;

			case 6:
			case 27:
			case 28:
			case 30:
				if (homeListener != null) {
					homeListener.onPush(pushMessage);
				}
				IntentHelper.toMainPage(context, intent);
				intent.putExtra("Class", "ClassHome");
				break;
			case 10:
			case 50:
				if (chatListener != null) {
					chatListener.onPush(pushMessage);
				}
				intent.setClass(context, ClassChatDetailActivity.class);
				CheckinClassBean cb = new CheckinClassBean();
				// For "10|abc|xyz", checkinid is "abc" and timelineid is "xyz".
				cb.timelineid = data[2];
				cb.checkinid = data[1];
				intent.putExtra("classInfo", cb);
				break;
			case 26:
				intent.setClass(context, ClassResultListActivity.class);
				CheckinClassBean cbs = new CheckinClassBean();
				cbs.kindergartenid = data[2];
				cbs.checkinid = data[1];
				intent.putExtra("classInfo", cbs);
				// The style -2 extra goes along with the kindergarten id to the result list
				// screen.
				intent.putExtra("style", -2);
				if (resultListener != null) {
					resultListener.onPush(pushMessage);
				}
				break;
			case 100:
				// Types 100, 104 and 108 post events or refresh the home tab and leave the Intent
				// empty, so a notification for them opens nothing unless a url is given.
				EventBus.post(new PushEvent(pushMessage));
				break;
			case 104:
				HomeTabController.getInstance().refresh(false, false);
				break;

			case 108:
				EventBus.post(new AttendanceEvent());
				// The kindergarten id is optional here: it is used only when a third field exists
				// and is non-empty.
				if (data.length>2){
					String kindergartenid = data[2];
					if (!TextUtils.isEmpty(kindergartenid)) {
						NotificationKeeper.getInstance().removeDot(kindergartenid);
						EventBus.post(new KindergartenSelectedEvent(kindergartenid));
					}
				}
				break;

			default:
				// Unlisted ids, including 99, fall back to the main page Intent.
				IntentHelper.toMainPage(context, intent);
				intent.putExtra("Class", "ClassHome");
				break;
			}

			// A non-empty custom url replaces whatever Intent the switch built. "habit" messages
			// pass no source tag, this one url adds an analytics event id, and all others pass
			// "post_source_8".
			if (!TextUtils.isEmpty(url)) {
				if(type.equals("habit")){
					intent = UrlIntentUtils.createIntent(context, url, false, "");
				}else {
					if("exampleapp://public?id=18".equals(url)){
						intent = UrlIntentUtils.createIntent(context, url, false, "").putExtra(IntentKeys.EVENT_ID,com.ralvodor.wallet.R.string.event_push_attendance_click);
					}else {
						intent = UrlIntentUtils.createIntent(context, url,false,"post_source_8");
					}
				}
			}

			// Type 99 only refreshes badges and never shows a notification.
			if (typeId == 99) {// 更新Badge
				BadgeManager.getInstance().update(false);
			} else {// 消息提示
				if(pushMessage.isNotify()){
					// The notification is shown only when the bean reports isNotify. A null result
					// from the url factory is replaced by an empty Intent.
					notifyByType(data[0], pushMessage, (intent == null ? new Intent() : intent));
				}
			}
		}
	}

	/**
	 * 根据推送类型选择通知开关
	 */
	private void notifyByType(String type, PushMessageBean pushMessage, Intent intent) {
		// This maps type ids to one of three user settings. For example, "22" maps to setting 2,
		// the activity push switch; "40" maps to 3, the system switch; and unlisted ids, including
		// 108, map to 1, the default switch.
		int tag = ColorUtil.parseInt(type);
		switch (tag) {
		case 1:
		case 10:
		case 26:
		case 27:
		case 28:
		case 29:
			showNotification(pushMessage, tag, 1, intent);
			break;
		case 11:
		case 20:
		case 22:
		case 23:
		case 24:
		case 25:
		case 80:
			showNotification(pushMessage, tag, 2, intent);
			break;
		case 40:
			showNotification(pushMessage, tag, 3, intent);
			break;
		default:
			showNotification(pushMessage, tag, 1, intent);
			break;
		}
	}

	/**
	 * Only pushSwitch values 1 to 3 can enable display; any other value leaves show false.
	 */
	private void showNotification(final PushMessageBean pushMessage, final int tag, int pushSwitch, final Intent intent) {
		boolean show = false;

		switch (pushSwitch) {
		case 1:
			show = EasemobConnectionHelper.getInstance(context).isDefaultPushEnabled();
			break;
		case 2:
			show = EasemobConnectionHelper.getInstance(context).isActivityPushEnabled();
			break;

		case 3:
			show = EasemobConnectionHelper.getInstance(context).isSystemPushEnabled();
			break;

		default:
			break;
		}

		if (show) {
			final String title = context.getString(com.ralvodor.wallet.R.string.app_name);
			final String content = pushMessage.alert;
			final String imageUrl = pushMessage.blimage;

			// Only tag 108 with a non-empty image url takes the image path. Here the bitmap is
			// loaded through Glide from a posted Runnable, and a load failure falls back to the
			// plain notification.
			if(tag == 108 && !TextUtils.isEmpty(imageUrl)){
				ThreadUtils.post(new Runnable() {
					@Override
					public void run() {
						ImageLoader.load(context, imageUrl, 0, 0, new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
								// The image notification uses the alert as its title and blcontent
								// as its body, not the app name.
								NotificationUtils.getInstance(context).showImageNotification(9, pushMessage.alert, pushMessage.blcontent, resource, intent);
							}

							@Override
							public void onLoadFailed(Drawable placeholder) {
								NotificationUtils.getInstance(context).showNotification(9, title, content, intent);
							}
						});
					}
				});

			}else {
				// Every notification here uses id 9, and the analytics event is recorded only on
				// this plain path.
				NotificationUtils.getInstance(context).showNotification(9, title, content, intent);
				UmengUtils.onEvent(context, context.getString(com.ralvodor.teacher.R.string.event_get_push));
			}
		}
	}

	public void setResultListener(PushListener resultListener) {
		this.resultListener = resultListener;
	}

	public void setChatListener(PushListener chatListener) {
		this.chatListener = chatListener;
	}

	public void setHomeListener(PushListener homeListener) {
		this.homeListener = homeListener;
	}

	/**
	 * Implemented by screens that want a callback when dispatchPush handles their message types;
	 * it is called synchronously from within handlePush.
	 */
	public interface PushListener {

		public void onPush(PushMessageBean pushMessage);

	}

}
