package com.brirebex.salienteye.checks;

import com.brirebex.salienteyecommon.IdSet;

public final class AlertState {
  protected boolean clean = true;
  protected IdSet alerts = new IdSet();

  public final void reset() {
    clean = true;
    alerts.items.clear();
  }

  public final void addAlert(int id) {
    clean = false;
    alerts.items.add(alerts.new Entry(id));
  }

  /**
   * The result stays clean only if both are clean; entries are appended, so duplicates are kept.
   */
  public final void merge(AlertState newState) {
    clean = clean && newState.clean;
    alerts.items.addAll(newState.alerts.items);
  }

  public final boolean isClean() {
    return clean;
  }

  public final IdSet getAlerts() {
    return alerts;
  }
}
