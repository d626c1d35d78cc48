// Stand-in for the DateSlider library's day, month and year dialog.
package com.googlecode.android.widgets.DateSlider;

import android.content.Context;

import java.util.Calendar;

public class DefaultDateSlider extends DateSlider {

	public DefaultDateSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
		super(context, listener, initialTime);
	}
}
