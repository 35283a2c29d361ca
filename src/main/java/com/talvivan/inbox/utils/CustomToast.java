/*
 * A Toast that shows the toast_custom layout with a title and an icon, and lasts Toast.LENGTH_LONG
 * unless setDisplayDuration changes it. Each setter returns this, so a toast can be built in one
 * chain and then shown with the inherited show().
 */
package com.talvivan.inbox.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.inbox.sura.R;

public class CustomToast extends Toast {

    private final Context context;
    private ImageView iconView;
    private TextView titleView;
    private View rootView;

    public CustomToast(Activity activity) {
        super(activity);
        // The layout is inflated with no parent and is then set as the toast's view.
        final View layout = activity.getLayoutInflater().inflate(R.layout.toast_custom, null);

        rootView = layout.findViewById(R.id.toast_layout_root);
        titleView = (TextView) layout.findViewById(R.id.toast_title);
        iconView = (ImageView) layout.findViewById(R.id.toast_icon);
        setDuration(Toast.LENGTH_LONG);
        setView(layout);
        // The activity is kept so that setTitleColor can resolve color resource ids.
        context = activity;
    }

    public CustomToast setBackgroundRes(int backgroundRes) {
        rootView.setBackgroundResource(backgroundRes);
        return this;
    }

    public CustomToast setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
        // The icon view is set to visible whenever an icon is given.
        iconView.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomToast setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public CustomToast setTitleColor(int color) {
        // Takes a color resource id, not a color value, and resolves it through ContextCompat.
        titleView.setTextColor(ContextCompat.getColor(context, color));
        return this;
    }

    public CustomToast setDisplayDuration(int duration) {
        setDuration(duration);
        return this;
    }
}
