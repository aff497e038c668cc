/*
 * Shows the category menu as a RecyclerView and highlights exactly one row, the one at
 * selectedPosition. Tapping a row records it as selected, tells MainActivity to switch to that
 * category's id and redraws so the highlight moves. Ids 0, -1 and -2 get built-in icons, while
 * every other category loads its icon from its URL.
 */
package com.evvirex.wallpapers.smartgallery.qhd.adapter;

import android.content.Context;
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
import com.evvirex.wallpapers.smartgallery.qhd.activity.MainActivity;
import com.evvirex.wallpapers.smartgallery.qhd.entity.CategoryEntity;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.CategoryViewHolder>  {

    private Context context;
    private ArrayList<CategoryEntity> categories;
    /**
     * The row at index 2 starts highlighted. getCurrentCategoryId reports that row's id until a
     * tap or setSelectedPosition changes it.
     */
    private int selectedPosition = 2;
    private LayoutInflater layoutInflater;

    /**
     * Reads categories at selectedPosition, so the list must hold more than selectedPosition
     * entries.
     */
    public int getCurrentCategoryId() {

        return categories.get(selectedPosition).id;
    }

    public MenuAdapter(Context context, ArrayList<CategoryEntity> categories) {

        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View convertView = layoutInflater.inflate(R.layout.menu_item, parent, false);
        final CategoryViewHolder holder = new CategoryViewHolder(convertView);
        holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
        holder.textView = (TextView) convertView.findViewById(R.id.nameView);
        // The holder's position is read at click time, so recycled rows select the item they
        // currently show. The context must be a MainActivity for goToCategory.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedPosition = holder.getLayoutPosition();
                ((MainActivity)context).goToCategory(categories.get(selectedPosition).id);
                // A full refresh is needed because both the old and the new highlighted rows must
                // be rebound.
                notifyDataSetChanged();
            }
        });
        return holder;
    }

    public void setSelectedPosition(int position) {

        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {

        String url = categories.get(position).iconUrl;
        int catId = categories.get(position).id;
        // Negative and zero ids get local drawables instead of a remote icon.
        switch (catId) {
            case 0:
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_collections));
                break;
            case -1:
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_liked));
                break;
            case -2:
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_history));
                break;
            default://show category image
                Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).animate(R.anim.scale_in).into(holder.imageView);
                break;
        }

        holder.textView.setText(categories.get(position).name);
        // Both branches set a background so that a recycled row never keeps a highlight from its
        // previous item.
        if (position == selectedPosition) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        }
    }

    @Override
    public int getItemCount() {

        return categories == null ? 0 : categories.size();
    }

    /**
     * Replaces the data without resetting selectedPosition, so the same index stays highlighted in
     * the new list.
     */
    public void setList(ArrayList<CategoryEntity> list) {

        this.categories = list;
        notifyDataSetChanged();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView textView;

        public CategoryViewHolder(View itemView) {

            super(itemView);
            // Makes the whole row respond to the click listener set in onCreateViewHolder.
            itemView.setClickable(true);
        }
    }
}
