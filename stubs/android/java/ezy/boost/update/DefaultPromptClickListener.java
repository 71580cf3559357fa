// Stand-in for the "update" library (ezy.boost.update): prompt buttons; positive downloads the
// update, neutral ignores this version.
package ezy.boost.update;

import android.content.DialogInterface;

public class DefaultPromptClickListener implements DialogInterface.OnClickListener {
    private final IUpdateAgent agent;
    private final boolean autoDismiss;

    public DefaultPromptClickListener(IUpdateAgent agent, boolean autoDismiss) {
        this.agent = agent;
        this.autoDismiss = autoDismiss;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            agent.update();
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            agent.ignore();
        }
        if (autoDismiss) {
            dialog.dismiss();
        }
    }
}
