package com.allelia.sndsxx.view.setting;

import com.allelia.sndsxx.xmpp.dialogs.ChangePasswordDialog;

/**
 * Simple interface for implementation to verify password.
 */
public interface PasswordChecker {
	/**
	 * Called by a password dialog once it has a result to report.
	 */
	void PasswordVerified(ChangePasswordDialog.ActionResult mAction);
}
