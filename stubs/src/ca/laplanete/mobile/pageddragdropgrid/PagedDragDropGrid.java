/*
 * Stand-in for the PagedDragDropGrid library (ca.laplanete.mobile.pageddragdropgrid), written from
 * this app's calls. It shows one page of the adapter's items
 * at a time in its columns, each row as high as its highest item. An item dragged onto another of
 * the page swaps with it through the adapter; any other drag across a third of the width turns
 * the page.
 */
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike the library, which scrolls between pages and starts a drag on a long press, this stub
 * starts a drag on touch down.
 */
public class PagedDragDropGrid extends ViewGroup {
    private PagedDragDropGridAdapter mAdapter;
    private OnPageChangedListener mPageChangedListener;
    private int mPage;
    private int mColumns = 1;
    private int mCellWidth;
    private int mRowHeight;
    /** Index of the dragged item in the page, or -1. */
    private int mDragged = -1;
    private float mDownX;
    private float mDownY;

    public PagedDragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagedDragDropGridAdapter adapter) {
        mAdapter = adapter;
        showPage(0);
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        mPageChangedListener = listener;
    }

    /** Fresh views of the page's items, in the adapter's current order. */
    private void showPage(int page) {
        mPage = page;
        mDragged = -1;
        removeAllViews();
        for (int index = 0; index < mAdapter.itemCountInPage(page); index++) {
            addView(mAdapter.view(page, index));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (mAdapter != null) {
            mColumns = mAdapter.columnCount();
        }
        mCellWidth = width / mColumns;
        mRowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mRowHeight = Math.max(mRowHeight, child.getMeasuredHeight());
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mRowHeight, MeasureSpec.EXACTLY));
        }
        int rows = (getChildCount() + mColumns - 1) / mColumns;
        setMeasuredDimension(width, resolveSize(rows * mRowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int left = (i % mColumns) * mCellWidth;
            int top = (i / mColumns) * mRowHeight;
            getChildAt(i).layout(left, top, left + mCellWidth, top + mRowHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = event.getX();
            mDownY = event.getY();
            mDragged = indexAt(mDownX, mDownY);
            return true;
        case MotionEvent.ACTION_MOVE:
            if (mDragged >= 0) {
                getChildAt(mDragged).setTranslationX(event.getX() - mDownX);
                getChildAt(mDragged).setTranslationY(event.getY() - mDownY);
            }
            return true;
        case MotionEvent.ACTION_UP:
            drop(event.getX(), event.getY());
            return true;
        case MotionEvent.ACTION_CANCEL:
            showPage(mPage);
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    /**
     * Drops here never call moveItemToPreviousPage, moveItemToNextPage or deleteItem, and no
     * delete drop zone is shown, unlike the library.
     */
    private void drop(float x, float y) {
        int target = indexAt(x, y);
        int page = mPage;
        if (mDragged >= 0 && target >= 0 && target != mDragged) {
            mAdapter.swapItems(mPage, mDragged, target);
        } else if (Math.abs(x - mDownX) > getWidth() / 3) {
            page = Math.max(0, Math.min(mAdapter.pageCount() - 1, x < mDownX ? mPage + 1 : mPage - 1));
        }
        boolean turned = page != mPage;
        showPage(page);
        if (turned && mPageChangedListener != null) {
            mPageChangedListener.onPageChanged(this, page);
        }
    }

    /** The item whose cell holds this point, or -1. */
    private int indexAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }
}
