/*
 * Keeps the emoji call in place without changing the text, and the font metrics and size arguments
 * are ignored.
 */
package com.mibevel.widgets;

import android.graphics.Paint;

public class Emoji {

    /**
     * Emoji are drawn by the system font at the text's size; the only caller turns the result into
     * HTML, so the text comes back as it is.
     */
    public static CharSequence replaceEmoji(CharSequence cs, Paint.FontMetricsInt fontMetrics, int size) {
        return cs;
    }
}
