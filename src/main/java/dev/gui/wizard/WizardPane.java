/*
 * Provides the page side of the wizard. By default Next is allowed only when a next name is set,
 * Back only when a back name is known, and Finish never; subclasses override next, finish,
 * canFinish or activate to steer the dialog.
 */
package dev.gui.wizard;

import javax.swing.JPanel;

/**
 * A page of a {@link WizardDialog}. The dialog knows its panes by their names
 * ({@link #getName()}); a pane tells which pane comes next or before by name.
 */
public class WizardPane extends JPanel {
	/**
	 * WizardDialog.addWizardPane sets this; it is null until the pane is added, and while it is
	 * null update does nothing.
	 */
	protected WizardDialog fWizardDialog;
	/** The pane that follows this one, unless next() decides otherwise. */
	protected String fNextPaneName;
	/** The pane Back returns to; set by the dialog when it moves forward to this pane. */
	protected String fBackPaneName;

	public WizardDialog getWizardDialog() {
		return fWizardDialog;
	}

	public void setWizardDialog(WizardDialog wizardDialog) {
		fWizardDialog = wizardDialog;
	}

	public String getNextPaneName() {
		return fNextPaneName;
	}

	public void setNextPaneName(String name) {
		fNextPaneName = name;
	}

	public String getBackPaneName() {
		return fBackPaneName;
	}

	public void setBackPaneName(String name) {
		fBackPaneName = name;
	}

	/**
	 * @return the name of the pane to show on Next
	 */
	public String next() {
		// This returns the same stored name every time; a subclass can override next() to pick the
		// pane from its inputs.
		return fNextPaneName;
	}

	/**
	 * @return the name of the pane to show on Back
	 */
	public String back() {
		return fBackPaneName;
	}

	public boolean canNext() {
		return fNextPaneName != null;
	}

	public boolean canBack() {
		return fBackPaneName != null;
	}

	public boolean canFinish() {
		return false;
	}

	/**
	 * @return 1 when the wizard may close with success, 0 to stay
	 */
	public int finish() {
		// Returning 0 keeps the dialog open when Finish is pressed on a pane that does not
		// override this.
		return 0;
	}

	/**
	 * Called when the dialog shows this pane.
	 * @param previousPaneName the name of the pane shown before, or null
	 */
	public void activate(String previousPaneName) {
	}

	/**
	 * Shows an error message over the wizard.
	 */
	public void error(String message) {
		WizardDialog.error(this, message);
	}

	/**
	 * Lets the dialog bring its buttons up to date with the state of the pane.
	 */
	public void update() {
		if (fWizardDialog != null)
			fWizardDialog.update();
	}
}
