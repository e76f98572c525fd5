package com.game.train;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * What the states draw with, on the canvas of the current frame.
 */
public class Painter {
    private Canvas canvas;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Painter() {
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void drawImage(Bitmap image, int x, int y) {
        canvas.drawBitmap(image, x, y, null);
    }

    /**
     * Draws text centred on x, with its baseline at y.
     */
    public void drawString(String text, int x, int y, int color, int size) {
        textPaint.setColor(color);
        textPaint.setTextSize(size);
        canvas.drawText(text, x, y, textPaint);
    }
}
