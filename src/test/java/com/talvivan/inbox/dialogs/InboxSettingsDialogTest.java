package com.talvivan.inbox.dialogs;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.talvivan.inbox.network.dto.InboxInstanceDTO;
import com.talvivan.inbox.sura.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The settings dialog's own check of the server URL the user types. */
@RunWith(RobolectricTestRunner.class)
public class InboxSettingsDialogTest {

    @Test
    public void validateHandsOnTheTypedUrlNormalized() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        InboxSettingsDialog dialog = SettingsDialogFragment.builder().build();
        final List<String> submitted = new ArrayList<>();
        dialog.setListener(new InboxSettingsDialog.InboxSettingsListener() {
            @Override
            public void onInstanceSelected(InboxInstanceDTO instance) {
            }

            @Override
            public void onUrlSubmitted(String url) {
                submitted.add(url);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "settings");
        activity.getSupportFragmentManager().executePendingTransactions();

        EditText urlInput = dialog.getDialog().findViewById(R.id.settings_url_edit_text);
        urlInput.setText(" Inbox.Example.ORG/ ");
        dialog.getDialog().findViewById(R.id.settings_validate_url_button).performClick();
        urlInput.setText("https://inbox.example.org:8443");
        dialog.getDialog().findViewById(R.id.settings_validate_url_button).performClick();

        assertEquals("http://inbox.example.org", submitted.get(0));
        assertEquals("https://inbox.example.org:8443", submitted.get(1));
    }
}
