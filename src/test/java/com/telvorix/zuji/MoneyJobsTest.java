/*
 * Drives the money screens under Robolectric against RentalServer: bills by month and year and
 * repaying them, sign-in and development credit, the income tab, bank cards and withdrawing. Lists
 * are read through rows(), which lays the RecyclerView out at a fixed size and flattens each row's
 * texts to a "a|b|" line that assertions compare or match. Screens started for a result are opened
 * through forResult, which stores the starting Intent in a one-element array so the test can later
 * pass the child's result back to its launcher with receiveResult. Offline steps check that a
 * failed request closes its loading dialog and shows "网络请求失败".
 */
package com.telvorix.zuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.server.RentalServer;

/** Bills and repaying, sign-in and development credit, income, bank cards, withdrawing. */
public class MoneyJobsTest extends AppTest {

    private static RecyclerView list(Activity activity) {
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Exact 1080 by 1920 specs give the list a size; without measure and layout no holders are
        // bound and findViewHolderForAdapterPosition returns null, as it does for any row beyond
        // that height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** The rows a list shows, each row's texts joined by "|", rows by newlines. */
    private static String rows(Activity activity) {
        RecyclerView rv = list(activity);
        StringBuilder out = new StringBuilder();
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            out.append(screen(rv.findViewHolderForAdapterPosition(i).itemView).replace('\n', '|')).append('\n');
        }
        return out.toString();
    }

    private static void tapRow(Activity activity, int position) {
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /**
     * The same as AccountJobsTest's tab, but taking Main as an argument because this class keeps
     * no field for it.
     */
    private static View tab(Main main, int tab, String tag) {
        click(main, tab);
        return main.getFragmentManager().findFragmentByTag(tag).getView();
    }

    /** What `from` started for a result, created and settled; its intent goes to started[0] for the answer. */
    private <T extends Activity> T forResult(Activity from, Class<T> type, Intent[] started) {
        // If nothing was started for a result, getNextStartedActivityForResult returns null and
        // this line throws.
        started[0] = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return start(type, started[0]);
    }

    private static String code(String mobile) {
        // Drops every non-digit and keeps the first four digits: "a12b345" gives "12345", then
        // "1234". A message with fewer than four digits throws from substring.
        return RentalServer.lastSms(mobile).replaceAll("\\D", "").substring(0, 4);
    }

    @Test
    public void billsByMonthAndYearThenRepay() {
        login("1", "13800000001");
        Main main = start(Main.class);
        tab(main, R.id.tab5, "f5").findViewById(R.id.bill).performClick();
        Bill bill = next(main, Bill.class);
        LocalDate now = LocalDate.now();
        // The first two tabs name this month and the next; plusMonths wraps the year, so in
        // December they read "12月账单|1月账单".
        assertEquals(now.getMonthValue() + "月账单|" + now.plusMonths(1).getMonthValue() + "月账单", text(bill, R.id.txt_0) + "|" + text(bill, R.id.txt_1));
        // Exactly one row this month: the instalment, a date without spaces, and the amount.
        assertTrue(rows(bill).matches("二手 iPhone 13 第2/3期\\|\\S+\\|¥1200.00 ＞\\|\n"));
        click(bill, R.id.txt_1);
        assertTrue(rows(bill).startsWith("二手 iPhone 13 第3/3期"));
        click(bill, R.id.txt_0);
        tapRow(bill, 0);
        Billinfo info = next(bill, Billinfo.class);
        assertEquals("未还", text(info, R.id.status));
        assertEquals("第2/3期", text(info, R.id.date));
        click(info, R.id.submit);
        assertEquals("还款成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // Reopening the bill with id "2" shows it paid.
        assertEquals("已还", text(start(Billinfo.class, new Intent().putExtra("id", "2")), R.id.status));
        // 更多: last month's bill, by year and month
        click(bill, R.id.txt_2);
        LocalDate last = LocalDate.now().minusMonths(1);
        Dialog months = ShadowDialog.getLatestDialog();
        // The dialog's year is R.id.year when last month falls in this year, otherwise R.id.year0;
        // in January last month is the previous December.
        months.findViewById(last.getYear() == LocalDate.now().getYear() ? R.id.year : R.id.year0).performClick();
        // The month buttons have ids named "m" plus the month number, e.g. "m12", looked up by
        // name at run time.
        months.findViewById(bill.getResources().getIdentifier("m" + last.getMonthValue(), "id", bill.getPackageName())).performClick();
        settle();
        assertTrue(rows(bill).startsWith("二手 iPhone 13 第1/3期|" + last));
        // 更多 in another year leaves the month tabs asking for their own year
        click(bill, R.id.txt_2);
        ShadowDialog.getLatestDialog().findViewById(R.id.year1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.m1).performClick();
        settle();
        click(bill, R.id.txt_1);
        // After a pick in another year the month tabs still load this month and the next, with
        // dates matching now.
        assertTrue(rows(bill).startsWith("二手 iPhone 13 第3/3期|" + now.plusMonths(1)));
        click(bill, R.id.txt_0);
        assertTrue(rows(bill).startsWith("二手 iPhone 13 第2/3期|" + now));
        // no network: the first load and a month tab close their dialog and say so
        offline();
        bill = start(Bill.class);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        click(bill, R.id.txt_1);
        assertFalse(loading());
    }

    @Test
    public void repaymentGivesTheCreditBackOnce() {
        login("1", "13800000001");
        Main main = start(Main.class);
        View money = tab(main, R.id.tab3, "f3");
        // Before repaying, user 1 has 7600.00 available.
        assertEquals("7600.00", text(money, R.id.use));
        Billinfo info = start(Billinfo.class, new Intent().putExtra("id", "3"));
        click(info, R.id.submit);
        ((Money) main.getFragmentManager().findFragmentByTag("f3")).login();
        settle();
        // Repaying the 1200.00 bill raises the available amount once: 7600 + 1200 = 8800.
        assertEquals("8800.00", text(money, R.id.use));
        assertEquals("1200.00", text(money, R.id.used));
        // a bill already repaid: the server refuses, the page stays, the credit is not given twice
        info = start(Billinfo.class, new Intent().putExtra("id", "3"));
        click(info, R.id.submit);
        assertEquals("该账单已还", toast());
        assertFalse(info.isFinishing());
        ((Money) main.getFragmentManager().findFragmentByTag("f3")).login();
        settle();
        assertEquals("8800.00", text(money, R.id.use));
    }

    @Test
    public void signInRaisesTheCredit() {
        login("2", "13800000002");
        Main main = start(Main.class);
        // The b1 button on the My tab opens Sign for a result through Main.
        tab(main, R.id.tab5, "f5").findViewById(R.id.b1).performClick();
        Intent[] started = new Intent[1];
        Sign sign = forResult(main, Sign.class, started);
        assertEquals("¥10.00", text(sign, R.id.money));
        assertEquals("13800000002您已享签到提额1天", text(sign, R.id.sign));
        offline();
        click(sign, R.id.submit);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        server();
        click(sign, R.id.submit);
        assertEquals("签到成功", screen(next(sign, Signok.class).getWindow().getDecorView()).split("\n")[0]);
        // Sign's result reaches Main, and the money tab goes from 10.00 to 20.00.
        shadowOf(main).receiveResult(started[0], shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        settle();
        assertEquals("20.00", text(tab(main, R.id.tab3, "f3"), R.id.money));
    }

    @Test
    public void signInWaitsForPaidBillsAndComesOnceADay() {
        login("1", "13800000001");
        Sign sign = start(Sign.class);
        click(sign, R.id.submit);
        // User 1 still has an unpaid bill, so sign-in is refused and the page stays.
        assertEquals("账单还完享签到提额", toast());
        assertFalse(sign.isFinishing());
        // Repaying bill 2 lets the next sign-in succeed.
        click(start(Billinfo.class, new Intent().putExtra("id", "2")), R.id.submit);
        sign = start(Sign.class);
        click(sign, R.id.submit);
        assertTrue(sign.isFinishing());
        // the same day: the button is gone, and the server refuses a second sign-in
        sign = start(Sign.class);
        assertEquals("张伟您已享签到提额4天", text(sign, R.id.sign));
        assertEquals(View.GONE, sign.findViewById(R.id.submit).getVisibility());
        assertEquals(View.VISIBLE, sign.findViewById(R.id.cancel).getVisibility());
        // The submit button is hidden, but performClick still sends the request, which the server
        // refuses.
        click(sign, R.id.submit);
        assertEquals("今天已签到", toast());
        // no network: the page says so, and 申请提额 then does not crash
        offline();
        sign = start(Sign.class);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        click(sign, R.id.submit);
        assertFalse(sign.isFinishing());
    }

    @Test
    public void developmentCreditIsAppliedOnce() {
        login("1", "13800000001");
        Main main = start(Main.class);
        tab(main, R.id.tab3, "f3").findViewById(R.id.plan).performClick();
        Intent[] started = new Intent[1];
        Plan plan = forResult(main, Plan.class, started);
        // The page opens showing a development line of 0 for user 1.
        assertEquals("张伟您的发展额度是0元", text(plan, R.id.plan));
        offline();
        click(plan, R.id.submit);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        server();
        click(plan, R.id.submit);
        next(plan, Planok.class);
        shadowOf(main).receiveResult(started[0], shadowOf(plan).getResultCode(), shadowOf(plan).getResultIntent());
        settle();
        // After applying, the money tab shows 10100.00.
        assertEquals("10100.00", text(main.getFragmentManager().findFragmentByTag("f3").getView(), R.id.money));
        plan = start(Plan.class);
        assertEquals("¥100", text(plan, R.id.money));
        assertEquals(View.GONE, plan.findViewById(R.id.submit).getVisibility());
        // The hidden submit still sends its request when clicked, and the server refuses a second
        // application.
        click(plan, R.id.submit);
        assertEquals("您已申请发展额度", toast());
        offline();
        start(Plan.class);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
    }

    @Test
    public void incomeTabAndItsRows() {
        login("1", "13800000001");
        Main main = start(Main.class);
        View income = tab(main, R.id.tab4, "f4");
        assertEquals("¥208.00", text(income, R.id.income));
        assertEquals("30.00", text(income, R.id.sign));
        assertEquals("1.00", text(income, R.id.signs));
        assertEquals("额度收益30.00元，红包收益128.00元", text(income, R.id.cash));
        income.findViewById(R.id.sha).performClick();
        String rows = rows(next(main, Incomes.class));
        // split drops the trailing empty string, so this counts the five rows.
        assertEquals(5, rows.split("\n").length);
        // (?s) lets .* cross newlines, so the last row must be "新人红包" with a date and time and
        // 177.00.
        assertTrue(rows, rows.startsWith("好友签到分享|") && rows.matches("(?s).*\n新人红包\\|\\S+ \\S+\\|177.00\\|\n"));
    }

    @Test
    public void bankCardAddedThenMadeDefault() {
        login("1", "13800000001");
        Main main = start(Main.class);
        tab(main, R.id.tab5, "f5").findViewById(R.id.set).performClick();
        // Set is opened from the My tab for a result; its intent is not needed again.
        Set set = forResult(main, Set.class, new Intent[1]);
        click(set, R.id.bank);
        Bank bank = next(set, Bank.class);
        click(bank, R.id.add);
        Intent[] started = new Intent[1];
        Bankadd add = forResult(bank, Bankadd.class, started);
        click(add, R.id.sms);
        // Asking for a code before choosing a bank is refused with a prompt to pick one.
        assertEquals("选择开户银行", toast());
        click(add, R.id.bank);
        ShadowDialog.getLatestDialog().findViewById(R.id.ccb).performClick();
        type(add, R.id.number, "6217000012344321");
        type(add, R.id.name, "张伟");
        type(add, R.id.idcard, "440301199001011234");
        type(add, R.id.phone, "13900000009");
        click(add, R.id.sms);
        type(add, R.id.code, code("13900000009"));
        click(add, R.id.add);
        assertEquals("银行卡添加成功", toast());
        shadowOf(bank).receiveResult(started[0], shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        settle();
        // The new card is the third row and shows only the last four digits of its number.
        assertEquals("建设银行|储蓄卡|•••• •••• •••• 4321|", rows(bank).split("\n")[2]);
        // 设为默认 on the new card: 默认 moves to it
        tapRow(bank, 2);
        Bankedit edit = forResult(bank, Bankedit.class, started);
        // R.id.main on the edit screen makes the card the default; the list reloads when
        // Bankedit's result reaches Bank.
        click(edit, R.id.main);
        shadowOf(bank).receiveResult(started[0], shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        settle();
        assertEquals("中国工商银行|储蓄卡|•••• •••• •••• 5678|\n招商银行|信用卡|•••• •••• •••• 9876|\n建设银行|储蓄卡|•••• •••• •••• 4321|默认|\n", rows(bank));
        // the same card a second time
        add = start(Bankadd.class);
        click(add, R.id.bank);
        ShadowDialog.getLatestDialog().findViewById(R.id.ccb).performClick();
        type(add, R.id.number, "6217000012344321");
        type(add, R.id.name, "张伟");
        type(add, R.id.idcard, "440301199001011234");
        type(add, R.id.phone, "13900000009");
        click(add, R.id.sms);
        // The same card and details a second time are refused already at the code request.
        assertEquals("此银行卡已添加", toast());
        // no network: 获取验证码 and 添加 close their dialog and say so
        offline();
        click(add, R.id.sms);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        type(add, R.id.code, "1234");
        click(add, R.id.add);
        assertFalse(loading());
    }

    @Test
    public void creditCardAddedByBankad() {
        login("1", "13800000001");
        Bankad ad = start(Bankad.class);
        ((android.widget.Spinner) ad.findViewById(R.id.spinner)).setSelection(3);
        settle();
        assertEquals("招商银行", text(ad, R.id.bank));
        type(ad, R.id.number, "6258000011112222");
        type(ad, R.id.cvn, "321");
        type(ad, R.id.valid, "0130");
        type(ad, R.id.name, "张伟");
        type(ad, R.id.idcard, "440301199001011234");
        click(ad, R.id.sms);
        // The code request is refused while the phone field is empty.
        assertEquals("您的手机号码为空", toast());
        type(ad, R.id.phone, "13900000008");
        offline();
        click(ad, R.id.sms);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        type(ad, R.id.code, "1234");
        click(ad, R.id.add);
        assertFalse(loading());
        server();
        click(ad, R.id.sms);
        type(ad, R.id.code, code("13900000008"));
        click(ad, R.id.add);
        assertEquals("添加成功", toast());
        Bank bank = start(Bank.class);
        click(bank, R.id.txt_2);
        // The credit-card tab ends with the new card, ending in 2222.
        assertTrue(rows(bank).endsWith("招商银行|信用卡|•••• •••• •••• 2222|\n"));
    }

    @Test
    public void cardTabsOfBankAndBankd() {
        login("1", "13800000001");
        for (Activity cards : new Activity[] {start(Bank.class), start(Bankd.class)}) {
            // The first tab lists both cards of user 1; the second tab lists only the savings
            // card, the third only the credit card.
            assertEquals(2, rows(cards).split("\n").length);
            click(cards, R.id.txt_1);
            assertTrue(rows(cards).matches("中国工商银行\\|储蓄卡\\|[^\n]*\n"));
            click(cards, R.id.txt_2);
            assertTrue(rows(cards).matches("招商银行\\|信用卡\\|[^\n]*\n"));
        }
        // Started while online, so the offline tab switches below are the ones that fail.
        Bankd bankd = start(Bankd.class);
        offline();
        Bank bank = start(Bank.class);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        click(bankd, R.id.txt_2);
        assertFalse(loading());
        click(bankd, R.id.txt_0);
        assertFalse(loading());
    }

    @Test
    public void withdrawToACard() {
        login("1", "13800000001");
        Main main = start(Main.class);
        tab(main, R.id.tab5, "f5").findViewById(R.id.account).performClick();
        Account account = forResult(main, Account.class, new Intent[1]);
        assertEquals("128.00", text(account, R.id.account));
        click(account, R.id.cash);
        Intent[] started = new Intent[1];
        Cash cash = forResult(account, Cash.class, started);
        click(cash, R.id.submit);
        assertEquals("请输入提现金额", toast());
        click(cash, R.id.banks);
        Intent[] picked = new Intent[1];
        // Bankd is opened for a result from Cash; tapping the first card returns it.
        Bankd bankd = forResult(cash, Bankd.class, picked);
        tapRow(bankd, 0);
        shadowOf(cash).receiveResult(picked[0], shadowOf(bankd).getResultCode(), shadowOf(bankd).getResultIntent());
        assertEquals("中国工商银行 **** **** **** 5678", text(cash, R.id.bank));
        type(cash, R.id.cash, "129");
        click(cash, R.id.submit);
        // 129 is more than the 128.00 balance, so it is refused.
        assertEquals("余额不足", toast());
        type(cash, R.id.cash, "30");
        click(cash, R.id.submit);
        assertEquals("提现成功", toast());
        shadowOf(account).receiveResult(started[0], shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
        settle();
        // 128.00 minus the 30 withdrawn leaves 98.00.
        assertEquals("98.00", text(account, R.id.account));
        click(account, R.id.acash);
        Acash acash = next(account, Acash.class);
        assertEquals("提现记录", text(acash, R.id.title));
        // The records list the 30.00 just withdrawn followed by an earlier 50.00, both to the same
        // card.
        assertTrue(rows(acash).matches("提现到中国工商银行 5678\\|\\S+ \\S+\\|30.00\\|\n提现到中国工商银行 5678\\|\\S+ \\S+\\|50.00\\|\n"));
    }
}
