/*
 * Exercises Main's five tab fragments, found by the tags f1 to f5, and the screens they open:
 * friends, help pages, customer service, HTML pages, the refresh after login, and banners. Main is
 * kept in a field so the tab and shown helpers can look fragments up on it, and every test that
 * uses them sets it first. Lists are read as text after a forced layout pass, WebView content is
 * read back from the data last loaded into it, and the pull-to-refresh listener is fetched by
 * reflection and run directly. Results between activities are handed over by hand with
 * receiveResult.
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
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Start and tabs, friends, help, customer service and the pages. */
public class StartJobsTest extends AppTest {

    /**
     * JUnit makes a new test object for each test, so this is null until the test assigns it, and
     * tab or shown would throw before that.
     */
    private Main main;

    private View tab(String tag) {
        // The view of Main's fragment with that tag, which is how one tab's widgets are reached.
        return main.getFragmentManager().findFragmentByTag(tag).getView();
    }

    private boolean shown(String tag) {
        // True when the fragment with that tag is not hidden, which is how a tab switch is
        // observed here.
        return !main.getFragmentManager().findFragmentByTag(tag).isHidden();
    }

    /** A list after its layout pass: its rows' texts, one a line. */
    private static String rows(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // Laid out at 1080×1920 so the holders exist, then the whole list's text is returned; an
        // empty list gives an empty string, as the Fan check expects.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return screen(list);
    }

    private static View row(Activity activity, int id, int position) {
        // Called for its layout pass only, so the holder at the position is bound before it is
        // read.
        rows(activity, id);
        return ((RecyclerView) activity.findViewById(id)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** What a Helpinfo page (or one of its kind) shows: title, then the HTML. */
    private static String page(Helpinfo info) {
        // Reads the data last passed to loadDataWithBaseURL, not a URL the WebView may have
        // loaded.
        return text(info, R.id.title) + "|" + shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    /** Pull to refresh: runs the listener that the screen gave its refresh layout. */
    private static void pull(View layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter, so
        // reflection reads it. A library with another field name would make this throw
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        settle();
    }

    @Test
    public void startShowsHomeAndSwitchesTabs() {
        main = start(Main.class);
        View home = tab("f1");
        // Home shows its shortcut and help labels, and the help area is visible even with no
        // login.
        assertEquals("热门租机", text(home, R.id.t1));
        assertEquals("帮助中心", text(home, R.id.t8));
        assertEquals("租机流程", text(home, R.id.h1));
        assertEquals("售后服务", text(home, R.id.h6));
        assertEquals(View.VISIBLE, home.findViewById(R.id.help).getVisibility());
        // a1, a3 and a4 switch Main to tabs 2, 3 and 4, each time hiding the tab shown before.
        home.findViewById(R.id.a1).performClick();
        settle();
        assertTrue(shown("f2") && !shown("f1") && main.findViewById(R.id.tab2).isSelected());
        home.findViewById(R.id.a3).performClick();
        settle();
        assertTrue(shown("f3") && !shown("f2") && main.findViewById(R.id.tab3).isSelected());
        home.findViewById(R.id.a4).performClick();
        settle();
        assertTrue(shown("f4") && !shown("f3"));
        click(main, R.id.tab5);
        // tab4 loses its selected state when tab5 is chosen.
        assertTrue(shown("f5") && !shown("f4") && !main.findViewById(R.id.tab4).isSelected());
        // With no login, tab 5 shows 用户登录 as the name.
        assertEquals("用户登录", text(tab("f5"), R.id.name));
    }

    @Test
    public void friendsFollowListAndUnfollow() {
        login("1", "13800000001");
        main = start(Main.class);
        click(main, R.id.tab5);
        tab("f5").findViewById(R.id.friend).performClick();
        Friend friend = next(main, Friend.class);
        // An unregistered mobile is refused with a toast.
        type(friend, R.id.mobile, "13900000009");
        click(friend, R.id.submit);
        assertEquals("该用户未注册", toast());
        type(friend, R.id.mobile, "13800000002");
        click(friend, R.id.submit);
        Faninfo info = next(friend, Faninfo.class);
        assertEquals("13800000002", text(info, R.id.name));
        assertEquals("广东省广州市", text(info, R.id.province));
        click(info, R.id.care);
        // Following opens Friendok and finishes the Faninfo page.
        assertTrue(next(info, Friendok.class) != null && info.isFinishing());

        tab("f5").findViewById(R.id.b2).performClick();
        Fan fan = next(main, Fan.class);
        // The followed user's mobile is the first line of the Fan list.
        assertEquals("13800000002", rows(fan, R.id.recyclerview).split("\n")[0]);
        row(fan, R.id.recyclerview, 0).performClick();
        info = next(fan, Faninfo.class);
        click(info, R.id.enjoy);
        assertTrue(rows(next(info, Fansign.class), R.id.recyclerview).startsWith("签到提额\n"));
        click(info, R.id.share);
        assertTrue(rows(next(info, Fanshare.class), R.id.recyclerview).startsWith("好友签到分享\n"));
        click(info, R.id.cancel);
        next(info, Friendok.class);
        // Fan gets the result by hand with an empty intent; it reloads, the list comes back empty,
        // and the linear view is shown in its place.
        shadowOf(fan).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), new Intent());
        settle();
        assertEquals("", rows(fan, R.id.recyclerview));
        assertEquals(View.VISIBLE, fan.findViewById(R.id.linear).getVisibility());
    }

    @Test
    public void faninfoButtonsFollowUserIfelse() {
        login("1", "13800000001");
        Faninfo info = start(Faninfo.class, new Intent().putExtra("id", "2"));
        int[] follow = {R.id.care, R.id.submit}, followed = {R.id.cancel, R.id.enjoy, R.id.share};
        // Not yet followed: care and submit are visible, and the three buttons for a followed user
        // are gone.
        for (int id : follow) assertEquals(View.VISIBLE, info.findViewById(id).getVisibility());
        for (int id : followed) assertEquals(View.GONE, info.findViewById(id).getVisibility());
        click(info, R.id.submit);
        // After submit, a new page for the same user shows the followed buttons and hides care.
        info = start(Faninfo.class, new Intent().putExtra("id", "2"));
        for (int id : followed) assertEquals(View.VISIBLE, info.findViewById(id).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.care).getVisibility());
        // following oneself: the server's word, the page stays and tells its caller to refresh
        info = start(Faninfo.class, new Intent().putExtra("id", "1"));
        click(info, R.id.care);
        assertEquals("不能关注自己", toast());
        assertTrue(!info.isFinishing() && shadowOf(info).getResultCode() == Activity.RESULT_OK);
        // no network: the dialog closes and says so; no such user: no null fields
        offline();
        // A follow attempt after offline() must not leave a loading state.
        click(info, R.id.care);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        server();
        // Id 99 matches no user; the page must neither stay loading nor show the text null.
        info = start(Faninfo.class, new Intent().putExtra("id", "99"));
        assertFalse(loading() || text(info, R.id.province).contains("null"));
    }

    @Test
    public void helpCentreAndHelpLinks() {
        main = start(Main.class);
        tab("f1").findViewById(R.id.a8).performClick();
        Help help = next(main, Help.class);
        // Help's second link is the credit help list; row 1 opens its answer in Helpinfo.
        assertEquals("额度说明", text(help, R.id.help2));
        click(help, R.id.help2);
        Helpask ask = next(help, Helpask.class);
        assertEquals("信用额度是什么？\n如何提升额度？\n什么是发展额度？\n签到提额规则\n", rows(ask, R.id.recyclerview));
        row(ask, R.id.recyclerview, 1).performClick();
        assertEquals("如何提升额度？|完善个人资料、按时还款、每日签到和申请发展额度都可以提升额度。", page(next(ask, Helpinfo.class)));

        login("1", "13800000001");
        // Each screen is opened with id 2, and its help button must lead to a Helpinfo whose title
        // is the listed question.
        Object[][] links = {{User.class, "为什么要实名认证？"}, {Sign.class, "签到提额规则"}, {Plan.class, "什么是发展额度？"}, {Faninfo.class, "关注好友有什么好处？"}};
        for (Object[] link : links) {
            Activity screen = start((Class<? extends Activity>) link[0], new Intent().putExtra("id", "2"));
            click(screen, R.id.help);
            assertTrue(page(next(screen, Helpinfo.class)).startsWith(link[1] + "|"));
        }
    }

    @Test
    public void customerServiceQuestionsAndAnswers() throws Exception {
        login("1", "13800000001");
        main = start(Main.class);
        click(main, R.id.tab5);
        tab("f5").findViewById(R.id.consult).performClick();
        Server server = next(main, Server.class);
        // An empty question is refused with a toast.
        click(server, R.id.send);
        assertEquals("您输入的问题为空", toast());
        // Three quick questions, then a typed one. Today's list must end with those questions in
        // that order, each quick one followed by the start of its answer, and the input is
        // cleared.
        click(server, R.id.help5);
        click(server, R.id.help17);
        click(server, R.id.help18);
        type(server, R.id.msg, "可以开发票吗？");
        click(server, R.id.send);
        String today = rows(server, R.id.recyclerview);
        assertTrue(today, today.matches("(?s).*\n租期结束后怎么办？\n租期结束后可以归还手机.*\n可以修改收货地址吗？\n订单发货前.*\n收到手机后如何验机？\n签收时.*\n可以开发票吗？\n"));
        assertEquals("", text(server, R.id.msg));
        // Pulling loads the earlier questions into the second list, recyclerviews.
        pull(server.findViewById(R.id.refreshLayout));
        assertTrue(rows(server, R.id.recyclerviews).contains("\n如何租机？\n"));
        // the ten-second reload of today's questions leaves the earlier ones where they are
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
        assertTrue(!rows(server, R.id.recyclerviews).contains("可以开发票吗？") && rows(server, R.id.recyclerview).equals(today));
        // The help link of today's first row opens Serves with that question and its full answer.
        row(server, R.id.recyclerview, 0).findViewById(R.id.help).performClick();
        assertEquals("租期结束后怎么办？|租期结束后可以归还手机，也可以续租或补差价买断。", page(next(server, Serves.class)));
        // a user with no earlier questions: the pull ends all the same
        login("2", "13800000002");
        SwipeRefreshLayout layout = (SwipeRefreshLayout) start(Server.class).findViewById(R.id.refreshLayout);
        // Refreshing is switched on by hand, so the check below shows the pull turns it off even
        // with nothing to load.
        layout.setRefreshing(true);
        pull(layout);
        assertFalse(layout.isRefreshing());
        // no network: the dialog of the page and of a quick question closes and says so
        offline();
        server = start(Server.class);
        // A Server started after offline() must show the failure and leave no loading state.
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        click(server, R.id.help5);
        assertFalse(loading());
    }

    @Test
    public void pagesShowTheServersHtml() {
        main = start(Main.class);
        tab("f1").findViewById(R.id.a7).performClick();
        // Each page shows its title and the start of the HTML the server sent.
        assertTrue(page(next(main, Active.class)).startsWith("热门活动|<h3>新用户专享</h3>"));
        Reg reg = start(Reg.class);
        click(reg, R.id.term);
        assertTrue(page(next(reg, Activet.class)).startsWith("用户协议|<h3>用户协议</h3>"));
        login("1", "13800000001");
        Plan plan = start(Plan.class);
        click(plan, R.id.note);
        assertTrue(page(next(plan, Activet.class)).startsWith("发展额度说明|<h3>发展额度说明</h3>"));
        // The ad page's HTML holds img tags for images 1 through 6.
        assertTrue(page(start(Adver.class)).matches("广告详情\\|<img .*/images/adver1.png.*/images/adver6.png\"/>"));
    }

    @Test
    public void loggingInFromAnyTabRefreshesEveryTab() {
        String[] tags = {"f1", "f2", "f3", "f4", "f5"};
        for (String from : tags) {
            // Clearing the user preferences makes Main start logged out each round.
            RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
            main = start(Main.class);
            // f5 opens login from msgs, and the other tabs from message.
            tab(from).findViewById(from.equals("f5") ? R.id.msgs : R.id.message).performClick();
            Login login = next(main, Login.class);
            login("1", "13800000001");
            // Main is handed RESULT_OK by hand; after that, every tab must show ● in its message
            // view, and f5 and f4 must show the user's name and income.
            shadowOf(main).receiveResult(login.getIntent(), Activity.RESULT_OK, new Intent());
            settle();
            for (String tag : tags) {
                assertEquals(from + " refreshes " + tag, "●", text(tab(tag), tag.equals("f5") ? R.id.mymsg : R.id.msg));
            }
            assertEquals("张伟", text(tab("f5"), R.id.name));
            assertEquals("¥208.00", text(tab("f4"), R.id.income));
        }
    }

    /** The banner's page i, shown and laid out: the child that sits at the pager's scroll position. */
    private static View page(ViewPager banner, int i) {
        // The pager jumps without smooth scrolling, and 50 ms of looper time lets it lay out.
        // ViewPager places pages side by side and scrolls to the current one, so the child whose
        // left edge equals scrollX is the one on screen.
        banner.setCurrentItem(i, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int k = 0; k < banner.getChildCount(); k++) {
            if (banner.getChildAt(k).getLeft() == banner.getScrollX()) return banner.getChildAt(k);
        }
        // No child at the scroll position means the page was never laid out, and the test fails
        // here.
        throw new AssertionError("page " + i + " not laid out");
    }

    @Test
    public void bannerPagesOpenTheirScreens() {
        login("1", "13800000001");
        main = start(Main.class);
        // Home banner pages 1 to 6 all switch to tab f2; tab1 is clicked before each so home is
        // shown again.
        for (int i = 1; i <= 6; i++) {
            click(main, R.id.tab1);
            page((ViewPager) tab("f1").findViewById(R.id.banner), i).performClick();
            settle();
            assertTrue(shown("f2"));
        }
        click(main, R.id.tab5);
        // On tab 5, banner pages 1 and 2 open Sign and Active; on tab 4 they open Active and
        // Incomes.
        page((ViewPager) tab("f5").findViewById(R.id.banne), 1).performClick();
        next(main, Sign.class);
        page((ViewPager) tab("f5").findViewById(R.id.banne), 2).performClick();
        next(main, Active.class);
        click(main, R.id.tab4);
        page((ViewPager) tab("f4").findViewById(R.id.banne), 1).performClick();
        next(main, Active.class);
        page((ViewPager) tab("f4").findViewById(R.id.banne), 2).performClick();
        next(main, Incomes.class);
    }
}
