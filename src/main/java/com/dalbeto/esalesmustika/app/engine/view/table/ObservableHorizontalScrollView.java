/*
 * Horizontal scroll view that forwards each scroll-position change to one optional listener. It
 * passes the new and old offsets to the listener after the base class has handled the change. This
 * lets outside code, such as a table keeping columns aligned, react to scrolling.
 */
package com.dalbeto.esalesmustika.app.engine.view.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/****
 * Extends HorizontalScrollView and adds the ability to receive callbacks on changes to the scroll
 * position.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {
    /**
     * No listener is attached by default, so scrolling triggers no callback until one is set.
     */
    private ScrollViewListener listener = null;

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is called after the superclass update, so it sees the view already at the
        // new position.
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * Only one listener is kept. A new one replaces the old one, and passing null stops callbacks.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.listener = scrollViewListener;
    }
}
