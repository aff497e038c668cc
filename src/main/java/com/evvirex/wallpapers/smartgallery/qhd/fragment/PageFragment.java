/*
 * Shows one image in a zoomable TouchImageView, loading its medium-size URL through Glide with
 * full disk caching, and lays out its non-empty tags as styled chips. Clicking a chip hands the
 * tag text to the host GalleryActivity and goes back. A caller sets the item with setItem before
 * the view is created. It can later swap in a full-resolution bitmap with setFullImage and read
 * isFull to learn whether that happened.
 */
package com.evvirex.wallpapers.smartgallery.qhd.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evvirex.wallpapers.smartgallery.qhd.R;
import com.evvirex.wallpapers.smartgallery.qhd.Utils;
import com.evvirex.wallpapers.smartgallery.qhd.activity.GalleryActivity;
import com.evvirex.wallpapers.smartgallery.qhd.entity.ImageEntity;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

import ooo.oxo.library.widget.TouchImageView;

public class PageFragment extends Fragment {
    private TouchImageView imageView;
    private ImageEntity item = null;
    private boolean full = false;

    /**
     * Must be called before onCreateView. With a null item the view setup throws, and the catch
     * only reports it.
     */
    public void setItem(ImageEntity item) {
        this.item = item;
    }

    public boolean isFull() {
        return full;
    }

    /**
     * Valid only after onCreateView and while the view's drawable is a BitmapDrawable, as after
     * setFullImage; otherwise the cast throws.
     */
    public Bitmap getBitmap() {
        return (((BitmapDrawable) imageView.getDrawable()).getBitmap());
    }

    public void setFullImage(Bitmap bitmap) {
        full = true;
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page, container, false);

        imageView = (TouchImageView) rootView.findViewById(R.id.image);

        try {
            Glide.with(PageFragment.this).load(item.medUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

            if (item.tags != null && item.tags.length > 0) {
                TagView tagView = (TagView) rootView.findViewById(R.id.tagview);
                for (String tag:item.tags) {
                    // Empty tag strings are skipped so that no blank chips appear.
                    if (!tag.equals("")) {
                        Tag btn = new Tag(tag);
                        btn.tagTextColor = ContextCompat.getColor(getActivity(), android.R.color.white);
                        btn.layoutColor = ContextCompat.getColor(getActivity(), R.color.tagbg);
                        btn.radius = 10f;
                        btn.isDeletable = false;
                        btn.tagTextSize = 14f;
                        btn.layoutBorderSize = 1f;
                        btn.layoutBorderColor = ContextCompat.getColor(getActivity(), android.R.color.white);
                        tagView.addTag(btn);
                    }
                }

                tagView.setOnTagClickListener(new OnTagClickListener() {
                    @Override
                    public void onTagClick(Tag tag, int position) {
                        // The host activity must be a GalleryActivity. onBackPressed leaves this
                        // page after the tag has been stored.
                        GalleryActivity activity = (GalleryActivity) getActivity();
                        activity.setSelectedTag(tag.text);
                        activity.onBackPressed();
                    }
                });
            }
        } catch (Exception e) {
            // A failure while loading the image or building the tags is reported, and the view is
            // still returned.
            Utils.SendException(e);
        }


        return rootView;
    }
}
