/*
 * Gives Helpinfo a path built from the "active" intent extra, then reads the title and content
 * from the first element of the JSON array. Parse errors are thrown to the caller.
 */
package com.telvorix.zuji;

import org.json.JSONArray;
import org.json.JSONObject;

//活动说明（active：3 用户协议，30 发展额度说明）
public class Activet extends Helpinfo {

    @Override
    String url() {
        return "activet.aspx?active_id=" + getIntent().getStringExtra("active");
    }

    @Override
    void parse(String data) throws Exception {
        JSONObject jsonObject = new JSONArray(data).getJSONObject(0);
        title = jsonObject.getString("active_title");
        content = jsonObject.getString("active_content");
    }
}
