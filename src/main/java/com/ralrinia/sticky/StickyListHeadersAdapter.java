package com.ralrinia.sticky;

/**
 * The app's name for the adapter of a {@link StickyListHeadersListView}: a ListAdapter that also
 * supplies a header view and a header id for every position. Everything comes from the
 * stickylistheaders library; this type only lets the adapters import it from the app's package.
 */
public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
