/*
 * Gives Helpinfo a fixed path, then uses the raw response body as the content under a fixed title.
 */
package com.telvorix.zuji;

//热门活动（active.aspx 直接回 HTML）
public class Active extends Helpinfo {

    @Override
    String url() {
        return "active.aspx";
    }

    @Override
    void parse(String data) {
        title = "热门活动";
        content = data;
    }
}
