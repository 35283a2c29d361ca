/*
 * Backs a list widget with a list of items, creating row views by reflection from a given view
 * class and letting each row fill itself in through bind. A row is made by the view class's build
 * method taking a Context when one is found, otherwise by its one-Context constructor. Recycled
 * rows are reused as they are. A listener set on the adapter is handed to every row it returns, so
 * rows can report events back.
 */
package com.normeno.chocolib.list;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class BindableAdapter<T, Q extends BindableView<T>> extends BaseAdapter {
	private List<T> items;
	private Class itemClass = null;
	private Class viewClass = null;
	private Method buildMethod = null;
	private ListEventListener listener;
	public static final String TAG = BindableAdapter.class.getName();

	public BindableAdapter(Class<T> itemClass, Class<Q> viewClass, List<T> items) {
		this.itemClass = itemClass;
		this.viewClass = viewClass;
		this.items = items;
		try {
			// getMethod finds only a public method, and getView invokes it with a null target, so
			// a build method found here must be static.
			buildMethod = viewClass.getMethod("build", Context.class);
		} catch (Exception e) {
			// no static build method: views are created through the constructor
		}
	}

	public void setListener(ListEventListener listener) {
		this.listener = listener;
	}

	public void setItems(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int i) {
		return items == null ? null : items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Item ids come from the item's hashCode, so equal items share an id.
		return getItem(i).hashCode();
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		// A recycled row is cast without a type check, so every view the widget passes back must
		// be a BindableView.
		BindableView<T> bindableView = (BindableView<T>) convertView;

		if (bindableView == null) {
			if (buildMethod == null) {
				try {
					bindableView = (BindableView<T>) viewClass.getConstructor(Context.class).newInstance(viewGroup.getContext());
				} catch (InstantiationException e) {
					Log.e(TAG, e.getMessage(), e);
				} catch (IllegalAccessException e) {
					Log.e(TAG, e.getMessage(), e);
				} catch (InvocationTargetException e) {
					Log.e(TAG, e.getMessage(), e);
				} catch (NoSuchMethodException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			} else {
				try {
					bindableView = (BindableView<T>) buildMethod.invoke(null, viewGroup.getContext());
				} catch (Exception e) {
					// A failing build call is logged and the widget is given no view for this
					// position.
					Log.e(TAG, e.getMessage(), e);
					return null;
				}
			}
		}
		if (listener != null) {
			bindableView.setListEventListener(listener);
		}
		// The row gets the current item count and its own position; for example, the first of five
		// items gets count 5 and position 0.
		bindableView.bind((T) getItem(i), items.size(), i);
		return bindableView;
	}
}
