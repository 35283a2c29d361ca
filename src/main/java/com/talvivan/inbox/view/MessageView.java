/*
 * Row view for a message list. setup inflates the layout into this view, finds its child views,
 * and wires row clicks, long clicks and checkbox taps to BindableView's list event listener as the
 * three event codes declared here. bind records the current MessageDTO and calls set. set shows
 * the subject, author and date, bolds unread subjects, mirrors the checked flag in both the
 * checkbox and the background, and shows or hides the checkbox column. Every event carries
 * currentItem, so it reports whatever message was bound last.
 */
package com.talvivan.inbox.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normeno.chocolib.list.BindableView;
import com.talvivan.inbox.network.dto.MessageDTO;
import com.talvivan.inbox.sura.R;

/**
 * Item view for the Message list
 */
public class MessageView extends BindableView<MessageDTO> {

    /** Click on row event type */
    public static final int CLICK_ON_ROW = 0;
    /** Long click on row event type */
    public static final int LONG_CLICK_ON_ROW = 1;
    /** Click on checkbox event type */
    public static final int CLICK_ON_CHECKBOX = 2;

    /**
     * Kept for DateUtils, which needs a Context to format dates in formatDate().
     */
    private final Context context;

    private LinearLayout rootView;
    private RelativeLayout checkboxWrapper;
    private LinearLayout textLayout;
    private CheckBox check;
    private TextView subject;
    private TextView author;
    private TextView date;

    /**
     * Null until the first bind, so an event fired before then carries null.
     */
    private MessageDTO currentItem;

    /**
     * The text layout's left padding as inflated, captured at the end of setup; set always derives
     * padding from this value rather than from the current padding, so repeated binds do not keep
     * halving it.
     */
    private int unselectedHorizontalPadding;

    /**
     * Constructor
     * @param context
     */
    public MessageView(Context context) {
        super(context);
        this.context = context;
        setup();
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setup();
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public MessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setup();
    }

    private String formatDate(long date) {
        int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR;
        return DateUtils.formatDateTime(context, date, flags);
    }

    /**
     * count and position are not used; only the item is recorded before the views are filled.
     */
    @Override
    public void bind(MessageDTO item, int count, int position) {
        currentItem = item;
        set(item);
    }

    /**
     * Setup data in the view
     * @param message
     */
    public void set(MessageDTO message) {
        subject.setText(message.getSubject());
        date.setText(formatDate(message.getTimestamp()));
        author.setText(message.getAuthor());

        // Both branches set the typeface so a reused row never keeps bold text from an earlier
        // unread message.
        if (message.isUnread()) {
            subject.setTypeface(null, Typeface.BOLD);
        } else {
            subject.setTypeface(null, Typeface.NORMAL);
        }

        check.setChecked(message.isChecked());

        // The background follows the same checked flag as the checkbox, so selection shows even
        // while the checkbox column is hidden.
        if(message.isChecked()) {
            rootView.setBackgroundResource(R.drawable.message_selected);
        } else {
            rootView.setBackgroundResource(R.drawable.message_unselected);
        }

        // With the checkbox showing, the text's left padding is halved, e.g. 32 px as inflated
        // becomes 16 px; when hidden it returns to the full 32 px. The other three sides keep
        // their current values.
        if (message.isCheckboxVisible()) {
            checkboxWrapper.setVisibility(View.VISIBLE);
            textLayout.setPadding(unselectedHorizontalPadding / 2, textLayout.getPaddingTop(), textLayout.getPaddingRight(), textLayout.getPaddingBottom());
        } else {
            checkboxWrapper.setVisibility(View.GONE);
            textLayout.setPadding(unselectedHorizontalPadding, textLayout.getPaddingTop(), textLayout.getPaddingRight(), textLayout.getPaddingBottom());
        }
    }

    /**
     * Setup the basic view
     */
    public void setup() {
        // Inflating with this as the root attaches the layout's views to this view, which the
        // findViewById calls below then search.
        LayoutInflater.from(getContext()).inflate(R.layout.view_message_list_item, this);

        rootView = (LinearLayout) findViewById(R.id.message_view_root_view);

        checkboxWrapper = (RelativeLayout) findViewById(R.id.message_view_checkbox_wrapper);
        textLayout = (LinearLayout) findViewById(R.id.message_view_text_layout);

        check = (CheckBox) findViewById(R.id.message_view_checkbox);
        subject = (TextView) findViewById(R.id.message_view_subject);
        author = (TextView) findViewById(R.id.message_view_author);
        date = (TextView) findViewById(R.id.message_view_date);

        rootView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getListEventListener().onEvent(CLICK_ON_ROW, currentItem, MessageView.this);
            }
        });

        rootView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Clearing the pressed state keeps the row from staying highlighted once the long
                // press is handled.
                rootView.setPressed(false);
                getListEventListener().onEvent(LONG_CLICK_ON_ROW, currentItem, MessageView.this);
                // Returning true consumes the long press, so the row does not also get a normal
                // click and send CLICK_ON_ROW.
                return true;
            }
        });

        check.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getListEventListener().onEvent(CLICK_ON_CHECKBOX, currentItem, MessageView.this);
            }
        });

        // The wrapper sends the same event as the checkbox itself, so a tap anywhere in the
        // checkbox column counts as a checkbox click.
        checkboxWrapper.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getListEventListener().onEvent(CLICK_ON_CHECKBOX, currentItem, MessageView.this);
            }
        });

        // Has to run after textLayout is found and before any set call, which depends on this
        // value; every constructor calls setup right away.
        unselectedHorizontalPadding = textLayout.getPaddingLeft();
    }

}
