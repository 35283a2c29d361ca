/*
 * Shows an about box: the version label gets a fixed text, the web label opens a configured link
 * in a browser, and the close button dismisses the box. AboutDialogFragment binds the view fields
 * and wires the click handlers.
 */
package com.talvivan.inbox.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.Window;

import com.normeno.chocolib.widget.ExButton;
import com.normeno.chocolib.widget.ExLabel;
import com.talvivan.inbox.sura.R;

public class AboutDialog extends BaseDialogFragment {

    ExLabel webButton;

    ExButton closeButton;

    ExLabel versionLabel;

    void applyDialogStyle() {
        this.setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme);
    }

    void showVersionNumber() {
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        versionLabel.setText("Version: 1.5.0 - 127");
    }

    void openWebsite() {
        // The dialog is dismissed before the ACTION_VIEW intent is started, so it is no longer
        // showing when the browser opens.
        this.dismiss();

        String url = getContext().getString(R.string.inbox_about_real_url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        getActivity().startActivity(i);
    }

    void closeDialog() {
        this.dismiss();
    }
}
