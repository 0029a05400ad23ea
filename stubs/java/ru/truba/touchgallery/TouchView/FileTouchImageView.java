/*
 * Stand-in for TouchGallery's FileTouchImageView, which no registry serves: it shows the image
 * file it is given, scaled to fit, without the library's pinch zoom.
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class FileTouchImageView extends ImageView {

    public FileTouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setUrl(String path) {
        // Decodes the file at full size on the calling thread.
        setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
