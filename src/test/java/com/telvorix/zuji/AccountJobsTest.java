/*
 * Drives the account screens of the app under Robolectric against RentalServer: registering,
 * logging in by password or SMS code, logging out, changing the password, the profile and settings
 * forms, the credit views, the My tab and messages. Each test opens Main or a single activity,
 * then types, clicks and settles through the AppTest helpers, following every screen it opens with
 * next or start. When a fragment started a screen for a result, the test keeps the starting Intent
 * and hands the finished screen's result back through back(), so Main's fragment refreshes the
 * views the test still holds. Many tests also switch to offline() to check that a failed request
 * closes its loading dialog and shows "网络请求失败".
 */
package com.telvorix.zuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.server.RentalServer;

/** Account, profile, settings, credit views, the My tab and messages. */
public class AccountJobsTest extends AppTest {

    /**
     * A phone number that no account uses after the server is reset for each test, so registering
     * it succeeds and logging in with it reports "手机号码未注册".
     */
    private static final String NEW = "13900000009";
    /**
     * Set by each test that opens Main; tab, tap and back all read it, so they may only be called
     * once it is assigned.
     */
    private Main main;

    /** Shows a tab of Main and returns its fragment's view. */
    private View tab(int tab, String tag) {
        // Clicking the tab button makes Main show that tab's fragment, which is then found by its
        // tag, e.g. tab5 gives "f5"; the returned view is the one later results update.
        click(main, tab);
        return main.getFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Taps a view of a fragment; returns the intent that Main was asked to start, which must be for that screen. */
    private Intent tap(View root, int id, Class<?> type) {
        root.findViewById(id).performClick();
        settle();
        // Fragments start screens through Main, so the request is recorded on Main's shadow; a
        // screen started for a result is taken first, and a plain start is the fallback.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Intent intent = request == null ? shadowOf(main).getNextStartedActivity() : request.intent;
        // Comparing class names fails with a readable message when nothing was started, because
        // null is compared instead of the intent being dereferenced.
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Hands the result that a finished screen left back to the fragment that started it. */
    private void back(Intent request, Activity child) {
        // receiveResult matches the pending request by its Intent, so this must be the same object
        // that tap returned.
        shadowOf(main).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** Pull to refresh: runs the listener that the fragment gave its refresh layout. */
    private static void pull(View root) throws Exception {
        // SwipeRefreshLayout has no public way to fire its listener, so its private field is read
        // by reflection; getDeclaredField throws if the support library names it differently.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(R.id.refreshLayout))).onRefresh();
        settle();
    }

    /** The code in the newest SMS to that phone, read as its owner would. */
    private static String code(String mobile) {
        // Keeps only the first run of four digits and drops the text around it: a message such as
        // "code 4821 valid" gives "4821". With no such run, replaceAll leaves the whole message
        // unchanged.
        return RentalServer.lastSms(mobile).replaceAll("\\D*(\\d{4}).*", "$1");
    }

    /**
     * The activity form of screen: it reads every visible text under the window's decor view.
     */
    private static String screen(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }

    @Test
    public void registerFromMyTab() {
        main = start(Main.class);
        View my = tab(R.id.tab5, "f5");
        // While nobody is logged in, the head of the My tab opens Login for a result through Main.
        Intent request = tap(my, R.id.head, Login.class);
        Login login = start(Login.class, request);
        click(login, R.id.reg);
        Reg reg = next(login, Reg.class);
        type(reg, R.id.name, NEW);
        click(reg, R.id.sms);
        assertEquals("验证码发送成功", toast());
        type(reg, R.id.password, "abc123");
        click(reg, R.id.reg);
        // Submitting with the password typed but no code is refused, and Reg stays open.
        assertEquals("您的验证码为空", toast());
        type(reg, R.id.code, code(NEW));
        click(reg, R.id.reg);
        assertEquals("注册成功", toast());
        assertTrue(reg.isFinishing());

        // Reg has finished, so the test is back on Login, whose result handed to Main fills in the
        // My tab with the new number.
        type(login, R.id.name, NEW);
        type(login, R.id.password, "abc123");
        click(login, R.id.login);
        back(request, login);
        assertEquals(NEW, text(my, R.id.name));
    }

    @Test
    public void registerTakesOnlyTheNewestCodeAndAPhoneOnce() {
        Reg reg = start(Reg.class);
        type(reg, R.id.name, NEW);
        type(reg, R.id.password, "abc123");
        click(reg, R.id.sms);
        // The code from the first request, which a later request must replace.
        String stale = code(NEW);
        do {
            // the button counts down before a new code can be asked for
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertEquals("获取验证码", text(reg, R.id.sms));
            click(reg, R.id.sms);
        } while (code(NEW).equals(stale));
        String fresh = code(NEW);
        type(reg, R.id.code, stale);
        click(reg, R.id.reg);
        assertEquals("手机验证码错误", toast());
        // A well-formed wrong code, one above the fresh one and wrapped to four digits: "0420"
        // gives "0421", "9999" gives (9999 + 1) % 10000 = 0, which is "0000".
        type(reg, R.id.code, String.format("%04d", (Integer.parseInt(fresh) + 1) % 10000));
        click(reg, R.id.reg);
        assertEquals("手机验证码错误", toast());
        assertFalse(reg.isFinishing());
        type(reg, R.id.code, fresh);
        click(reg, R.id.reg);
        assertEquals("注册成功", toast());

        // A second registration of the same phone, even with a valid code, is refused and the
        // screen stays.
        Reg again = start(Reg.class);
        type(again, R.id.name, NEW);
        type(again, R.id.password, "other");
        click(again, R.id.sms);
        type(again, R.id.code, code(NEW));
        click(again, R.id.reg);
        assertEquals("手机号码已注册", toast());
        assertFalse(again.isFinishing());

        offline();
        click(again, R.id.reg);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        // After the failed request the register button must accept taps again.
        assertTrue(again.findViewById(R.id.reg).isClickable());
        click(again, R.id.sms);
        assertFalse(loading());
    }

    @Test
    public void logInBySms() {
        main = start(Main.class);
        View my = tab(R.id.tab5, "f5");
        Intent request = tap(my, R.id.head, Login.class);
        Login login = start(Login.class, request);
        click(login, R.id.log);
        // Log is started for a result by Login, so its intent is read from Login's shadow rather
        // than Main's.
        Intent byCode = shadowOf(login).getNextStartedActivityForResult().intent;
        Log log = start(Log.class, byCode);
        type(log, R.id.name, NEW);
        click(log, R.id.sms);
        type(log, R.id.code, code(NEW));
        click(log, R.id.log);
        assertEquals("手机号码未注册", toast());
        offline();
        click(log, R.id.log);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        assertTrue(log.findViewById(R.id.login).isClickable());
        click(log, R.id.sms);
        assertFalse(loading());
        // Points the proxy back at the server and calls RentalServer.reset() again.
        server();

        type(log, R.id.name, "13800000002");
        click(log, R.id.sms);
        type(log, R.id.code, code("13800000002"));
        click(log, R.id.log);
        assertEquals("登录成功", toast());
        // Log's result goes to Login, which finishes; Login's result then goes on to Main.
        shadowOf(login).receiveResult(byCode, shadowOf(log).getResultCode(), shadowOf(log).getResultIntent());
        assertTrue(login.isFinishing());
        back(request, login);
        // The login leaves user id "2" in the "user" preferences.
        assertEquals("2", main.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userid", ""));
        assertEquals("13800000002", text(my, R.id.name));
    }

    @Test
    public void logInByPasswordAndLogOut() {
        main = start(Main.class);
        View my = tab(R.id.tab5, "f5");
        Intent request = tap(my, R.id.head, Login.class);
        Login login = start(Login.class, request);
        type(login, R.id.name, "13800000001");
        type(login, R.id.password, "654321");
        click(login, R.id.login);
        // A wrong password is refused, and the later retry with the right one succeeds.
        assertEquals("登录密码错误", toast());
        offline();
        click(login, R.id.login);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        assertTrue(login.findViewById(R.id.login).isClickable());
        server();
        type(login, R.id.password, "123456");
        click(login, R.id.login);
        back(request, login);
        assertEquals("张伟", text(my, R.id.name));
        assertEquals("金卡会员", text(my, R.id.member));

        // The My tab opens Set for a result; logging out there and returning it resets the name
        // and balance on the tab.
        Intent settings = tap(my, R.id.sets, Set.class);
        Set set = start(Set.class, settings);
        click(set, R.id.logout);
        back(settings, set);
        assertEquals("用户登录", text(my, R.id.name));
        assertEquals("0.00", text(my, R.id.money));
    }

    @Test
    public void changePassword() {
        // Writes the "user" preferences directly, so Main starts logged in as user 1 without going
        // through Login.
        login("1", "13800000001");
        main = start(Main.class);
        Set set = start(Set.class, tap(tab(R.id.tab5, "f5"), R.id.set, Set.class));
        click(set, R.id.password);
        Password password = next(set, Password.class);
        type(password, R.id.oldpass, "000000");
        type(password, R.id.newpass, "n3w-pass");
        click(password, R.id.submit);
        assertEquals("原密码错误", toast());
        type(password, R.id.oldpass, "123456");
        click(password, R.id.submit);
        assertEquals("密码修改成功", toast());
        assertTrue(password.isFinishing());

        // After the change the old password "123456" is refused and the new one is accepted.
        Login login = start(Login.class);
        type(login, R.id.password, "123456");
        click(login, R.id.login);
        assertEquals("登录密码错误", toast());
        type(login, R.id.password, "n3w-pass");
        click(login, R.id.login);
        assertEquals("登录成功", toast());
    }

    @Test
    public void profileForms() {
        login("2", "13800000002");
        main = start(Main.class);
        User user = start(User.class, tap(tab(R.id.tab5, "f5"), R.id.head, User.class));
        // Three parallel arrays: rows[k] opens forms[k], whose input ids are fields[k], so all
        // three must keep the same length and order.
        int[] rows = {R.id.idcard, R.id.mobile, R.id.alipay, R.id.weixin, R.id.study, R.id.work, R.id.house};
        Class<?>[] forms = {Idcard.class, Mobile.class, Huabei.class, Weixin.class, Study.class, Work.class, House.class};
        int[][] fields = {{R.id.realname, R.id.idcard}, {R.id.mobile, R.id.mobilepass}, {R.id.zhima, R.id.huabei}, {R.id.weifen, R.id.weifu},
                {R.id.school, R.id.major, R.id.study, R.id.educate, R.id.graduate},
                {R.id.company, R.id.location, R.id.job, R.id.wage, R.id.tel, R.id.mail}, {R.id.house, R.id.housetype}};
        for (int k = 0; k < rows.length; k++) {
            click(user, rows[k]);
            Activity form = next(user, forms[k].asSubclass(Activity.class));
            for (int i = 0; i < fields[k].length; i++) {
                // Each input gets a value unique to its form and position: form 5, input 4 gets
                // "p54".
                type(form, fields[k][i], "p" + k + i);
            }
            // Idcard (k 0) and Work (k 5) check a required input: it is cleared, the submission is
            // refused, and the input is refilled with its own value, "p01" or "p54", so the later
            // reread still matches.
            if (k == 0 || k == 5) {
                int field = k == 0 ? R.id.idcard : R.id.tel;
                type(form, field, "");
                click(form, R.id.add);
                assertEquals(k == 0 ? "您的身份证号为空" : "您的公司电话为空", toast());
                type(form, field, "p" + k + (k == 0 ? 1 : 4));
            }
            click(form, R.id.add);
            // The message names the form whose submission failed to finish it.
            assertTrue(forms[k].getSimpleName(), form.isFinishing());

            // Reopening the form must show the saved values and the "已提交" mark.
            click(user, rows[k]);
            Activity again = next(user, forms[k].asSubclass(Activity.class));
            for (int i = 0; i < fields[k].length; i++) {
                assertEquals("p" + k + i, text(again, fields[k][i]));
            }
            assertTrue(screen(again).contains("已提交"));
        }
        offline();
        // Only Weixin, Study and Work (k 3 to 5) are checked offline, for both the load when
        // opened and the submit.
        for (int k = 3; k < 6; k++) { // Weixin, Study, Work: the load and the submit fail
            // Cleared so toast() reads this form's message and not one left by an earlier form.
            ShadowToast.reset();
            Activity form = start(forms[k].asSubclass(Activity.class));
            assertEquals("网络请求失败", toast());
            for (int i = 0; i < fields[k].length; i++) {
                type(form, fields[k][i], "q");
            }
            ShadowToast.reset();
            click(form, R.id.add);
            assertFalse(loading());
            assertEquals("网络请求失败", toast());
        }
    }

    @Test
    public void settingsForms() {
        login("1", "13800000001");
        main = start(Main.class);
        Set set = start(Set.class, tap(tab(R.id.tab5, "f5"), R.id.set, Set.class));
        // Same parallel layout as in profileForms, with the values "s" + k + i.
        int[] rows = {R.id.trust, R.id.weipay, R.id.alipay};
        Class<?>[] forms = {Trust.class, Weipay.class, Alipay.class};
        int[][] fields = {{R.id.trustname, R.id.trustphone, R.id.trustrelation}, {R.id.weipayname, R.id.weipay}, {R.id.alipayname, R.id.alipay}};
        for (int k = 0; k < rows.length; k++) {
            click(set, rows[k]);
            Activity form = next(set, forms[k].asSubclass(Activity.class));
            if (k == 0) {
                // Trust submitted with every input empty is refused before being filled.
                click(form, R.id.add);
                assertEquals("联系人姓名为空", toast());
            }
            for (int i = 0; i < fields[k].length; i++) {
                type(form, fields[k][i], "s" + k + i);
            }
            click(form, R.id.add);
            assertTrue(forms[k].getSimpleName(), form.isFinishing());

            click(set, rows[k]);
            Activity again = next(set, forms[k].asSubclass(Activity.class));
            for (int i = 0; i < fields[k].length; i++) {
                assertEquals("s" + k + i, text(again, fields[k][i]));
            }
        }
        click(set, R.id.about);
        About about = next(set, About.class);
        assertTrue(screen(about).contains("关于我们"));
        click(about, R.id.back);
        assertTrue(about.isFinishing());
    }

    @Test
    public void creditViewsAndMoneyuOnlyWhileUnchecked() throws Exception {
        login("2", "13800000002");
        main = start(Main.class);
        View money = tab(R.id.tab3, "f3");
        // Before real-name checking the money tab shows a line of 10.00.
        assertEquals("10.00", text(money, R.id.money));
        View my = tab(R.id.tab5, "f5");
        // While the user is unchecked, the money row on the My tab opens Moneyu; after checking,
        // the same tap opens Moneys.
        Intent request = tap(my, R.id.money, Moneyu.class);
        Moneyu moneyu = start(Moneyu.class, request);
        assertTrue(screen(moneyu).contains("您尚未实名认证"));
        click(moneyu, R.id.submit);
        // Idcard is started from Moneyu, and its result is not routed back anywhere.
        Idcard idcard = next(moneyu, Idcard.class);
        type(idcard, R.id.realname, "李娜");
        type(idcard, R.id.idcard, "440106199505051234");
        click(idcard, R.id.add);
        assertEquals("提交成功", toast());
        // Moneyu's result reaches Main, and the My tab now shows the real name.
        back(request, moneyu);
        assertEquals("李娜", text(my, R.id.name));
        Moneys moneys = start(Moneys.class, tap(my, R.id.money, Moneys.class));
        // After checking, the line is 3010.00 and none of it is used.
        assertEquals("3010.00", text(moneys, R.id.money));
        assertEquals("3010.00", text(moneys, R.id.use));
        assertEquals("0.00", text(moneys, R.id.used));
        Credit credit = start(Credit.class, tap(my, R.id.credit, Credit.class));
        assertEquals("普卡会员", text(credit, R.id.level));
        assertEquals("3010.00", text(credit, R.id.money));
        assertEquals("已实名认证", text(credit, R.id.check));
        // The money tab keeps its old value until pulled to refresh.
        pull(money);
        assertEquals("3010.00", text(money, R.id.use));
    }

    @Test
    public void idcardGrantsTheCreditLineOnce() {
        login("2", "13800000002");
        Idcard idcard = start(Idcard.class);
        type(idcard, R.id.realname, "李娜");
        type(idcard, R.id.idcard, "440106199505051234");
        click(idcard, R.id.add);
        Idcard again = start(Idcard.class);
        // After one submission the add button is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.add).getVisibility());
        // sent once more all the same: the details change, the line does not
        type(again, R.id.realname, "李娜娜");
        // performClick still fires on a GONE view, so the same details are sent again with a
        // changed name.
        again.findViewById(R.id.add).performClick();
        settle();
        assertEquals("提交成功", toast());
        Credit credit = start(Credit.class);
        // The line stays 3010.00 and is not raised by the second submission.
        assertEquals("3010.00", text(credit, R.id.money));
        assertEquals("已实名认证", text(credit, R.id.check));
    }

    @Test
    public void myTabShowsTheUser() throws Exception {
        login("1", "13800000001");
        main = start(Main.class);
        View my = tab(R.id.tab5, "f5");
        assertEquals("张伟", text(my, R.id.name));
        assertEquals("金卡会员", text(my, R.id.member));
        assertEquals("10000.00", text(my, R.id.money));
        assertEquals("128.00", text(my, R.id.account));
        // The four counters are joined with spaces, giving one string to compare.
        assertEquals("3 0 0 208", text(my, R.id.a1) + " " + text(my, R.id.a2) + " " + text(my, R.id.a3) + " " + text(my, R.id.a4));
        assertEquals("●●●●", text(my, R.id.myorder) + text(my, R.id.mybill) + text(my, R.id.mycash) + text(my, R.id.mymsg));
        assertEquals(View.VISIBLE, my.findViewById(R.id.friend).getVisibility());

        // Empty preferences start Main logged out; the test then writes user 1 and goes offline,
        // so the pull below fails.
        login("", "");
        main = start(Main.class);
        my = tab(R.id.tab5, "f5");
        offline();
        login("1", "13800000001");
        pull(my);
        my.findViewById(R.id.money).performClick();
        // While the refresh has failed, tapping the money row starts nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void messagesClearTheUnreadDot() {
        login("1", "13800000001");
        main = start(Main.class);
        // The home fragment "f1" and the My fragment "f5" already exist when Main starts, so
        // neither tab is clicked.
        View home = main.getFragmentManager().findFragmentByTag("f1").getView();
        View my = main.getFragmentManager().findFragmentByTag("f5").getView();
        assertEquals("●", text(home, R.id.msg));
        Intent request = tap(home, R.id.message, Msg.class);
        Msg msg = start(Msg.class, request);
        RecyclerView list = (RecyclerView) msg.findViewById(R.id.recyclerview);
        // Without measure and layout the RecyclerView has no children, and getChildAt(0) would
        // return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(screen(list.getChildAt(0)).contains("1200元账单待还"));
        // Leaving the list and returning Msg's result to Main clears the unread dot on both tabs.
        msg.onBackPressed();
        back(request, msg);
        assertEquals("", text(home, R.id.msg));
        assertEquals("", text(my, R.id.mymsg));
    }
}
