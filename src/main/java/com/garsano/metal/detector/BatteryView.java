/*
 * Draws a battery gauge: a white outline with a terminal cap, and an inner bar whose width follows
 * the level. The bar's colour follows the charging flag. Each setter stores its value and calls
 * invalidate, so onDraw repaints with the new state.
 */
package com.garsano.metal.detector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery outline filled in proportion to the level, green when discharging and blue while
 * charging.
 */
public class BatteryView extends View {
    private static final int FILL_COLOR = 0xff4caf50;
    private static final int CHARGING_COLOR = 0xff2196f3;
    private final Paint paint = new Paint();
    private int mLevel;
    private boolean mCharging;

    public BatteryView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param level the battery level from 0 to 100
     */
    public void setmLevel(final int level) {
        mLevel = level;
        invalidate();
    }

    public void setmCharging(final boolean charging) {
        mCharging = charging;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final float width = getWidth();
        final float height = getHeight();
        // The stroke is a tenth of the height, the body takes nine tenths of the width, and the
        // cap takes the rest. Example: a 100x40 view gets stroke 4 and body 90.
        final float stroke = height / 10;
        final float body = width - width / 10;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // The rectangle is inset by half the stroke so the stroked edge stays inside the view.
        canvas.drawRect(stroke / 2, stroke / 2, body - stroke / 2, height - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        // the terminal cap on the right
        canvas.drawRect(body, height / 3, width, height * 2 / 3, paint);
        paint.setColor(mCharging ? CHARGING_COLOR : FILL_COLOR);
        final float inside = body - 2 * stroke;
        // The fill spans the inner width scaled by level/100, and negative levels clamp to an
        // empty bar. With body 90 and stroke 4 the inner width is 82, so level 50 fills from x=4
        // to x=45.
        canvas.drawRect(stroke, stroke, stroke + inside * Math.max(mLevel, 0) / 100f,
                height - stroke, paint);
    }
}
