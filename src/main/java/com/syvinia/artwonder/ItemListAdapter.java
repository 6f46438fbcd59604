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
 * Rows come from a Hashtable keyed by position. listId is compared with the list id fields to
 * choose one of three row layouts.
 */
public class ItemListAdapter extends BaseAdapter {
	Activity activity;
	private Hashtable items;
	private LayoutInflater inflater;
	private int listId = -1;
	private int shapeListId, filterListId;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	public ItemListAdapter(Activity a, Hashtable items, int listId) {
		activity = a;
		this.items = items;
		this.listId = listId;

		inflater = LayoutInflater.from(a);
	}

	/**
	 * Both list ids are zeroed so that setListType leaves the field it does not set at 0.
	 */
	private void resetListIds() {
		shapeListId = 0;
		filterListId = 0;
	}

	public int getShapeIndex() {
		return ((Main) activity).getSelectedIndex();
	}

	public int getSelectedIndexFor(int listId) {
		return ((Main) activity).getSelectedIndexFor(listId);
	}

	public void setListType(int listId, ImageMode listType) {
		resetListIds();

		if (listType == ImageMode.SHAPE_TEXT) {
			shapeListId = listId;
		} else if (listType == ImageMode.FILTER_TYPE) {
			filterListId = listId;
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
		boolean normalItem = listId == filterListId || listId == shapeListId;

		ViewHolder viewHolder;
		// The layout is chosen when a row is inflated. A recycled convertView is inflated anew when
		// it has a title and the layout has none, or the other way round.
		if (itemView == null || (((ViewHolder) itemView.getTag()).title == null) == normalItem) {
			viewHolder = new ViewHolder();
			// The filter check comes first, so when both list ids equal listId (for example,
			// both 0) the filter layout wins.
			if (listId == filterListId) {
				itemView = inflater.inflate(R.layout.item, null);

				viewHolder.title = (TextView) itemView.findViewById(R.id.text);
				viewHolder.image = (ImageView) itemView
						.findViewById(R.id.image);
			} else if (listId == shapeListId) {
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
		if (listId == filterListId) {
			itemView.setBackgroundResource(position == getSelectedIndexFor(ImageUtils.lastListId) ? R.drawable.item_reselected
					: R.drawable.group_item_normal);
		} else if (listId == shapeListId) {
			itemView.setBackgroundResource(position == getShapeIndex() ? R.drawable.item_reselected
					: R.drawable.group_item_normal);
		} else {
			itemView.setBackgroundResource(position == getSelectedIndexFor(ImageUtils.lastListId) ? R.drawable.item_reselected
					: R.drawable.item_no_text_normal);
		}

		// A missing key leaves the row without an image or a title.
		ItemInfo info = (ItemInfo) items.get(position);
		if (info != null) {
			imageLoader.displayImage("assets://" + info.thumbPath, viewHolder.image, displayOptions,
					new FadeInListener(this, viewHolder));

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
					params.width = listId == filterListId ? ImageUtils.filterItemWidth
							: (ImageUtils.groupItemWidth < ImageUtils.minGroupItemWidth ? ImageUtils.minGroupItemWidth
									: ImageUtils.groupItemWidth);
					itemView.setLayoutParams(params);
				}
			}
		}

		return itemView;
	}
}
