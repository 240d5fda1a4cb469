/*
 * Draws the image as usual, then strokes a one-pixel, semi-transparent white outline along the
 * edges of the canvas clip area.
 */
package net.valvato.framework.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class OriginalImageView extends ImageView {
    private Rect rec = new Rect();
    private Paint mOutlinePaint = new Paint();

    public OriginalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOutlinePaint.setColor(0x77ffffff);
        mOutlinePaint.setStrokeWidth(1);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(rec);
        // Rect right and bottom are exclusive, so pulling them in by one keeps the stroke on the
        // last visible column and row; a 100x50 clip is outlined from 0 to 99 and 0 to 49.
        rec.bottom = rec.bottom - 1;
        rec.right = rec.right - 1;
        canvas.drawRect(rec, mOutlinePaint);
    }
}
