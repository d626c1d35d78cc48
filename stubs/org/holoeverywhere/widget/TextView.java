// Stand-in for HoloEverywhere's TextView: the platform widget, under the name that the layouts use.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
