/*
 * Base row view for BindableAdapter: subclasses override bind to show one item and call send to
 * pass events about it to the listener the adapter sets. While no listener is set, events are
 * dropped without notice.
 */
package com.normeno.chocolib.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class BindableView<T> extends RelativeLayout {
	private ListEventListener<T> listEventListener;

	public BindableView(Context context) {
		super(context);
	}

	public BindableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BindableView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Does nothing by default; the adapter calls it on every getView, recycled rows included, so
	 * an override should redraw every field it shows.
	 */
	public void bind(T item, int count, int position) {}

	public ListEventListener<T> getListEventListener() {
		return listEventListener;
	}

	/**
	 * Reports this whole row as the event's view; the three-argument form reports a given view
	 * instead.
	 */
	public void send(int eventId, T item) {
		if (getListEventListener() != null) {
			getListEventListener().onEvent(eventId, item, this);
		}
	}

	public void send(int eventId, T item, View view) {
		if (getListEventListener() != null) {
			getListEventListener().onEvent(eventId, item, view);
		}
	}

	public void setListEventListener(ListEventListener<T> listEventListener) {
		this.listEventListener = listEventListener;
	}
}
