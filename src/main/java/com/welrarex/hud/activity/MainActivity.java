/*
 * Main screen of a phone-side controller for a HUD: one seek bar adjusts either display height
 * (angle) or brightness, and changes go out through the LightControl and AngleControl singletons
 * in DataStruct, with most send paths first checking isConnectOk. The bar shows an offset above
 * the configured minimum, so progress plus the SettingData minimum is the value sent, and the
 * bar's max is the configured span. Connection state and the device's current light and angle
 * arrive as broadcasts handled by MsgReceiver. Picking a device in DeviceListActivity stores its
 * address and starts HudHelperService. Returning OK from HudSettingActivity reloads the bounds.
 */
package com.welrarex.hud.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.compoundbuttonview.view.SwitchButton;
import com.welrarex.hud.adapter.ThemeAdapter;
import com.welrarex.hud.data.DataStruct;
import com.welrarex.hud.data.SettingData;
import com.welrarex.hud.data.ThemeData;
import com.welrarex.hud.ui.CardView;
import com.welrarex.hud.ui.mSeekBar;
import com.welrarex.hud.util.ConfigController;
import com.welrarex.hud.util.Pixels;
import com.welrarex.hud.util.SharePrefer;
import com.welrarex.hud.util.Utils;
import com.welrarex.hudphone.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener, CardView.OnCardClickListener {
	/**
	 * Duration in ms of the button animations, also used as the delay before the mode swap.
	 */
	private static final int ANIMATION_TIME = 500;
	private static final int LIGHT_ANGLE = 100;
	private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	private static final int SETTING_REQUEST = 2;
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	private CardFragment cardFrag;
	private List<ThemeData> cardList;
	private FragmentActivity mActivity;
	private BluetoothAdapter mBluetoothAdapter = null;
	private static boolean isConnSt = false;
	/**
	 * Connection flag, set only by a type-1 broadcast in MsgReceiver; public and static so
	 * HudSettingActivity can read it before saving.
	 */
	public static boolean isConnectOk = false;
	private mSeekBar seekbarShow;
	/**
	 * Which quantity the seek bar controls: 0 for angle (height), 1 for brightness; changed only
	 * by the LIGHT_ANGLE message.
	 */
	private int angleLightSel = 0;
	private TextView bigControlBtn, smallControlBtn, switchOnTv, switchOffTv;
	private SwitchButton openHudBtn;
	/**
	 * Mirrors openHudBtn, which starts checked; slider changes are sent only while this is true.
	 */
	private boolean isHudOpen = true;
	/**
	 * Last progress for each mode, as offsets above lightMin and angleMin, kept so that switching
	 * modes restores each bar position.
	 */
	private int tempLightNum = 10, tempAngleNum = 50;
	private ImageView lightAngleAdd, lightAngleSub, blueToothState;
	private MsgReceiver msgReceiver;
	private Pixels pixels;
	/**
	 * Bounds loaded in initUI and reloaded when the settings screen returns OK.
	 */
	private SettingData settingData;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LIGHT_ANGLE:
				// Swaps the mode and the button labels (高度 means height, 亮度 means brightness) and
				// re-bases the bar; with lightMin 10 and lightMax 100 the bar spans 0 to 90 and
				// progress 20 stands for brightness 30.
				if (angleLightSel == 0) { //angle
					smallControlBtn.setText("高度");
					bigControlBtn.setText("亮度");
					angleLightSel = 1;
					
					seekbarShow.setProgress(tempLightNum);
					seekbarShow.setBaseNum(settingData.lightMin);
					seekbarShow.setMax(settingData.lightMax - settingData.lightMin);
				} else {
					angleLightSel = 0;
					smallControlBtn.setText("亮度");
					bigControlBtn.setText("高度");
					
					seekbarShow.setProgress(tempAngleNum);
					seekbarShow.setBaseNum(settingData.angleMin);
					seekbarShow.setMax(settingData.angleMax - settingData.angleMin);
				}

				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		pixels = new Pixels(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		mActivity = this;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// With no Bluetooth adapter the screen closes before initUI runs, so msgReceiver stays
		// null; onDestroy checks for that.
		if (mBluetoothAdapter == null) {
			finish();
			return;
		}

		if (!mBluetoothAdapter.isEnabled()) {
			// enable() only starts turning Bluetooth on and returns before the radio is ready.
			mBluetoothAdapter.enable();
		}

		initUI();
	}

	private void initUI() {
		msgReceiver = new MsgReceiver();
		// Status broadcasts use this action; MsgReceiver tells them apart by their type extra.
		IntentFilter intentFilter = new IntentFilter();     
		intentFilter.addAction("com.hud.communication.RECEIVER"); 
		registerReceiver(msgReceiver, intentFilter);
		
		settingData = SharePrefer.getInstance(this).getSetting();
		
		CardView cardView = (CardView) findViewById(R.id.theme_card);
		cardView.setOnCardClickListener(this);
		cardView.setItemSpace(Utils.convertDpToPixelInt(this, 5));
		
		switchOnTv = (TextView)findViewById(R.id.switch_on_tv);
		switchOffTv = (TextView)findViewById(R.id.switch_off_tv);
		openHudBtn = (SwitchButton)findViewById(R.id.open_hud_btn);
		seekbarShow = (mSeekBar)findViewById(R.id.seekbar_show);
		// Starts in angle mode: the bar covers angleMax - angleMin and counts from angleMin.
		seekbarShow.setMax(settingData.angleMax - settingData.angleMin);
		seekbarShow.setBaseNum(settingData.angleMin);
		
		lightAngleAdd = (ImageView)findViewById(R.id.light_angle_add);
		lightAngleSub = (ImageView)findViewById(R.id.light_angle_sub);
		blueToothState = (ImageView)findViewById(R.id.blue_tooth_state);

		lightAngleAdd.setOnClickListener(this);
		lightAngleSub.setOnClickListener(this);
		findViewById(R.id.blue_tooth_link).setOnClickListener(this);
		seekbarShow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Log.w("johnny", "onProgressChanged");
				seekbarShow.SetValue(progress);
				if(angleLightSel == 1) {
					tempLightNum = progress;
					
					// The brightness offset from the slider is held at 1 or more, so the lowest
					// brightness sent from here is lightMin + 1.
					if(tempLightNum<1) {
						tempLightNum = 1;
					}
					if(isHudOpen&&isConnectOk) {
						DataStruct.LightControl.getInstance().setLight(tempLightNum+settingData.lightMin);
					}
				} else {
					tempAngleNum = progress;
					if(isHudOpen&&isConnectOk) {
						DataStruct.AngleControl.getInstance().setAngle(tempAngleNum+settingData.angleMin);
					}
				}

			}
		});
		
		// Checked before the listener is attached, so this initial state sends nothing.
		openHudBtn.setChecked(true);
		openHudBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isHudOpen = isChecked;
				// Turning on resends the current brightness and turning off sends 0; neither
				// branch looks at isConnectOk.
				if(isChecked) {
					switchOffTv.setVisibility(View.VISIBLE);
					switchOnTv.setVisibility(View.INVISIBLE);
					//发送控制数据()设置
					DataStruct.LightControl.getInstance().setLight(tempLightNum+settingData.lightMin);
				} else {
					switchOffTv.setVisibility(View.INVISIBLE);
					switchOnTv.setVisibility(View.VISIBLE);
					DataStruct.LightControl.getInstance().setLight(0);
				}
			}
		});
		
		ThemeAdapter adapter = new ThemeAdapter(this);
		adapter.addAll(initData());
		cardView.setAdapter(adapter);

		FragmentManager manager = getSupportFragmentManager();
		cardFrag = new CardFragment();
		// cardFrag is shown later by onCardClick with the chosen style.
		manager.beginTransaction().add(R.id.contentView, cardFrag).commit();
		
		bigControlBtn = (TextView)findViewById(R.id.big_control_btn);
		bigControlBtn.setOnClickListener(this);
		smallControlBtn = (TextView)findViewById(R.id.small_control_btn);
		smallControlBtn.setOnClickListener(this);
		
		findViewById(R.id.blue_tooth_setting).setOnClickListener(this);
	}
	
	private List<ThemeData> initData() {
		cardList = new ArrayList<ThemeData>();
		ThemeData card1 = new ThemeData("主题1", R.drawable.theme1_0);
		ThemeData card2 = new ThemeData("主题2", R.drawable.theme2_0);
		cardList.add(card1);
		cardList.add(card2);
		return cardList;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit dialog instead of closing the activity; other keys go to the default
		// handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				showExitDlg();
				return true;
			}
		}
		Utils.logCat("aciton="+event.getKeyCode()+"   keyCode="+keyCode);
		return super.onKeyDown(keyCode, event);
	}
	
	private void showExitDlg() {
		AlertDialog.Builder customDia = new AlertDialog.Builder(this);
		customDia.setTitle("是否要退出该应用?");
		customDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent();
				// Exiting also stops HudHelperService, unlike the background option.
				isConnSt = false;
				i.setClass(mActivity, HudHelperService.class);
				stopService(i);
				finish();
			}
		});
		customDia.setNegativeButton("后台运行", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The background option resolves the default home activity and starts it, leaving
				// this activity and the service running; launch failures are ignored.
				PackageManager pm = getPackageManager();
	            ResolveInfo homeInfo =
	                pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
	            ActivityInfo ai = homeInfo.activityInfo;
	            Intent startIntent = new Intent(Intent.ACTION_MAIN);
	            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	            startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
	            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            try {
	                startActivity(startIntent);
	            } catch (ActivityNotFoundException | SecurityException e) {
	            }	

			}
		});
		customDia.create().show();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onCreate returned early for lack of an adapter.
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE_SECURE:
			if (resultCode == RESULT_OK) {
				Utils.logCat("activity result");
				// The device list returns the chosen address in its extras; connectDevice reads
				// it.
				connectDevice(data);
			}
			break;
			
		case SETTING_REQUEST:
			if (resultCode == RESULT_OK) {
				// Reloads the bounds and applies them to the current mode only; the other mode
				// picks them up when LIGHT_ANGLE switches to it. tempLightNum and tempAngleNum
				// keep their values.
				settingData = SharePrefer.getInstance(this).getSetting();
				if(angleLightSel == 1) {
					seekbarShow.setBaseNum(settingData.lightMin);
					seekbarShow.setMax(settingData.lightMax - settingData.lightMin);
				} else {
					seekbarShow.setBaseNum(settingData.angleMin);
					seekbarShow.setMax(settingData.angleMax - settingData.angleMin);
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.small_control_btn:
			// The mode swap waits ANIMATION_TIME so the labels change after the button animations.
			Utils.boomOut(smallControlBtn, ANIMATION_TIME);
			Utils.boomIn(bigControlBtn, ANIMATION_TIME);
			mHandler.sendEmptyMessageDelayed(LIGHT_ANGLE, ANIMATION_TIME);
			break;
			
		case R.id.light_angle_add:
			if(angleLightSel == 1) {
				// Stops at the bar's max, which is the configured span.
				if(seekbarShow.getProgress()>=seekbarShow.getMax()) {
					return;
				}
				tempLightNum++;
				// setProgress also reaches onProgressChanged, which sets the same temp value from
				// the new progress and may send it too.
				seekbarShow.setProgress(seekbarShow.getProgress()+1);
				if(isConnectOk) {
					DataStruct.LightControl.getInstance().setLight(tempLightNum+settingData.lightMin);
				}
			} else {
				if(seekbarShow.getProgress()>=seekbarShow.getMax()) {
					return;
				}
				tempAngleNum++;
				Log.w("johnny", "value="+tempAngleNum);
				seekbarShow.setProgress(seekbarShow.getProgress()+1);
				if(isConnectOk) {
					DataStruct.AngleControl.getInstance().setAngle(tempAngleNum+settingData.angleMin);
				}
			}
			break;
			
		case R.id.light_angle_sub:
			if(angleLightSel == 1) {
				// Brightness stops at offset 1 and angle at 0, matching the floor that the slider
				// keeps for brightness.
				if(tempLightNum<2) {
					return;
				}
				tempLightNum--;
				seekbarShow.setProgress(seekbarShow.getProgress()-1);
				if(isConnectOk) {
					DataStruct.LightControl.getInstance().setLight(tempLightNum+settingData.lightMin);
				}
			} else {
				if(tempAngleNum<1) {
					return;
				}
				tempAngleNum--;
				seekbarShow.setProgress(seekbarShow.getProgress()-1);
				if(isConnectOk) {
					DataStruct.AngleControl.getInstance().setAngle(tempAngleNum+settingData.angleMin);
				}
			}
			break;
			
		case R.id.blue_tooth_link:
			initBlueTooth();
			break;
			
		case R.id.blue_tooth_setting:
			Intent setI = new Intent();
			setI.setClass(this, HudSettingActivity.class);
			// The result arrives in onActivityResult under SETTING_REQUEST.
			startActivityForResult(setI, SETTING_REQUEST);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Fetches the adapter again if it is missing, makes sure Bluetooth is being switched on, then
	 * opens the device list.
	 */
	private void initBlueTooth() {
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}

		// Checked again after the retry; with still no adapter the screen closes.
		if (mBluetoothAdapter == null) {
			finish();
			return;
		}

		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}

		Intent serverIntent = new Intent(this, DeviceListActivity.class);
		// The chosen device comes back in onActivityResult under REQUEST_CONNECT_DEVICE_SECURE.
		startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
	}

	@Override
	public void onCardClick(View view, int position) {
		Bundle bundle = new Bundle();
		// Wraps the card position into the theme list; with the two themes from initData, position
		// 3 gives style 1.
		bundle.putInt("style", position%cardList.size());
		cardFrag.show(mActivity, view, bundle);

	}
	
	@SuppressLint("NewApi")
	private void connectDevice(Intent data) {
		// Get the device MAC address
		String address = data.getExtras().getString(
				DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		// The address is stored in ConfigController before HudHelperService is started.
		ConfigController.getInstance(this).setBtAddr(address);
		
		Intent service = new Intent();
		service.setClass(this, HudHelperService.class);
		startService(service);
		mHandler.sendEmptyMessageDelayed(1, 1000);
		
		isConnSt = true;
	}
	
	public class MsgReceiver extends BroadcastReceiver{    
        @Override   
        public void onReceive(Context context, Intent intent) {   
			Log.w("johnny", "recv brod");
           // Type 1 carries the online flag and type 2 the device's current light and angle; a
           // missing type reads as -1 and changes nothing.
           int type = intent.getIntExtra("type", -1);
           
           if(type==1) {
        	   isConnectOk = intent.getBooleanExtra("online", false);
        	   if(isConnectOk) {
        		   blueToothState.setImageResource(R.drawable.icon_lanya_linked);
        		   findViewById(R.id.blue_tooth_link).setVisibility(View.INVISIBLE);
        	   } else {
        		   blueToothState.setImageResource(R.drawable.icon_lanya);
        		   findViewById(R.id.blue_tooth_link).setVisibility(View.VISIBLE);
        	   }
           } else if(type==2) {
        	   int light = intent.getIntExtra("light", 1);
        	   int angle = intent.getIntExtra("angle", 1);
        	   
        	   // Converts absolute values to offsets floored at 0: light 25 with lightMin 10 gives
        	   // 15, and light 5 gives 0. Both temp values update, but only the bar for the
        	   // current mode moves.
        	   tempLightNum = light - settingData.lightMin;
        	   if(tempLightNum<=0) {
        		   tempLightNum = 0;
        	   }
        	   tempAngleNum = angle - settingData.angleMin;
        	   if(tempAngleNum<=0) {
        		   tempAngleNum = 0;
        	   }
        	   if(angleLightSel==0) {
        		   seekbarShow.setProgress(tempAngleNum);
        	   } else {
        		   seekbarShow.setProgress(tempLightNum);
        	   }
           } else if(type==3) {
        	   intent.getIntExtra("style", 1);
        	   
           }
        }   
		
	}

}
