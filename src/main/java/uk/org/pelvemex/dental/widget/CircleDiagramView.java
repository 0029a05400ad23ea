/*
 * Draws a square ring chart: a full base disc, then a wedge from twelve o'clock running clockwise
 * over the spent fraction. The spent and remaining times are written along the outside of each
 * arc. setPercentage derives the fraction and both labels from spent minutes and total hours, then
 * invalidates; onDraw only reads those fields. onMeasure makes the height equal to the measured
 * width.
 */
package uk.org.pelvemex.dental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import uk.org.pelvemex.dental.R;

public class CircleDiagramView extends View {

    private static final int QUARTER_CIRCLE = 90;
    /**
     * Used both as a pixel inset (30) on each side, leaving room for text outside the circle, and
     * as extra degrees added to each text arc.
     */
    private static final int VIEW_SHIFT = QUARTER_CIRCLE / 3;
    private float percentage;
    private Paint paint;
    private Paint bgpaint;
    private Paint percentageTextPaint;
    private Paint basePercentageTextPaint;
    private RectF rect;
    private String spentHoursString;
    /**
     * Stays null until setPercentage runs, so no spent label is drawn before that.
     */
    private Path textPath;
    private Path basetextPath;
    private String totalHoursString;
    private int totHours;

    public CircleDiagramView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        percentage = 0f;
        init();
    }

    public CircleDiagramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        percentage = 0f;
        init();
    }

    public CircleDiagramView(Context context) {
        super(context);
        percentage = 0f;
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.stats_arc_color));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        bgpaint = new Paint();
        bgpaint.setColor(getContext().getResources().getColor(R.color.stats_base_color));
        bgpaint.setAntiAlias(true);
        bgpaint.setStyle(Paint.Style.FILL);

        rect = new RectF();

        percentageTextPaint = new Paint();
        percentageTextPaint.setTextSize(getResources().getDimension(R.dimen.stats_header_text_size));
        percentageTextPaint.setColor(getContext().getResources().getColor(R.color.stats_arc_color));
        percentageTextPaint.setTextAlign(Paint.Align.CENTER);

        basePercentageTextPaint = new Paint();
        basePercentageTextPaint.setTextSize(getResources().getDimension(R.dimen.stats_header_text_size));
        basePercentageTextPaint.setColor(getContext().getResources().getColor(R.color.stats_base_color));
        basePercentageTextPaint.setTextAlign(Paint.Align.CENTER);
        basetextPath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        setMeasuredDimension(measuredWidth, measuredWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        int s = VIEW_SHIFT;
        // For a width of 300, r is 240 and the rect spans 30 to 270 on both axes.
        int r = getWidth() - s * 2;
        rect.set(s, s, s + r, s + r);
        // Canvas angles run clockwise from three o'clock, so -90 starts at twelve o'clock;
        // useCenter true fills a pie wedge rather than an open arc.
        canvas.drawArc(rect, -QUARTER_CIRCLE, 360f, true, bgpaint);

        if (percentage != 0f) {
            // The sweep is percentage times 360; 0.25 gives a 90 degree wedge ending at three
            // o'clock.
            canvas.drawArc(rect, -QUARTER_CIRCLE, percentage * QUARTER_CIRCLE * 4, true, paint);
            if (textPath != null) {
                textPath.reset();
                // The path starts 30 degrees before the wedge and runs 60 degrees past its sweep,
                // so its midpoint is the wedge's middle; with centred text the label sits there,
                // and the -2 offset lifts it outward off the clockwise arc.
                textPath.addArc(rect, -QUARTER_CIRCLE - VIEW_SHIFT, percentage * QUARTER_CIRCLE * 4 + VIEW_SHIFT * 2);
                canvas.drawTextOnPath(spentHoursString, textPath, 0f, -2f, percentageTextPaint);
            }
        }
        basetextPath.reset();
        // Covers the remaining part in the same way: for 0.25 it starts at -30 and sweeps 330, so
        // its midpoint is 135 degrees, the middle of the unfilled 270.
        basetextPath.addArc(rect, -QUARTER_CIRCLE - VIEW_SHIFT + percentage * QUARTER_CIRCLE * 4,
                360f - percentage * QUARTER_CIRCLE * 4 + VIEW_SHIFT * 2);
        // The remaining label is drawn only while some minutes remain.
        if (totHours > 0) {
            canvas.drawTextOnPath(totalHoursString, basetextPath, 0f, -2f, basePercentageTextPaint);
        }
    }

    public void setPercentage(float spentHours, float totalHours) {
        // spentHours is used as minutes and totalHours as hours: spent 90 with total 3 gives 180 -
        // 90 = 90 remaining minutes and a fraction of 90 / 3 / 60 = 0.5.
        totHours = (int) (totalHours * 60 - spentHours);
        percentage = spentHours / totalHours / 60;
        totalHoursString = generateTimeString(totHours);
        // Spent time is truncated to whole minutes for its label.
        spentHoursString = generateTimeString((int) spentHours);
        textPath = new Path();
        basetextPath = new Path();
        invalidate();
    }

    /**
     * 125 gives "2h 5m", 60 gives "1h", 5 gives " 5m" with a leading space, and 0 gives an empty
     * string.
     */
    private String generateTimeString(int minutes) {
        int hours = minutes / 60;
        minutes %= 60;
        StringBuilder builder = new StringBuilder();
        if (hours != 0) {
            builder.append(hours).append("h");
        }
        if (minutes != 0) {
            builder.append(" ").append(minutes).append("m");
        }
        return builder.toString();
    }
}
