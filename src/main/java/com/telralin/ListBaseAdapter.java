/*
 * Binds a list of ListDescModel items to list_item rows. Each row gets the item's description and
 * price as text, its picture through ImageLoader, and Edit and Delete buttons. One click listener
 * serves every button of every row and tells them apart by the ButtonClick tag. The tag's type is
 * UPDATE or DELETE, and its position indexes the same items list.
 */
package com.telralin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Imageadapter.ImageLoader;

import java.util.ArrayList;

/**
 * The rows of a property list: photo, title, price and the Edit and Delete buttons. Both buttons
 * carry a ButtonClick tag and report to the listener handed in.
 */
public class ListBaseAdapter extends BaseAdapter {
	ArrayList<ListDescModel> items;
	LayoutInflater inflater;
	View.OnClickListener listener;
	ImageLoader imageLoader;

	/**
	 * Tag payload read by the shared listener; position is the row index at the moment the row was
	 * bound.
	 */
	public static class ButtonClick {
		public String type;
		public int position;

		ButtonClick(String type, int position) {
			this.type = type;
			this.position = position;
		}
	}

	public ListBaseAdapter(Context context, ArrayList<ListDescModel> items,
			View.OnClickListener listener) {
		this.items = items;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row is rebound fully below, so the earlier item's text, picture and button tags
		// are all overwritten.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item, parent, false);
		}
		ListDescModel item = items.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(item.getDesc());
		((TextView) convertView.findViewById(R.id.price)).setText(item.getPrice());
		imageLoader.DisplayImage(item.getImagePath(),
				(ImageView) convertView.findViewById(R.id.image));
		View edit = convertView.findViewById(R.id.edit);
		edit.setTag(new ButtonClick("UPDATE", position));
		edit.setOnClickListener(listener);
		View delete = convertView.findViewById(R.id.delete);
		delete.setTag(new ButtonClick("DELETE", position));
		delete.setOnClickListener(listener);
		return convertView;
	}
}
