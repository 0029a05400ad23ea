/*
 * ImageView with a folder drawable as its background. When built with text, it draws that text
 * centred horizontally, a fixed distance above the vertical centre.
 */
package uk.org.pelvemex.dental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import uk.org.pelvemex.dental.R;

public class FolderWithTextImageView extends ImageView {

    private static final int FOLDER_TITLE_Y_SHIFT = 20;

    private String textToDraw;
    private Paint paint;

    /**
     * Leaves textToDraw and paint null, so onDraw draws only the image and background.
     */
    public FolderWithTextImageView(Context context) {
        super(context);
        init();
    }

    public FolderWithTextImageView(Context context, String text) {
        super(context);
        textToDraw = text;
        paint = new Paint();
        paint.getFontMetrics();
        paint.setTextSize(getResources().getDimension(R.dimen.certificate_folder_text_size));
        paint.setColor(getResources().getColor(R.color.gray_light));
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.folder);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textToDraw != null) {
            // x is half the width minus half the measured text width, which centres the text; y
            // puts the baseline 20 pixels above the vertical centre.
            canvas.drawText(
                    textToDraw,
                    getWidth()/2 - paint.measureText(textToDraw) / 2,
                    getHeight() / 2 - FOLDER_TITLE_Y_SHIFT,
                    paint);
        }
    }


}
