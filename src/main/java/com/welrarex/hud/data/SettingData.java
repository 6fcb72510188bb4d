/*
 * Holds minimum and maximum bounds for angle and light in public int fields.
 */
package com.welrarex.hud.data;

public class SettingData {
    public int angleMin;
    public int angleMax;
    public int lightMin;
    public int lightMax;
}
