/*
 * Gives Helpinfo a fixed path, then uses the raw response body as the content under a fixed title.
 */
package com.telvorix.zuji;

//广告页（adver.aspx 直接回 HTML）
public class Adver extends Helpinfo {

    @Override
    String url() {
        return "adver.aspx";
    }

    @Override
    void parse(String data) {
        title = "广告详情";
        content = data;
    }
}
