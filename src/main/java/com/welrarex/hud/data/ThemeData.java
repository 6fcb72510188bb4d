/*
 * Pairs a name with an int resId, both public and set by the constructor.
 */
package com.welrarex.hud.data;

public class ThemeData {
    public String name;
    public int resId;

    public ThemeData(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }
}
