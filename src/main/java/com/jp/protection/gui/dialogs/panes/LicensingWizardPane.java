/*
 * Offers the ways to get a license as one group of radio buttons under a header that names the
 * license issue, and maps the selected button to the name of the pane that next() leads to. The
 * evaluation and serial number choices stay hidden until their setters enable them, and the
 * licensing server choice is shown or hidden each time the pane is activated. checkSelection runs
 * after each visibility change so the selection always rests on a visible button.
 */
package com.jp.protection.gui.dialogs.panes;

import com.jp.protection.gui.dialogs.pro.LicensingWizardPro;
import com.jp.protection.gui.dialogs.pro.panes.LicensingServerWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.RequestEvaluationWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.SerialNumberWizardPane;

import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * First pane of the licensing wizard: names the license issue and offers the ways to a license.
 */
public class LicensingWizardPane extends WizardPane implements ActionListener {
	public static final String NAME = "LicensingWizardPane";

	/**
	 * These are the values getSelectedOperation returns, and OPERATION_CHOOSE_LICENSE is also its
	 * result when no other choice is selected.
	 */
	public static final int OPERATION_CHOOSE_LICENSE = 1;
	public static final int OPERATION_REQUEST_EVALUATION = 2;
	public static final int OPERATION_ENTER_SERIAL_NUMBER = 3;
	public static final int OPERATION_PURCHASE = 4;
	public static final int OPERATION_LICENSING_SERVER = 5;

	WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();
	JRadioButton rbtnChooseLicense = new JRadioButton("Use a license file I have");
	JRadioButton rbtnRequestEval = new JRadioButton("Request an evaluation license");
	JRadioButton rbtnEnterSerialNumber = new JRadioButton("Enter a serial number");
	JRadioButton rbtnLicensingServer = new JRadioButton("Get a license from a licensing server");
	JRadioButton rbtnPurchase = new JRadioButton("Purchase a license");
	ButtonGroup fButtonGroup = new ButtonGroup();
	JPanel pnlFill = new JPanel();

	public LicensingWizardPane() {
		setName(NAME);
		setLayout(new GridBagLayout());
		pnlWizardHeader.setDescriptionText("Choose how to get a license.");
		// The array order is both the row order and the order in which checkSelection falls back.
		JRadioButton[] buttons = { rbtnChooseLicense, rbtnRequestEval, rbtnEnterSerialNumber, rbtnLicensingServer,
			rbtnPurchase };
		add(pnlWizardHeader, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		for (int i = 0; i < buttons.length; i++) {
			fButtonGroup.add(buttons[i]);
			buttons[i].addActionListener(this);
			// Button i goes to row i + 1 under the header, and only the first gets a 15-pixel top
			// gap to set the choices apart from the header.
			add(buttons[i], new GridBagConstraints(0, i + 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(i == 0 ? 15 : 0, 5, 0, 0), 0, 0));
		}
		pnlFill.setMinimumSize(new Dimension(0, 0));
		// Row 10 lies below the five choices in rows 1 to 5, and its weight pushes them to the
		// top.
		add(pnlFill, new GridBagConstraints(0, 10, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		// Selecting this button first means the checkSelection calls in the two setters below find
		// a visible selected button and keep it.
		rbtnChooseLicense.setSelected(true);
		setRequestEvalEnabled(false);
		setEnterSerialNumberEnabled(false);
		// Stays hidden until activate finds a licensing service provider.
		rbtnLicensingServer.setVisible(false);
	}

	public String getIssueName() {
		return pnlWizardHeader.getNameText();
	}

	public void setIssueName(String issueName) {
		pnlWizardHeader.setNameText(issueName);
	}

	public void setRequestEvalEnabled(boolean enabled) {
		rbtnRequestEval.setVisible(enabled);
		checkSelection();
	}

	public void setEnterSerialNumberEnabled(boolean enabled) {
		rbtnEnterSerialNumber.setVisible(enabled);
		checkSelection();
	}

	/**
	 * The licensing server is offered when the license host of the wizard has a licensing service provider.
	 */
	public void activate(String previousPaneName) {
		super.activate(previousPaneName);
		// The instanceof and null checks short-circuit, so a plain wizard or a missing license
		// host hides the choice instead of failing on the cast or the call.
		rbtnLicensingServer.setVisible(fWizardDialog instanceof LicensingWizardPro
			&& ((LicensingWizardPro) fWizardDialog).getLicenseHost() != null
			&& ((LicensingWizardPro) fWizardDialog).getLicenseHost().getLicensingServiceSupport()
				.hasLicensingServiceProvider());
		checkSelection();
	}

	/**
	 * Keeps a visible choice selected.
	 */
	protected void checkSelection() {
		JRadioButton[] buttons = { rbtnChooseLicense, rbtnRequestEval, rbtnEnterSerialNumber, rbtnLicensingServer,
			rbtnPurchase };
		// A selected button that is still visible keeps the selection.
		for (int i = 0; i < buttons.length; i++)
			if (buttons[i].isSelected() && buttons[i].isVisible())
				return;
		for (int i = 0; i < buttons.length; i++)
			if (buttons[i].isVisible()) {
				buttons[i].setSelected(true);
				return;
			}
	}

	/**
	 * @return one of the OPERATION_ values
	 */
	public int getSelectedOperation() {
		// A button group holds at most one selection, so at most one check can match, and with
		// none matching the file choice is returned.
		if (rbtnRequestEval.isSelected())
			return OPERATION_REQUEST_EVALUATION;
		if (rbtnEnterSerialNumber.isSelected())
			return OPERATION_ENTER_SERIAL_NUMBER;
		if (rbtnLicensingServer.isSelected())
			return OPERATION_LICENSING_SERVER;
		if (rbtnPurchase.isSelected())
			return OPERATION_PURCHASE;
		return OPERATION_CHOOSE_LICENSE;
	}

	public String next() {
		switch (getSelectedOperation()) {
			case OPERATION_REQUEST_EVALUATION:
				return RequestEvaluationWizardPane.NAME;
			case OPERATION_ENTER_SERIAL_NUMBER:
				return SerialNumberWizardPane.NAME;
			case OPERATION_LICENSING_SERVER:
				return LicensingServerWizardPane.NAME;
			case OPERATION_PURCHASE:
				return OfflineLicensingWizardPane.NAME;
			default:
				return LicenseLocationWizardPane.NAME;
		}
	}

	public boolean canNext() {
		// Always true, since a visible choice is always kept selected.
		return true;
	}

	public void actionPerformed(ActionEvent e) {
		// Each click on a choice calls the inherited update().
		update();
	}
}
