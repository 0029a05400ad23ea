/*
 * Shows one CPD log record's certificate and lets the user view, share or print the certificate
 * file. The record id comes from the fragment arguments, and performRequest fetches the log item
 * whose fields fill the views. A view tap requests the certificate preview once, keeps its store
 * key, and opens the file as a PDF or as a zoomable image. Printing is a chain of callbacks: the
 * share dialog's print result requests the certificate with isPrint set, printCertificate starts a
 * looper thread and picks a Google account, AuthManager login calls authSuccess, the printer list
 * is fetched on that thread, and the chosen printer receives the job. Dialogs from the print
 * thread are posted to the UI thread; onStop ends the thread and onDetach deletes the stored
 * result.
 */
package uk.org.pelvemex.dental.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldavik.android.cloudprint.auth.AuthManager;
import com.caldavik.android.cloudprint.http.ParserException;
import com.caldavik.android.cloudprint.http.cloudprint.CloudDocument;
import com.caldavik.android.cloudprint.http.cloudprint.CloudManager;
import com.caldavik.android.cloudprint.http.cloudprint.DocumentImageFile;
import com.caldavik.android.cloudprint.http.cloudprint.DocumentPDF;
import com.caldavik.android.cloudprint.http.cloudprint.Printer;
import com.caldavik.network.api.DataStoreKey;
import com.caldavik.network.api.ParseResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.BaseFragment;
import uk.org.pelvemex.dental.definitions.CertificateFragment;
import uk.org.pelvemex.dental.network.ApiUtils;
import uk.org.pelvemex.dental.network.DentalAPI;
import uk.org.pelvemex.dental.network.model.PdfFileAddressResult;
import uk.org.pelvemex.dental.network.model.certificate.CPDLog;
import uk.org.pelvemex.dental.network.model.userdata.UserData;
import uk.org.pelvemex.dental.utils.Utils;
import uk.org.pelvemex.dental.widget.dialog.ListFragmentDialog;
import uk.org.pelvemex.dental.widget.dialog.MessageDialog;
import uk.org.pelvemex.dental.widget.dialog.ProgressFragmentDialog;
import uk.org.pelvemex.dental.widget.dialog.ShareDialog;

/**
 * Receives AuthManager login results through authSuccess and authError, both of which continue the
 * print chain.
 */
public class CertificateDetailsFragment extends BaseFragment implements
        AuthManager.AuthCallback {

    /**
     * Bundle key that launchTouchImageViewFragment uses to pass the image address to
     * TouchImageViewFragment.
     */
    public static final String IMAGE_URL_KEY = "imageUrl";
    private static final String TAG = CertificateDetailsFragment.class
            .getSimpleName();
    /**
     * Request codes for the account and printer list dialogs. onActivityResult routes on them, so
     * they must not clash with 1, which the share dialog uses, nor 2, which MessageDialog uses.
     */
    private static final int CHOOSE_ACCOUNT = 3;
    private static final int CHOOSE_PRINTER = 4;
    /**
     * Account type passed to getAccountsByType, so only Google accounts are offered for print
     * login.
     */
    private static final String GOOGLE_ACCOUNTS = "com.google";
    /**
     * Literal text "null" that getNotNullString and completeTextField treat as a missing value.
     */
    private static final String NULL_STRING = "null";
    private long cpdID;
    /**
     * Non-null once a preview answer has arrived; doGetCertificate then loads that stored result
     * instead of asking the server again.
     */
    private DataStoreKey certificatePreviewKey;
    private ImageLoader loader;
    private DisplayImageOptions displayImageOptions;
    private DataStoreKey certificateDataStoreKey;
    private CPDLog currCpdLog;
    /**
     * Stops doGetCertificate from sending a second preview request while the first is still
     * pending.
     */
    private boolean isCertificateRequestSent;
    /**
     * Filled on the print thread by authSuccess; a CHOOSE_PRINTER result is an index into this
     * list.
     */
    private List<Printer> mPrinterList;
    private PrinterQueue mPrinterQueue;
    /**
     * mPath and mContentType are set by printCertificate and read later by print to build the
     * cloud document.
     */
    private String mPath;
    private String mContentType;
    /**
     * A CHOOSE_ACCOUNT result is an index into this array.
     */
    private Account[] mAccounts;

    /**
     * Set when the share dialog picks print (SHARE_PRINT). The next certificate preview result then
     * goes to printCertificate instead of openCertificate.
     */
    boolean isPrint = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity's shared image loader and options, used by initViews to show the
        // certificate image.
        loader = getBaseActivity().getLoader();
        displayImageOptions = getBaseActivity().getOptions();
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments cpdID stays 0.
            cpdID = args.getLong(CertificateFragment.CERTIFICATE_ID_KEY);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset for each new view, so a recreated screen can send the preview request again.
        isCertificateRequestSent = false;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (certificateDataStoreKey != null) {
            // Removes the stored result when the fragment leaves its activity.
            getBaseActivity().getDabataseSaveStrategy().deleteResults(
                    certificateDataStoreKey);
        }
    }

    @Override
    public void performRequest() {
        super.performRequest();
        // Re-enables the image and view button, which doGetCertificate disables.
        enableView(true);
        // The answer arrives in onDataReceived as CPD_LOG_RECORDS_ITEM_REQUEST.
        getBaseActivity().getApi().doCpdLogRecordsItem(cpdID);
    }

    @Override
    public void onDataReceived(int requestCode, ParseResult parseResult,
                               DataStoreKey key) {

        super.onDataReceived(requestCode, parseResult, key);
        // The log item carries the record details and the preview the certificate file address.
        // View work from both is posted to the UI thread.
        if (requestCode == DentalAPI.CPD_LOG_RECORDS_ITEM_REQUEST) {
            // Kept for the share actions, which read its image URI.
            currCpdLog = (CPDLog) parseResult.getValue();
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initViews(currCpdLog, getView());
                }
            });
        } else if (requestCode == DentalAPI.GET_CERTIFICATE_PREVIEW) {
            // Cached so later view taps load this result from the store instead of asking the
            // server again.
            certificatePreviewKey = key;

            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hides the progress bar that doGetCertificate showed.
                    getView().findViewById(R.id.progressBar).setVisibility(
                            View.GONE);
                }
            });

            PdfFileAddressResult result = (PdfFileAddressResult) parseResult;

            if (isPrint) {
                // Cleared before printing, so the next preview answer opens the file unless print
                // is picked again.
                isPrint = false;
                printCertificate(result);
            } else
                openCertificate(result);

        }
    }

    @Override
    public void initButtonClickListener(View view) {
        view.findViewById(R.id.certificateImage).setOnClickListener(this);
        view.findViewById(R.id.viewButton).setOnClickListener(this);
        view.findViewById(R.id.shareButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewButton:
                doGetCertificate(false);
                break;
            case R.id.shareButton:
                ShareDialog dialog = new ShareDialog();
                // This request code selects the share branch in onActivityResult.
                dialog.setTargetFragment(this, ShareDialog.DIALOG_FRAGMENT_SHARE_REQUEST_CODE);
                dialog.show(getActivity().getFragmentManager(),
                        ShareDialog.class.getName());
                break;
            case R.id.certificateImage:
                doGetCertificate(false);
                break;
        }
    }

    private void openCertificate(PdfFileAddressResult result) {
        // Only the PDF content type opens through Utils.openPDF; every other type is treated as an
        // image.
        if (result.getContentType().equals(ApiUtils.ContentTypes.PDF_CONTENT_TYPE)) {
            Utils.openPDF(getActivity(), result.getFileName());
        } else {
            launchTouchImageViewFragment(result.getFileName());
        }
    }

    private void launchTouchImageViewFragment(String imageUri) {
        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_URL_KEY, imageUri);
        TouchImageViewFragment imageViewFragment = new TouchImageViewFragment();
        // Puts TouchImageViewFragment in the container; it reads the address under IMAGE_URL_KEY.
        getBaseActivity().setFragmentIntoContainer(imageViewFragment, 0, true,
                bundle);
    }

    private void enableView(boolean e) {
        // Each control is both disabled and made unclickable, so neither a tap nor a focus press
        // starts another request.
        getView().findViewById(R.id.certificateImage).setEnabled(e);
        getView().findViewById(R.id.certificateImage).setClickable(e);
        getView().findViewById(R.id.viewButton).setEnabled(e);
        getView().findViewById(R.id.viewButton).setClickable(e);
    }

    private void doGetCertificate(boolean print) {
        // Both view controls are disabled at once; in the shown code only performRequest enables
        // them again.
        enableView(false);

        // Trace: first tap, key null and flag false, so progress shows, the request goes out and
        // the flag is set; a second tap before the answer finds the flag set and sends nothing;
        // after the answer the key is set and the stored result is opened.
        if (certificatePreviewKey == null) {
            if (!isCertificateRequestSent) {
                getView().findViewById(R.id.progressBar).setVisibility(
                        View.VISIBLE);

                getBaseActivity().getApi().doGetCertificate(cpdID);
            }
            isCertificateRequestSent = true;
        } else {

            PdfFileAddressResult result = (PdfFileAddressResult) getBaseActivity()
                    .getDabataseSaveStrategy().load(certificatePreviewKey);

            if (print) {
                printCertificate(result);
            } else {
                openCertificate(result);
            }

        }

    }

    /**
     * Starts a new looper thread for the print work. With more than one Google account the user
     * picks one through CHOOSE_ACCOUNT; with one, login uses it directly.
     */
    private void printCertificate(PdfFileAddressResult result) {
        mPrinterQueue = new PrinterQueue();
        mPrinterQueue.start();
        mContentType = result.getContentType();
        mPath = result.getFileName();
        AccountManager accountManager = AccountManager
                .get(getActivity().getApplicationContext());
        mAccounts = accountManager.getAccountsByType(GOOGLE_ACCOUNTS);
        if (mAccounts.length > 1) {
            // Names are listed in mAccounts order, so the index the dialog returns maps straight
            // back to an account.
            String[] items = new String[mAccounts.length];
            for (int i = 0; i < mAccounts.length; i++)
                items[i] = mAccounts[i].name;
            ListFragmentDialog dialog = ListFragmentDialog.createInstance(
                    items, R.string.print_title);
            dialog.setTargetFragment(this, CHOOSE_ACCOUNT);
            dialog.show(getFragmentManager(), TAG);
        } else if (mAccounts.length == 1) {
            login(mAccounts[0]);
        } else {
            // With no Google account there is nothing to sign in to the print service with.
            showMessage(getString(R.string.print_auth_error));
        }
    }

    private void initViews(CPDLog cpdLog, View rootView) {

        // The provider name joins first, middle and last names with single spaces; first "Ann",
        // middle null and last "Lee" give "Ann  Lee", with two spaces.
        if (getBaseActivity().getUserDataStoreKey() != null) {
            UserData ud = (UserData) getBaseActivity().getDabataseSaveStrategy()
                    .load(getBaseActivity().getUserDataStoreKey());
            ((TextView) rootView.findViewById(R.id.providerText)).setText(
                    getNotNullString(ud.getFName()) + " "
                            + getNotNullString(ud.getMName()) + " "
                            + getNotNullString(ud.getLName()));
        }

        // A "null" value leaves the text that the layout already holds.
        completeTextField((TextView) rootView.findViewById(R.id.certificateNotes),
                cpdLog.getNotes());
        completeTextField((TextView) rootView.findViewById(R.id.moduleTitle),
                cpdLog.getTopic());
        completeTextField((TextView) rootView.findViewById(R.id.moduleTitleText),
                cpdLog.getTitle());
        // The loader fetches and shows the image without blocking, using the activity's display
        // options.
        loader.displayImage(cpdLog.getImageUri(),
                (ImageView) rootView.findViewById(R.id.certificateImage),
                displayImageOptions);
    }

    private String getNotNullString(String v) {
        // Both a real null and the text "null" become an empty string.
        if (v == null || v.equals(NULL_STRING))
            return "";
        else
            return v;
    }

    private void completeTextField(TextView tv, String text) {
        // Only the text "null" is skipped; any other value replaces the field's text.
        if (!text.equals(NULL_STRING)) {
            tv.setText(text);
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.cpd_certificate_details_layout;
    }

    @Override
    public int getFragmentTitleResource() {
        return R.string.certificate_fragment_title;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share results: e-mail sends the certificate image, SMS sends the image URI, and print
        // requests the certificate again with isPrint set so the answer is printed.
        switch (requestCode) {
            case ShareDialog.DIALOG_FRAGMENT_SHARE_REQUEST_CODE:
                switch (resultCode) {
                    case ShareDialog.SHARE_EMAIL:
                        // E-mail and SMS both read currCpdLog, so they rely on the log item answer
                        // having arrived.
                        Utils.sendCertificateImage(getActivity(),
                                currCpdLog.getImageUri());
                        break;
                    case ShareDialog.SHARE_SMS:
                        Utils.sendSMS(
                                getActivity(),
                                String.format(
                                        getString(R.string.send_certificate_text),
                                        currCpdLog.getImageUri()));
                        break;
                    case ShareDialog.SHARE_PRINT:
                        // Calls the API directly instead of doGetCertificate, so a cached key is
                        // ignored and a fresh preview answer reaches onDataReceived with isPrint
                        // set.
                        isPrint = true;
                        getBaseActivity().getApi().doGetCertificate(cpdID);
                        break;
                }
                break;
            case CHOOSE_ACCOUNT:
                // The selected item is the index of the chosen entry in mAccounts order.
                if (resultCode == Activity.RESULT_OK) {
                    Account account = mAccounts[data.getIntExtra(
                            ListFragmentDialog.SELECTED_ITEM_KEY, -1)];
                    login(account);
                }
                break;
            case CHOOSE_PRINTER:
                // The index follows the order in which showPrinterList built its display names
                // from mPrinterList.
                if (resultCode == Activity.RESULT_OK)
                    print(mPrinterList.get(data.getIntExtra(
                            ListFragmentDialog.SELECTED_ITEM_KEY, -1)));
                break;
        }
    }

    private void showMessage(final String msg) {
        // Posted to the UI thread because the print thread and the auth callbacks call this too.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageDialog dialog = MessageDialog.createDialog(
                        CertificateDetailsFragment.this, -1, msg);
                dialog.setTargetFragment(CertificateDetailsFragment.this, -1);
                dialog.show(getFragmentManager(), null);
            }
        });

    }

    /**
     * Reuses a progress dialog already found by its tag, so repeated calls never stack dialogs. A
     * new dialog is added at once, so a hideProgress queued right behind this call finds it.
     */
    private void showProgress(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFragment dialog = (DialogFragment) getFragmentManager()
                        .findFragmentByTag(ProgressFragmentDialog.TAG);
                if (dialog == null) {
                    dialog = ProgressFragmentDialog.createInstance(message);
                    dialog.show(getFragmentManager(),
                            ProgressFragmentDialog.TAG);
                    getFragmentManager().executePendingTransactions();
                }
            }
        });

    }

    private void hideProgress() {
        // Posted like showProgress; the UI queue runs posts in order, so a hide posted after a
        // show finds that dialog.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFragment dialog = (DialogFragment) getFragmentManager()
                        .findFragmentByTag(ProgressFragmentDialog.TAG);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

    }

    // Background looper thread on which the cloud print requests run.
    private class PrinterQueue extends Thread {

        /**
         * Created on the thread itself in run; reads and writes go through this thread object's
         * monitor.
         */
        private Handler mPrinterHandler;

        public void stopLoop() {
            // Quitting the looper makes Looper.loop return, so run ends and the thread finishes;
            // messages still queued are dropped.
            mPrinterHandler.getLooper().quit();

        }

        @Override
        public void run() {
            // Looper.prepare must come before new Handler() so the handler binds to this thread's
            // looper.
            Looper.prepare();
            synchronized (this) {
                mPrinterHandler = new Handler();
                // Wakes any caller waiting in getPrinterHandler.
                notifyAll();
            }
            // Blocks, handling posted work, until stopLoop quits the looper.
            Looper.loop();
        }

        /**
         * Waits for run to create the handler, as print work can be posted right after start.
         */
        public synchronized Handler getPrinterHandler() {
            while (mPrinterHandler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // An interrupt while waiting becomes an unchecked exception for the caller.
                    throw new IllegalStateException(e);
                }
            }
            return mPrinterHandler;
        }

    }

    private void print(final Printer printer) {
        final File file = new File(mPath);
        CloudDocument document = null;
        // The content type picks the document class; the title is "Document " followed by the
        // current time in milliseconds.
        if (mContentType.equals(ApiUtils.ContentTypes.PDF_CONTENT_TYPE))
            document = DocumentPDF.createDocument("Document "
                    + System.currentTimeMillis(), file, null);
        else
            document = DocumentImageFile.createDocument("Document "
                    + System.currentTimeMillis(), new File(mPath));
        final CloudDocument finalDocument = document;
        // The network call runs on the print thread, so it never blocks the UI thread.
        mPrinterQueue.getPrinterHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    CloudManager cloudManager = CloudManager.getInstance();
                    showProgress(getString(R.string.printing));
                    boolean docPrinted = cloudManager.printDocument(
                            finalDocument, printer);
                    // Every branch hides the progress before showing its message, so no progress
                    // dialog is left open.
                    hideProgress();
                    showMessage(docPrinted ? getString(R.string.document_printed)
                            : getString(R.string.document_printing_error));
                } catch (ClientProtocolException e) {
                    hideProgress();
                    showMessage(getString(R.string.document_printing_error));
                } catch (IOException | ParserException e) {
                    hideProgress();
                    showMessage(getString(R.string.document_printing_error));
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the loop ends the print thread whenever the fragment stops, including during
        // printing.
        if (mPrinterQueue != null)
            mPrinterQueue.stopLoop();
    }

    private void login(Account account) {
        // AuthManager reports back through authSuccess or authError on this fragment.
        AuthManager authManager = AuthManager.getInstance();
        authManager.login(getActivity(), this, account);
    }

    @Override
    public void authSuccess(String accessToken) {
        // Posted to the print thread that printCertificate started before login, because fetching
        // printers is network work.
        mPrinterQueue.getPrinterHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    showProgress(getString(R.string.retrieving_printers));
                    // Kept so the CHOOSE_PRINTER result can pick a printer by index.
                    mPrinterList = CloudManager.getInstance().getPrinterList();
                    hideProgress();
                    showPrinterList(mPrinterList);
                } catch (IOException | ParserException e) {
                    hideProgress();
                    showMessage(getString(R.string.print_auth_error));
                }
            }
        });
    }

    @Override
    public void authError(Exception e) {
        // Any login failure shows the same auth error message.
        showMessage(getString(R.string.print_auth_error));
    }

    private void showPrinterList(List<Printer> printers) {
        // Display names are built on the calling thread; only the dialog is shown on the UI
        // thread.
        final String[] items = new String[printers.size()];
        for (int i = 0; i < printers.size(); i++)
            items[i] = printers.get(i).getDisplayName();
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ListFragmentDialog dialog = ListFragmentDialog.createInstance(
                        items, R.string.choose_printer);
                dialog.setTargetFragment(CertificateDetailsFragment.this,
                        CHOOSE_PRINTER);
                dialog.show(getFragmentManager(), null);
            }
        });

    }

}
