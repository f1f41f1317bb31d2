/*
 * Binds a text list row: newInstance finds the dealers_name_invite text view in the row, and
 * setItemText writes the given string into it.
 */
package com.landedex.hindijokesimages.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.landedex.hindijokesimages.R;

public class RecyclerItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Looked up once in newInstance, so binding a row never searches the view tree again.
     */
    private final TextView dealers_name;

    public RecyclerItemViewHolder(View view, TextView dealers_name) {
        super(view);
        this.dealers_name = dealers_name;
    }

    public static RecyclerItemViewHolder newInstance(View parent) {
        TextView dealers_name = parent.findViewById(R.id.dealers_name_invite);

        return new RecyclerItemViewHolder(parent, dealers_name);
    }

    public void setItemText(String text) {
        // set the TextView to the given text
        dealers_name.setText(text);
    }
}
