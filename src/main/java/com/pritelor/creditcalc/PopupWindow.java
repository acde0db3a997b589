/*
 * Builds the whole popup in the constructor: a padded TextView on a gainsboro background, sized to
 * its text. Callers construct it with the hint text and call show, which drops it below the anchor
 * view.
 */
package com.pritelor.creditcalc;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

/**
 * Hint popup: shows a text under its anchor and closes on a touch outside it.
 */
public class PopupWindow extends android.widget.PopupWindow {

	public PopupWindow(Context context, String text) {
		super(context);
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setPadding(16, 16, 16, 16);
		setContentView(tv);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.gainsboro)));
		// Together with the background drawable, this lets a touch outside close the popup.
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
