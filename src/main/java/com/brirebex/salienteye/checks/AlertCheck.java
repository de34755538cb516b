/*
 * Base for checks that fill a per-instance alert state; check() runs performCheck without a
 * context or monitor and returns that state.
 */
package com.brirebex.salienteye.checks;

import android.content.Context;

import com.brirebex.utils.Monitor;

public abstract class AlertCheck {
  public AlertState state = new AlertState();

  public abstract void performCheck(Context context, Monitor monitor);

  public AlertState check() {
    performCheck(null, null);
    return state;
  }
}
