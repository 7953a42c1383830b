/*
 * Collects a serial number and decides whether the wizard goes on to the customer pane or may
 * finish here. Every edit of the field reaches the inherited update through the document listener
 * registered in the constructor. canNext and canFinish both depend on the trimmed text being
 * non-empty and on whether the owning LicensingWizardPro skips customer data for serial numbers.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicensingWizardPro;

import dev.gui.JTextFieldEx;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Asks for the serial number a license is requested with.
 */
public class SerialNumberWizardPane extends WizardPane implements DocumentListener {
	public static final String NAME = "SerialNumberWizardPane";

	WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();
	JLabel lblSerialNumber = new JLabel();
	JTextFieldEx edtSerialNumber = new JTextFieldEx();
	JPanel pnlFill = new JPanel();

	public SerialNumberWizardPane() {
		setName(NAME);
		setNextPaneName(SerialNumberCustomerWizardPane.NAME);
		setLayout(new GridBagLayout());
		pnlWizardHeader.setNameText("Serial number");
		pnlWizardHeader.setDescriptionText("Enter the serial number you received with your purchase.");
		lblSerialNumber.setText("Serial number:");
		lblSerialNumber.setLabelFor(edtSerialNumber);
		edtSerialNumber.getDocument().addDocumentListener(this);
		pnlFill.setMinimumSize(new Dimension(0, 0));
		add(pnlWizardHeader, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(lblSerialNumber, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
			GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
		add(edtSerialNumber, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
			GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 5), 0, 0));
		// The filler sits at row 10 with all the vertical weight, so it takes the spare height and
		// keeps the label and field at the top; the empty rows between take no space in a
		// GridBagLayout.
		add(pnlFill, new GridBagConstraints(1, 10, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	public String getSerialNumber() {
		// The text is trimmed, so a field of only spaces counts as empty everywhere below; for
		// example " 42 " yields "42".
		return edtSerialNumber.getText().trim();
	}

	public void setSerialNumber(String serialNumber) {
		edtSerialNumber.setText(serialNumber);
	}

	/**
	 * @return true when the wizard asks no customer data for serial numbers
	 */
	protected boolean isSkipCustomerInfo() {
		// False when the dialog is not set or is another wizard type, so only Next can lead on
		// from such a wizard.
		return fWizardDialog instanceof LicensingWizardPro
			&& ((LicensingWizardPro) fWizardDialog).isSkipCustomerInfoForSerialNumbers();
	}

	public boolean canNext() {
		// For a non-empty number, exactly one of canNext and canFinish is true: Next when customer
		// data is asked, Finish when it is skipped. Next also needs fNextPaneName to be set.
		return getSerialNumber().length() > 0 && !isSkipCustomerInfo() && fNextPaneName != null;
	}

	public boolean canFinish() {
		return getSerialNumber().length() > 0 && isSkipCustomerInfo();
	}

	public int finish() {
		// Returns 1 for a non-empty trimmed number and 0 otherwise.
		return getSerialNumber().length() > 0 ? 1 : 0;
	}

	public void insertUpdate(DocumentEvent e) {
		update();
	}

	public void removeUpdate(DocumentEvent e) {
		update();
	}

	public void changedUpdate(DocumentEvent e) {
		update();
	}
}
