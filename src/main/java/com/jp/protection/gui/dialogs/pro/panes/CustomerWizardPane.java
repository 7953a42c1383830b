/*
 * Shows a header whose texts the caller sets above a customer form. getCustomer copies the form
 * into a new Customer, and setCustomer fills the form from one. Moving forward and finishing are
 * both gated on the form's checkValid, so incomplete customer data keeps the wizard on this pane.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.comp.pane.CustomerPane;

import dev.entities.Customer;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Asks for the customer a license is requested or activated for.
 */
public class CustomerWizardPane extends WizardPane {
	protected WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();
	protected CustomerPane pnlCustomer = new CustomerPane();
	protected JPanel pnlFill = new JPanel();

	public CustomerWizardPane() {
		setLayout(new GridBagLayout());
		pnlFill.setMinimumSize(new Dimension(0, 0));
		add(pnlWizardHeader, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(pnlCustomer, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
			GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
		add(pnlFill, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	public String getNameText() {
		return pnlWizardHeader.getNameText();
	}

	public void setNameText(String text) {
		pnlWizardHeader.setNameText(text);
	}

	public String getDescriptionText() {
		return pnlWizardHeader.getDescriptionText();
	}

	public void setDescriptionText(String text) {
		pnlWizardHeader.setDescriptionText(text);
	}

	/**
	 * @return the customer as entered
	 */
	public Customer getCustomer() {
		// A new object is built on every call, so changes made to it never reach the form.
		Customer customer = new Customer();
		pnlCustomer.fromForm(customer);
		return customer;
	}

	public void setCustomer(Customer customer) {
		pnlCustomer.toForm(customer);
	}

	public void activate(String previousPaneName) {
		super.activate(previousPaneName);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Deferred with invokeLater so the focus request runs after the activation and any
				// pending events, once the pane is shown.
				pnlCustomer.requestFocus();
			}
		});
	}

	/**
	 * @return the next pane if the customer data is complete, else null to stay
	 */
	public String next() {
		// fNextPaneName is inherited, and a null result keeps the wizard on this pane.
		return pnlCustomer.checkValid() ? fNextPaneName : null;
	}

	public boolean canFinish() {
		return true;
	}

	/**
	 * @return 1 if the customer data is complete
	 */
	public int finish() {
		// Finish is always enabled, so this check alone decides whether finishing succeeds.
		return pnlCustomer.checkValid() ? 1 : 0;
	}
}
