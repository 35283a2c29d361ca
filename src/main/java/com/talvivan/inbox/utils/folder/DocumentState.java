/*
 * Lists the document folders shown in the inbox, each tying together three Android resource ids: a
 * menu title string, a folder-type name string and an icon drawable. The strings are resolved on
 * each call through the given Context, so they follow the current locale. The icon id is returned
 * as is for the caller to load.
 */
package com.talvivan.inbox.utils.folder;

import android.content.Context;

import com.talvivan.inbox.sura.R;

public enum DocumentState {

    INBOX(R.string.inbox_menu_listinbox, R.string.inbox_folder_type_inbox, R.drawable.ic_inbox),
    PRIORITY(R.string.inbox_menu_listprioritized, R.string.inbox_folder_type_priority, R.drawable.ic_prioritize),
    PENDING(R.string.inbox_menu_listpending, R.string.inbox_folder_type_pending, R.drawable.ic_pending),
    WAITING(R.string.inbox_menu_listwaiting, R.string.inbox_folder_type_waiting, R.drawable.ic_waiting),
    COMPLETED(R.string.inbox_menu_listcompleted, R.string.inbox_folder_type_completed, R.drawable.ic_completed),
    REJECTED(R.string.inbox_menu_listrejected, R.string.inbox_folder_type_rejected, R.drawable.ic_rejected),
    EXPIRED(R.string.inbox_menu_listexpired, R.string.inbox_folder_type_expired, R.drawable.ic_expired),
    SENT(R.string.inbox_menu_listsent, R.string.inbox_folder_type_sent, R.drawable.ic_sent),
    ARCHIVED(R.string.inbox_menu_listarchived, R.string.inbox_folder_type_archived, R.drawable.ic_archived),
    COMMUNICATIONS(R.string.inbox_menu_listcommunications, R.string.inbox_folder_type_communications, R.drawable.ic_communication);


    /**
     * Resource ids fixed per constant; only the icon id is exposed directly.
     */
    private final int titleRes;
    private final int typeRes;
    private final int iconRes;

    /**
     * Arguments are taken in the order title, type name, icon, matching each constant above.
     */
    DocumentState(int titleRes, int typeRes, int iconRes) {
        this.titleRes = titleRes;
        this.typeRes = typeRes;
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle(Context context) {
        return context.getResources().getString(titleRes);
    }

    public String getTypeName(Context context) {
        return context.getResources().getString(typeRes);
    }
}
