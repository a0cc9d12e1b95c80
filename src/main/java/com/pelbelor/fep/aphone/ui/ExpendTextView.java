package com.pelbelor.fep.aphone.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text cut to a few lines; a tap on its click view shows it whole, and the next tap cuts it
 * again.
 */
public class ExpendTextView extends TextView {

    private int expendMaxLines = Integer.MAX_VALUE;
    private boolean expended = false;

    public ExpendTextView(Context context) {
        super(context);
    }

    public ExpendTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpendMaxLines(int lines) {
        expendMaxLines = lines;
        expended = false;
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(lines);
    }

    public void setExpendClickView(View clickView) {
        clickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expended = !expended;
                setMaxLines(expended ? Integer.MAX_VALUE : expendMaxLines);
            }
        });
    }
}
