/*
 * Shows up to three file lists in a bubble anchored to a view: files to sign and original files,
 * both built from the same files list, and extra attachments from attachedFiles. The caller
 * chooses the visible sections through the three setters. onCreateBubbleView() must run before
 * setUiBeforShow(), since the latter fills the views the former finds. onWindowFocusChanged() then
 * caps the scroll height once the content has been measured. File actions from every list go to
 * the single OnFileActionListener passed in.
 */
package com.talvivan.inbox.popup;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.normeno.chocolib.widget.ExLabel;
import com.flyco.dialog.widget.popup.base.BaseBubblePopup;
import com.talvivan.inbox.adapter.AttachedFileAdapter;
import com.talvivan.inbox.network.dto.AttachedFileDTO;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.view.DividerItemDecoration;

import java.util.List;

/**
 * Popup para mostrar otros adjuntos además del documento a firmar (anexos).
 */

public class AttachmentsPopup extends BaseBubblePopup<AttachmentsPopup> {
    /**
     * Feeds two sections: it is wrapped once with the adapter's second argument true for the
     * original-files list, and once with false for the files-to-sign list.
     */
    private List<AttachedFileDTO> files;
    private List<AttachedFileDTO> attachedFiles;

    private RecyclerView filesToSignRecycler;
    private RecyclerView originalFilesRecycler;
    private RecyclerView attachedFilesRecycler;
    private LinearLayout listContainers;
    private NestedScrollView scrollView;

    private LinearLayout attachedFilesLayout;
    private LinearLayout originalFilesLayout;
    private LinearLayout filesToSignLayout;

    private ExLabel filesToSignLabel;

    /**
     * Passed to all three adapters built in setUiBeforShow().
     */
    AttachedFileAdapter.OnFileActionListener listener;

    /**
     * All three default to false, which hides every section. setUiBeforShow() reads them, so the
     * setters must be called before it runs.
     */
    private boolean filesToSignVisible;
    private boolean originalFilesVisible;
    private boolean attachedFilesVisible;

    /**
     * Only stores the lists and configures the bubble: anchor, no show or dismiss animation, white
     * background and a dimmed backdrop. Adapters are not built until setUiBeforShow().
     */
    public AttachmentsPopup(Context context, View anchorView, List<AttachedFileDTO> files, List<AttachedFileDTO> attachedFiles, AttachedFileAdapter.OnFileActionListener listener) {
        super(context);
        this.files = files;
        this.attachedFiles = attachedFiles;
        this.listener = listener;

        anchorView(anchorView);

        showAnim(null);
        dismissAnim(null);
        bubbleColor(context.getResources().getColor(R.color.white));
        dimEnabled(true);
    }

    /**
     * Caps the scroll view at the space above the given view, minus 100 dp converted to pixels.
     * Example: a view whose top is at y = 1500 px on a density-3 screen gives 1500 - 300 = 1200
     * px.
     */
    private void adjustHeight(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int marginBottom = 75 + 25;
        float marginPx = marginBottom * getContext().getResources().getDisplayMetrics().density;
        float maxHeight = location[1] - marginPx;

        scrollView.getLayoutParams().height = (int) maxHeight;
    }

    @Override
    public void setUiBeforShow() {

        AttachedFileAdapter originalFilesAdapter = new AttachedFileAdapter(files, true, listener);
        AttachedFileAdapter filesToSignAdapter = new AttachedFileAdapter(files, false, listener);
        AttachedFileAdapter attachedFilesAdapter = new AttachedFileAdapter(attachedFiles, false, listener);

        if(filesToSignVisible) {
            RecyclerView.LayoutManager filesToSignLayoutManager = new LinearLayoutManager(mContext);
            filesToSignRecycler.setLayoutManager(filesToSignLayoutManager);
            filesToSignRecycler.setItemAnimator(new DefaultItemAnimator());
            filesToSignRecycler.setAdapter(filesToSignAdapter);
            filesToSignRecycler.addItemDecoration(new DividerItemDecoration(mContext.getResources().getDrawable(R.drawable.line_divider), false, false, 100));
            filesToSignLayout.setVisibility(View.VISIBLE);

            // The choice uses the flags alone. If attachedFilesVisible is set but there are no
            // attachments, the default heading stays, even though the attachments section ends up
            // hidden.
            if(!originalFilesVisible && !attachedFilesVisible) {
                filesToSignLabel.setText(mContext.getResources().getString(R.string.inbox_sign_signed_files_label));
            }
        } else {
            filesToSignLayout.setVisibility(View.GONE);
        }

        if(attachedFilesAdapter.getItemCount() != 0 && attachedFilesVisible) {
            RecyclerView.LayoutManager attachedFilesLayoutManager = new LinearLayoutManager(mContext);
            attachedFilesRecycler.setLayoutManager(attachedFilesLayoutManager);
            attachedFilesRecycler.setItemAnimator(new DefaultItemAnimator());
            attachedFilesRecycler.setAdapter(attachedFilesAdapter);
            attachedFilesRecycler.addItemDecoration(new DividerItemDecoration(mContext.getResources().getDrawable(R.drawable.line_divider), false, false, 100));
            attachedFilesLayout.setVisibility(View.VISIBLE);

        } else {
            attachedFilesLayout.setVisibility(View.GONE);
        }

        if(originalFilesVisible) {
            RecyclerView.LayoutManager originalFilesLayoutManager = new LinearLayoutManager(mContext);
            originalFilesRecycler.setLayoutManager(originalFilesLayoutManager);
            originalFilesRecycler.setItemAnimator(new DefaultItemAnimator());
            originalFilesRecycler.setAdapter(originalFilesAdapter);
            originalFilesRecycler.addItemDecoration(new DividerItemDecoration(mContext.getResources().getDrawable(R.drawable.line_divider), false, false, 100));
            originalFilesLayout.setVisibility(View.VISIBLE);
        } else {
            originalFilesLayout.setVisibility(View.GONE);
        }

        // The base setup runs after the sections are configured, the reverse of the order in
        // CommentsPopup and StatusPopup.
        super.setUiBeforShow();
    }

    public void setFilesToSignVisible(boolean filesToSignVisible) {
        this.filesToSignVisible = filesToSignVisible;
    }

    public void setOriginalFilesVisible(boolean originalFilesVisible) {
        this.originalFilesVisible = originalFilesVisible;
    }

    public void setAttachedFilesVisible(boolean attachedFilesVisible) {
        this.attachedFilesVisible = attachedFilesVisible;
    }

    @Override
    public View onCreateBubbleView() {
        // The layout is inflated with a null parent, so layout_* attributes on its root are
        // ignored. Every view field stays null until this runs, and setUiBeforShow() and
        // onWindowFocusChanged dereference them.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_attachments, null);
        scrollView = contentView.findViewById(R.id.popup_attachments_scrollview);

        originalFilesRecycler = contentView.findViewById(R.id.popup_original_files_recycler_view);
        filesToSignRecycler = contentView.findViewById(R.id.popup_attachments_files_to_sign_recycler_view);
        attachedFilesRecycler = contentView.findViewById(R.id.popup_attachments_attached_files_recycler_view);

        attachedFilesLayout = contentView.findViewById(R.id.popup_attachments_attached_files_layout);
        originalFilesLayout = contentView.findViewById(R.id.popup_original_files_layout);
        filesToSignLayout = contentView.findViewById(R.id.popup_attachments_files_to_sign_layout);

        filesToSignLabel = contentView.findViewById(R.id.popup_attachments_files_to_sign_label);

        listContainers = contentView.findViewById(R.id.popup_attachments_list_containers);

        return contentView;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs when focus is gained and when it is lost. myTop is the anchor's top edge in screen
        // pixels and is compared with the measured pixel height of listContainers.
        int[] location = new int[2];
        mAnchorView.getLocationOnScreen(location);
        int myTop = location[1];

        // The height changes only when the lists are taller than the distance from the top of the
        // screen to the top edge of mAnchorView.
        if(listContainers.getMeasuredHeight() > myTop) {
            adjustHeight(mAnchorView);
        }
    }
}
