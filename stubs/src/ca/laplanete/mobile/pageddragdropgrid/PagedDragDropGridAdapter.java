/*
 * Stand-in for the PagedDragDropGrid library (ca.laplanete.mobile.pageddragdropgrid), written from
 * this app's calls. What a PagedDragDropGrid shows, and what
 * it changes when items are dragged.
 */
package ca.laplanete.mobile.pageddragdropgrid;

import android.view.View;

/**
 * Unlike the library's adapter, this stub declares no AUTOMATIC, TOP or BOTTOM constants for these
 * methods to return.
 */
public interface PagedDragDropGridAdapter {
    public int pageCount();

    public int itemCountInPage(int page);

    /** A new view of the item at this index of the page. */
    public View view(int page, int index);

    public int rowCount();

    public int columnCount();

    /** Logs the items of every page. */
    public void printLayout();

    /** Item indexA was dropped onto item indexB of the same page: they trade places. */
    public void swapItems(int page, int indexA, int indexB);

    public void moveItemToPreviousPage(int page, int index);

    public void moveItemToNextPage(int page, int index);

    public void deleteItem(int page, int index);

    /** Where the drop zone that deletes an item is. */
    public int deleteDropZoneLocation();

    public boolean showRemoveDropZone();
}
