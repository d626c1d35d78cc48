// Stand-in for HoloEverywhere's LinearLayout: the platform widget, under the name that the layouts use.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout {

	public LinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
