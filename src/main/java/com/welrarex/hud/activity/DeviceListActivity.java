/*
 * Lets the user pick a Bluetooth device from two lists. onCreate fills the paired list from the
 * bonded set and registers a receiver for found-device and discovery-finished broadcasts. The scan
 * button starts discovery, and the receiver adds unbonded devices to the second list and sets the
 * final title. A tap on either list stops discovery and ends the activity with the result.
 * onDestroy stops discovery and unregisters the receiver that onCreate registered.
 */
package com.welrarex.hud.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welrarex.hud.data.BTDeviceData;
import com.welrarex.hudphone.R;

import java.util.Set;

/**
 * Lists the bonded devices and, after a scan, the others in range. A tap returns the device's
 * address under EXTRA_DEVICE_ADDRESS with RESULT_OK.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<BTDeviceData> mNewDevices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// Default result, so leaving the screen without tapping a device reports RESULT_CANCELED
		// to the caller.
		setResult(Activity.RESULT_CANCELED);

		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDiscovery();
				// The button is hidden after one press, so the scan can't be started again from
				// this screen while it lives.
				v.setVisibility(View.GONE);
			}
		});

		// Both lists use the same row rendering; only the new-devices adapter is a field, because
		// the receiver adds to it later.
		ArrayAdapter<BTDeviceData> pairedDevices = newDeviceAdapter();
		mNewDevices = newDeviceAdapter();
		showList(R.id.paired_devices, pairedDevices);
		showList(R.id.new_devices, mNewDevices);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// This registration is paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bonded = mBtAdapter.getBondedDevices();
		for (BluetoothDevice device : bonded) {
			pairedDevices.add(new BTDeviceData(device.getName(), device.getAddress()));
		}
		// With no bonded devices, the title reports that none are paired and the list stays empty.
		if (bonded.isEmpty()) {
			((TextView) findViewById(R.id.title_paired_devices)).setText(R.string.none_paired);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any scan still running, because discovery belongs to the adapter and would
		// otherwise go on after this screen is gone.
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
		unregisterReceiver(mReceiver);
	}

	private void doDiscovery() {
		// The title shows the scanning text until ACTION_DISCOVERY_FINISHED replaces it in the
		// receiver.
		setTitle(R.string.scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		// Cancelling first means a press during a running scan restarts it instead of leaving the
		// old one going.
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		mBtAdapter.startDiscovery();
	}

	private ArrayAdapter<BTDeviceData> newDeviceAdapter() {
		// The cast in getView needs the root of R.layout.device_name to be a TextView; each row
		// shows the name, a line break, then the address.
		return new ArrayAdapter<BTDeviceData>(this, R.layout.device_name) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				BTDeviceData data = getItem(position);
				view.setText(data.name + "\n" + data.addr);
				return view;
			}
		};
	}

	private void showList(int listId, final ArrayAdapter<BTDeviceData> devices) {
		ListView list = (ListView) findViewById(listId);
		list.setAdapter(devices);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stops the scan before returning, since the selection ends this screen.
				mBtAdapter.cancelDiscovery();
				Intent intent = new Intent();
				// devices is the adapter of the list that was tapped, so each list returns its own
				// entry at that position.
				intent.putExtra(EXTRA_DEVICE_ADDRESS, devices.getItem(position).addr);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are skipped because the paired list already shows them. A device
				// reported twice during one scan is added twice, since nothing here checks for
				// repeats.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					mNewDevices.add(new BTDeviceData(device.getName(), device.getAddress()));
				}
			} else {
				// Only the two filtered actions arrive here, so this branch handles
				// ACTION_DISCOVERY_FINISHED and sets the title by whether the scan found anything.
				setTitle(mNewDevices.isEmpty() ? R.string.none_found : R.string.select_device);
			}
		}
	};
}
