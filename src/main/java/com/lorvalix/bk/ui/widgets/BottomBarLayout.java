/*
 * Builds a horizontal bar of equally wide tab items from a list of TabEntity. Each item is a
 * vertical LinearLayout with the icon view at child 0 and the label at child 1. setTabList
 * rebuilds every item and selects the first one. A tap runs showTab for that item and then the
 * listener. showTab takes icon ids from the entities and colours from the two setters, so colours
 * set after setTabList only appear on the next showTab call; unset colours are 0.
 */
package com.lorvalix.bk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalix.bk.model.TabEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom tab bar: one item (icon over text) per TabEntity, equal widths. A tap selects the item
 * and calls the listener with its position.
 */
public class BottomBarLayout extends LinearLayout {

    /**
     * tabList and items stay index-aligned: item i is built from tabList.get(i), and showTab
     * relies on that pairing.
     */
    private List<TabEntity> tabList = new ArrayList<TabEntity>();
    private List<LinearLayout> items = new ArrayList<LinearLayout>();
    private int normalTextColor;
    private int selectTextColor;
    private OnItemClickListener onItemClickListener;

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setNormalTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
    }

    public void setSelectTextColor(int selectTextColor) {
        this.selectTextColor = selectTextColor;
    }

    public void setTabList(List<TabEntity> tabList) {
        this.tabList = tabList;
        // Clearing both the child views and the items list keeps a second call from stacking a
        // second set of tabs.
        removeAllViews();
        items.clear();
        // Converts dp to pixels. On a density-2.0 screen the padding is 8 px and the icon 48 px;
        // the int cast truncates.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        int iconSize = (int) (24 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabList.size(); i++) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, padding, 0, padding);

            ImageView icon = new ImageView(getContext());
            item.addView(icon, new LayoutParams(iconSize, iconSize));
            TextView text = new TextView(getContext());
            text.setText(tabList.get(i).getText());
            text.setTextSize(12);
            item.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            // A final copy of i, so each click listener keeps its own index.
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is redrawn before the listener runs, so the listener already
                    // sees the new state.
                    showTab(position, v);
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            // Width 0 with weight 1 gives every item an equal share of the bar's width.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            items.add(item);
        }
        // With an empty list no item exists, so nothing is selected.
        if (!items.isEmpty()) {
            showTab(0, items.get(0));
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the built items.
     */
    public View getLinearLayout(int position) {
        return items.get(position);
    }

    /** Shows the item at position (view is that item) selected and the others normal. */
    public void showTab(int position, View view) {
        for (int i = 0; i < items.size(); i++) {
            // For the selected position, the passed view is used instead of items.get(position);
            // the click path passes the item itself, so the two are the same there.
            LinearLayout item = i == position ? (LinearLayout) view : items.get(i);
            boolean selected = i == position;
            // The casts below depend on the child order set in setTabList: icon first, text
            // second.
            TabEntity tab = tabList.get(i);
            ((ImageView) item.getChildAt(0)).setImageResource(
                    selected ? tab.getSelectIconId() : tab.getNormalIconId());
            ((TextView) item.getChildAt(1)).setTextColor(selected ? selectTextColor : normalTextColor);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
