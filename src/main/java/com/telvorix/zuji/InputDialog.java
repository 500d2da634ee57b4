/*
 * A Dialog subclass whose only member passes the context to Dialog's constructor.
 */
package com.telvorix.zuji;

import android.app.Dialog;
import android.content.Context;

public class InputDialog extends Dialog {

    public InputDialog(Context context) {
        super(context);
    }
}
