package com.brirebex.salienteye.checks;

import com.brirebex.salienteyecommon.IdSet;

public final class AlertState {
  protected boolean clean = true;
  protected IdSet alerts = new IdSet();

  public final void reset() {
    clean = true;
    alerts.ids.clear();
  }

  public final void addAlert(int id) {
    clean = false;
    alerts.ids.add(alerts.new Id(id));
  }

  /**
   * The result stays clean only if both are clean; the alert sets are joined.
   */
  public final void merge(AlertState newState) {
    clean = clean && newState.clean;
    alerts.ids.addAll(newState.alerts.ids);
  }

  public final boolean isClean() {
    return clean;
  }

  public final IdSet getAlerts() {
    return alerts;
  }
}
