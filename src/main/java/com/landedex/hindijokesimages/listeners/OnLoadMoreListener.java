package com.landedex.hindijokesimages.listeners;

/**
 * Called when the last rows of a list come into view.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
