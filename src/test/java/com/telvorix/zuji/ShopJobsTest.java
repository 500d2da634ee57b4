/*
 * Drives the shop, rent, address, order, pay, express and consult screens end to end as a
 * logged-in user. Each test starts activities with the inherited start, follows the screen a click
 * opened with next, and reads what a screen or list shows as plain text. Private helpers turn a
 * RecyclerView into one string per row, find the newest showing dialog that holds a view, and
 * chain the usual routes such as search → Product and Order tab → Detail. Most tests repeat an
 * action after offline() and assert that no loading state is left and the toast reads 网络请求失败;
 * where later steps need it, server() is called again. An order placed from a cart early in a test
 * is what later steps of that same test read back on Order and Detail.
 */
package com.telvorix.zuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.RentalServer;

/** Shopping, renting, addresses, orders, paying, express and consulting. */
public class ShopJobsTest extends AppTest {

    /**
     * Runs before every test, so each one begins logged in as user 1 with that mobile number; the
     * Detail screens checked below show that number next to the address.
     */
    @Before
    public void user() {
        login("1", "13800000001");
    }

    /** The rows a list shows, each row's texts joined by "|". */
    private static List<String> rows(View root) {
        // The list is measured and laid out at a fixed 1080×4000 px before reading, because
        // findViewHolderForAdapterPosition only finds holders that a layout pass has bound. A row
        // that does not fit in that height has no holder, and the call below would then throw.
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.recyclerview);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        // A list with no adapter yet gives an empty result instead of failing; the count comes
        // from the adapter, not from the child views.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            // Each line break that screen puts between a row's texts becomes a |, so a row read
            // this way ends in a trailing |, as in the expected string 等待支付|…|¥ 794.00|.
            out.add(screen(rv.findViewHolderForAdapterPosition(i).itemView).replace('\n', '|'));
        }
        return out;
    }

    /**
     * Reads the rows under the activity's decor view, which is where its recyclerview is found.
     */
    private static List<String> rows(Activity activity) {
        return rows(activity.getWindow().getDecorView());
    }

    private static void tapRow(View root, int i) {
        // Called only for its layout pass, so the holder at position i exists before it is
        // clicked.
        rows(root);
        ((RecyclerView) root.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(i).itemView.performClick();
        // settle follows the click, as after every tap in this file, so the next assertion sees
        // what the click started.
        settle();
    }

    /** The newest menu dialog showing that view. */
    private static View menu(int id) {
        // Walks every dialog shown so far, in the order they were shown, and keeps the last one
        // that is still showing and contains the id. A later menu therefore wins over an earlier
        // one; with no match the result is null and the caller's click throws.
        View menu = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            menu = d.isShowing() && d.findViewById(id) != null ? d.findViewById(id) : menu;
        }
        return menu;
    }

    private static void tapDialog(int id) {
        // The view is looked up anew on each call, so a tap always reaches the dialog that is open
        // at that moment.
        menu(id).performClick();
        settle();
    }

    private static String screen(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }

    private static Intent intent(Class<?> type) {
        // An explicit intent aimed at an activity class of the app under test, used to start
        // screens with chosen extras.
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private Phone phone(int id, int price, String rent, String name) {
        // Opens Phone directly with the extras it reads. The image address ends in mobile, the id
        // and .png, so id 8 gives mobile8.png.
        return start(Phone.class, intent(Phone.class).putExtra("id", id).putExtra("price", price).putExtra("rent", rent)
                .putExtra("name", name).putExtra("image", "http://www.rental-app.example/images/mobile" + id + ".png"));
    }

    /** Taps the choice of a menu's radio group that shows that text. */
    private static void pick(int group, String text) {
        // The group comes from the newest showing dialog; each child is cast to TextView, every
        // child whose text equals the given text is clicked, and a text that matches no child
        // clicks nothing.
        RadioGroup choices = (RadioGroup) menu(group);
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (text.equals(((TextView) choices.getChildAt(i)).getText().toString())) {
                choices.getChildAt(i).performClick();
            }
        }
    }

    /** Search for a key and open a result's Product page. */
    private Product product(String key, int row) {
        // Types the key, submits, taps the row'th result and follows it to Product.
        Search search = start(Search.class);
        type(search, R.id.key, key);
        click(search, R.id.submit);
        tapRow(search.getWindow().getDecorView(), row);
        Product product = next(search, Product.class);
        // Clicking cart opens the choice dialog, so callers go straight on with tapDialog on its
        // ids.
        click(product, R.id.cart);
        return product;
    }

    /** Order → a status tab → a row → Detail. */
    private Detail detail(int tab, int row) {
        // tab is the view id of one status tab on Order; row is a position in the list that tab
        // shows.
        Order order = start(Order.class);
        click(order, tab);
        tapRow(order.getWindow().getDecorView(), row);
        return next(order, Detail.class);
    }

    private void submitCart(Cart cart) {
        // Completes a Cart. pay opens a dialog where zufenqi is chosen, then the checkbox is
        // ticked, and only then must submit lead to Cartok; submitting before choosing gives
        // 请选择分期支付, as the search test shows.
        click(cart, R.id.pay);
        tapDialog(R.id.zufenqi);
        ((CheckBox) cart.findViewById(R.id.checkbox)).setChecked(true);
        click(cart, R.id.submit);
        next(cart, Cartok.class);
    }

    @Test
    public void brandTabToCartsMakesAnOrder() {
        // Main's second tab, a brand filter, Products, the choice dialog, Carts and Cartok, then
        // the new order on Order's first tab.
        Main main = start(Main.class);
        click(main, R.id.tab2);
        View brand = main.getFragmentManager().findFragmentByTag("f2").getView();
        // Seven rows before any filter; clicking txt_2 leaves one.
        assertEquals(7, rows(brand).size());
        brand.findViewById(R.id.txt_2).performClick();
        settle();
        assertEquals(1, rows(brand).size());
        tapRow(brand, 0);
        // The intent Main fired for the row is kept, so Products can be started from the same
        // request both after offline() and after server().
        Intent item = shadowOf(main).getNextStartedActivity();
        offline();
        Products products = start(Products.class, item);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        // A cart click on a Products page that failed to load must not leave a loading state
        // either.
        click(products, R.id.cart);
        assertFalse(loading());
        server();
        products = start(Products.class, item);
        assertEquals("¥ 485.00", text(products, R.id.rent));
        click(products, R.id.cart);
        // Submitting with nothing chosen gives the taste prompt; t2, s1 and n1 are then tapped
        // before the next submit.
        tapDialog(R.id.submitplan);
        assertEquals("请选择商品口味", toast());
        tapDialog(R.id.t2);
        tapDialog(R.id.s1);
        tapDialog(R.id.n1);
        offline();
        tapDialog(R.id.submitplan);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        server();
        tapDialog(R.id.submitplan);
        Carts carts = next(products, Carts.class);
        // Carts shows the full price 5499.00, while the order's Detail later shows 485.00 per
        // period, 5499.00元 in total and 1期.
        assertTrue(screen(carts), screen(carts).contains("HUAWEI Mate 60\n规格：白沙银\n¥ 5499.00"));
        click(carts, R.id.submit);
        next(carts, Cartok.class);
        Detail detail = detail(R.id.txt_1, 0);
        String shown = screen(detail);
        assertTrue(shown, shown.contains("等待支付") && shown.contains("HUAWEI Mate 60\n规格：白沙银 \n¥ 485.00")
                && shown.contains("5499.00元") && shown.contains("租期\n1期"));
        // started with no network the tabs stay unnamed; 全部 fails offline, and a tab tapped later still lists its phones
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be put back right after Main starts; only that
        // start runs with no active network.
        NetworkInfo wifi = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        // The fragment's view is kept and reused after Main is started, so the later taps hit the
        // tabs built with no network.
        View tabs = start(Main.class).getFragmentManager().findFragmentByTag("f2").getView();
        shadowOf(net).setActiveNetworkInfo(wifi);
        offline();
        tabs.findViewById(R.id.txt_0).performClick();
        settle();
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        server();
        tabs.findViewById(R.id.txt_2).performClick();
        settle();
        // Back online, txt_2 lists one row, as it did on the first Main.
        assertEquals(1, rows(tabs).size());
    }

    @Test
    public void searchAndRentAPhone() {
        // The home tab's search button fires an intent that is started by hand as Search.
        Main main = start(Main.class);
        main.getFragmentManager().findFragmentByTag("f1").getView().findViewById(R.id.search).performClick();
        Search search = start(Search.class, shadowOf(main).getNextStartedActivity());
        // An empty key is refused with a toast before any search runs.
        click(search, R.id.submit);
        assertEquals("请输入搜索内容", toast());
        type(search, R.id.key, "iphone");
        click(search, R.id.submit);
        // 'iphone' finds three rows; row 1 is the one whose price and monthly rent are checked and
        // then opened.
        assertEquals(3, rows(search).size());
        assertTrue(rows(search).get(1).startsWith("iPhone 15 Pro|¥ 7999.00|月租：¥ 706.00"));
        tapRow(search.getWindow().getDecorView(), 1);
        Product product = next(search, Product.class);
        click(product, R.id.cart);
        // Choosing c2, s4 and d1 makes Cart show 256G, 12期 and ¥794.00 per period, above the
        // 706.00 monthly rent the search row lists.
        tapDialog(R.id.c2);
        tapDialog(R.id.s4);
        tapDialog(R.id.d1);
        tapDialog(R.id.submitplan);
        Cart cart = next(product, Cart.class);
        assertTrue(screen(cart), screen(cart).contains("iPhone 15 Pro\n规格：黑色 256G\n12期\n¥794.00"));
        // A Cart submit before the pay choice is refused with 请选择分期支付.
        click(cart, R.id.submit);
        assertEquals("请选择分期支付", toast());
        submitCart(cart);
        // replaceFirst drops the row's first text up to its first |, so the assertion holds
        // whatever that text is.
        assertEquals("等待支付|iPhone 15 Pro|规格：黑色 256G|¥ 794.00|", rows(start(Order.class)).get(0).replaceFirst("^[^|]*\\|", ""));
    }

    @Test
    public void phonePageLeadsToCart() {
        // {id, price, rent, model, colour, storage, what Cart shows, what the order shows}
        String[][] phones = {{"8", "7999", "706", "iPhone 15 Pro", "蓝色", "512G", "规格：蓝色 512G\n12期\n¥971.00", "¥ 971.00", "10999.00元", "12期"},
                {"10", "2999", "1000", "二手 iPhone 13", "红色", "128G", "规格：红色 128G\n3期\n¥1200.00", "¥ 1200.00", "3600.00元", "3期"}};
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("password", "").commit(); // as Log leaves it
        // Each phone takes the same path. Submitting with nothing picked, then with only a colour,
        // each gives its own prompt; storage and 全网通 are then picked, and Cart and Detail are
        // checked against columns 6 to 9. For id 8 at 7999 with rent 706, 512G gives 12期, ¥971.00
        // per period and 10999.00元 in total; for id 10 at 2999 with rent 1000, 128G gives 3期,
        // ¥1200.00 and 3600.00元.
        for (String[] p : phones) {
            Phone phone = phone(Integer.parseInt(p[0]), Integer.parseInt(p[1]), p[2], p[3]);
            click(phone, R.id.cart);
            tapDialog(R.id.submitplan);
            assertEquals("请选择机型颜色", toast());
            pick(R.id.group1, p[4]);
            tapDialog(R.id.submitplan);
            assertEquals("请选择内存容量", toast());
            pick(R.id.group2, p[5]);
            pick(R.id.group3, "全网通");
            tapDialog(R.id.submitplan);
            Cart cart = next(phone, Cart.class);
            // The check for the text null makes sure no missing field reaches the screen as the
            // word null.
            assertTrue(screen(cart), screen(cart).contains(p[3] + "\n" + p[6]) && !screen(cart).contains("null"));
            submitCart(cart);
            String shown = screen(detail(R.id.txt_1, 0));
            assertTrue(shown, shown.contains(p[3] + "\n规格：" + p[4] + " " + p[5] + "\n" + p[7]) && shown.contains(p[8]) && shown.contains("租期\n" + p[9]));
        }
        // A fresh page with the same choices made, used for the checks after offline(). Neither
        // the failed submit, the later cart click nor a new Phone start may leave a loading state.
        Phone phone = phone(8, 7999, "706", "iPhone 15 Pro");
        click(phone, R.id.cart);
        pick(R.id.group1, "蓝色");
        pick(R.id.group2, "512G");
        pick(R.id.group3, "全网通");
        offline();
        tapDialog(R.id.submitplan);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        click(phone, R.id.cart);
        assertFalse(loading());
        phone(8, 7999, "706", "iPhone 15 Pro");
        assertFalse(loading());
    }

    @Test
    public void addressBookAddPickEditDelete() {
        // The extras Cart reads for a product opened directly, with clas and loog taken as they
        // stand. The same intent is used twice: once with offline() in effect and once online.
        Intent goods = intent(Cart.class).putExtra("id", 12).putExtra("model", "AirPods Pro 2").putExtra("clas", "8")
                .putExtra("loog", "6").putExtra("price", 1899).putExtra("rent", "335").putExtra("store", "").putExtra("color", "")
                .putExtra("taste", "标准版").putExtra("pic", "http://www.rental-app.example/images/mobile12.png");
        // Opens an existing address's Addedit so its add and delete can be tried after offline().
        Addres seed = start(Addres.class);
        tapRow(seed.getWindow().getDecorView(), 0);
        Addedit change = next(seed, Addedit.class);
        offline();
        click(change, R.id.add);
        assertFalse(loading());
        click(change, R.id.del);
        assertFalse(loading());
        start(Addres.class);
        assertFalse(loading());
        // A Cart started after offline() must show the failure and leave no loading state.
        Cart lost = start(Cart.class, goods);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        server();
        // That Cart still has no address chosen, so its submit is refused with 请选择收货信息.
        click(lost, R.id.submit);
        assertEquals("请选择收货信息", toast());
        Cart cart = start(Cart.class, goods);
        click(cart, R.id.address);
        // Cart opens the address book for a result. The test starts Addres with that same intent
        // and sets Cart as its calling activity, as the system would for startActivityForResult.
        Intent pick = shadowOf(cart).getNextStartedActivityForResult().intent;
        Addres addres = start(Addres.class, pick);
        shadowOf(addres).setCallingActivity(cart.getComponentName());
        click(addres, R.id.add);
        Add add = next(addres, Add.class);
        // An empty form is refused, and the toast names the first field, the real name.
        click(add, R.id.add);
        assertEquals("您的真实姓名为空", toast());
        // The six values go into the six fields in the same order. The road holds & and #, and
        // they must reach Cart unchanged.
        String[] fields = {"李娜", "13900000000", "北京市", "北京市", "朝阳路8号 & 2#", "公司"};
        int[] ids = {R.id.name, R.id.phone, R.id.province, R.id.city, R.id.road, R.id.live};
        for (int i = 0; i < ids.length; i++) {
            type(add, ids[i], fields[i]);
        }
        offline();
        click(add, R.id.add);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        server();
        click(add, R.id.add);
        // Robolectric does not pass results between activities by itself, so Add's result is
        // handed to Addres by hand against the intent Addres started it with.
        shadowOf(addres).receiveResult(shadowOf(addres).getNextStartedActivityForResult().intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        settle();
        // Two rows: the address that was there and the new one, which is row 0, as the Cart check
        // after tapping row 0 shows.
        assertEquals(2, rows(addres).size());
        tapRow(addres.getWindow().getDecorView(), 0);
        // Addres's result is handed back to Cart against the same pick intent Cart started it
        // with.
        shadowOf(cart).receiveResult(pick, shadowOf(addres).getResultCode(), shadowOf(addres).getResultIntent());
        assertTrue(screen(cart), screen(cart).contains("李娜 \n13900000000\n北京市 \n北京市 \n朝阳路8号 & 2#"));
        // the address book itself (Set → 收货地址): a row opens Addedit
        Addres book = start(Addres.class);
        tapRow(book.getWindow().getDecorView(), 0);
        Addedit edit = next(book, Addedit.class);
        type(edit, R.id.road, "建国路1号");
        // Only the road was changed, and the list then shows the new road in row 0.
        click(edit, R.id.add);
        assertEquals("编辑成功", toast());
        Addres again = start(Addres.class);
        assertEquals("李娜  |13900000000|北京市  |北京市  |建国路1号|", rows(again).get(0));
        tapRow(again.getWindow().getDecorView(), 0);
        // Deleting that row leaves the book with one address.
        click(next(again, Addedit.class), R.id.del);
        assertEquals("删除成功", toast());
        assertEquals(1, rows(start(Addres.class)).size());
        // the picked address is gone: the order is refused, and a lost network is told
        click(cart, R.id.pay);
        tapDialog(R.id.zufenqi);
        ((CheckBox) cart.findViewById(R.id.checkbox)).setChecked(true);
        click(cart, R.id.submit);
        // The server refusing the deleted address must also clear the loading state, not only a
        // network failure.
        assertFalse(loading());
        assertEquals("提交失败", toast());
        offline();
        click(cart, R.id.submit);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
    }

    @Test
    public void orderListAndDetail() {
        Main main = start(Main.class);
        // The fifth tab's order button fires an intent that is started by hand as Order.
        click(main, R.id.tab5);
        main.getFragmentManager().findFragmentByTag("f5").getView().findViewById(R.id.order).performClick();
        Order order = start(Order.class, shadowOf(main).getNextStartedActivity());
        // User 1 has five orders across all statuses.
        assertEquals(5, rows(order).size());
        tapRow(order.getWindow().getDecorView(), 3);
        String shown = screen(next(order, Detail.class));
        assertTrue(shown, shown.contains("张伟 13800000001\n广东省 深圳市 南山区科技园路1号\nAirPods Pro 2"));
        // Row 3 is a 1899.00元 order at 335.00元 a month over 6期, and the page ends with the 支付
        // button's text.
        assertTrue(shown, shown.contains("1899.00元") && shown.contains("335.00元") && shown.contains("租期\n6期") && shown.endsWith("支付\n"));
        offline();
        tapRow(order.getWindow().getDecorView(), 3);
        // After offline(), Detail still opens, shows no text null, and toasts the failure.
        assertFalse(screen(next(order, Detail.class)).contains("null"));
        assertEquals("网络请求失败", toast());
        start(Order.class);
        // Order itself started after offline() must not leave a loading state.
        assertFalse(loading());
    }

    @Test
    public void orderTabsByStatusCode() {
        Order order = start(Order.class);
        int[] tabs = {R.id.txt_1, R.id.txt_2, R.id.txt_3, R.id.txt_4};
        // Tabs txt_1 to txt_4 list 2, 1, 1 and 1 orders.
        int[] counts = {2, 1, 1, 1};
        for (int i = 0; i < tabs.length; i++) {
            click(order, tabs[i]);
            List<String> rows = rows(order);
            assertEquals(counts[i], rows.size());
            for (String row : rows) {
                // Each row's second text, its status, must equal the tab's own label, so a tab
                // lists only orders of its status.
                assertEquals(text(order, tabs[i]), row.split("\\|")[1]);
            }
        }
        offline();
        // Switching tabs after offline() must end the request, not leave a loading state.
        click(order, R.id.txt_2);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
    }

    @Test
    public void payWithTheCreditLineMakesBills() {
        // The first unpaid order on txt_1 is the one paid here from the credit line.
        Detail detail = detail(R.id.txt_1, 0);
        click(detail, R.id.submit);
        Pay pay = next(detail, Pay.class);
        // The line shows 7600.00 before paying. Choosing p6 makes each period 317.00, from 1899.00
        // over 6 periods, which is 316.5.
        assertEquals("可用额度：¥7600.00", text(pay, R.id.money));
        click(pay, R.id.p6);
        assertEquals("每期还款：¥317.00", text(pay, R.id.rent));
        click(pay, R.id.pay);
        next(pay, Payok.class);
        Order order = start(Order.class);
        click(order, R.id.txt_2);
        // The paid order moves to txt_2 with status 等待配送.
        assertTrue(rows(order).toString().contains("|等待配送|AirPods Pro 2|"));
        Bill bill = start(Bill.class);
        click(bill, R.id.txt_1);
        // LocalDate.toString gives yyyy-MM-dd, so the first bill's date must be written that way
        // and fall one month after the day the test runs.
        assertTrue(rows(bill).toString(), rows(bill).contains("AirPods Pro 2 第1/6期|" + java.time.LocalDate.now().plusMonths(1) + "|¥317.00 ＞|"));
        // The line drops from 7600.00 to 5701.00, that is by the order's 1899.00.
        assertEquals("可用额度：¥5701.00", text(start(Pay.class, intent(Pay.class).putExtra("id", "1")), R.id.money));
    }

    @Test
    public void payChecksPeriodsAndCredit() {
        // Order 2 refuses to pay with no period chosen, and with p3, because that order runs 6
        // periods.
        Pay pay = start(Pay.class, intent(Pay.class).putExtra("id", "2"));
        click(pay, R.id.pay);
        assertEquals("请您选择订单分期", toast());
        click(pay, R.id.p3);
        click(pay, R.id.pay);
        assertEquals("您的订单分期是6期", toast());
        Pay dear = start(Pay.class, intent(Pay.class).putExtra("id", "1"));
        // For order 1, d4 is shown and d1 hidden.
        assertEquals(View.VISIBLE, dear.findViewById(R.id.d4).getVisibility());
        assertEquals(View.GONE, dear.findViewById(R.id.d1).getVisibility());
        // With 12 periods chosen, order 1 is refused for lack of credit.
        click(dear, R.id.p12);
        click(dear, R.id.pay);
        assertEquals("您的可用额度不足", toast());
        // Neither refused page started another activity.
        assertTrue(shadowOf(pay).getNextStartedActivity() == null && shadowOf(dear).getNextStartedActivity() == null);
        // Both orders are still unpaid, so two rows read 等待支付.
        assertEquals(2, rows(start(Order.class)).stream().filter(r -> r.contains("等待支付")).count());
    }

    @Test
    public void cardPreauthorisation() {
        // Card pre-authorisation for order 1 by the 租分期 way of paying.
        Unipay unipay = start(Unipay.class, intent(Unipay.class).putExtra("id", "1").putExtra("pay", "租分期"));
        click(unipay, R.id.pay);
        // Paying before a card is chosen is refused.
        assertEquals("请选择您的信用卡", toast());
        click(unipay, R.id.banks);
        // The card list is opened for a result; txt_2 filters it to one card, and tapping it sets
        // the result that is handed back to Unipay by hand.
        Intent cards = shadowOf(unipay).getNextStartedActivityForResult().intent;
        Bankd bankd = start(Bankd.class, cards);
        click(bankd, R.id.txt_2);
        assertEquals(1, rows(bankd).size());
        tapRow(bankd.getWindow().getDecorView(), 0);
        shadowOf(unipay).receiveResult(cards, shadowOf(bankd).getResultCode(), shadowOf(bankd).getResultIntent());
        // The chosen card is shown masked, with only its last four digits.
        assertEquals("招商银行 **** **** **** 9876", text(unipay, R.id.bank));
        type(unipay, R.id.phone, "13800000001");
        // no network: 获取验证码 and 确认支付 close their dialog and say so
        offline();
        // With offline() in effect, neither the code request nor the payment may leave a loading
        // state.
        click(unipay, R.id.sms);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        type(unipay, R.id.code, "1234");
        click(unipay, R.id.pay);
        assertFalse(loading());
        server();
        click(unipay, R.id.sms);
        // The code is read from the text the server recorded for that number: non-digits are
        // dropped and the first four digits kept.
        String code = RentalServer.lastSms("13800000001").replaceAll("\\D", "").substring(0, 4);
        // The wrong code is 4321 when the real one is 1234 and 1234 otherwise, so it always
        // differs from the real code.
        type(unipay, R.id.code, code.equals("1234") ? "4321" : "1234");
        click(unipay, R.id.pay);
        assertEquals("短信验证码验证失败", toast());
        type(unipay, R.id.code, code);
        click(unipay, R.id.pay);
        // The right code is accepted, and Unipay then moves on to Order.
        assertEquals("信用卡预授权成功", toast());
        Order order = next(unipay, Order.class);
        click(order, R.id.txt_2);
        // The pre-authorised order is listed on txt_2 as 等待配送.
        assertTrue(rows(order).toString(), rows(order).toString().contains("等待配送|iPhone 15 Pro"));
    }

    @Test
    public void expressOfAShippedOrder() {
        // The first order on txt_3 has shipped and shows its courier and waybill number.
        Detail detail = detail(R.id.txt_3, 0);
        assertTrue(screen(detail).contains("顺丰速运\n快递单号\nSF1234567890"));
        click(detail, R.id.express);
        Express express = next(detail, Express.class);
        assertEquals("运输中", text(express, R.id.delivery));
        assertEquals("快递公司：顺丰速运", text(express, R.id.name));
        assertEquals("快递单号：SF1234567890", text(express, R.id.number));
        // The tracking steps reach the WebView as HTML given to loadDataWithBaseURL.
        assertTrue(shadowOf((WebView) express.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("顺丰速运已收取快件"));
        offline();
        click(detail, R.id.express);
        // After offline(), Express still opens with no text null and toasts the failure.
        assertFalse(screen(next(detail, Express.class)).contains("null"));
        assertEquals("网络请求失败", toast());
    }

    @Test
    public void consultAboutAPhone() {
        Phone phone = phone(9, 6988, "617", "HUAWEI P60 Pro");
        click(phone, R.id.ask);
        Asking asking = next(phone, Asking.class);
        // An empty question is refused with a toast.
        click(asking, R.id.add);
        assertEquals("您的咨询问题为空", toast());
        type(asking, R.id.ask, "能用几年？");
        click(asking, R.id.add);
        // Asking leads to Consult, which lists two rows, the new question first with its answer
        // still pending.
        List<String> rows = rows(next(asking, Consult.class));
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("HUAWEI P60 Pro|问：能用几年？|答：等待客服回复|"));
    }

    @Test
    public void productChecksByMobileClass() {
        // Each class of product asks for what is missing in its own order: for a phone colour,
        // then capacity, then period.
        Product phone = product("15 pro", 0);
        tapDialog(R.id.submitplan);
        assertEquals("请选择商品颜色", toast());
        tapDialog(R.id.c1);
        tapDialog(R.id.submitplan);
        assertEquals("请选择商品容量", toast());
        tapDialog(R.id.s3);
        tapDialog(R.id.submitplan);
        assertEquals("请选择商品期数", toast());
        // A pad asks for its configuration once a colour is chosen.
        Product pad = product("ipad", 0);
        tapDialog(R.id.c1);
        tapDialog(R.id.submitplan);
        assertEquals("请选择商品配置", toast());
        // Submitting the pods' dialog with nothing chosen gives the taste prompt.
        Product pods = product("airpods", 0);
        tapDialog(R.id.submitplan);
        assertEquals("请选择商品口味", toast());
        tapDialog(R.id.t2);
        tapDialog(R.id.n1);
        tapDialog(R.id.d1);
        // After offline(), a submit, a cart click and a fresh Product start must all leave no
        // loading state.
        offline();
        tapDialog(R.id.submitplan);
        assertFalse(loading());
        assertEquals("网络请求失败", toast());
        click(pods, R.id.cart);
        assertFalse(loading());
        start(Product.class, intent(Product.class).putExtra("id", 12));
        assertFalse(loading());
        server();
        // Back online, the pods dialog still open from before is submitted, with the choices made
        // earlier.
        tapDialog(R.id.submitplan);
        Cart cart = next(pods, Cart.class);
        assertEquals("规格：USB-C 版", text(cart, R.id.goods));
        // The phone and pad pages started nothing, since every one of their submits was refused.
        assertTrue(shadowOf(phone).getNextStartedActivity() == null && shadowOf(pad).getNextStartedActivity() == null);
    }

    @Test
    public void cartPriceByStorageAndClass() {
        // A used phone with c2, s2 and d1 costs ¥1000.00 a period over 3期, and its order shows 64G
        // and 2999.00元 in total.
        Product used = product("iphone 13", 0);
        tapDialog(R.id.c2);
        tapDialog(R.id.s2);
        tapDialog(R.id.d1);
        tapDialog(R.id.submitplan);
        Cart cart = next(used, Cart.class);
        assertEquals("¥1000.00", text(cart, R.id.price));
        assertEquals("3期", text(cart, R.id.date));
        submitCart(cart);
        String shown = screen(detail(R.id.txt_1, 0));
        assertTrue(shown, shown.contains("二手 iPhone 13\n规格：红色 64G\n¥ 1000.00") && shown.contains("2999.00元"));
        // With t1 chosen, the pods' Cart shows the price with a space after ¥, and the per-period
        // rent equals that price, 335.00.
        Product pods = product("airpods", 0);
        tapDialog(R.id.t1);
        tapDialog(R.id.n1);
        tapDialog(R.id.d1);
        tapDialog(R.id.submitplan);
        Cart plain = next(pods, Cart.class);
        assertEquals("¥ 335.00", text(plain, R.id.price));
        assertEquals("每期：¥ 335.00", text(plain, R.id.rent));
    }
}
