/*
 * Callback that LoopView calls after a swipe, passing the new front index and its child view.
 */
package com.norvania.cinema.view;

import android.view.View;

public interface OnItemSelectedListener {
    void selected(int item, View view);
}
