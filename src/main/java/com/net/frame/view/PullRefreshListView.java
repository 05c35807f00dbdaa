package com.net.frame.view;

import android.content.Context;
import android.widget.ListView;

/**
 * The list used by the search, favourites and history screens. No screen sets a refresh
 * listener, so it behaves as a plain ListView.
 */
public class PullRefreshListView extends ListView {

	/**
	 * Only the code constructor exists, so this list cannot be inflated from layout XML.
	 */
	public PullRefreshListView(Context context) {
		super(context);
	}
}
