/*
 * Shows a list of AttachedFileDTO objects in a RecyclerView, with one view_attached_file row for
 * each entry, and reports a tapped file to an OnFileActionListener. onCreateViewHolder ignores the
 * view type, so every row is built the same way, and onBindViewHolder hands the entry at that
 * position to the holder. The keychain flag set at construction goes out with every reported
 * click.
 */
package com.talvivan.inbox.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvivan.inbox.network.dto.AttachedFileDTO;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.view.AttachedFileViewHolder;

import java.util.List;

public class AttachedFileAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list, kept by reference; it must be non-null because getItemCount and binding
     * index into it directly.
     */
    private List<AttachedFileDTO> files;
    private OnFileActionListener listener;
    private boolean keychain;


    /**
     * Receives the tapped file plus the keychain flag, which is the same for every file in one
     * adapter.
     */
    public interface OnFileActionListener {
        void onFileAction(AttachedFileDTO file, boolean keychain);
    }

    public interface OnFileClickListener {
        void onFileClick(AttachedFileDTO file);
    }


    public AttachedFileAdapter(List<AttachedFileDTO> files, boolean keychain, OnFileActionListener listener) {
        this.files = files;
        this.listener = listener;
        this.keychain = keychain;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public AttachedFileViewHolder createFileHolder(final ViewGroup viewGroup, final int type) {
        final AttachedFileViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.view_attached_file, viewGroup, false);
        // Clicks on a file are forwarded together with the adapter's keychain flag
        holder = new AttachedFileViewHolder(view, new OnFileClickListener() {
            @Override
            public void onFileClick(AttachedFileDTO file) {
                // Reads listener and keychain at click time rather than at creation, so listener
                // must be non-null by then.
                listener.onFileAction(file, keychain);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindFileHolder((AttachedFileViewHolder)viewHolder, position);
    }

    public void bindFileHolder(AttachedFileViewHolder viewHolder, int position) {
        viewHolder.bindFile(files.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createFileHolder(viewGroup, type);
    }
}
