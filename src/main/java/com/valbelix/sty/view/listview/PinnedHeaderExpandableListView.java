/*
 * Draws a copy of the top group's header over an expandable list. On each layout and scroll, the
 * first visible position is turned into a group and child, the HeaderAdapter is asked for a state,
 * and the header is laid out at the top or shifted up so the next group pushes it out. The header
 * is measured, laid out and drawn by this class itself, not as a list row. A tap on the header
 * reaches onHeaderClick.
 */
package com.valbelix.sty.view.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose current group's header stays pinned at the top while its children
 * scroll, and is pushed up by the next group. A tap on the pinned header goes to the adapter.
 * While a scan runs or once cleaning starts the header is not shown.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /** The adapter side of the pinned header. */
    public interface HeaderAdapter {
        /**
         * Any other value from getHeaderState hides the header.
         */
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        /** One of the PINNED_HEADER_ states for the row at the top (childPosition -1: the group row). */
        int getHeaderState(int groupPosition, int childPosition);

        /** Fills the header view for the group. */
        void configureHeader(View header, int groupPosition, int width, int height);

        /** Records whether a group is expanded (1) or collapsed (0). */
        void setGroupState(int groupPosition, int state);

        int getGroupState(int groupPosition);

        void onHeaderClick(View header, int groupPosition);
    }

    private View headerView;
    /**
     * True only after configureHeaderView has placed the header for the current top row;
     * dispatchDraw and onTouchEvent both depend on it.
     */
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;
    /**
     * Non-null only when the adapter given to setAdapter implements HeaderAdapter; without one, no
     * header ever shows.
     */
    private HeaderAdapter headerAdapter;
    private boolean scanning;
    /**
     * Nothing in this class sets it back to false, so the header stays hidden after onCleanStart.
     */
    private boolean cleaning;
    /**
     * Whether the current gesture began inside the header; while it is true, the header takes
     * every event until UP or CANCEL.
     */
    private boolean headerTouched;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        init();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnScrollListener(this);
        setOnGroupExpandListener(new OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (headerAdapter != null) {
                    headerAdapter.setGroupState(groupPosition, 1);
                }
            }
        });
        setOnGroupCollapseListener(new OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                if (headerAdapter != null) {
                    headerAdapter.setGroupState(groupPosition, 0);
                }
            }
        });
    }

    public void setHeaderView(View view) {
        headerView = view;
        if (headerView != null) {
            // measureChild reads the child's layout params, so the header needs list-style params
            // before onMeasure runs.
            headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Checked on every adapter change, so switching to a plain adapter drops the pinned
        // header.
        headerAdapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
    }

    /** While scanning the groups change, so no header is pinned. */
    public void setScanning(boolean scanning) {
        this.scanning = scanning;
        // The state is recomputed at once, so the header hides or comes back without waiting for a
        // scroll.
        updateHeader();
        invalidate();
    }

    /** Cleaning slides the rows away; the pinned header goes with them. */
    public void onCleanStart() {
        cleaning = true;
        // The flag alone would only take effect at the next layout or scroll; clearing visibility
        // here hides the header on the very next draw.
        headerVisible = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // measureChild applies the list's padding and the header's MATCH_PARENT width; the
            // measured size is cached for layouts and touch tests.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, 0, headerWidth, headerHeight);
        }
        updateHeader();
    }

    private void updateHeader() {
        if (getChildCount() == 0) {
            headerVisible = false;
            return;
        }
        // The packed value holds both group and child; the child is -1 when the top row is a group
        // row.
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        configureHeaderView(getPackedPositionGroup(packed), getPackedPositionChild(packed));
    }

    private void configureHeaderView(int groupPosition, int childPosition) {
        // A group of -1 means the top row is a header or footer row; the count test keeps the
        // adapter from being asked about a group that no longer exists.
        if (headerView == null || headerAdapter == null || scanning || cleaning
                || groupPosition < 0 || getExpandableListAdapter() == null
                || groupPosition >= getExpandableListAdapter().getGroupCount()) {
            headerVisible = false;
            return;
        }
        int state = headerAdapter.getHeaderState(groupPosition, childPosition);
        switch (state) {
            case HeaderAdapter.PINNED_HEADER_VISIBLE:
                headerAdapter.configureHeader(headerView, groupPosition, headerWidth, headerHeight);
                // The header is laid out again only if it was remeasured or had been pushed up, so
                // a plain scroll frame costs no layout pass.
                if (remeasureHeader() || headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }
                headerVisible = true;
                break;
            case HeaderAdapter.PINNED_HEADER_PUSHED_UP:
                headerAdapter.configureHeader(headerView, groupPosition, headerWidth, headerHeight);
                View first = getChildAt(0);
                // Example with a header height of 60: a top row whose bottom is at 40 gives y =
                // -20, so the header spans -20 to 40 and its bottom meets the next group. A bottom
                // of 80 gives y = 0.
                int bottom = first == null ? headerHeight : first.getBottom();
                int y = bottom < headerHeight ? bottom - headerHeight : 0;
                if (remeasureHeader() || headerView.getTop() != y) {
                    headerView.layout(0, y, headerWidth, headerHeight + y);
                }
                headerVisible = true;
                break;
            default:
                headerVisible = false;
                break;
        }
    }

    /**
     * New texts from configureHeader ask for a layout that no parent carries out, so the header is
     * measured again here. Answers whether it was.
     */
    private boolean remeasureHeader() {
        if (!headerView.isLayoutRequested()) {
            return false;
        }
        // Exact specs keep the size found in onMeasure, so new texts never resize the pinned
        // header.
        headerView.measure(MeasureSpec.makeMeasureSpec(headerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible && headerView != null) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerVisible && headerView != null) {
            // The test uses the header's current top and bottom, so a pushed-up header catches
            // touches only on its visible part.
            boolean inHeader = ev.getX() <= headerWidth && ev.getY() >= headerView.getTop() && ev.getY() <= headerView.getBottom();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    headerTouched = inHeader;
                    if (inHeader) {
                        // Taking DOWN keeps the list from starting a press or scroll on the row
                        // beneath the header.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (headerTouched) {
                        headerTouched = false;
                        if (inHeader) {
                            // The group is read again at release, so the click goes to the group
                            // shown at that moment.
                            long packed = getExpandableListPosition(getFirstVisiblePosition());
                            int group = getPackedPositionGroup(packed);
                            if (group >= 0) {
                                headerAdapter.onHeaderClick(headerView, group);
                                invalidate();
                            }
                        }
                        // UP is consumed even when the finger has left the header, so a gesture
                        // that started on the header never reaches the list.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    headerTouched = false;
                    break;
                default:
                    if (headerTouched) {
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list keeps the last state; updateHeader in onLayout handles the case with no
        // rows.
        if (totalItemCount > 0) {
            long packed = getExpandableListPosition(firstVisibleItem);
            configureHeaderView(getPackedPositionGroup(packed), getPackedPositionChild(packed));
        }
    }
}
