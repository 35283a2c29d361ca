/*
 * Shows one document from a local file path in a MuPDF fragment under an app toolbar, and lets the
 * user share that file. Other code must set toolbar, filePath and, if wanted, title and
 * shareFileName before setupToolbarAndViewer runs. That method reads them once to build the action
 * bar and the viewer fragment.
 */
package com.talvivan.inbox.activity;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.artifex.mupdfdemo.MuPDFFragment;
import com.talvivan.inbox.InboxBaseActivity;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.InboxHelper;

import java.io.File;
import java.io.IOException;

public class DocumentViewerActivity extends InboxBaseActivity {

    Toolbar toolbar;

    protected String filePath;

    protected String shareFileName;

    protected String title;


    private MuPDFFragment documentFragment;


    /**
     * Back closes the viewer directly and sets no result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_viewer, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // A file that cannot be shared shows an error snackbar and leaves the viewer open.
            // After the break the item still goes on to the superclass.
            case R.id.action_share:
                try {
                    File file = new File(filePath);
                    InboxHelper.shareFile(this, file, shareFileName);
                } catch (IOException ioe) {
                    showErrorSnackbar(getString(R.string.cannot_open_document));
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    public void setupToolbarAndViewer() {
        /**
         * ------------ TOOL BAR ----------------
         */
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With no title supplied, the action bar falls back to a fixed string resource.
        if (title != null) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle(R.string.inbox_menu_detail_title);
        }

        documentFragment = MuPDFFragment.newInstance(filePath, false);


        FragmentTransaction fragM = getSupportFragmentManager().beginTransaction();

        // This uses replace rather than add, so calling the method again swaps the old viewer out
        // of the doc_viewer container instead of stacking a second one.
        fragM.replace(R.id.doc_viewer, documentFragment);
        fragM.commit();
    }


}
