/*
 * Binds a list row that shows a picture: newInstance finds the recycle_item image view in the row,
 * and setItemText has Picasso load the given address into it.
 */
package com.landedex.hindijokesimages.holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.landedex.hindijokesimages.R;
import com.squareup.picasso.Picasso;

public class ImageHolder extends RecyclerView.ViewHolder {
    ImageView imageView;
    Context context;

    public ImageHolder(View view, ImageView imageView) {
        super(view);
        this.imageView = imageView;
        this.context = view.getContext();
    }

    public static ImageHolder newInstance(View view){
        ImageView imageView = view.findViewById(R.id.recycle_item);
        return new ImageHolder(view, imageView);
    }

    public void setItemText(String text) {
        // load the image from the given url
        Log.d(context.getClass().getSimpleName(), text);
        // Picasso fetches and decodes the image off the main thread and sets it on imageView once
        // it arrives, so the call returns at once.
        Picasso.with(context).load(text).into(imageView);
    }
}
