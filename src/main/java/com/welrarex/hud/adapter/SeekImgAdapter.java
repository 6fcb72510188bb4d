package com.welrarex.hud.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welrarex.hudphone.R;

/**
 * The 11 tick marks above a range bar, one over each scale label.
 */
public class SeekImgAdapter extends SeekbarAdapter {

	public SeekImgAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.seek_img_item, parent, false);
		}
		return convertView;
	}
}
