/*
 * Click and long-click handling plus applyState, as AddressAlertOption implements them.
 */
package com.brirebex.salienteye.ui;

import android.view.View;

public interface AlertOptionListener extends View.OnClickListener, View.OnLongClickListener { 
	public void applyState(boolean showStatus);
}
