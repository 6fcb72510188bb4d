/*
 * Callback interface with one method that receives a boolean on/off state.
 */
package com.welrarex.hud.ui;

public interface OnToggleStateChangeListener {
	public void onToggleStateChange(boolean onOff);
}
