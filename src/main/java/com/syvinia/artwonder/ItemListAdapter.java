package com.syvinia.artwonder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Hashtable;

/**
 * Rows come from a Hashtable keyed by position. viewType is compared with the selection fields to
 * choose one of three row layouts.
 */
public class ItemListAdapter extends BaseAdapter {
	Activity activity;
	private Hashtable items;
	private LayoutInflater inflater;
	private int viewType = -1;
	private int shapeSelection, filterSelection;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	public ItemListAdapter(Activity a, Hashtable items, int optionIndex) {
		activity = a;
		this.items = items;
		this.viewType = optionIndex;

		inflater = LayoutInflater.from(a);
	}

	/**
	 * Both selections are zeroed so that setSelection leaves the field it does not set at 0.
	 */
	private void resetSelection() {
		shapeSelection = 0;
		filterSelection = 0;
	}

	public int getShapeIndex() {
		return ((Main) activity).getSelectedIndex();
	}

	public int getOptionValue(int optionIndex) {
		return ((Main) activity).getSelectedIndexFor(optionIndex);
	}

	public void setSelection(int index, ImageMode optionType) {
		resetSelection();

		if (optionType == ImageMode.SHAPE_TEXT) {
			shapeSelection = index;
		} else if (optionType == ImageMode.FILTER_TYPE) {
			filterSelection = index;
		}
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public void setDisplayOptions(DisplayImageOptions displayOptions) {
		this.displayOptions = displayOptions;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;

		ViewHolder viewHolder;
		// The layout is chosen when a row is inflated. A recycled convertView is inflated anew when
		// it has a title and the layout has none, or the other way round.
		if (itemView == null || (((ViewHolder) itemView.getTag()).title == null)
				== (viewType == filterSelection || viewType == shapeSelection)) {
			viewHolder = new ViewHolder();
			// The filter check comes first, so when both selections equal viewType (for example,
			// both 0) the filter layout wins.
			if (viewType == filterSelection) {
				itemView = inflater.inflate(R.layout.item, null);

				viewHolder.title = (TextView) itemView.findViewById(R.id.text);
				viewHolder.image = (ImageView) itemView
						.findViewById(R.id.image);
			} else if (viewType == shapeSelection) {
				itemView = inflater.inflate(R.layout.item_sticker_group, null);

				viewHolder.title = (TextView) itemView.findViewById(R.id.text);
				viewHolder.image = (ImageView) itemView
						.findViewById(R.id.image);
			} else {
				itemView = inflater.inflate(R.layout.item_no_text, null);

				viewHolder.image = (ImageView) itemView
						.findViewById(R.id.image);
			}

			itemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}

		// The highlight is set on every call, so a recycled row drops the one of its old position.
		if (viewType == filterSelection) {
			itemView.setBackgroundResource(position == getOptionValue(ImageUtils.lastListId) ? R.drawable.item_reselected
					: R.drawable.group_item_normal);
		} else if (viewType == shapeSelection) {
			itemView.setBackgroundResource(position == getShapeIndex() ? R.drawable.item_reselected
					: R.drawable.group_item_normal);
		} else {
			itemView.setBackgroundResource(position == getOptionValue(ImageUtils.lastListId) ? R.drawable.item_reselected
					: R.drawable.item_no_text_normal);
		}

		// A missing key leaves the row without an image or a title.
		ItemInfo info = (ItemInfo) items.get(position);
		if (info != null) {
			imageLoader.displayImage("assets://" + info.thumbPath, viewHolder.image, displayOptions,
					new FadeInListener(this, viewHolder));

			boolean normalItem = false;

			if (viewType == filterSelection) {
				normalItem = true;
			} else if (viewType == shapeSelection) {
				normalItem = true;
			}

			// Only the text layouts have a title view. In the no-text layout viewHolder.title
			// stays null, so setText must stay inside this branch.
			if (normalItem) {
				viewHolder.title.setText(info.name);

				com.sileria.android.view.h params = new com.sileria.android.view.h(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				if (params != null) {
					// Group rows are at least ImageUtils.minGroupItemWidth wide. For example,
					// groupItemWidth 80 and minGroupItemWidth 120 give 120.
					params.width = viewType == filterSelection ? ImageUtils.filterItemWidth
							: (ImageUtils.groupItemWidth < ImageUtils.minGroupItemWidth ? ImageUtils.minGroupItemWidth
									: ImageUtils.groupItemWidth);
					itemView.setLayoutParams(params);
				}
			}
		}

		return itemView;
	}
}
