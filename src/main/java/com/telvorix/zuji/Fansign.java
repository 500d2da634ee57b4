/*
 * Supplies the Incomes base with a title and a relative address carrying only the passed friend
 * id.
 */
package com.telvorix.zuji;

//好友签到记录（Faninfo 传 id）
public class Fansign extends Incomes {

    @Override
    String title() {
        return "签到记录";
    }

    @Override
    String url() {
        return "fansign.aspx?friend_id=" + getIntent().getStringExtra("id");
    }
}
