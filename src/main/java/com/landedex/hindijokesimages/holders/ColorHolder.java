/*
 * Binds a list row that shows a solid color: newInstance finds the recycle_item_color image view
 * in the row, and setItemText fills that view's background with the color given as an integer
 * string.
 */
package com.landedex.hindijokesimages.holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.landedex.hindijokesimages.R;

public class ColorHolder extends RecyclerView.ViewHolder {
    ImageView imageView;
    Context context;

    public ColorHolder(View view, ImageView imageView) {
        super(view);
        this.imageView = imageView;
        this.context = view.getContext();
    }

    public static ColorHolder newInstance(View view){
        ImageView imageView = view.findViewById(R.id.recycle_item_color);
        return new ColorHolder(view, imageView);
    }

    public void setItemText(String text) {
        // text holds the color as an integer string
        Log.d(context.getClass().getSimpleName(), text);
        // The string is parsed as a signed decimal ARGB int, so "-65536" (0xFFFF0000) gives opaque
        // red; text that is not a decimal int throws NumberFormatException.
        imageView.setBackgroundColor(Integer.parseInt(text));
    }
}
