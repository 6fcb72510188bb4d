package com.welrarex.hud.bluetooth;

/**
 * What BluetoothCommuService reports to its owner: each line that the HUD sends, and the loss of
 * an established link.
 */
public interface DataInterface {
    void onDataRecv(String recvLine);

    void onLostBlueTooth();
}
