/*
 * Stand-in for the zxing fragment library's scanner, which no registry serves. A device camera
 * can't be had: the view is an empty frame where the preview would be, and each camera frame
 * handed to onPreviewFrame (a luminance plane, as a camera's NV21 preview starts with) is decoded
 * with ZXing core. A decoded code goes to the result callback.
 */
package com.welcu.android.zxingfragmentlib;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.MultiFormatReader;

public class BarCodeScannerFragment extends Fragment {

    public interface IResultCallback {
        void result(Result lastResult);
    }

    private IResultCallback mCallBack;

    public void setmCallBack(IResultCallback callBack) {
        mCallBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty frame with no camera or preview, unlike the library's fragment, which opens the
        // camera.
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Decodes one frame; a frame with no code in it is skipped, as a live preview would be.
     *
     * @return whether a code was found
     */
    public boolean onPreviewFrame(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            if (mCallBack != null) {
                mCallBack.result(result);
            }
            return true;
        } catch (NotFoundException e) {
            return false;
        }
    }
}
