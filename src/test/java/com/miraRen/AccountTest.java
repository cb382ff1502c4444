/*
 * Robolectric tests of registration, SMS codes, coupon use, friend invites and ordering during
 * registration. They drive the real screens and check the results against the test server's
 * records. Helpers type into and click views by id, and askCode requests a code and returns what
 * the server stored for the phone. Most tests wait for toasts posted by worker threads; the
 * ordering test calls a thread's run directly, then idles to deliver its message.
 */
package com.miraRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.miraRen.activity.inviteFriends.InviteFriends;
import com.miraRen.activity.register.Registed;
import com.miraRen.activity.reservation.Reservation;
import com.miraRen.activity.searchDriver.UseCouponNotRegisted;
import com.miraRen.activity.searchDriver.UseCouponRegisted;
import com.miraRen.thread.ThreadGetVerifyCode;
import com.miraRen.thread.ThreadSendOrderOnlineNotRegisted;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Register, coupons, invite friends, ordering while registering. */
public class AccountTest extends AppTestBase {
	/**
	 * Sets the text as if typed, so the field's text watchers still fire.
	 */
	private static void type(Activity act, int id, String text) {
		((TextView) act.findViewById(id)).setText(text);
	}

	private static void click(Activity act, int id) {
		act.findViewById(id).performClick();
	}

	/** Asks the server for an SMS code through the form's button and returns the code it sent. */
	private String askCode(Activity act, int button, String phone) throws Exception {
		click(act, button);
		waitForToast("验证码短信已发送!");
		// A successful send must leave the code button disabled.
		assertFalse(act.findViewById(button).isEnabled());
		return server.codes.get(phone);
	}

	@Test
	public void registerChecksTheFormThenStoresTheUserBoundToTheInviter() throws Exception {
		// Walks the form's checks in the order Registed applies them. The phone format is checked
		// before any code is requested, then submit checks for an empty phone, nickname, code and
		// form of address, each blocking with its own toast.
		Registed reg = launch(Registed.class);
		int phone = R.id.orderonline_notregisted_moblenum_id, code = R.id.orderonline_notregisted_verifytext_id;
		int codeButton = R.id.orderonline_notregisted_verifytext_button_id, submit = R.id.orderonline_notregisted__button_submit;
		type(reg, phone, "1370013");
		click(reg, codeButton);
		assertEquals("请输入正确的手机号码!", toast());
		// A malformed phone never reaches the server, so no code is recorded.
		assertTrue(server.codes.isEmpty());

		type(reg, phone, "");
		click(reg, submit);
		assertEquals("请输入您的手机号码!", toast());
		type(reg, phone, "13700137000");
		click(reg, submit);
		assertEquals("请输入您的昵称!", toast());
		type(reg, R.id.orderonline_notregisted_nickname_id, "小张");
		click(reg, submit);
		assertEquals("请输入验证码!", toast());
		String sent = askCode(reg, codeButton, "13700137000");
		// A wrong code, here the real one with an x in front, passes the local checks but fails on
		// the server.
		type(reg, code, "x" + sent);
		click(reg, submit);
		assertEquals("请选择您的称呼!", toast());
		((RadioButton) reg.findViewById(R.id.register__radiobutton_sex_male)).setChecked(true);
		click(reg, submit);
		waitForToast("注册失败!");

		type(reg, code, sent);
		// The invite code binds the new customer to the inviter, as the bound field checked below
		// confirms.
		type(reg, R.id.orderonline_notregisted_invitcode_id, "888888");
		click(reg, submit);
		waitForToast("注册成功!");
		// Success opens Reservation and stores the user id both in App and in the user preferences
		// file.
		assertEquals(Reservation.class.getName(), screen(shadowOf(reg).getNextStartedActivity()));
		assertEquals("13700137000", app.getSavedUserId());
		assertEquals("13700137000", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userId", null));
		JSONObject customer = server.customers.get("13700137000");
		assertEquals("小张", customer.getString("nk"));
		assertEquals("先生", customer.getString("se"));
		assertEquals("13800138000", customer.getString("bound")); // 888888 is 老王's invite code
	}

	/** The phone's SMS inbox, as Registed asks it for the newest unread message from the service's number. */
	public static class Inbox extends ContentProvider {
		String body = null;

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			if (body != null) {
				c.addRow(new Object[] { 1, args[0], body, 0 });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void theCodeSmsFillsTheCodeFieldWhileTheScreenWatchesOnce() throws Exception {
		// Registers the inbox under the sms authority so Registed's queries reach it.
		Inbox inbox = Robolectric.setupContentProvider(Inbox.class, "sms");
		ActivityController<Registed> controller = Robolectric.buildActivity(Registed.class).setup();
		Registed reg = controller.get();
		type(reg, R.id.orderonline_notregisted_moblenum_id, "13700137000");
		String sent = askCode(reg, R.id.orderonline_notregisted_verifytext_button_id, "13700137000");
		// A second code request must not add a second observer. After joining ThreadGetVerifyCode,
		// exactly one observer may be left on the sms URI.
		click(reg, R.id.orderonline_notregisted_verifytext_button_id); // asked again
		join(ThreadGetVerifyCode.class);
		ContentResolver resolver = reg.getContentResolver();
		Uri sms = Uri.parse("content://sms/");
		assertEquals(1, shadowOf(resolver).getContentObservers(sms).size());

		TextView code = reg.findViewById(R.id.orderonline_notregisted_verifytext_id);
		// A message from the service that contains no code leaves the field empty.
		inbox.body = "【安心代驾】欢迎使用，客服电话96";
		resolver.notifyChange(Uri.parse("content://sms/inbox"), null);
		idle();
		assertEquals("", code.getText().toString()); // not the code
		// The code is picked out from the middle of the message text.
		inbox.body = "【安心代驾】您的验证码是" + sent + "，30分钟内有效";
		resolver.notifyChange(Uri.parse("content://sms/inbox"), null);
		idle();
		assertEquals(sent, code.getText().toString());

		// Destroying the screen must unregister its observer.
		controller.pause().stop().destroy();
		assertEquals(0, shadowOf(resolver).getContentObservers(sms).size());
	}

	@Test
	public void registeringARegisteredPhoneIsRefused() throws Exception {
		Registed reg = launch(Registed.class);
		type(reg, R.id.orderonline_notregisted_moblenum_id, "13800138000");
		type(reg, R.id.orderonline_notregisted_nickname_id, "老王");
		type(reg, R.id.orderonline_notregisted_verifytext_id, "12345");
		((RadioButton) reg.findViewById(R.id.register__radiobutton_sex_male)).setChecked(true);
		click(reg, R.id.orderonline_notregisted__button_submit);
		waitForToast("您的号码已注册其他成员APP，请继续使用吧!");
	}

	@Test
	public void registeredUserUsesACouponOnce() throws Exception {
		welcome("13800138000");
		UseCouponRegisted use = launch(UseCouponRegisted.class);
		click(use, R.id.submit);
		assertEquals("优惠券号码不能为空!", toast());
		type(use, R.id.couponCode, "YH001");
		type(use, R.id.couponPassword, "0000");
		click(use, R.id.submit);
		waitForToast("操作失败:优惠券无效！");
		type(use, R.id.couponPassword, "1234");
		click(use, R.id.submit);
		waitForToast("使用优惠券成功!");
		assertTrue(use.isFinishing());
		assertEquals("13800138000", server.coupons.get("YH001").getString("usedBy"));

		use = launch(UseCouponRegisted.class);
		type(use, R.id.couponCode, "YH001");
		type(use, R.id.couponPassword, "1234");
		click(use, R.id.submit);
		waitForToast("操作失败:优惠券仅限使用一次！");
	}

	@Test
	public void newPhoneUsesACouponWithItsSmsCodeAndIsRegistered() throws Exception {
		UseCouponNotRegisted use = launch(UseCouponNotRegisted.class);
		click(use, R.id.buttonVerifyCode);
		assertEquals("请输入手机号码!", toast());
		type(use, R.id.couponCode, "YH001");
		type(use, R.id.couponPassword, "1234");
		click(use, R.id.submit);
		assertEquals("手机号码不能为空!", toast());
		type(use, R.id.clientPhone, "13700137000");
		click(use, R.id.submit);
		assertEquals("昵称不能为空!", toast());
		type(use, R.id.nickName, "小张");
		click(use, R.id.submit);
		assertEquals("请选择您的称呼!", toast());
		((RadioButton) use.findViewById(R.id.sexMale)).setChecked(true);
		click(use, R.id.submit);
		assertEquals("短信验证码不能为空!", toast());
		String sent = askCode(use, R.id.buttonVerifyCode, "13700137000");
		type(use, R.id.verifyCode, "x" + sent);
		click(use, R.id.submit);
		waitForToast("操作失败:短信验证码不正确！");
		type(use, R.id.verifyCode, sent);
		click(use, R.id.submit);
		waitForToast("使用优惠券成功!");
		// Success signs the new phone in and saves its nickname.
		assertEquals("13700137000", app.getSavedUserId());
		assertEquals("小张", app.getNk());
		assertEquals("13700137000", server.coupons.get("YH001").getString("usedBy"));
	}

	@Test
	public void inviteFriendsShowsTheCodeAndHandsTheSmsComposerTheText() throws Exception {
		welcome(null);
		InviteFriends invite = launch(InviteFriends.class);
		assertEquals(View.INVISIBLE, invite.findViewById(R.id.inviteCode).getVisibility());
		assertEquals(View.INVISIBLE, invite.findViewById(R.id.clientsTobeBind).getVisibility());

		welcome("13800138000");
		invite = launch(InviteFriends.class);
		assertEquals("邀请码:888888", ((TextView) invite.findViewById(R.id.inviteCode)).getText().toString());
		assertEquals("绑定数:1", ((TextView) invite.findViewById(R.id.clientsTobeBind)).getText().toString());
		click(invite, R.id.messageInvite);
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS text is the server's s1 string followed by a fixed suffix.
		assertEquals(server.base.getString("s1") + "，大家大力转发吧！", sms.getStringExtra("sms_body"));
	}

	@Test
	public void orderWhileRegisteringNeedsTheRightSmsCode() throws Exception {
		Registed reg = launch(Registed.class);
		type(reg, R.id.orderonline_notregisted_moblenum_id, "13700137000");
		String sent = askCode(reg, R.id.orderonline_notregisted_verifytext_button_id, "13700137000");
		// run is called directly so the thread's work finishes on the test thread; idle then
		// delivers its message.
		new ThreadSendOrderOnlineNotRegisted(reg, "13700137000", "天安门", "", "首都机场", "2030-01-01 20:00",
				"小张", "", "先生", "x" + sent, "", 1).run();
		idle();
		assertEquals("注册失败!", toast()); // arg1 0
		// A wrong code must not create an order, so only the three existing orders remain.
		assertEquals(3, server.orders.size());

		new ThreadSendOrderOnlineNotRegisted(reg, "13700137000", "天安门", "", "首都机场", "2030-01-01 20:00",
				"小张", "", "先生", sent, "", 1).run();
		idle();
		assertEquals("注册成功!", toast()); // arg1 1
		assertNotNull(server.customers.get("13700137000"));
		// The new order is appended at index 3, with the destination in its ea field.
		assertEquals("首都机场", server.orders.get(3).getString("ea"));
		assertEquals("小张", app.getNk());
	}
}
