/*
 * Shows a single-choice list of either languages or timezones, with a title, a message and
 * cancel/confirm buttons. The caller sets the current value, then the list, title and message. The
 * list setter builds the row items, preselects the row whose value equals the current one, and
 * prepares an adapter whose tap handler moves the selection. Once the views are bound, setupWindow
 * shows the stored texts and whichever adapter matches the mode. Confirm sends the selected value
 * to the listener method for that mode and dismisses.
 */
package com.talvivan.inbox.dialogs;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;

import com.normeno.chocolib.widget.ExButton;
import com.normeno.chocolib.widget.ExLabel;
import com.talvivan.inbox.adapter.LanguageAdapter;
import com.talvivan.inbox.adapter.LanguageItem;
import com.talvivan.inbox.adapter.TimezoneAdapter;
import com.talvivan.inbox.adapter.TimezoneItem;
import com.talvivan.inbox.network.dto.LanguageDTO;
import com.talvivan.inbox.network.dto.TimezoneDTO;
import com.talvivan.inbox.sura.R;

import java.util.ArrayList;
import java.util.List;

public class RegisterOptionsDialog extends BaseDialogFragment {

    ExLabel titleLabel;
    ExLabel messageLabel;
    RecyclerView optionsList;
    ExButton negativeButton;
    ExButton positiveButton;

    private RegisterOptionsListener listener;
    private List<LanguageDTO> languages;
    private List<LanguageItem> languageItems;
    private LanguageDTO selectedLanguage;
    private LanguageAdapter languageAdapter;
    private String currentLanguage;
    private List<TimezoneDTO> timezones;
    private List<TimezoneItem> timezoneItems;
    private TimezoneDTO selectedTimezone;
    private TimezoneAdapter timezoneAdapter;
    private String currentTimezone;
    private String title, message;

    public void setListener(RegisterOptionsListener listener) {
        this.listener = listener;
    }

    /**
     * setupWindow shows the list once the views are bound. Call setCurrentLanguage first,
     * because the current value is matched only while the items are built here. Clearing
     * timezones puts confirm on the language branch.
     */
    public void setLanguages(List<LanguageDTO> languages) {
        this.languages = languages;
        this.timezones = null;

        languageItems = new ArrayList<>(languages.size());
        for (LanguageDTO language : languages) {
            LanguageItem item;
            // A null currentLanguage matches nothing, so no row starts selected and
            // selectedLanguage keeps its earlier value, which is null on first use.
            if (language.getLanguage().equals(currentLanguage)) {
                item = new LanguageItem(language, true);
                selectedLanguage = language;
            } else {
                item = new LanguageItem(language);
            }
            languageItems.add(item);
        }
        languageAdapter = new LanguageAdapter(languageItems, new LanguageAdapter.OnLanguageSelectListener() {
            @Override
            public void onLanguageSelected(LanguageItem item) {
                // Finds the tapped item's position in this list and leaves it as the only selected
                // row. An item not in languageItems would give -1 and make get throw.
                int position = languageItems.indexOf(item);
                for (LanguageItem i : languageItems) {
                    i.setSelected(false);
                }
                languageItems.get(position).setSelected(true);
                languageAdapter.notifyDataSetChanged();

                // Replaces the preselected item, which is the selection until a tap.
                selectedLanguage = item.getLanguage();
            }
        });
    }

    /**
     * Title and message are only stored here; setupWindow puts them on screen.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Timezone counterpart of setLanguages. Clearing languages sends confirm to
     * onTimezoneSelected. A row is preselected when its timezone value equals currentTimezone, so
     * setCurrentTimezone has to be called first.
     */
    public void setTimezones(List<TimezoneDTO> timezones) {
        this.languages = null;
        this.timezones = timezones;

        timezoneItems = new ArrayList<>(timezones.size());
        for (TimezoneDTO timezone : timezones) {
            TimezoneItem item;
            if (timezone.getTimezoneValue().equals(currentTimezone)) {
                item = new TimezoneItem(timezone, true);
                selectedTimezone = timezone;
            } else {
                item = new TimezoneItem(timezone);
            }
            timezoneItems.add(item);
        }
        timezoneAdapter = new TimezoneAdapter(timezoneItems, new TimezoneAdapter.OnTimezoneSelectListener() {
            @Override
            public void onTimezoneSelected(TimezoneItem item) {
                int position = timezoneItems.indexOf(item);
                for (TimezoneItem i : timezoneItems) {
                    i.setSelected(false);
                }
                timezoneItems.get(position).setSelected(true);
                timezoneAdapter.notifyDataSetChanged();

                // Replaces the preselected item, like selectedLanguage.
                selectedTimezone = item.getTimezone();
            }
        });
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Applies the title-less custom theme; this must run before the dialog is created.
     */
    void setupDialog() {
        setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme);
    }

    public void setCurrentLanguage(String language) {
        this.currentLanguage = language;
    }

    /**
     * Runs once the views are bound: shows the title, message and list the setters stored.
     */
    void setupWindow() {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        titleLabel.setText(title);
        messageLabel.setText(message);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        optionsList.setLayoutManager(layoutManager);
        optionsList.setItemAnimator(new DefaultItemAnimator());
        // A non-null timezone list picks the timezone adapter; otherwise the language adapter is
        // used, which is null if setLanguages never ran.
        optionsList.setAdapter(timezones != null ? timezoneAdapter : languageAdapter);
    }

    public void setCurrentTimezone(String currentTimezone) {
        this.currentTimezone = currentTimezone;
    }

    /**
     * Closes without calling the listener.
     */
    void onNegativeClicked() {
        dismiss();
    }

    /**
     * Language mode needs languages set and timezones null; every other case, including neither
     * list set, goes to onTimezoneSelected. If no row matched the current value and none was
     * tapped, the value passed on is null.
     */
    void onConfirmClicked() {
        if (languages != null && timezones == null) {
            listener.onLanguageSelected(selectedLanguage);
        } else {
            listener.onTimezoneSelected(selectedTimezone);
        }
        dismiss();
    }

    public interface RegisterOptionsListener {
        void onLanguageSelected(LanguageDTO language);
        void onTimezoneSelected(TimezoneDTO timezone);
    }
}
