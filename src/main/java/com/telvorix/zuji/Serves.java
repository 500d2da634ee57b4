/*
 * Builds Helpinfo's path from the "id" extra. For example, "5" gives serves.aspx?ask_id=5.
 */
package com.telvorix.zuji;

//解答某个提问的帮助（Server 传 id）
public class Serves extends Helpinfo {

    @Override
    String url() {
        return "serves.aspx?ask_id=" + getIntent().getStringExtra("id");
    }
}
