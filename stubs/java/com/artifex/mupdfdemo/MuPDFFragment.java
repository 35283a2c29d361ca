/*
 * Stand-in: the MuPDF viewer fragment, an outside renderer no registry serves. Plain: it renders
 * no page.
 */
package com.artifex.mupdfdemo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.artifex.a.a_2;
import com.artifex.a.b_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the name of the open document and the number of marks, keeps the marks placed on it, and
 * reports a tap to the event callback as a tap on page 0 at the same point.
 */
public class MuPDFFragment extends Fragment {

    private String filePath;
    private a_2 eventCallback;
    private final List<b_2> bitmapList = new ArrayList<>();
    private TextView label;

    public static MuPDFFragment newInstance(String filePath, boolean editable) {
        MuPDFFragment fragment = new MuPDFFragment();
        fragment.filePath = filePath;
        return fragment;
    }

    public void setEventCallback(a_2 eventCallback) {
        this.eventCallback = eventCallback;
    }

    public List<b_2> getBitmapList() {
        return bitmapList;
    }

    public void addBitmap(b_2 bitmap) {
        bitmapList.add(bitmap);
        showState();
    }

    /** Removes the marks that cover the point; true when one was removed. */
    public boolean removeBitmapOnPosition(float x, float y) {
        boolean removed = false;
        for (Iterator<b_2> it = bitmapList.iterator(); it.hasNext(); ) {
            b_2 mark = it.next();
            if (Math.abs(x - mark.e()) <= mark.b() / 2f && Math.abs(y - mark.f()) <= mark.c() / 2f) {
                it.remove();
                removed = true;
            }
        }
        showState();
        return removed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        label = new TextView(inflater.getContext());
        label.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && eventCallback != null) {
                    eventCallback.b(0, event.getX(), event.getY(), event.getX(), event.getY());
                }
                return true;
            }
        });
        showState();
        return label;
    }

    private void showState() {
        if (label != null) {
            label.setText(new File(filePath).getName() + " (" + bitmapList.size() + ")");
        }
    }
}
