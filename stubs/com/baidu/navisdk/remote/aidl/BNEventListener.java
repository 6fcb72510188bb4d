/*
 * Stand-in for the navigation app's remote event interface (part of the BNRemoteVistor stand-in):
 * the events that the navigation app reports, and the Stub that a client extends.
 */
package com.baidu.navisdk.remote.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

public interface BNEventListener {
    void onGpsChanged(int state, double lat, double lon) throws RemoteException;

    void onServiceAreaChanged(String name, int distance) throws RemoteException;

    void onManeuverChanged(String name, int distance) throws RemoteException;

    void onRemainInfoChanged(int remainDistance, int remainTime) throws RemoteException;

    void onCurrentRoadNameChanged(String roadName) throws RemoteException;

    void onNextRoadNameChanged(String roadName) throws RemoteException;

    void onNaviStart() throws RemoteException;

    void onNaviEnd() throws RemoteException;

    void onCruiseStart() throws RemoteException;

    void onCruiseEnd() throws RemoteException;

    void onRoutePlanYawing() throws RemoteException;

    void onReRoutePlanComplete() throws RemoteException;

    void onGPSLost() throws RemoteException;

    void onGPSNormal() throws RemoteException;

    void onAssistantChanged(int type, int limitedSpeed, int distance) throws RemoteException;

    void onExtendEvent(int eventType, Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements BNEventListener {
    }
}
