/*
 * Receives the position of a clicked row from BaseBindingRecyclerAdapter; the value can be -1.
 */
package com.fentalio.dqt.callback;

public interface OnItemClickListener {
    void onItemClick(int position);
}
