/*
 * Pairs a device name with an address string in public mutable fields.
 */
package com.welrarex.hud.data;

public class BTDeviceData {
    public String name;
    public String addr;

    public BTDeviceData(String name, String addr) {
        this.name = name;
        this.addr = addr;
    }
}
