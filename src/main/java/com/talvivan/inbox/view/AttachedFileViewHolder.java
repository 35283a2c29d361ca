/*
 * Shows one attachment row. The label gets the full file name and the icon is chosen from the text
 * after the last dot. Clicks on the row hand the last bound AttachedFileDTO to the listener.
 * bindFile has to run before a click for the listener to receive a file rather than null.
 */
package com.talvivan.inbox.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.normeno.chocolib.widget.ExLabel;
import com.talvivan.inbox.adapter.AttachedFileAdapter;
import com.talvivan.inbox.network.dto.AttachedFileDTO;
import com.talvivan.inbox.sura.R;

public class AttachedFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private AttachedFileAdapter.OnFileClickListener listener;
    private AttachedFileDTO attachedFile;

    private LinearLayout rootView;
    private ImageView icon;
    private ExLabel nameLabel;

    public AttachedFileViewHolder(View itemView, AttachedFileAdapter.OnFileClickListener listener) {
        super(itemView);
        this.listener = listener;

        rootView = (LinearLayout) itemView.findViewById(R.id.view_attached_file_root_view);
        icon = (ImageView) itemView.findViewById(R.id.view_attached_file_icon);
        nameLabel = (ExLabel) itemView.findViewById(R.id.view_attached_file_name);

        // Only the root layout is registered, so the row as a whole is the click target and
        // onClick's check matches it.
        rootView.setOnClickListener(this);
    }

    public void bindFile(AttachedFileDTO attachedFile) {
        this.attachedFile = attachedFile;

        String fileName = attachedFile.getFileName();

        nameLabel.setText(fileName);

        // split takes a regular expression, so the dot is escaped; "report.final.pdf" gives
        // ["report", "final", "pdf"] and the last part, "pdf", is taken as the extension. A name
        // without a dot, such as "README", yields itself and lands on the default icon.
        String [] parts = fileName.split("\\.");
        String extension = parts[parts.length - 1];

        // Matching on a String switch is exact and case-sensitive, so "PDF" or "Jpg" get the
        // unknown-file icon, not the pdf or image one.
        switch(extension) {
            case "pdf": {
                icon.setImageResource(R.drawable.ic_pdf_file);
                break;
            }

            case "doc":
            case "docx":
            case "properties":
            case "txt":
            case "odt": {
                icon.setImageResource(R.drawable.ic_txt_file);
                break;
            }

            case "xml": {
                icon.setImageResource(R.drawable.ic_xml_file);
                break;
            }

            case "pptx": {
                icon.setImageResource(R.drawable.ic_ppt_file);
                break;
            }

            case "csv":
            case "xls":
            case "xlx":
            case "xlsx": {
                icon.setImageResource(R.drawable.ic_csv_file);
                break;
            }

            case "zip": {
                icon.setImageResource(R.drawable.ic_zip_file);
                break;
            }

            case "jpg":
            case "gif":
            case "png":
            case "bmp": {
                icon.setImageResource(R.drawable.ic_img_file);
                break;
            }

            // Anything not listed above falls here, including names with no extension at all.
            default: {
                icon.setImageResource(R.drawable.ic_unknown_file);
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == rootView) {
            // Passes whichever file was bound last, so a recycled holder reports its current row's
            // file.
            listener.onFileClick(attachedFile);
        }
    }
}
