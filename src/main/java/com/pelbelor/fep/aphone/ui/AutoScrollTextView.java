/*
 * Shows a list of strings one line at a time, sliding each new line up into place and advancing on
 * a timer. setTextList loads the strings, and scrollNext or scrollPrevious post a message to a
 * main-looper handler. The handler moves currentIndex with wraparound, swaps the text in, and,
 * while more than one string exists, schedules the next advance after interval milliseconds. Both
 * TextViews built by makeView report currentIndex to the registered ItemClickListener when tapped.
 * Styled attributes must be read before setupAnimations, because setFactory builds the views from
 * padding, colour and text size straight away.
 */
package com.pelbelor.fep.aphone.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pelbelor.fep.aphone.R;

import java.util.ArrayList;

public class AutoScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private Context               context;
    ArrayList<String>             textList;
    /**
     * 动画持续的时间
     */
    private int                   animDuration = 300;
    private float                 textSize     = 17.5f;
    private int                   padding      = 0;
    Handler                       handler;
    private static final int      MSG_NEXT     = 1001;
    private static final int      MSG_PREVIOUS = 1002;
    int                           interval     = 3000;
    ItemClickListener             itemClickListener;
    private int                   textColor = 0xFF000000;
    int currentIndex = -1;

    public void setOnItemClickListener(ItemClickListener listener) 
    {
        this.itemClickListener = listener;
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        this.context = context;
        
        // Indices map to 0 text size, 1 padding, 2 animation duration, 3 interval, 4 colour. The
        // default 17.5sp is converted to pixels here because makeView applies the size in
        // COMPLEX_UNIT_PX.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.autoScrollHeight);
        textSize = a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics())); 
        padding = (int) a.getDimension(1, 0);
        interval = a.getInteger(3, 3000);
        animDuration = a.getInteger(2, 300);
        textColor = a.getColor(4, Color.BLACK);
        a.recycle();
        
        // Must follow the attribute reads: setFactory creates both switcher views immediately, and
        // the animations take animDuration at construction.
        setupAnimations();
    }

    public AutoScrollTextView(Context context) 
    {
        this(context, null);
        this.context = context;
    }

    private void setupAnimations() 
    {
        textList = new ArrayList<String>();
        
        handler = new ScrollHandler(this);    
        setFactory(this);
        // Incoming text starts 100 px below and slides up to rest; outgoing text slides from rest
        // to 100 px above, so lines move upward.
        Animation in = new TranslateAnimation(0.0f, 0.0f, 100.0f, 0.0f);
        in.setDuration(animDuration);
        in.setInterpolator(new AccelerateInterpolator());
        Animation out = new TranslateAnimation(0.0f, 0.0f, 0.0f, -100.0f);
        out.setDuration(animDuration);
        out.setInterpolator(new AccelerateInterpolator());
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setTextList(ArrayList<String> list) 
    {
        textList.clear();
        textList.addAll(list);
        // Resetting to -1 makes the next MSG_NEXT show index 0 and blocks item clicks until then.
        // Nothing is shown or scheduled here, so a caller starts display with scrollNext.
        currentIndex = -1;
    }

    public void scrollNext() 
    {
        handler.sendEmptyMessage(MSG_NEXT);
    }

    public void scrollPrevious() 
    {
        handler.sendEmptyMessage(MSG_PREVIOUS);
    }

    @Override
    public View makeView() 
    {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        t.setMaxLines(1);
        t.setPadding(padding, padding, padding, padding);
        t.setTextColor(textColor);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        t.getPaint().setFakeBoldText(true);
        t.setClickable(true);
        t.setOnClickListener(new ViewClickListener(this));
        return t;
    }

    public interface ItemClickListener 
    {
        void onItemClick(int index);
    }

    static class ScrollHandler extends Handler
    {
        private final AutoScrollTextView view;

        ScrollHandler(AutoScrollTextView view)
        {
            // Bound to the main looper, so setText runs on the UI thread even when scrollNext is
            // called from another thread.
            super(Looper.getMainLooper());
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg)
        {
            int size = view.textList.size();
            // With an empty list nothing is shown and no further message is scheduled, so
            // auto-scrolling stops.
            if (size == 0) {
                return;
            }
            // Dropping any queued MSG_NEXT restarts the timer after a manual scroll and keeps a
            // single auto-advance chain alive.
            removeMessages(MSG_NEXT);
            if (msg.what == MSG_PREVIOUS) {
                // Wraps backwards. With size 3, index -1 or 0 becomes 2, and index 2 becomes 1.
                view.currentIndex = view.currentIndex <= 0 ? size - 1 : view.currentIndex - 1;
            } else {
                // Wraps forwards. With size 3, index 2 becomes 0, and -1 becomes 0.
                view.currentIndex = (view.currentIndex + 1) % size;
            }
            view.setText(view.textList.get(view.currentIndex));
            // A single string stays static instead of re-animating itself every interval.
            if (size > 1) {
                sendEmptyMessageDelayed(MSG_NEXT, view.interval);
            }
        }
    }

    static class ViewClickListener implements OnClickListener
    {
        private final AutoScrollTextView view;

        ViewClickListener(AutoScrollTextView view)
        {
            this.view = view;
        }

        @Override
        public void onClick(View v)
        {
            // An index of -1 means no text has been shown since the last setTextList, so the click
            // is ignored.
            if (view.itemClickListener != null && view.currentIndex >= 0) {
                view.itemClickListener.onItemClick(view.currentIndex);
            }
        }
    }
}
