package com.welrarex.hud.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrarex.hud.data.ThemeData;
import com.welrarex.hudphone.R;

import java.util.List;

/**
 * The pages of one theme group in the detail card: each item shows the page's image and name.
 */
public class ThemeDetailAdapter extends ThemeAdapter {

	public ThemeDetailAdapter(Activity activity, List<ThemeData> list) {
		super(activity);
		addAll(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.theme_detail_item, parent, false);
		}
		ThemeData theme = getItem(position);
		((ImageView) convertView.findViewById(R.id.theme_detail_img)).setImageResource(theme.resId);
		((TextView) convertView.findViewById(R.id.theme_detail_name)).setText(theme.name);
		return convertView;
	}
}
