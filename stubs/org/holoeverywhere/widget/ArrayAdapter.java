// Stand-in for HoloEverywhere's ArrayAdapter: the platform one, with a createFromResource of its own type.
package org.holoeverywhere.widget;

import android.content.Context;

public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

	public ArrayAdapter(Context context, int resource) {
		super(context, resource);
	}

	public static ArrayAdapter<CharSequence> createFromResource(Context context, int textArrayResId, int textViewResId) {
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, textViewResId);
		adapter.addAll(context.getResources().getTextArray(textArrayResId));
		return adapter;
	}
}
