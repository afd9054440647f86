/*
 * Callback through which a list adapter reports taps and long presses on rows, by adapter
 * position.
 */
package com.galvatec.fileexplorer;

import android.view.View;

public interface ClickListener {
    void onItemClicked(View view, int position);

    boolean onItemLongClicked(View view, int position);
}
