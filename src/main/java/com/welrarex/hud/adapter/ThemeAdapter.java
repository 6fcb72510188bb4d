/*
 * Holds a list of ThemeData that only grows and shows each entry as a card with its image
 * resource. addAll appends and notifies observers. Views that read through getCount and getView
 * see the new items only when they read again.
 */
package com.welrarex.hud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welrarex.hud.data.ThemeData;
import com.welrarex.hudphone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme cards: each item shows its theme's image.
 */
public class ThemeAdapter extends BaseAdapter {
	protected final LayoutInflater inflater;
	/**
	 * Entries are only appended, never removed or cleared, so two addAll calls show both lists one
	 * after the other.
	 */
	private final List<ThemeData> themes = new ArrayList<ThemeData>();

	public ThemeAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addAll(List<ThemeData> list) {
		themes.addAll(list);
		// Notifies registered observers only. CardView builds its cards once in setAdapter and
		// registers nothing, so it needs setAdapter again after an addAll.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public ThemeData getItem(int position) {
		// A position outside 0 to size-1 throws IndexOutOfBoundsException from the list.
		return themes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.theme_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.theme_img)).setImageResource(getItem(position).resId);
		return convertView;
	}
}
