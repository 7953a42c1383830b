/*
 * Runs the license activation of the wizard on a background thread each time the process starts:
 * the superclass resets the operations, then the thread calls activateLicense and
 * processActivationResult in that order. stop only interrupts that thread and does not wait for it
 * to end.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicenseActivationWizard;

import dev.gui.wizard.ProgressWizardPane;

/**
 * Activates the license online and moves the wizard on with the result.
 */
public class LicenseActivationProgressPane extends ProgressWizardPane {
	public static final String NAME = "LicenseActivationProgressPane";

	protected Thread fThread;

	public LicenseActivationProgressPane() {
		setName(NAME);
		pnlWizardHeader.setNameText("License activation");
		pnlWizardHeader.setDescriptionText("The license is being activated.");
	}

	public boolean start() {
		super.start();
		// A new thread is made on every start, and fThread keeps the latest one so stop can reach
		// it.
		fThread = new Thread() {
			public void run() {
				// The cast requires the owning dialog to be a LicenseActivationWizard; any other
				// dialog throws ClassCastException on this thread.
				LicenseActivationWizard wizard = (LicenseActivationWizard) fWizardDialog;
				wizard.activateLicense();
				wizard.processActivationResult();
			}
		};
		fThread.start();
		return true;
	}

	public boolean stop() {
		if (fThread != null)
			fThread.interrupt();
		return true;
	}
}
