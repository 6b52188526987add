/*
 * Adds nothing to the library's list view but its package name and three listener interfaces; the
 * three constructors pass straight to the library's, so the view works from code or from XML.
 */
package com.ralrinia.sticky;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The stickylistheaders list under the app's name, so layouts and fragments can refer to
 * com.ralrinia.sticky.StickyListHeadersListView. Adapter, empty view, item clicks, selection and
 * touch listeners are all the library's.
 *
 * The three listener interfaces are declared again here because the fragments implement them
 * with this class as the first parameter. They hide the library's interfaces of the same name
 * and are not registered with the list by anything.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    /**
     * This is the constructor the layout inflater calls with the XML attributes.
     */
    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyle goes to the library unchanged.
     */
    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each method here takes this class, not the library's list, as its first parameter, so these
     * types cannot stand in for the library's own listener types.
     */
    public interface OnHeaderClickListener {
        void onHeaderClick(StickyListHeadersListView l, View header,
                           int itemPosition, long headerId, boolean currentlySticky);
    }

    public interface OnStickyHeaderOffsetChangedListener {
        void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
    }

    public interface OnStickyHeaderChangedListener {
        void onStickyHeaderChanged(StickyListHeadersListView l, View header,
                                   int itemPosition, long headerId);
    }
}
