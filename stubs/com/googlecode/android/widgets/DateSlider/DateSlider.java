// Stand-in for the DateSlider library's dialog: a date picker and a set button that hands the
// chosen date to the listener.
package com.googlecode.android.widgets.DateSlider;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * The Calendar passed to the listener has the picked date but the time of day when the button is
 * tapped, not initialTime's.
 */
public class DateSlider extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	public DateSlider(Context context, final OnDateSetListener listener, Calendar initialTime) {
		super(context);
		final DatePicker picker = new DatePicker(context);
		picker.updateDate(initialTime.get(Calendar.YEAR), initialTime.get(Calendar.MONTH),
				initialTime.get(Calendar.DAY_OF_MONTH));
		Button set = new Button(context);
		set.setText(android.R.string.ok);
		set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar selected = Calendar.getInstance();
				selected.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				listener.onDateSet(DateSlider.this, selected);
				dismiss();
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(picker);
		layout.addView(set);
		setContentView(layout);
	}
}
