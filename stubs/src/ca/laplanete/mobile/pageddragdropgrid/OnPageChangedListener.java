/*
 * Stand-in for the PagedDragDropGrid library (ca.laplanete.mobile.pageddragdropgrid), written from
 * this app's calls.
 */
package ca.laplanete.mobile.pageddragdropgrid;

public interface OnPageChangedListener {
    public void onPageChanged(PagedDragDropGrid sender, int page);
}
