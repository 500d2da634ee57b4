/*
 * Supplies the Incomes base with a title and a relative address built from the passed friend id
 * and the inherited uid.
 */
package com.telvorix.zuji;

//好友分享收益（Faninfo 传 id）
public class Fanshare extends Incomes {

    @Override
    String title() {
        return "分享收益";
    }

    @Override
    String url() {
        return "fanshare.aspx?friend_id=" + getIntent().getStringExtra("id") + "&user_id=" + uid;
    }
}
