/*
 * Builds a fixed row of cards from a ThemeAdapter in one pass. setAdapter removes old children,
 * asks the adapter for a fresh view per item, spaces every card but the first by itemSpace and
 * wires clicks to report the card's index. setItemSpace takes effect only on the next setAdapter.
 * The listener is read at click time, so it can be set before or after.
 */
package com.welrarex.hud.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welrarex.hud.adapter.ThemeAdapter;

/**
 * A horizontal strip that shows each of its adapter's items as a card, itemSpace pixels apart.
 */
public class CardView extends LinearLayout {
	private int itemSpace = 0;
	private OnCardClickListener onCardClickListener;

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setItemSpace(int px) {
		itemSpace = px;
	}

	public void setOnCardClickListener(OnCardClickListener listener) {
		onCardClickListener = listener;
	}

	public void setAdapter(ThemeAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// A null convertView makes the adapter inflate a new view for every card.
			View card = adapter.getView(i, null, this);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Space goes only between cards: with itemSpace 16 and three cards, the left margins
			// are 0, 16, 16.
			params.leftMargin = i == 0 ? 0 : itemSpace;
			card.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onCardClickListener != null) {
						onCardClickListener.onCardClick(v, position);
					}
				}
			});
			addView(card, params);
		}
	}

	public interface OnCardClickListener {
		void onCardClick(View card, int position);
	}
}
