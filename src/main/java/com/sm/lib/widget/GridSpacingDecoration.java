/*
 * Gives each item of a grid RecyclerView equal gaps from its adapter position: every item gets
 * spacing below, the first row also gets it above, and each column gets its own left and right
 * split. For example spacing 20, spanCount 3 and includeEdge false give position 0 left 0 and
 * right 10, position 1 left 10 and right 10, position 2 left 10 and right 0.
 */
package com.sm.lib.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * description：网格布局 每一行Item之间的间隔完全相等
 * <BR/>
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private final boolean includeEdge;


    public GridSpacingDecoration(int spacing, int spanCount, boolean includeEdge) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // 上下左右间距
        outRect.bottom = spacing; // 每一行都需要

        // The outer edge of the first and last column gets spacing only when includeEdge is true,
        // else 0.
        int edgeSpacing = includeEdge ? spacing : 0;
        // parent.getChildAdapterPosition(view) < spanCount 即判断是否为前n个，因为这里是从0计数的。
        // parent.getChildAdapterPosition(view) % spanCount == 0 表示每行的第一个位置；
        // parent.getChildAdapterPosition(view) % spanCount == (spanCount - 1) 每行的最后一个位置

        // 第一行: 顶端的距离
        if (parent.getChildAdapterPosition(view) < spanCount) {
            outRect.top = spacing;
        }

        // 添加左右内边框
        if (parent.getChildAdapterPosition(view) % spanCount == 0) { // 第一列
            // 左右间距
            outRect.left = edgeSpacing;
            // Half is integer division, so an odd spacing such as 15 gives 7 on each side, a gap
            // of 14 between columns.
            outRect.right = spacing / 2;
        } else if (parent.getChildAdapterPosition(view) % spanCount == spanCount - 1) { // 最后一列
            // 左右间距
            outRect.left = spacing / 2;
            outRect.right = edgeSpacing;
        } else {
            // 左右间距
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
        }
    }
}
