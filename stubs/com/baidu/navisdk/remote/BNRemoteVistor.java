/*
 * Stand-in for the remote interface of the Baidu navigation app, which can't be had here. It does
 * not bind to any app: connecting reports success at once and disconnecting reports onDisconnect.
 * The event listener it is handed is kept, so that the navigation app's side (a test) can reach it
 * through getBNEventListener() and fire events. It makes up no events of its own.
 */
package com.baidu.navisdk.remote;

import android.content.Context;
import android.os.RemoteException;

import com.baidu.navisdk.remote.aidl.BNEventListener;

public class BNRemoteVistor {
    private static BNRemoteVistor sInstance;
    private OnConnectListener mConnectListener;
    private BNEventListener mEventListener;

    public static synchronized BNRemoteVistor getInstance() {
        if (sInstance == null) {
            sInstance = new BNRemoteVistor();
        }
        return sInstance;
    }

    public void setOnConnectListener(OnConnectListener listener) {
        mConnectListener = listener;
    }

    public void connectToBNService(Context context) {
        if (mConnectListener != null) {
            mConnectListener.onConnectSuccess();
        }
    }

    public void disconnectToBNService(Context context) {
        mEventListener = null;
        if (mConnectListener != null) {
            mConnectListener.onDisconnect();
        }
    }

    public void setBNEventListener(BNEventListener listener) throws RemoteException {
        mEventListener = listener;
    }

    /** The navigation app's side: the listener that its events go to, or null. */
    public BNEventListener getBNEventListener() {
        return mEventListener;
    }

    public interface OnConnectListener {
        void onConnectSuccess();

        void onConnectFail(String reason);

        void onDisconnect();
    }
}
