/*
 * Gives every RecyclerView item the same left, right and bottom spacing, and gives the
 * second-to-last item five times the vertical spacing on top.
 */
package com.lorvono.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int verticalSpacing, horizontalSpacing;

    public SpacingItemDecoration(int verticalSpacing,int horizontalSpacing) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }



    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.left = horizontalSpacing;
        outRect.right = horizontalSpacing;
        outRect.bottom = verticalSpacing;
        // With 10 items and 8px vertical spacing, position 8 gets 40px above it and the rest get
        // 8px. When the adapter has one item, the target position is -1, which equals NO_POSITION.
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 2) {
            outRect.top = verticalSpacing * 5;
        }else {
            outRect.top = verticalSpacing;
        }
    }


}
