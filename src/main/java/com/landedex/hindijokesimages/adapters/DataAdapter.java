/*
 * Maps a caller's list of content maps onto RecyclerView rows and drives paging from scrolling.
 * The list is kept, not copied, so getItemViewType, onBindViewHolder and getItemCount see whatever
 * the caller has added or removed by the time of the call. The constructor's scroll listener and
 * setLoaded share the loading flag: the listener sets it before calling onLoadMore, and only
 * setLoaded clears it. The caller must therefore call setLoaded after every fetch, failed ones
 * included, or paging stops.
 */
package com.landedex.hindijokesimages.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.landedex.hindijokesimages.R;
import com.landedex.hindijokesimages.holders.ColorHolder;
import com.landedex.hindijokesimages.holders.ImageHolder;
import com.landedex.hindijokesimages.holders.RecyclerItemViewHolder;
import com.landedex.hindijokesimages.listeners.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the given list, which the caller keeps adding to. The code picks the row kind: 0 text,
 * 1 image, 2 colour; row 0 of a text list also holds the header. A null entry is the loading row.
 * When the last row comes into view the OnLoadMoreListener is called, and not again until
 * setLoaded().
 */
public class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kinds 0 to 2 double as the code values, so getItemViewType can return code itself; 3 and 4
     * are chosen only by position and by a null entry.
     */
    private static final int VIEW_TEXT = 0;
    private static final int VIEW_IMAGE = 1;
    private static final int VIEW_COLOR = 2;
    private static final int VIEW_HEADER = 3;
    private static final int VIEW_LOADING = 4;
    private final ArrayList<HashMap<String, String>> itemList;
    private final int code;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;

    public DataAdapter(ArrayList<HashMap<String, String>> itemList, RecyclerView recyclerView, int code) {
        this.itemList = itemList;
        this.code = code;
        // Read and cast once here, so the RecyclerView must already have a LinearLayoutManager
        // when the adapter is built.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This matches only while the final row, often the loading row, is on screen. For
                // example, with 11 rows the last visible position must be 10.
                if (!loading && onLoadMoreListener != null
                        && layoutManager.findLastVisibleItemPosition() == getItemCount() - 1) {
                    // Set before the call, so scroll events that arrive during the fetch do not
                    // call onLoadMore again.
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemViewType(int position) {
        if (itemList.get(position) == null) {
            return VIEW_LOADING;
        }
        // Example: code 0 with entries [a, b, null] gives types 3, 0, 4; code 1 with the same
        // entries gives 1, 1, 4.
        return position == 0 && code == VIEW_TEXT ? VIEW_HEADER : code;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_LOADING:
                // ViewHolder is abstract, hence the empty subclass; the progress layout needs no
                // binding.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.progress_item, parent, false)) {
                };
            case VIEW_HEADER:
                return RecyclerItemViewHolder.newInstance(inflater.inflate(R.layout.header_item, parent, false));
            case VIEW_IMAGE:
                return ImageHolder.newInstance(inflater.inflate(R.layout.image_item, parent, false));
            case VIEW_COLOR:
                return ColorHolder.newInstance(inflater.inflate(R.layout.color_item, parent, false));
            // VIEW_TEXT rows, and any other view type not listed above, get the plain text layout.
            default:
                return RecyclerItemViewHolder.newInstance(inflater.inflate(R.layout.recycler_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> item = itemList.get(position);
        // Loading rows have nothing to bind.
        if (item == null) {
            return;
        }
        String content = item.get("content");
        if (holder instanceof ImageHolder) {
            ((ImageHolder) holder).setItemText(content);
        } else if (holder instanceof ColorHolder) {
            ((ColorHolder) holder).setItemText(content);
        } else {
            ((RecyclerItemViewHolder) holder).setItemText(content);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
