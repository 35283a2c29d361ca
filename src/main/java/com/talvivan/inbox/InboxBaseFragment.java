/*
 * Forwards config loading and info dialogs to the host activity when it is an InboxBaseActivity.
 * Otherwise, including when the fragment is detached and getActivity returns null, getConfig
 * returns null and showInfoDialog does nothing.
 */
package com.talvivan.inbox;

import android.support.v4.app.Fragment;

import com.talvivan.inbox.network.dto.ConfigDTO;

public class InboxBaseFragment extends Fragment {

    protected ConfigDTO getConfig() {
        ConfigDTO configDTO = null;

        if (getActivity() instanceof InboxBaseActivity) {
            configDTO = ((InboxBaseActivity)getActivity()).loadConfig();
        }

        return configDTO;
    }

    protected void showInfoDialog(String title, String message) {
        if (getActivity() instanceof InboxBaseActivity) {
            ((InboxBaseActivity)getActivity()).showInfoDialog(title, message);
        }
    }
}
