/*
 * Lets the user pick minimum and maximum values for the HUD angle and brightness on two range
 * bars, reading the stored bounds from SharePrefer at start and writing them back on OK. Each
 * range bar's listener keeps the four int fields current and turns red the two of eleven scale
 * labels nearest its handles. The activity returns RESULT_OK only when OK is pressed while
 * MainActivity.isConnectOk is true; every other exit returns RESULT_CANCELED, and MainActivity
 * reloads its settings only on RESULT_OK.
 */
package com.welrarex.hud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welrarex.hud.adapter.SeekImgAdapter;
import com.welrarex.hud.adapter.SeekbarAdapter;
import com.welrarex.hud.data.SettingData;
import com.welrarex.hud.ui.RangeSeekBar;
import com.welrarex.hud.util.SharePrefer;
import com.welrarex.hudphone.R;

public class HudSettingActivity extends Activity implements View.OnClickListener{
	private RangeSeekBar angleRange, lightRange;
	private Activity mContext;
	private GridView lightGrid, angleGrid, angleImgGrid, lightImgGrid;
	/**
	 * Current bounds, first taken from the stored SettingData and then updated by the range
	 * listeners; these are what OK saves.
	 */
	private int agMin, agMax, lMin, lMax;
	private Handler mHandler = new Handler()  {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted once from onCreate, 500 ms later, to push the stored bounds into both range
			// bars.
			case 1:
				angleRange.InitData(agMin, agMax);
				lightRange.InitData(lMin, lMax);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.hud_setting_layout);
		
		findViewById(R.id.setting_ok).setOnClickListener(this);
		findViewById(R.id.setting_cancel).setOnClickListener(this);
		angleRange = (RangeSeekBar)findViewById(R.id.angle_seek_range);
		lightRange = (RangeSeekBar)findViewById(R.id.light_seek_range);
		lightGrid = (GridView)findViewById(R.id.light_grid_num);
		angleGrid = (GridView)findViewById(R.id.angle_grid_num);
		
		lightImgGrid = (GridView)findViewById(R.id.light_grid_img);
		angleImgGrid = (GridView)findViewById(R.id.angle_grid_img);
		
		lightGrid.setAdapter(new SeekbarAdapter(this));
		angleGrid.setAdapter(new SeekbarAdapter(this));
		
		lightImgGrid.setAdapter(new SeekImgAdapter(this));
		angleImgGrid.setAdapter(new SeekImgAdapter(this));
		
		SettingData st = SharePrefer.getInstance(this).getSetting();
		agMax = st.angleMax;
		agMin = st.angleMin;
		lMin = st.lightMin;
		lMax = st.lightMax;
		
		// Set up front so that leaving with the back key also reports cancel to the caller.
		setResult(RESULT_CANCELED);
		
		mHandler.sendEmptyMessageDelayed(1, 500);
		
		angleRange.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
			
			@Override
			public void onRangeChanged(float leftValue, float rightValue) {
				Log.w("johnny", "low="+leftValue+"   high="+rightValue);
				
				agMin = (int) leftValue;
				agMax = (int) rightValue;
				
				// Rounds each handle value to the nearest multiple of 10 and uses the tens digit
				// as a label index: left 34 gives (39)/10 = 3 and right 86 gives (91)/10 = 9, so
				// labels 3 and 9 turn red.
				int lowNum = (int)((leftValue+5)/10);
				int highNum = (int)((rightValue+5)/10);
				// Expects the grid to hold eleven label cells; every cell other than the two
				// chosen ones is reset to gray.
				for(int i=0; i<11; i++) {
					TextView tv = (TextView)angleGrid.getChildAt(i).findViewById(R.id.seek_item_tv);
					if(i == lowNum || i == highNum) {
						tv.setTextColor(mContext.getResources().getColor(R.color.red_light));
					} else {
						tv.setTextColor(mContext.getResources().getColor(R.color.text_gray_black));
					}
				}
			}
		});
		
		lightRange.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
			
			@Override
			public void onRangeChanged(float leftValue, float rightValue) {
				Log.w("johnny", "low="+leftValue+"   high="+rightValue);
				lMin = (int) leftValue;
				lMax = (int) rightValue;
				
				// Same nearest-ten index mapping as the angle bar, applied to the brightness grid.
				int lowNum = (int)((leftValue+5)/10);
				int highNum = (int)((rightValue+5)/10);
				for(int i=0; i<11; i++) {
					TextView tv = (TextView)lightGrid.getChildAt(i).findViewById(R.id.seek_item_tv);
					if(i == lowNum || i == highNum) {
						tv.setTextColor(mContext.getResources().getColor(R.color.red_light));
					} else {
						tv.setTextColor(mContext.getResources().getColor(R.color.text_gray_black));
					}
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.setting_ok:
			// Without a connection nothing is written and the screen closes with cancel.
			if(MainActivity.isConnectOk) {
				// Brightness bounds go first, then angle bounds.
				SharePrefer.getInstance(this).setSetting(lMin, lMax, agMin, agMax);
				
				setResult(RESULT_OK, new Intent());
				finish();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
		default:
			break;
		}
	}

}
