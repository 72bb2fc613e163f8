/*
 * Builds list rows for ItemDetails from the layout given at construction: a title, a description
 * shortened with Utils.Left and rendered as HTML, and a thumbnail loaded through the shared
 * ImageLoader. add, clear, getCount and getItem all use the items field, which the constructor
 * points at the same list it passes to the superclass. Thumbnails are loaded only when the
 * preference allows it and only for positions up to EMSConstants.listthumbcount. Which image size
 * is loaded depends on the layout and on whether the device is a tablet.
 */
package com.tortenix.nurseryrhymes;

import Utility.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class VideoImageListAdapter extends ArrayAdapter<ItemDetails> {

    /**
     * Replaced in the constructor by the caller's list, so changes to that list show up in the
     * rows.
     */
    List<ItemDetails> items = new ArrayList<ItemDetails>();
    private int LayoutResourceID;
    SharedPreferences sharedPrefs;

    final Object mLock = new Object();

    boolean IsTablet = false;

    /**
     * Static, so each new adapter replaces the inflater used by all instances.
     */
    static LayoutInflater inflater = null;
    ImageLoader imageLoader;


    public VideoImageListAdapter(Context context, int LayoutResource,
                                 List<ItemDetails> objects) {
        super(context, LayoutResource, objects);

        LayoutResourceID = LayoutResource;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        IsTablet = Utils.isTablet(context);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));

        items = objects;
    }

    /**
     * Only swaps the list reference; no change notification is sent from here.
     */
    public void changeData(List<ItemDetails> objects) {
        items = objects;
    }

    @Override
    public void add(ItemDetails object) {
        items.add(object);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public ItemDetails getItem(int index) {
        return this.items.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // A recycled row is reused as is, so every field below is set again for the new item.
        if (row == null) {
            row = inflater.inflate(LayoutResourceID, parent, false);

        }

        ItemDetails song = getItem(position);

        TextView list_title = (TextView) row.findViewById(R.id.text_name);
        TextView list_details = (TextView) row.findViewById(R.id.text_desc);

        ImageView list_image = (ImageView) row.findViewById(R.id.image);

        list_title.setText(song.ItemTitle);
        list_details.setText(Html.fromHtml(Utils.Left(song.ItemDesc, 300)));

        // Both bounds matter: the preference defaults to on, and the comparison is inclusive, so a
        // limit of 10 would load images for rows 0 through 10, eleven rows.
        if (sharedPrefs.getBoolean("pref_videothumb", true)
                && position <= EMSConstants.listthumbcount) {

            if (IsTablet) {

                // On tablets the compact layout gets the medium image and the full layout the
                // high-resolution one; phones always get the medium image.
                if (LayoutResourceID == R.layout.rowsimple_masterdetail) {
                    imageLoader.displayImage(song.imageMediumURL(), list_image);

                } else {
                    imageLoader.displayImage(song.imageHighURL(), list_image);

                }

            } else {
                imageLoader.displayImage(song.imageMediumURL(), list_image);
            }

        } else {

            // Rows without a thumbnail get the placeholder image, which also clears any image left
            // on a recycled row.
            list_image.setImageResource(R.drawable.appitem);

        }

        // Only the full row layout has the extra title shown over the image.
        if (LayoutResourceID == R.layout.row_masterdetail) {

            TextView image_text_name = (TextView) row
                    .findViewById(R.id.image_text_name);

            image_text_name.setText(song.ItemTitle);
        }

        return row;

    }

}
