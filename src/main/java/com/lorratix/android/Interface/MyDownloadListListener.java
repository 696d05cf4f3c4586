/*
 * Click callbacks for a download list row, each given the position of the row.
 */
package com.lorratix.android.Interface;

public interface MyDownloadListListener {
    void onBlueBtnClick(int position);
    void onGrayBtnClick(int position);
    void onRedBtnClick(int position);
    void onSelfClick(int position);
    void onDeleteBtnClick(int position);
    void onShowFileBtnClick(int position);
}
