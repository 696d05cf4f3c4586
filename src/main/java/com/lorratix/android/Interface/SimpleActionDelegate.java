/*
 * Callback for a delete button pressed on the row at a position.
 */
package com.lorratix.android.Interface;

public interface SimpleActionDelegate {
    void onDeleteBtnClicked(int position);
}
