/*
 * Supplies eleven fixed labels, each position times ten, reusing a recycled row when one is passed
 * in.
 */
package com.welrarex.hud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrarex.hudphone.R;

/**
 * The 11 scale labels 0, 10, ... 100 under a range bar.
 */
public class SeekbarAdapter extends BaseAdapter {
	protected final LayoutInflater inflater;

	public SeekbarAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return 11;
	}

	@Override
	public Object getItem(int position) {
		// Positions 0 to 10 map to 0 to 100, so position 3 gives 30, which getView prints with
		// String.valueOf.
		return position * 10;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled row is given; a recycled row keeps its layout and
			// gets only new text.
			convertView = inflater.inflate(R.layout.seek_bar_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.seek_item_tv)).setText(String.valueOf(getItem(position)));
		return convertView;
	}
}
