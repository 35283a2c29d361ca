/*
 * Runs each operation of DocumentDetailActivity on the thread it needs and wires up the detail
 * screen. Network and signing work such as loading, approving, rejecting, signing and commenting
 * goes to AndroidAnnotations' BackgroundExecutor, while dialogs, messages and result callbacks are
 * posted through UiThreadExecutor; every wrapper hands its arguments unchanged to the superclass
 * method. onCreate swaps in the activity's own OnViewChangedNotifier, registers itself, copies the
 * launch extras into inherited fields, runs the superclass onCreate and then sets the detail
 * layout. Setting any content view triggers onViewChanged, which looks up the detail views,
 * attaches click handlers and calls setupViews. The nested IntentBuilder_ writes the same extra
 * keys that confirmExit reads.
 */
package com.talvivan.inbox.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.normeno.chocolib.widget.ExLabel;
import com.talvivan.inbox.InboxBaseActivity;
import com.talvivan.inbox.network.exception.ApiException;
import com.talvivan.inbox.network.dto.MessageDetailDTO;
import com.talvivan.inbox.network.dto.PrepareFortressInfoDTO;
import com.talvivan.inbox.network.dto.PrepareSignatureInfoDTO;
import com.talvivan.inbox.network.dto.RejectReasonDTO;
import com.talvivan.inbox.network.type.LoginType;
import com.talvivan.inbox.utils.SnackbarWrapper;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.util.exception.TalvivanException;

import okhttp3.ResponseBody;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both HasViews and OnViewChangedListener so the activity can act as the view source
 * and the listener in one notifyViewChanged(this) call.
 */
public final class DetailActivity_
  extends DocumentDetailActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Holds the listeners registered while onCreate has this notifier swapped in. Every
   * setContentView variant calls notifyViewChanged on it, which is what drives onViewChanged.
   */
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

  // Copies the launch intent's extras into the activity's fields.
  private void confirmExit()
  {
    // getExtras returns null for an intent with no extras; in that case no field is touched and
    // the inherited defaults stay.
    Bundle localBundle = getIntent().getExtras();
    if (localBundle != null)
    {
      // Each key is checked separately, so a missing key leaves that field at its current value.
      // setIntent relies on this: extras left out of a new intent keep the earlier ones.
      if (localBundle.containsKey("folderIndex")) {
        // The value must be stored as an Integer object. Any other type fails at this cast, and
        // IntentBuilder_.setFolderIndex stores it that way.
        this.folderIndex = ((Integer)localBundle.getSerializable("folderIndex"));
      }
      if (localBundle.containsKey("folderType")) {
        this.documentState = localBundle.getString("folderType");
      }
      if (localBundle.containsKey("entityId")) {
        // Read back as a Long object, matching the boxed Long that IntentBuilder_.setEntityId
        // writes.
        this.referenceId = ((Long)localBundle.getSerializable("entityId"));
      }
      if (localBundle.containsKey("messageId")) {
        // Read as a primitive long, matching setMessageId. Bundle.getLong yields 0 if the key
        // holds a value of another type.
        this.activityMessageId = localBundle.getLong("messageId");
      }
      if (localBundle.containsKey("isApproval")) {
        this.canApprove = localBundle.getBoolean("isApproval");
      }
    }
  }

  /**
   * Registration goes to whichever notifier is current. During onCreate that is viewInjector,
   * because replaceNotifier has just swapped it in. Calling this outside that window would attach
   * the listener to a different notifier.
   */
  private void initInjection(Bundle paramBundle)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // The extras are read here, before super.onCreate, so the superclass already sees the launch
    // values.
    confirmExit();
  }

  /**
   * Entry point for callers: chain the setters, then start or startForResult.
   */
  public static IntentBuilder_ builder(Context paramContext)
  {
    return new IntentBuilder_(paramContext);
  }

  @Override
  public void downloadSignedDocument()
  {
    // Returns at once and the superclass body runs on a worker thread. Any view changes it makes
    // have to go through the UI-thread wrappers in this class, such as showSnackbar or
    // showErrorMessage.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          DetailActivity_.super.downloadSignedDocument();
          return;
        }
        catch (Throwable localThrowable)
        {
          // A Throwable from the superclass is passed to the default uncaught exception handler
          // with the worker thread. Background failures are therefore reported like an uncaught
          // crash instead of vanishing inside the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void chooseSignMethod()
  {
    // Runs in the background. Its result is shown through showSignMethodSelector, which posts back
    // to the UI thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          DetailActivity_.super.chooseSignMethod();
          return;
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void approveDocument()
  {
    // The caller does not wait for approval to finish. Completion reaches the screen through
    // onApproved, which runs on the UI thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          DetailActivity_.super.approveDocument();
          return;
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void signWithCertificate()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          DetailActivity_.super.signWithCertificate();
          return;
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void loadRejectReasons()
  {
    // Pairs with showRejectReasons: loading happens here off the main thread, and showing the list
    // happens there on the UI thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          DetailActivity_.super.loadRejectReasons();
          return;
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void showRejectReasons()
  {
    // Posted to the UI thread with zero delay. The caller, often a background task, continues
    // without waiting for the dialog.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.showRejectReasons();
      }
    }, 0L);
  }

  @Override
  public void prepareFortressSign()
  {
    // The prepared data comes back through onFortressPrepared, and errors through
    // showPrepareSignError; both run on the UI thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          DetailActivity_.super.prepareFortressSign();
          return;
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void showDigitalizedDocument()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          DetailActivity_.super.showDigitalizedDocument();
          return;
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void processDigitalizedSignature()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          DetailActivity_.super.processDigitalizedSignature();
          return;
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  protected void showPinDialog()
  {
    // The PIN dialog is shown on the UI thread, so background signing steps can request it
    // directly.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.showPinDialog();
      }
    }, 0L);
  }

  @Override
  public void processTag(final Tag paramTag, final String paramString)
  {
    // The parameters are final so the anonymous task can capture them. The Tag and string are used
    // on the worker thread after this method has returned.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          DetailActivity_.super.processTag(paramTag, paramString);
          return;
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  protected void tintButton(final Button paramButton, final int paramInt)
  {
    // Changing a Button's tint touches a view, so the call is routed to the UI thread even when it
    // comes from a background method.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.tintButton(paramButton, paramInt);
      }
    }, 0L);
  }

  @Override
  protected void showLocationRationale(final InboxBaseActivity.ActionListener paramActionListener)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.showLocationRationale(paramActionListener);
      }
    }, 0L);
  }

  @Override
  public void showPrepareSignError(final ApiException paramErrorResponse)
  {
    // The ApiException is handed unchanged to the superclass on the UI thread. Background tasks
    // can report preparation failures here without switching threads themselves.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.showPrepareSignError(paramErrorResponse);
      }
    }, 0L);
  }

  @Override
  public void onCommentAdded(final MessageDetailDTO paramMessageDetailDTO)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.onCommentAdded(paramMessageDetailDTO);
      }
    }, 0L);
  }

  @Override
  public void onDetailLoaded(final MessageDetailDTO paramMessageDetailDTO, final boolean paramBoolean)
  {
    // loadDetail runs in the background. This callback moves the loaded MessageDetailDTO and the
    // flag back onto the UI thread before the superclass binds them to views.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.onDetailLoaded(paramMessageDetailDTO, paramBoolean);
      }
    }, 0L);
  }

  @Override
  public void onFortressPrepared(final PrepareFortressInfoDTO paramPrepareFortressInfoDTO)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.onFortressPrepared(paramPrepareFortressInfoDTO);
      }
    }, 0L);
  }

  @Override
  public void rejectDocument(final RejectReasonDTO paramRejectReasonDTO, final String paramString)
  {
    // Both the chosen reason and the text are captured for the worker thread. The outcome arrives
    // on the UI thread through onRejected.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          DetailActivity_.super.rejectDocument(paramRejectReasonDTO, paramString);
          return;
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  protected void showSnackbar(final SnackbarWrapper paramSnackbarWrapper)
  {
    // Any SnackbarWrapper passed from a worker thread is shown on the UI thread.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.showSnackbar(paramSnackbarWrapper);
      }
    }, 0L);
  }

  @Override
  public void onCertificateSelected(final SignatureRequest paramSignatureRequest)
  {
    // Certificate selection is handled on the UI thread. The signing itself goes through
    // signDocument or signWithPlatformCert, which run in the background.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.onCertificateSelected(paramSignatureRequest);
      }
    }, 0L);
  }

  @Override
  protected void signDocument(final SignatureRequest paramSignatureRequest, final String paramString)
  {
    // Runs off the main thread, like signAndShowPdf and signWithPlatformCert. A failure is
    // reported through onSignFailed or showException on the UI thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          DetailActivity_.super.signDocument(paramSignatureRequest, paramString);
          return;
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void signAndShowPdf(final SignatureRequest paramSignatureRequest, final String paramString1, final String paramString2)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          DetailActivity_.super.signAndShowPdf(paramSignatureRequest, paramString1, paramString2);
          return;
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void showException(final TalvivanException paramTalvivanException)
  {
    // The TalvivanException is passed through unchanged. Only the thread it is shown on changes.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.showException(paramTalvivanException);
      }
    }, 0L);
  }

  @Override
  public void onApproved(final ResponseBody paramSignResult)
  {
    // Runs on the UI thread with the raw ResponseBody. The body is not read or closed in this
    // class.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.onApproved(paramSignResult);
      }
    }, 0L);
  }

  @Override
  protected void showSuccessMessage(final String paramString)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.showSuccessMessage(paramString);
      }
    }, 0L);
  }

  @Override
  protected void showInfoDialog(final String paramString1, final String paramString2)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.showInfoDialog(paramString1, paramString2);
      }
    }, 0L);
  }

  @Override
  public void openSignedFile(final String paramString1, final String paramString2, final String paramString3)
  {
    // Opening the signed file runs in the background, with all three strings captured for the
    // worker thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          DetailActivity_.super.openSignedFile(paramString1, paramString2, paramString3);
          return;
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void sendSignatures(final String paramString, final boolean paramBoolean)
  {
    // The string and flag are passed unchanged to the superclass on a worker thread. The caller
    // cannot tell when sending has finished.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          DetailActivity_.super.sendSignatures(paramString, paramBoolean);
          return;
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void showSignMethodSelector(final ArrayList<LoginType> paramArrayList)
  {
    // The list of sign methods built in the background by chooseSignMethod is shown on the UI
    // thread.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.showSignMethodSelector(paramArrayList);
      }
    }, 0L);
  }

  @Override
  public void onSignaturesPrepared(final List<PrepareSignatureInfoDTO> paramList)
  {
    // Prepared signature infos reach the UI thread here, and from there the flow continues with
    // certificate choice and signing.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.onSignaturesPrepared(paramList);
      }
    }, 0L);
  }

  @Override
  public void showCertificates(final List<SignatureRequest> paramList, final BaseSignActivity.SignSource paramChoiceOption)
  {
    // The certificate list and its SignSource are shown on the UI thread so the user can pick one,
    // which leads to onCertificateSelected.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.showCertificates(paramList, paramChoiceOption);
      }
    }, 0L);
  }

  @Override
  public void signPreparedDocuments(final List<PrepareSignatureInfoDTO> paramList, final SignatureRequest paramSignatureRequest, final String paramString)
  {
    // Unlike signDocument and signAndShowPdf, this runs on the UI thread. Any slow work in the
    // superclass body therefore blocks the main thread.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.signPreparedDocuments(paramList, paramSignatureRequest, paramString);
      }
    }, 0L);
  }

  @Override
  public <T extends View> T internalFindViewById(int id)
  {
    // The view lookup that onViewChanged uses. It returns null when the id is not in the current
    // layout.
    return findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews paramViewFinder)
  {
    // Each lookup is cast to the field's type. A view of another class under the same id would
    // throw ClassCastException here.
    this.toolbar = ((Toolbar)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.toolbar));
    this.subjectText = ((ExLabel)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.detail_request_subject));
    this.authorText = ((ExLabel)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.detail_request_author));
    this.timeText = ((ExLabel)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.detail_request_date));
    this.messageText = ((ExLabel)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.detail_request_body));
    this.attachmentAnchor = ((LinearLayout)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.detail_attachments_button));
    this.attachmentIcon = ((ImageView)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.detail_attachments_icon));
    this.attachmentCount = ((ExLabel)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.detail_attachments_badge));
    this.commentAnchor = ((LinearLayout)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.detail_comments_button));
    this.commentIcon = ((ImageView)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.detail_comments_icon));
    this.commentCount = ((ExLabel)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.detail_comments_badge));
    this.workflowAnchor = ((LinearLayout)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.detail_status_button));
    this.workflowIcon = ((ImageView)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.detail_status_icon));
    this.workflowCount = ((ExLabel)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.detail_status_badge));
    // The field names differ from their ids: infoLabel is the reject button, actionLabel the sign
    // button and attachmentAnchorLabel the download button. Keep this mapping in step with the
    // click handlers below.
    this.infoLabel = ((ExLabel)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.detail_reject_button));
    this.actionLabel = ((ExLabel)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.detail_sign_button));
    this.attachmentAnchorLabel = ((ExLabel)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.detail_download_button));
    this.pdfViewerFrame = ((FrameLayout)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.pdf_viewer_background));
    this.pdfContainer = ((FrameLayout)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.pdf_viewer));
    this.inboxActions = ((LinearLayout)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.detail_button_layout));
    this.completedActions = ((LinearLayout)paramViewFinder.internalFindViewById(com.talvivan.inbox.sura.R.id.detail_completed_button_layout));
    // Each handler is attached only when its view exists, so a layout without that view skips the
    // handler instead of failing.
    if (this.attachmentAnchorLabel != null) {
      this.attachmentAnchorLabel.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramView)
        {
          DetailActivity_.this.showDocumentOptions();
        }
      });
    }
    if (this.infoLabel != null) {
      // A tap on the reject button calls reject().
      this.infoLabel.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramView)
        {
          DetailActivity_.this.reject();
        }
      });
    }
    if (this.actionLabel != null) {
      // A tap on the sign button calls approveOrSign(), which covers both approval and signing.
      this.actionLabel.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramView)
        {
          DetailActivity_.this.approveOrSign();
        }
      });
    }
    if (this.attachmentAnchor != null) {
      this.attachmentAnchor.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramView)
        {
          DetailActivity_.this.showAttachments();
        }
      });
    }
    if (this.commentAnchor != null) {
      this.commentAnchor.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramView)
        {
          DetailActivity_.this.comment();
        }
      });
    }
    if (this.workflowAnchor != null) {
      this.workflowAnchor.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramView)
        {
          DetailActivity_.this.showWorkflow();
        }
      });
    }
    // Called last, so every field above is already bound, or null, when setupViews runs.
    setupViews();
  }

  @Override
  protected void showLocationCannotBeRequested(final InboxBaseActivity.ActionListener paramActionListener)
  {
    // Posted to the UI thread like showLocationRationale. Both take the ActionListener that
    // continues the flow after the user responds.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.showLocationCannotBeRequested(paramActionListener);
      }
    }, 0L);
  }

  @Override
  public void signWithPlatformCert(final SignatureRequest paramSignatureRequest, final String paramString)
  {
    // Signing with a platform certificate runs in the background, with the request and string
    // captured for the worker thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          DetailActivity_.super.signWithPlatformCert(paramSignatureRequest, paramString);
          return;
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void onMarked(final ResponseBody paramSignResult)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.onMarked(paramSignResult);
      }
    }, 0L);
  }

  @Override
  protected void showInfoMessage(final String paramString)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.showInfoMessage(paramString);
      }
    }, 0L);
  }

  @Override
  protected void showCancelableInfoDialog(final String paramString1, final String paramString2)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.showCancelableInfoDialog(paramString1, paramString2);
      }
    }, 0L);
  }

  @Override
  public void loadDetail(final boolean paramBoolean)
  {
    // The flag is passed through to the superclass and comes back with the result in
    // onDetailLoaded.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          DetailActivity_.super.loadDetail(paramBoolean);
          return;
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void onRejected(final ResponseBody paramSignResult)
  {
    // Like onApproved and onMarked, the ResponseBody is handed unchanged to the superclass on the
    // UI thread.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.onRejected(paramSignResult);
      }
    }, 0L);
  }

  @Override
  protected void showErrorMessage(final String paramString)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.showErrorMessage(paramString);
      }
    }, 0L);
  }

  @Override
  public void addComment(final String paramString)
  {
    // The comment text is sent from a worker thread. The updated detail comes back through
    // onCommentAdded.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          DetailActivity_.super.addComment(paramString);
          return;
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void submitSignature(final String paramString)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          DetailActivity_.super.submitSignature(paramString);
          return;
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void showPdf(final String paramString)
  {
    // Shown on the UI thread because the PDF is placed into views such as pdfContainer.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.showPdf(paramString);
      }
    }, 0L);
  }

  @Override
  public void signDigitalizedDocument(final String paramString)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          DetailActivity_.super.signDigitalizedDocument(paramString);
          return;
        }
        catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void onSignFailed(final String paramString)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.onSignFailed(paramString);
      }
    }, 0L);
  }

  @Override
  public void sendSignedDocument(final String paramString)
  {
    // Runs on the UI thread, not in the background as the other sending methods do.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.sendSignedDocument(paramString);
      }
    }, 0L);
  }

  @Override
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // The superclass sees every result first. After that, only request code 10 gets extra
    // handling.
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    switch (paramInt1)
    {
    // The data intent goes to onSignResult whatever the result code. For example, (10,
    // RESULT_CANCELED, null) still calls onSignResult(null).
    case 10:
      onSignResult(paramIntent);
      break;
    default:
      break;
    }
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    // replaceNotifier returns the notifier that was current before. It is put back right after
    // super.onCreate, so only the registrations made during this window belong to viewInjector.
    OnViewChangedNotifier localActivityInjector = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
    initInjection(paramBundle);
    // The superclass runs after the extras are read, so its onCreate can use folderIndex,
    // documentState, referenceId, activityMessageId and canApprove.
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(localActivityInjector);
    // Runs after the previous notifier is restored. The override below still notifies
    // viewInjector, which holds this activity as its listener, so onViewChanged fires here, after
    // super.onCreate has finished.
    setContentView(com.talvivan.inbox.sura.R.layout.activity_detail);
  }

  @Override
  protected void dismissInfoDialog()
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.dismissInfoDialog();
      }
    }, 0L);
  }

  @Override
  public void dismissDialog()
  {
    // Dialogs are dismissed on the UI thread, so background tasks can close them when they finish.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.dismissDialog();
      }
    }, 0L);
  }

  @Override
  public void setContentView(int paramInt)
  {
    super.setContentView(paramInt);
    // Notifying after every content change rebinds all view fields, reattaches the click handlers
    // and calls setupViews again.
    this.viewInjector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View paramView)
  {
    super.setContentView(paramView);
    this.viewInjector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams)
  {
    super.setContentView(paramView, paramLayoutParams);
    this.viewInjector.notifyViewChanged(this);
  }

  @Override
  public void setIntent(Intent paramIntent)
  {
    super.setIntent(paramIntent);
    // The new intent's extras are copied over the fields. Keys missing from it keep their previous
    // values.
    confirmExit();
  }

  @Override
  protected void showStoragePermissionRationale()
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.showStoragePermissionRationale();
      }
    }, 0L);
  }

  @Override
  protected void showStoragePermissionDenied()
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        DetailActivity_.super.showStoragePermissionDenied();
      }
    }, 0L);
  }

  /**
   * Builds an Intent aimed at DetailActivity_. Each setter adds one extra and returns the builder
   * for chaining.
   */
  public static class IntentBuilder_
    extends ActivityIntentBuilder<DetailActivity_.IntentBuilder_>
  {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public IntentBuilder_(Context paramContext)
    {
      super(paramContext, DetailActivity_.class);
    }

    public IntentBuilder_ setApproval(boolean paramBoolean)
    {
      // The key strings must match the reads in confirmExit, or the values are silently ignored.
      return super.extra("isApproval", paramBoolean);
    }

    public IntentBuilder_ setEntityId(Long paramLong)
    {
      // Stored as a boxed Long, which confirmExit reads back with getSerializable and a cast to
      // Long.
      return super.extra("entityId", paramLong);
    }

    public IntentBuilder_ setFolderIndex(Integer paramInteger)
    {
      return super.extra("folderIndex", paramInteger);
    }

    public IntentBuilder_ setFolderType(String paramString)
    {
      return super.extra("folderType", paramString);
    }

    public IntentBuilder_ setMessageId(long paramLong)
    {
      // Stored as a primitive long, which confirmExit reads back with getLong.
      return super.extra("messageId", paramLong);
    }

    @Override
    public PostActivityStarter startForResult(int paramInt)
    {
      // The starter is chosen in a fixed order: support fragment, then platform fragment, then an
      // Activity context, then any other context. The result goes to whichever fragment or
      // activity started the intent.
      if (this.supportFragment != null)
      {
        this.supportFragment.startActivityForResult(this.intent, paramInt);
      }
      else if (this.fragment != null)
      {
        // Launch options are passed only on API 16 and later. On older versions the fragment call
        // drops lastOptions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
          this.fragment.startActivityForResult(this.intent, paramInt, this.lastOptions);
        }
        else
        {
          this.fragment.startActivityForResult(this.intent, paramInt);
        }
      }
      else if ((this.context instanceof Activity))
      {
        // With an Activity context, ActivityCompat passes the request code and options, so the
        // result arrives in that activity's onActivityResult.
        android.support.v4.app.ActivityCompat.startActivityForResult((Activity)this.context, this.intent, paramInt, this.lastOptions);
      }
      else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
      {
        // A context that is not an Activity cannot receive a result, so the request code is
        // ignored and the intent is only started.
        this.context.startActivity(this.intent, this.lastOptions);
      }
      else
      {
        this.context.startActivity(this.intent);
      }
      // The starter wraps the same context and is returned so callers can chain a step after the
      // launch.
      return new PostActivityStarter(this.context);
    }
  }
}
