/*
 * Callback for a tapped page, given the page view and its position.
 */
package com.telvorix.zuji;

import android.view.View;

public interface OnPageClickListener {
	void onPageClick(View v, int position);
}
