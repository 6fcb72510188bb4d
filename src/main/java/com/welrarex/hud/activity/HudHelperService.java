/*
 * Runs as a foreground service that keeps a Bluetooth link to the HUD device and a link to the
 * navigation SDK's remote service alive. It relays navigation events into DataQueue and turns
 * incoming device lines into phone actions and settings updates. A Timer task firing every second
 * drives it: it reconnects the map link when isConnectMap is false, judges the device online from
 * recvCount, calls startCommu when offline, and broadcasts online, light/angle and style changes
 * through activityIntent. onDataRecv, called by BluetoothCommuService, parses each JSON line,
 * bumps recvCount and sets the static flags that the timer later reads and clears.
 */
package com.welrarex.hud.activity;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.baidu.navisdk.remote.BNRemoteVistor;
import com.baidu.navisdk.remote.aidl.BNEventListener;
import com.welrarex.hud.bluetooth.BluetoothCommuService;
import com.welrarex.hud.bluetooth.DataInterface;
import com.welrarex.hud.data.DataQueue;
import com.welrarex.hud.data.DataStruct;
import com.welrarex.hud.util.ConfigController;
import com.welrarex.hud.util.ManeuverType;
import com.welrarex.hud.util.PhoneCallListener;
import com.welrarex.hud.util.PhoneUtils;
import com.welrarex.hud.util.Utils;
import com.welrarex.hudphone.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HudHelperService extends Service implements DataInterface {
    /**
     * isOnLine is the timer's verdict for the current tick and lastState is the verdict already
     * broadcast; a broadcast goes out only when they differ.
     */
    private boolean isOnLine = false;
    private boolean lastState = false;
    private BluetoothCommuService btService = null;
    private String mAddr;
    /**
     * Counts lines parsed since the last tick. The timer reads and zeroes it every second, so one
     * parsed line per second keeps the device online.
     */
    private int recvCount = 0;
    private PhoneCallListener mPhoneListener = null;

    private static boolean isRunning = false;

    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice btDevice;
    private Context mContext;
    private Timer onLineTimer;
    private TimerTask tmTask;

    /**
     * Static values written by onDataRecv and read on the timer thread. isRecvNew and isStyleNew
     * mark values not yet broadcast, and the timer clears them once it sends them.
     */
    public static int light = 0;
    public static int angle = 0;
    public static int style = 1;
    /**
     * True from the moment a map connect is requested until onDisconnect or onConnectFail clears
     * it; the timer retries only while it is false, so a pending attempt is not repeated every
     * second.
     */
    private static boolean isConnectMap = false;
    public static boolean isRecvNew = false;
    public static boolean isStyleNew = false;

    /**
     * One Intent is reused for every broadcast, so extras pile up: a type 1 broadcast sent after a
     * type 2 one still carries light and angle, so receivers must go by the type extra.
     */
    private Intent activityIntent = new Intent("com.hud.communication.RECEIVER");

    /**
     * Handler created on the thread that creates the service; it is passed to
     * BluetoothCommuService and receives messages 100 to 104 from this class.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.logCat("HudHelperService onCreate");
        mContext = this;
        mPhoneListener = new PhoneCallListener(mContext);
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Service.TELEPHONY_SERVICE);
        // Registers mPhoneListener for call-state changes; onDestroy unregisters it with
        // LISTEN_NONE.
        tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        BNRemoteVistor.getInstance().setOnConnectListener(mOnConnectListener);
        BNRemoteVistor.getInstance().connectToBNService(getApplicationContext());
        // A TimeUpdate is queued with each map connect attempt, here and in the timer.
        DataQueue.getInstance().addData(DataStruct.TimeUpdate.getInstance());
        // Marked connected before any result arrives. onDisconnect and onConnectFail clear this
        // flag, and that is what lets the timer reconnect.
        isConnectMap = true;
    }

    /**
     * Called on every offline tick. It connects only while the service reports STATE_NONE, so a
     * connection already under way is left alone.
     */
    public void startCommu() {

        // The adapter, device and service are created lazily and kept, so later ticks reuse them;
        // onDestroy nulls them.
        if (mBluetoothAdapter == null)
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        mAddr = ConfigController.getInstance(mContext).getBtAddr();
        // With no saved address nothing is attempted, and the next offline tick tries again.
        if (mAddr == null) {
            return;
        }

        // btDevice is cached on first use, so an address saved later is not picked up until
        // onDestroy clears the cache.
        if (btDevice == null)
            btDevice = mBluetoothAdapter.getRemoteDevice(mAddr);

        if (btService == null)
            btService = new BluetoothCommuService(mContext, mHandler, this);

        int state = btService.getState();
        Log.w("johnny", "state==" + state);

        if (btService.getState() == BluetoothCommuService.STATE_NONE) {
            Utils.logCat("" + mAddr);
            btService.connect(btDevice, true);

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Notification notification = new Notification(R.drawable.icon, getText(R.string.notify_hud), System.currentTimeMillis());
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.setLatestEventInfo(this, getText(R.string.notify_hud), getText(R.string.notify_hud_message), pendingIntent);
        // Keeps the service in the foreground with a notification that opens MainActivity.
        startForeground(1308, notification);

        Utils.logCat("onStartCommand");
        isRunning = true;
        // InitTimerTask cancels any earlier timer, so repeated start commands leave one timer
        // running.
        InitTimerTask();
        return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
    }

    @Override
    public void onDestroy() {

        // Tells receivers the device is offline before teardown.
        activityIntent.putExtra("type", 1);
        activityIntent.putExtra("online", false);
        this.sendBroadcast(activityIntent);

        // The timer is cancelled before btService is stopped and nulled, so no later scheduled
        // tick calls startCommu and rebuilds it.
        if (tmTask != null) {
            tmTask.cancel();
            tmTask = null;
        }

        if (onLineTimer != null) {
            onLineTimer.cancel();
            onLineTimer = null;
        }
        if (btService != null) {
            btService.stop();
        }

        btService = null;

        stopForeground(true);
        mBluetoothAdapter = null;
        btDevice = null;
        mAddr = null;

        // Disconnects the map link only while a connection is requested and not reported lost.
        if (isConnectMap) {
            BNRemoteVistor.getInstance().disconnectToBNService(mContext.getApplicationContext());
        }
        isConnectMap = false;
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Service.TELEPHONY_SERVICE);
        tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);

        Utils.logCat("service onDestroy");
        super.onDestroy();
    }

    private void InitTimerTask() {
        if (tmTask != null) {
            tmTask.cancel();
            tmTask = null;
        }
        if (onLineTimer != null) {
            onLineTimer.cancel();
            onLineTimer = null;
        }

        if (tmTask == null) {
            tmTask = new TimerTask() {
                @Override
                public void run() {

                    // Retries the map link when the last attempt failed or the link dropped;
                    // setting the flag at once stops a new attempt every second while one is
                    // pending.
                    if (!isConnectMap) {
                        BNRemoteVistor.getInstance().setOnConnectListener(mOnConnectListener);
                        BNRemoteVistor.getInstance().connectToBNService(getApplicationContext());
                        DataQueue.getInstance().addData(DataStruct.TimeUpdate.getInstance());
                        isConnectMap = true;
                    }

                    // Example: two lines parsed since the last tick give recvCount 2, so the
                    // device is online. Zero lines mean offline and a connect attempt through
                    // startCommu.
                    if (recvCount > 0) {
                        isOnLine = true;
                        recvCount = 0;
                    } else {
                        isOnLine = false;
                        recvCount = 0;
                        Utils.logCat("not on line");
                        startCommu();
                    }

                    // New light and angle are forwarded once: clearing the flag means the next
                    // tick sends nothing unless onDataRecv sets it again.
                    if (isRecvNew && mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 102; //update light and angle info.
                        msg.arg1 = light;
                        msg.arg2 = angle;
                        mHandler.sendMessage(msg);
                        isRecvNew = false;

                        activityIntent.putExtra("type", 2);
                        activityIntent.putExtra("light", light);
                        activityIntent.putExtra("angle", angle);
                        sendBroadcast(activityIntent);
                    }

                    if (isStyleNew && mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 103; //update style info.
                        msg.arg1 = style;
                        mHandler.sendMessage(msg);
                        isStyleNew = false;

                        activityIntent.putExtra("type", 3);
                        activityIntent.putExtra("style", style);
                        sendBroadcast(activityIntent);
                    }


                    // Only changes are reported: 101 with online true when the link comes up, 100
                    // with online false when it goes down, and then lastState catches up.
                    if (isOnLine != lastState && mHandler != null) {
                        if (isOnLine) {
                            mHandler.sendEmptyMessage(101);
                            activityIntent.putExtra("type", 1);
                            Log.w("johnny", "online");
                            activityIntent.putExtra("online", true);
                            sendBroadcast(activityIntent);
                        } else {
                            mHandler.sendEmptyMessage(100);
                            activityIntent.putExtra("type", 1);
                            Log.w("johnny", "not onl");
                            activityIntent.putExtra("online", false);
                            sendBroadcast(activityIntent);
                        }

                        lastState = isOnLine;
                    }
                }
            };
        }

        if (onLineTimer == null)
            onLineTimer = new Timer();

        if (onLineTimer != null && tmTask != null) {
            // First run comes 500 ms after scheduling, then every 1000 ms, on the Timer's own
            // thread rather than the main thread.
            onLineTimer.schedule(tmTask, 500, 1000);
        }
    }

    @Override
    public void onDataRecv(String recvLine) {
        int type = 0;

        // Null lines are ignored and don't count toward recvCount.
        if (recvLine != null) {
            JSONArray jsonArr;
            try {

                jsonArr = new JSONArray(recvLine);
                type = jsonArr.getJSONObject(0).getInt("type");
                // recvCount rises only after the type field is read, so a line that is not a JSON
                // array with a typed first object does not keep the device online.
                recvCount++;
                JSONObject jsonObj;

                // The first array element carries the type; later elements carry the payload.
                // Types other than 1, 2 and 4 are ignored but still counted.
                switch (type) {

                    case 1:
                        if (jsonArr.length() == 2) {
                            jsonObj = jsonArr.getJSONObject(1);
                            int motionType = jsonObj.getInt("motion");
                            switch (motionType) {
                                case 0:
                                case 2:
                                    // Motions 0 and 2 answer only when phoneCallSt is 1; motions 1
                                    // and 3 decline with no such check.
                                    if (PhoneCallListener.phoneCallSt == 1) {
                                        PhoneUtils.AnsPhone(mContext);
                                    }
                                    break;
                                case 1:
                                case 3:
                                    PhoneUtils.DeclinePhone(mContext);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // falls through

                    case 2:
                        // Reached for type 2 and for a type 1 array whose length isn't 2; a
                        // three-element array of either type is read as light in element 1 and
                        // angle in element 2.
                        if (jsonArr.length() == 3) {
                            JSONObject jsonObj1 = jsonArr.getJSONObject(1);
                            JSONObject jsonObj2 = jsonArr.getJSONObject(2);
                            light = jsonObj1.getInt("light");
                            angle = jsonObj2.getInt("angle");
                            isRecvNew = true;
                            Utils.logCat("light=" + light + " angle=" + angle);
                        }
                        break;

                    // Type 4 with two elements sets style; execution then runs into default, which
                    // only breaks.
                    case 4:
                        if (jsonArr.length() == 2) {
                            jsonObj = jsonArr.getJSONObject(1);
                            style = jsonObj.getInt("style");
                            Utils.logCat("style=" + style);
                            isStyleNew = true;
                        }

                    default:
                        break;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    }

    @Override
    public void onLostBlueTooth() {
        // Only reports the loss to mHandler; reconnecting is left to the timer's offline path.
        mHandler.sendEmptyMessage(104);
    }

    /**
     * Event listener registered on the map service after a connect. Each handled event fills one
     * shared DataStruct singleton and queues it in DataQueue; the rest only log.
     */
    private BNEventListener.Stub mBNEventListener = new BNEventListener.Stub() {

        @Override
        public void onGpsChanged(int state, double lat, double lon) {
        }

        @Override
        public void onServiceAreaChanged(String name, int distance) {
            Utils.logCat("onServiceAreaChanged: serviceArea = " + name + " ,distance = " + distance);
        }

        @Override
        public void onManeuverChanged(String name, int distance) {
            Utils.logCat("onManeuverChanged: maneuverName = " + name + " ,distance = " + distance);

            DataStruct.ManeuverInfo.getInstance().setDistance(distance);
            // The maneuver name is turned into an orientation code through ManeuverType.
            DataStruct.ManeuverInfo.getInstance().setOrientation(ManeuverType.getInstance().getType(name));
            DataQueue.getInstance().addData(DataStruct.ManeuverInfo.getInstance());
        }

        @Override
        public void onRemainInfoChanged(int remainDistance, int remainTime) {
            Utils.logCat("onRemainInfoChanged: remainDistance = " + remainDistance
                    + " ,remainTime = " + remainTime);
        }

        @Override
        public void onCurrentRoadNameChanged(String roadName) {
            Utils.logCat("onCurrentRoadNameChanged: currentRoadName = " + roadName);

            DataStruct.NaviTempRoad.getInstance().setTempRoad(roadName);
            DataQueue.getInstance().addData(DataStruct.NaviTempRoad.getInstance());
        }

        @Override
        public void onNextRoadNameChanged(String roadName) {
            Utils.logCat("onNextRoadNameChanged: nextRoadName = " + roadName);

            DataStruct.NaviNextRoad.getInstance().setNextRoad(roadName);
            DataQueue.getInstance().addData(DataStruct.NaviNextRoad.getInstance());
        }

        @Override
        public void onNaviStart() {
            Utils.logCat("onNaviStart");

            // Start and end share one ControlInfo instance and flip its navigation flag.
            DataStruct.ControlInfo.getInstance().setNaviCtrl(true);
            DataQueue.getInstance().addData(DataStruct.ControlInfo.getInstance());
        }

        @Override
        public void onNaviEnd() {
            Utils.logCat("onNaviEnd");

            DataStruct.ControlInfo.getInstance().setNaviCtrl(false);
            DataQueue.getInstance().addData(DataStruct.ControlInfo.getInstance());
        }

        @Override
        public void onCruiseStart() {
            Utils.logCat("onCruiseStart");
        }

        @Override
        public void onCruiseEnd() {
            Utils.logCat("onCruiseEnd");
        }

        @Override
        public void onRoutePlanYawing() {
            Utils.logCat("onRoutePlanYawing");
        }

        @Override
        public void onReRoutePlanComplete() {
            Utils.logCat("onReRoutePlanComplete");
        }

        @Override
        public void onGPSLost() {
            Utils.logCat("onGPSLost");
        }

        @Override
        public void onGPSNormal() {
            Utils.logCat("onGPSNormal");
        }

        @Override
        public void onAssistantChanged(int type, int limitedSpeed, int distance)
                throws RemoteException {
            Utils.logCat("onRoadCameraChanged: assistantType = " + type + "" + " ,limitedSpeed = " + limitedSpeed
                    + " ,distance = " + distance);

            // Type, distance and speed limit go into one AssistantInfo before a single queue call,
            // so all three travel together.
            DataStruct.AssistantInfo.getInstance().setAssType(type);
            DataStruct.AssistantInfo.getInstance().setAssDistance(distance);
            DataStruct.AssistantInfo.getInstance().setSpdWarn(limitedSpeed);
            DataQueue.getInstance().addData(DataStruct.AssistantInfo.getInstance());
        }

        @Override
        public void onExtendEvent(int eventType, Bundle data)
                throws RemoteException {
            Utils.logCat("onExtendEvent: eventType = " + eventType + " ,data = " + data.toString());
        }
    };

    /**
     * Keeps isConnectMap in step with the map link: success registers mBNEventListener, while
     * disconnect and failure clear the flag so that the timer retries.
     */
    private BNRemoteVistor.OnConnectListener mOnConnectListener = new BNRemoteVistor.OnConnectListener() {
        @Override
        public void onDisconnect() {
            Log.w("johnny", "onDisconnect");
            isConnectMap = false;
        }

        @Override
        public void onConnectSuccess() {
            try {
                // If registration throws, the link still counts as connected, so no retry happens
                // until a disconnect.
                BNRemoteVistor.getInstance().setBNEventListener(mBNEventListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Utils.logCat("connect map success");

            isConnectMap = true;
        }

        @Override
        public void onConnectFail(String reason) {
            Log.w("johnny", "onConnectFail");
            isConnectMap = false;
        }
    };

}
