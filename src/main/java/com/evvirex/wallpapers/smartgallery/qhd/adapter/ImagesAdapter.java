/*
 * Feeds a RecyclerView grid of wallpaper thumbnails from a shared list of ImageEntity objects,
 * each row showing a like icon and like count. A tap on a thumbnail opens GalleryActivity for a
 * result, passing the whole list and the paging state so the gallery can continue from the same
 * position. A tap on the like area flips the entity's liked state and count in place, animates the
 * icon and posts the change. The list, pageCount and totalCount are shared with the hosting
 * activity and grow through addItems as further pages arrive.
 */
package com.evvirex.wallpapers.smartgallery.qhd.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evvirex.wallpapers.smartgallery.qhd.R;
import com.evvirex.wallpapers.smartgallery.qhd.Utils;
import com.evvirex.wallpapers.smartgallery.qhd.activity.GalleryActivity;
import com.evvirex.wallpapers.smartgallery.qhd.activity.MainActivity;
import com.evvirex.wallpapers.smartgallery.qhd.background.LikeImageTask;
import com.evvirex.wallpapers.smartgallery.qhd.entity.ImageEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImagesViewHolder> {

    private ArrayList<ImageEntity> list;
    private Activity context;
    /**
     * Public so the host can update it once the server reports the total. It is forwarded to the
     * gallery as "totalCount".
     */
    public int totalCount;
    private String sorting;
    /**
     * Number of pages loaded so far. It is sent to the gallery and goes up by one in addItems.
     */
    private int pageCount;
    private String tag;
    private Drawable likedDrawable;
    private Drawable dislikeDrawable;
    /**
     * Two-frame arrays for TransitionDrawable, ordered from the old icon to the new one. This
     * makes the cross-fade run toward the new state.
     */
    private Drawable[] likeTransition;
    private Drawable[] dislikeTransition;

    public ImagesAdapter(Activity context, ArrayList<ImageEntity> list, String sorting, int pageCount, String tag,
                         int totalCount) {

        this.list = list;
        this.context = context;
        this.sorting = sorting;
        this.pageCount = pageCount;
        this.tag = tag;
        this.totalCount = totalCount;
        likedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_favorite_liked);
        dislikeDrawable = ContextCompat.getDrawable(context, R.drawable.ic_favorite_white);
        likeTransition = new Drawable[]{dislikeDrawable, likedDrawable};
        dislikeTransition = new Drawable[]{likedDrawable, dislikeDrawable};
    }

    /**
     * Keys are indexes into list and values are the new liked state. likeCount moves by one only
     * when the state actually flips. For example, an item with isLiked true and likeCount 5 that
     * receives false ends with 4, and one that receives true stays at 5. Rows are not rebound
     * here.
     */
    public void updateLikes(HashMap<Integer, Boolean> positions) {
        for (Map.Entry<Integer, Boolean> entry : positions.entrySet()) {
            if (list.get(entry.getKey()).isLiked) {
                if (!entry.getValue()) {
                    list.get(entry.getKey()).likeCount--;
                }
            } else {
                if (entry.getValue()) {
                    list.get(entry.getKey()).likeCount++;
                }
            }
            list.get(entry.getKey()).isLiked = entry.getValue();
        }
    }

    @Override
    public ImagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View convertView = LayoutInflater.from(context).inflate(R.layout.image_item, parent, false);
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final ImagesViewHolder holder = new ImagesViewHolder(convertView);
        holder.imageView = imageView;
        holder.likeIcon = (ImageView) convertView.findViewById(R.id.likeIcon);
        holder.likeView = convertView.findViewById(R.id.likeLayout);
        holder.likeCount = (TextView) convertView.findViewById(R.id.likeCount);
        // The listeners are set once per holder. They read getLayoutPosition at click time, so a
        // recycled holder acts on the item it currently shows.
        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int selectedPosition = holder.getLayoutPosition();
                Intent intent = new Intent(context, GalleryActivity.class);
                intent.putParcelableArrayListExtra("list", list);
                intent.putExtra("position", selectedPosition);
                intent.putExtra("pagecount", pageCount);
                // The cast requires the adapter's Activity to be a MainActivity.
                intent.putExtra("categoryId", Integer.toString(((MainActivity) context).getCategoryId()));
                intent.putExtra("sorting", sorting);
                intent.putExtra("tag", tag);
                intent.putExtra("totalCount", totalCount);
                context.startActivityForResult(intent, Utils.GALLERY_CODE);
            }
        });
        holder.likeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The state and count are changed on the shared entity before the request goes
                // out, so the UI updates at once. The count goes up when the item becomes liked
                // and down when it is unliked.
                ImageEntity imageEntity = ImagesAdapter.this.list.get(holder.getLayoutPosition());
                imageEntity.isLiked = !imageEntity.isLiked;
                imageEntity.likeCount = imageEntity.isLiked ? imageEntity.likeCount + 1 : imageEntity.likeCount - 1;
                holder.likeCount.setText("" + imageEntity.likeCount);
                likeImage(holder.likeIcon, imageEntity.isLiked, imageEntity);
                ImagesAdapter.this.list.set(holder.getLayoutPosition(), imageEntity);
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {

        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(ImagesViewHolder holder, int position) {

        ImageEntity image = list.get(position);
        // Binding sets the final icon directly. The animated transition is used only when the user
        // taps.
        holder.likeIcon.setImageDrawable(image.isLiked ? likedDrawable : dislikeDrawable);
        holder.likeCount.setText("" + image.likeCount);
        // Loads the thumbnail through Glide. DiskCacheStrategy.ALL keeps both the source and the
        // resized result on disk for later binds.
        Glide.with(context).load(image.simpleUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
    }

    private void likeImage(ImageView icon, boolean isLiked, ImageEntity entity) {
        TransitionDrawable transitionDrawable = new TransitionDrawable(isLiked ? likeTransition : dislikeTransition);
        icon.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(400);
        Utils.SaveLike(entity);
        String s = isLiked ? "http://wallpapers.example:90/api/v6/wallpaper/like/" : "http://wallpapers.example:90/api/v6/wallpaper/dislike/";
        new LikeImageTask().execute(s + entity.id + "/" + Uri.encode(Utils.GetAccountEmail(context)));
    }

    /**
     * Appends a newly fetched page to the shared list. The gallery opened afterwards receives the
     * incremented pageCount, and notifyDataSetChanged rebinds every row.
     */
    public void addItems(List<ImageEntity> list) {

        this.list.addAll(list);
        pageCount++;
        notifyDataSetChanged();
    }

    static class ImagesViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        View likeView;
        ImageView likeIcon;
        TextView likeCount;

        public ImagesViewHolder(View itemView) {
            super(itemView);
        }
    }
}
