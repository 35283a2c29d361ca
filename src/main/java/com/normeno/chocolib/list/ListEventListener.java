/*
 * Callback through which row views report an event id, the item involved and the view it came
 * from.
 */
package com.normeno.chocolib.list;

import android.view.View;

public interface ListEventListener<T> {
	void onEvent(int eventType, T item, View view);
}
