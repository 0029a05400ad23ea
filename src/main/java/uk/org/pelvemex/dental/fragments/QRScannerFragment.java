/*
 * Wraps a barcode scanner fragment and registers itself as the result callback. A decoded code's
 * text goes to the API through MainActivity, followed by a toast, and the back stack is popped to
 * leave the scanner. The scanner also closes itself when a message dialog returns OK.
 */
package uk.org.pelvemex.dental.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.welcu.android.zxingfragmentlib.BarCodeScannerFragment;

import uk.org.pelvemex.dental.MainActivity;
import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.widget.dialog.MessageDialog;

public class QRScannerFragment extends BarCodeScannerFragment implements BarCodeScannerFragment.IResultCallback{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The callback is registered before super builds the scanner view, so results have
        // somewhere to go.
        setmCallBack(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void result(Result lastResult) {
        ((MainActivity)getActivity()).getApi().doQrCode(lastResult.getText());
        ((MainActivity)getActivity()).showToastResource(R.string.scan_complete_dialog_title);
        getActivity().getFragmentManager().popBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both dialog codes share one branch, and only RESULT_OK closes the scanner. Other codes
        // and other results are ignored, and there is no super call.
        switch (requestCode) {
            case MessageDialog.DIALOG_FRAGMENT_REQUEST_CODE:
            case MessageDialog.ON_CONNECTION_ERROR_REQUEST_CODE:
                if(resultCode == Activity.RESULT_OK) {
                    getActivity().getFragmentManager().popBackStack();
                }
        }
    }
}
