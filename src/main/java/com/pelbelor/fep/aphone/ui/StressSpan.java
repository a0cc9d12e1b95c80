/*
 * Replaces a run of text with the same glyphs drawn in the span's colour, then draws the mark
 * drawable centred above them. getSize keeps the width and line metrics of plain text, so the
 * layout does not shift. draw restores the paint's colour because that paint is shared with the
 * rest of the line.
 */
package com.pelbelor.fep.aphone.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * A stressed word: drawn in its colour, with the stress mark above its middle.
 */
public class StressSpan extends ReplacementSpan {

    /**
     * Text colour used only while this span draws.
     */
    private final int color;
    /**
     * May be null, in which case only the coloured text is drawn.
     */
    private final Drawable mark;

    public StressSpan(int color, Drawable mark) {
        this.color = color;
        this.mark = mark;
    }

    /**
     * Copies the paint's own font metrics into fm, so the line height matches unstyled text, and
     * returns the rounded text width.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {
        // Saves the colour so the shared paint goes back unchanged for the text drawn after this
        // span.
        int oldColor = paint.getColor();
        paint.setColor(color);
        canvas.drawText(text, start, end, x, y, paint);
        paint.setColor(oldColor);
        if (mark != null) {
            float width = paint.measureText(text, start, end);
            // The mark is a square a quarter of the text size, at least 1 px. For text size 40,
            // width 60 and x 0, size is 10 and left is 25.
            int size = Math.max(1, (int) (paint.getTextSize() / 4));
            int left = (int) (x + width / 2 - size / 2f);
            // ascent is negative, so with ascent -37 the mark's top sits at y - 47, 10 px above
            // the glyph tops.
            int markTop = (int) (y + paint.ascent()) - size;
            mark.setBounds(left, markTop, left + size, markTop + size);
            mark.draw(canvas);
        }
    }
}
