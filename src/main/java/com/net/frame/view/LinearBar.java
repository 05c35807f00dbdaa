package com.net.frame.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom tab bar: one item (icon over label) per entry, side by side. The selected item's views
 * are marked selected, so state-list icons show their selected look, and its label takes the
 * selected colour. A tap moves the selection and tells the listener the position.
 */
public class LinearBar extends LinearLayout {

	/**
	 * Kept across setAdapter calls. An index outside the items leaves none selected.
	 */
	private int selected = 0;
	/**
	 * Both colours start as opaque black, so labels look alike until setTextColors is called.
	 */
	private int normalColor = 0xff000000;
	private int selectedColor = 0xff000000;
	private AdapterView.OnItemClickListener onItemClickListener;

	public LinearBar(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * @param index the item shown as selected
	 */
	public void setDefaultDisable(int index) {
		selected = index;
		refresh();
	}

	public void setTextColors(int normal, int selected) {
		normalColor = normal;
		selectedColor = selected;
		refresh();
	}

	/**
	 * @param bgRes background of each item, or -1 for none
	 * @param icons icon of each item
	 * @param texts label of each item
	 */
	public void setAdapter(int bgRes, int[] icons, String[] texts) {
		removeAllViews();
		// The icon count sets the number of items; texts must be at least as long.
		for (int i = 0; i < icons.length; i++) {
			LinearLayout item = new LinearLayout(getContext());
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER);
			// Width 0 with weight 1 gives every item an equal share of the bar.
			item.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			if (bgRes != -1) {
				item.setBackgroundResource(bgRes);
			}
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(icons[i]);
			item.addView(icon);
			TextView text = new TextView(getContext());
			text.setText(texts[i]);
			text.setGravity(Gravity.CENTER);
			item.addView(text);
			final int position = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selection moves before the listener is told, and a tap on the already
					// selected item still reaches the listener.
					selected = position;
					refresh();
					if (onItemClickListener != null) {
						// The parent is null, and both position and id are the index.
						onItemClickListener.onItemClick(null, v, position, position);
					}
				}
			});
			addView(item);
		}
		refresh();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	private void refresh() {
		for (int i = 0; i < getChildCount(); i++) {
			// Every child must be an item built by setAdapter, with its label as the second child.
			LinearLayout item = (LinearLayout) getChildAt(i);
			item.setSelected(i == selected);
			((TextView) item.getChildAt(1)).setTextColor(i == selected ? selectedColor : normalColor);
		}
	}
}
