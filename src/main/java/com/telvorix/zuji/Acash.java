/*
 * Reuses Incomes with a withdrawal-record title and a request path that carries the inherited uid.
 */
package com.telvorix.zuji;

//提现记录
public class Acash extends Incomes {

    @Override
    String title() {
        return "提现记录";
    }

    @Override
    String url() {
        return "acash.aspx?user_id=" + uid;
    }
}
