/*
 * Draws a circular progress ring: a full oval track in one color, with an arc in the progress
 * color laid over it. The arc's sweep follows the value last given to setProgress. Each
 * setProgress call invalidates the view, so the next onDraw redraws the arc at its new length.
 */
package com.alsanex.phone.reverse.lookup.caller.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.alsanex.phone.reverse.lookup.caller.R;

/**
 * A ring that fills clockwise from the top as the search progresses.
 */
public class CircleProgress extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both paints stroke 8 dp, converted to pixels with the screen density.
        float width = 8 * getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[]{track, arc}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
        }
        track.setColor(ContextCompat.getColor(context, R.color.colorProgressTrack));
        arc.setColor(ContextCompat.getColor(context, R.color.colorProgress));
    }

    /**
     * Takes 1 to 100 and redraws.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting the bounds by half the stroke keeps the whole stroke inside the view; without
        // it, the outer half would be clipped at the edges.
        float inset = arc.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, track);
        // -90 degrees is the top of the ring. Progress 25 sweeps 360 * 25 / 100 = 90 degrees, a
        // quarter of the ring, and the float factor keeps the division from truncating.
        canvas.drawArc(bounds, -90, 360f * progress / 100, false, arc);
    }
}
