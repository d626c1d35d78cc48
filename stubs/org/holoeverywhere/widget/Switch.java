// Stand-in for HoloEverywhere's Switch: the platform widget, under the name that the layouts use.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
