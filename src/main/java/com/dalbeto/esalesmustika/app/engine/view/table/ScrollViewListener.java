package com.dalbeto.esalesmustika.app.engine.view.table;

/****
 * Interface so outside classes can make calls that will be used for callbacks
 * for scroll events.
 */
public interface ScrollViewListener {
    /**
     * Called after every horizontal scroll change with new x/y and previous x/y.
     */
    void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
}
