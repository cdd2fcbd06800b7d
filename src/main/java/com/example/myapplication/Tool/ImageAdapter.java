/*
 * Supplies fixed-size thumbnail ImageViews from a list of ImageInfo and tracks multi-selection by
 * position. Tapping a cell toggles its position in a SparseBooleanArray and switches its blue
 * background. getView reapplies that background when a recycled view is bound again.
 * getSelectedImages walks the list and collects the marked items in list order.
 */
package com.example.myapplication.Tool;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.myapplication.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private final Context context;
    private final List<ImageInfo> imageList;
    /**
     * Keyed by position, not by item, so a selection refers to whatever image sits at that index
     * if imageList is changed.
     */
    private final SparseBooleanArray selectedItems;

    public ImageAdapter(Context context, List<ImageInfo> imageList) {
        this.context = context;
        this.imageList = imageList;
        this.selectedItems = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is also the id, so ids only hold while the list stays unchanged.
        return position;
    }

    //获得所有被选中的图片的ImageInfo内容
    public List<ImageInfo> getSelectedImages() {
        List<ImageInfo> selectedList = new ArrayList<>();
        for (int i = 0; i < imageList.size(); i++) {
            // Positions missing from the array default to false, so unselected items need no
            // entry.
            if (selectedItems.get(i, false)) {
                selectedList.add(imageList.get(i));
            }
        }
        return selectedList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        if (convertView == null) {
            imageView = new ImageView(context);
            // 200x200 raw pixels, set only when a view is created; recycled views keep them.
            imageView.setLayoutParams(new AbsListView.LayoutParams(200, 200));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(5, 5, 5, 5);
        } else {
            imageView = (ImageView) convertView;
        }
        // 加载缩略图
        imageView.setImageBitmap(imageList.get(position).thumbnail);

        // 设置选中状态
        if (selectedItems.get(position, false)) {
            // The background must be set in both branches, because a recycled view may still carry
            // the colour from its previous position.
            imageView.setBackgroundColor(Color.BLUE);
        } else {
            imageView.setBackgroundColor(Color.TRANSPARENT);
        }

        // 点击事件
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselecting deletes the key rather than storing false, so the array only ever
                // holds selected positions.
                if (selectedItems.get(position, false)) {
                    selectedItems.delete(position);
                    imageView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    selectedItems.put(position, true);
                    imageView.setBackgroundColor(Color.BLUE);
                }
            }
        });

        return imageView;
    }
}
