/*
 * Drives the account screens through their views, each test starting as a guest. It types into
 * fields and clicks through AppTestBase's click, which resets the double-click guard and runs what
 * the click posts. Checks the device makes alone are asserted right after the click. Anything that
 * waits on a server reply goes through waitFor, which runs the main looper until the reply lands.
 * Accounts made here take fresh addresses from fresh().
 */
package com.yk.cosmo.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yk.cosmo.Constants;
import com.yk.cosmo.R;
import com.yk.cosmo.activity.dynamic.DynamicMain;
import com.yk.cosmo.activity.dynamic.GuideAttentionActivity;
import com.yk.cosmo.activity.dynamic.GuideAttentionSuccessActivity;
import com.yk.cosmo.activity.dynamic.OtherLoginActivity;
import com.yk.cosmo.activity.dynamic.PersonFindPwd;
import com.yk.cosmo.activity.dynamic.PersonLogin;
import com.yk.cosmo.activity.dynamic.PersonRegister;
import com.yk.cosmo.activity.dynamic.PersonRegisterSuccess;
import com.yk.cosmo.activity.dynamic.PersonRestPwd;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;

/** Jobs 39-44: log in, third-party sign-in, register, security question, guide of works, password recovery. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AccountBase {

	private static String fresh() {
		return "u" + (System.nanoTime() % 1000000000L) + "@example.com";
	}

	/** Registers an account with a security question through the server's calls; returns its account. */
	private String registered(String question, String answer) {
		String account = fresh();
		// The password is the MD5 of 123456, so signing in later through the login screen with
		// 123456 reaches this account.
		String reply = call(h -> NetworkAgent.getInstance(app).registerAPI("YOUR_APP_ID", "YOUR_PRIVATE_KEY", account, "新人", StringUtil.stringToMD5("123456"), h, app));
		UserData user = UserData.parseUserDataFromJSON(reply);
		// A second call with the new uid and uskey sets the answer and the question id; the other
		// profile fields are passed as null.
		call(h -> NetworkAgent.getInstance(app).profilseAPI(user.uskey, user.uid, null, null, null, null, null, null, answer, question, null, null, h));
		return account;
	}

	@Test
	public void loginStoresTheUserSyncsAndOpensThePersonalArea() {
		// With isControlView set, the test expects DynamicMain to be started after login.
		PersonLogin a = start(PersonLogin.class, PersonLogin.createIntent().putExtra("isControlView", true));
		type(a, R.id.login_account_et, "aki@example.com");
		type(a, R.id.login_pwd_et, "123456");
		click(a, R.id.login_commit_btn);
		waitFor(() -> a.isFinishing());
		String uid = pref.getUID();
		// 0 is the guest uid that AccountBase stores before each test.
		assertFalse("0".equals(uid));
		assertEquals("秋叶", CosmoDatabase.getInstance(app).queryUserByUserID(uid).uname);
		assertEquals(Constants.LOGIN_TYPE, pref.getLoginState());
		assertFalse("0".equals(pref.getSyncTime()));
		assertEquals(DynamicMain.class.getName(), next());
		// These timestamps are waited for rather than asserted at once, since the test allows them
		// to be set after the screen has closed.
		waitFor(() -> pref.getTopicPreferUpdate(uid) > 0 && pref.getUserAttitudeTimestampViewpoint(uid) > 0);
	}

	@Test
	public void loginRefusesEmptyFieldsUnknownUsersAndWrongPasswords() {
		// Empty fields are refused before any request, so their toasts are asserted at once; the
		// unknown user and the wrong password need the server's answer and are waited for.
		login("", "123456");
		assertEquals("账号不能为空。", ShadowToast.getTextOfLatestToast());
		// A password of a single space counts as empty.
		login("aki@example.com", " ");
		assertEquals("密码不能为空。", ShadowToast.getTextOfLatestToast());
		login("nobody@example.com", "123456");
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		login("aki@example.com", "654321");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", pref.getUID());
	}

	@Test
	public void thirdPartySignInReportsItIsNotAvailable() {
		PersonLogin login = start(PersonLogin.class, PersonLogin.createIntent());
		assertEquals(View.GONE, login.findViewById(R.id.login_wx).getVisibility());
		click(login, R.id.login_qq);
		// The QQ button closes the login screen and starts OtherLoginActivity with type QQ.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("QQ", intent.getStringExtra("type"));
		assertTrue(login.isFinishing());
		OtherLoginActivity qq = start(OtherLoginActivity.class, intent);
		waitFor(() -> qq.isFinishing());
		// Authorization fails and the screen closes with an error toast; the SinaWeibo type below
		// also closes, and neither leaves a signed-in uid.
		assertEquals("授权错误", ShadowToast.getTextOfLatestToast());
		OtherLoginActivity sina = start(OtherLoginActivity.class, OtherLoginActivity.createIntent().putExtra("type", "SinaWeibo"));
		waitFor(() -> sina.isFinishing());
		assertEquals("0", pref.getUID());
	}

	@Test
	public void registerChecksEachFieldRule() {
		PersonRegister a = start(PersonRegister.class, PersonRegister.createIntent());
		// Columns: account, nickname, password, repeat, expected toast. Each row breaks one rule
		// while the earlier fields are valid: a 26-letter local part, an empty nickname, a
		// 13-character nickname, passwords of 5 and 19 characters, a space, a mismatch. The last
		// row is valid but leaves the agreement unchecked.
		String[][] cases = {
				{ "not-an-email", "昵称", "123456", "123456", "邮箱格式不正确" },
				{ "abcdefghijklmnopqrstuvwxyz@example.com", "昵称", "123456", "123456", "邮箱格式不正确" },
				{ "new@example.com", "", "123456", "123456", "亲,请填上昵称哦。" },
				{ "new@example.com", "一二三四五六七八九十一二三", "123456", "123456", "昵称为1-12个字符或文字" },
				{ "new@example.com", "昵称", "12345", "12345", "亲，密码长度为6-18个字符哦。" },
				{ "new@example.com", "昵称", "1234567890123456789", "1234567890123456789", "亲，密码长度为6-18个字符哦。" },
				{ "new@example.com", "昵称", "123 456", "123 456", "密码格式有误" },
				{ "new@example.com", "昵称", "123456", "1234567", "密码不一致" },
				{ "new@example.com", "昵称", "123456", "123456", "请同意隐私协议" } };
		for (String[] c : cases) {
			type(a, R.id.register_account_et, c[0]);
			type(a, R.id.register_nickname_et, c[1]);
			type(a, R.id.register_pwd_et, c[2]);
			type(a, R.id.register_re_pwd_et, c[3]);
			click(a, R.id.register_commit_btn);
			// The message names the failing row by its first three fields.
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[4], ShadowToast.getTextOfLatestToast());
		}
		click(a, R.id.register_agreement_tv);
		Intent agreement = shadowOf(app).getNextStartedActivity();
		// The agreement screen is started by an implicit action naming its class.
		assertEquals("com.yk.cosmo.activity.dynamic.AgreementActivity", agreement.getAction());
		Activity page = start(com.yk.cosmo.activity.dynamic.AgreementActivity.class, agreement);
		assertTrue(((TextView) page.findViewById(R.id.text_page_tv)).getText().length() > 20);
	}

	@Test
	public void registerAnExistingAccountAnswers1108() {
		PersonRegister a = start(PersonRegister.class, PersonRegister.createIntent());
		type(a, R.id.register_account_et, "aki@example.com");
		type(a, R.id.register_nickname_et, "秋叶");
		type(a, R.id.register_pwd_et, "123456");
		type(a, R.id.register_re_pwd_et, "123456");
		// The agreement box is ticked directly, so only the taken account can fail.
		a.<android.widget.CheckBox> findViewById(R.id.register_agreement_cb).setChecked(true);
		click(a, R.id.register_commit_btn);
		// The server's refusal of a taken account shows as this toast, and the guest uid stays.
		waitFor(() -> "用户名已被注册啦。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", pref.getUID());
	}

	@Test
	public void registerSignsInAndTheSecurityQuestionIsSaved() throws Exception {
		String account = fresh();
		PersonRegister a = start(PersonRegister.class, PersonRegister.createIntent().putExtra("isControlView", true));
		type(a, R.id.register_account_et, account);
		type(a, R.id.register_nickname_et, "新人");
		type(a, R.id.register_pwd_et, "abcdef");
		type(a, R.id.register_re_pwd_et, "abcdef");
		a.<android.widget.CheckBox> findViewById(R.id.register_agreement_cb).setChecked(true);
		click(a, R.id.register_commit_btn);
		waitFor(() -> a.isFinishing());
		String uid = pref.getUID();
		assertEquals("新人", CosmoDatabase.getInstance(app).queryUserByUserID(uid).uname);
		Intent next = shadowOf(app).getNextStartedActivity();
		// PersonRegisterSuccess is also started by action.
		assertEquals(PersonRegisterSuccess.class.getName(), next.getAction());

		PersonRegisterSuccess q = start(PersonRegisterSuccess.class, next);
		click(q, R.id.validate_ly);
		// The question list is a PopupWindow held in mValidatePw and reached by reflection;
		// clicking its mother item sets the question label.
		Field f = PersonRegisterSuccess.class.getDeclaredField("mValidatePw");
		f.setAccessible(true);
		((PopupWindow) f.get(q)).getContentView().findViewById(R.id.validate_mother_tv).performClick();
		assertEquals("你母亲的名字是？", ((TextView) q.findViewById(R.id.validate_selsect_tv)).getText().toString());
		click(q, R.id.validate_comit_btn);
		// An empty answer is refused on the device.
		assertEquals("密保不能为空.", ShadowToast.getTextOfLatestToast());
		type(q, R.id.validate_answer_et, "花子");
		click(q, R.id.validate_comit_btn);
		waitFor(() -> q.isFinishing());
		assertEquals("密保提交成功！", ShadowToast.getTextOfLatestToast());
		// Once the answer is saved, the guide, its success screen and DynamicMain are expected
		// next, in this order.
		assertEquals(GuideAttentionActivity.class.getName(), next());
		assertEquals(GuideAttentionSuccessActivity.class.getName(), next());
		assertEquals(DynamicMain.class.getName(), next());
		// Question id 2 with the typed answer must validate on the server, which ties the mother
		// item to id 2.
		String valid = call(h -> NetworkAgent.getInstance(app).validateAPI(account, "2", "花子", h, app));
		assertTrue(Utils.judgeCodeValid(valid, "1000", app));

		// Without isControlView, the skip button still closes the screen and leads to both guide
		// screens.
		PersonRegisterSuccess skip = start(PersonRegisterSuccess.class, PersonRegisterSuccess.createIntent());
		click(skip, R.id.title_rightbtn_ll);
		assertTrue(skip.isFinishing());
		assertEquals(GuideAttentionActivity.class.getName(), next());
		assertEquals(GuideAttentionSuccessActivity.class.getName(), next());
	}

	@Test
	public void guideFollowsTheSelectedWorks() {
		// Signs in through the login screen as a newly registered account.
		signIn(registered("1", "城"), "123456");
		GuideAttentionActivity a = start(GuideAttentionActivity.class, GuideAttentionActivity.createIntent());
		GridView grid = a.findViewById(R.id.guide_attention_gridview);
		waitFor(() -> grid.getAdapter().getCount() > 1);
		TextView all = a.findViewById(R.id.guide_attention_all);
		// Every work starts selected, so the button offers to cancel all; one click clears them,
		// and a submit with nothing chosen is refused.
		assertEquals("取消全选", all.getText().toString());
		click(a, R.id.guide_attention_all);
		assertEquals("全选", all.getText().toString());
		click(a, R.id.guide_attention_submit);
		assertEquals("请至少选中一条词条", ShadowToast.getTextOfLatestToast());
		click(a, R.id.guide_attention_all);
		// The count is taken after reselecting all and before the submit closes the screen.
		int count = grid.getAdapter().getCount();
		click(a, R.id.guide_attention_submit);
		waitFor(() -> a.isFinishing());
		String subs = call(h -> NetworkAgent.getInstance(app).getUserFavoritesApi(pref.getUID(), "0", "100", h));
		String first = ((com.yk.cosmo.data.LibEntriesData) grid.getAdapter().getItem(0)).id;
		// The first listed work's id, in quotes, must appear among the server's favorites for this
		// uid.
		assertTrue(subs.contains("\"" + first + "\""));
		assertTrue(count > 1);

		GuideAttentionActivity skip = start(GuideAttentionActivity.class, GuideAttentionActivity.createIntent());
		click(skip, R.id.guide_attention_jumpover);
		assertTrue(skip.isFinishing());
		GuideAttentionSuccessActivity done = start(GuideAttentionSuccessActivity.class, new Intent(app, GuideAttentionSuccessActivity.class));
		// Tapping the success layout closes the success screen.
		click(done, R.id.guide_attenttion_success_ly);
		assertTrue(done.isFinishing());
	}

	@Test
	public void findAndResetThePassword() {
		String account = registered("3", "小夏");
		PersonFindPwd find = start(PersonFindPwd.class, PersonFindPwd.createIntent());
		click(find, R.id.pwd_comit_btn);
		assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
		type(find, R.id.pwd_account_et, account);
		click(find, R.id.pwd_comit_btn);
		assertEquals("密保问题不能为空！", ShadowToast.getTextOfLatestToast());
		type(find, R.id.pwd_answer_et, "小夏");
		click(find, R.id.pwd_comit_btn);
		// With the question left at its default, the server refuses the correct answer; picking
		// the friend item below makes the same submit pass and carry questionId 3.
		waitFor(() -> "账号或密保错误!".equals(ShadowToast.getTextOfLatestToast()));
		click(find, R.id.pwd_select_rl);
		try {
			Field f = PersonFindPwd.class.getDeclaredField("mValidatePw");
			f.setAccessible(true);
			((PopupWindow) f.get(find)).getContentView().findViewById(R.id.validate_friend_tv).performClick();
		} catch (ReflectiveOperationException e) {
			// Reflection failures become test failures, since the method declares no checked
			// exceptions.
			throw new AssertionError(e);
		}
		click(find, R.id.pwd_comit_btn);
		waitFor(() -> find.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals("3", next.getStringExtra("questionId"));

		PersonRestPwd reset = start(PersonRestPwd.class, next);
		// Columns: password, repeat, expected toast. The rows hold a space, 5 characters, 33
		// characters and a mismatch, each refused on the device.
		String[][] rules = { { "12 3456", "12 3456", "密码格式有误" }, { "12345", "12345", "密码长度错误。" },
				{ "123456789012345678901234567890123", "123456789012345678901234567890123", "密码长度错误。" }, { "654321", "654320", "密码不一致" } };
		for (String[] r : rules) {
			type(reset, R.id.repwd_pwd_et, r[0]);
			type(reset, R.id.repwd_repwd_et, r[1]);
			click(reset, R.id.pwd_comit_btn);
			assertEquals(r[2], ShadowToast.getTextOfLatestToast());
		}
		type(reset, R.id.repwd_pwd_et, "654321");
		type(reset, R.id.repwd_repwd_et, "654321");
		click(reset, R.id.pwd_comit_btn);
		waitFor(() -> reset.isFinishing());
		assertEquals("(～ o ～)~zZ\n密码重置成功", ShadowToast.getTextOfLatestToast());
		// The new password now signs in through the login screen.
		assertNotNull(signIn(account, "654321"));
		assertFalse("0".equals(pref.getUID()));
	}
}
