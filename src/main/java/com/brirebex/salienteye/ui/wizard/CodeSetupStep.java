/*
 * A yes/no wizard step that offers to set a disarm code: no advances at once, and yes opens the
 * password dialog and advances only if the check's state is clean once the dialog closes.
 */
package com.brirebex.salienteye.ui.wizard;

import com.brirebex.salienteye.checks.DisarmPasswordCheck;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.Monitor;

final class CodeSetupStep extends YesNoStep {

    public CodeSetupStep(WizardActivity activity) {
        super(activity);
    }

    @Override
    public void onNo() {
        activity.goNext();
    }

    @Override
    public void onYes() {
        final DisarmPasswordCheck disarmCheck = new DisarmPasswordCheck();
        // The dialog reports its close through this monitor. The override keeps the base
        // notification and then checks the outcome.
        disarmCheck.showSetPasswordDialog(activity, new Monitor() {
            @Override
            public synchronized void notifyWaiters() {
                super.notifyWaiters();
                // A state that is not clean is logged as canceled and nothing navigates, so the
                // step stays on screen.
                if (disarmCheck.state.isClean()) {
                    Analytics.logEvent("UA_WIZARD_CODE_DLG_CLOSED", "with", "ok");
                    activity.goNext();
                } else {
                    Analytics.logEvent("UA_WIZARD_CODE_DLG_CLOSED", "with", "canceled");
                }
            }
        });
    }

    @Override
    public String getName() {
        return "code_setup";
    }
}
