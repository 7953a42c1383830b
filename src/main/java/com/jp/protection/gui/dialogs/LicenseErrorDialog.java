/*
 * Shows a modal error dialog whose message, error text and two link labels are filled through
 * setters after construction. The constructor never packs, so callers set the texts, call updateUI
 * to hide empty labels and size the dialog, then call execute to center and show it. OK and the
 * window's close button only hide the dialog, so it keeps its contents and can be filled and shown
 * again, and execute returns once it is hidden.
 */
package com.jp.protection.gui.dialogs;

import dev.gui.HyperlinkLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Tells of a license error: a message, the error itself and links to the product site and
 * to the vendor.
 */
public class LicenseErrorDialog extends JDialog {
	/**
	 * The icon comes from the look and feel's option pane error icon, so it matches JOptionPane
	 * error messages.
	 */
	protected JLabel lblIcon = new JLabel(UIManager.getIcon("OptionPane.errorIcon"));
	protected JLabel lblMessage = new JLabel();
	protected JTextArea txtError = new JTextArea(4, 40);
	protected HyperlinkLabel lblSite = new HyperlinkLabel();
	protected HyperlinkLabel lblContact = new HyperlinkLabel();
	protected JButton btnOK = new JButton("OK");

	public LicenseErrorDialog(Component owner) {
		super(owner == null ? null : owner instanceof java.awt.Window ? (java.awt.Window) owner
			: SwingUtilities.getWindowAncestor(owner), Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		txtError.setEditable(false);
		txtError.setLineWrap(true);
		txtError.setWrapStyleWord(true);
		// Giving the read-only area the dialog's background makes it read as text rather than as
		// an input field.
		txtError.setBackground(getBackground());
		lblSite.setForeground(Color.blue);
		lblSite.setHyperlinkColor(Color.red);
		lblContact.setForeground(Color.blue);
		lblContact.setHyperlinkColor(Color.red);
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hiding the modal dialog makes the setVisible(true) call in execute return.
				setVisible(false);
			}
		});
		JPanel pnlMain = new JPanel(new GridBagLayout());
		pnlMain.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		// Column 0 holds the icon across rows 0 to 2, the message and the error area span columns
		// 1 and 2 in rows 0 and 1, and the two links share row 2.
		pnlMain.add(lblIcon, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
			GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		pnlMain.add(lblMessage, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
			GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		// Only the error area has a vertical weight, so it takes all the extra height when the
		// dialog grows.
		pnlMain.add(new JScrollPane(txtError), new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
		pnlMain.add(lblSite, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
			GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		// The contact link's horizontal weight sends spare width to its column, so it sits right
		// after the site link instead of at the far edge.
		pnlMain.add(lblContact, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
			GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		pnlButtons.add(btnOK);
		getContentPane().add(pnlMain, BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.PAGE_END);
		// Enter presses OK wherever the focus is in the dialog.
		getRootPane().setDefaultButton(btnOK);
	}

	public String getMessage() {
		return lblMessage.getText();
	}

	public void setMessage(String text) {
		lblMessage.setText(text);
	}

	public String getErrorText() {
		return txtError.getText();
	}

	public void setErrorText(String text) {
		txtError.setText(text);
		// The caret goes back to the start so a long error shows from its first line.
		txtError.setCaretPosition(0);
	}

	public String getSiteText() {
		return lblSite.getText();
	}

	public void setSiteText(String text) {
		lblSite.setText(text);
	}

	public String getSiteTooltipText() {
		return lblSite.getToolTipText();
	}

	public void setSiteTooltipText(String text) {
		lblSite.setToolTipText(text);
	}

	public String getSiteURL() {
		return lblSite.getHyperlinkURL();
	}

	public void setSiteURL(String url) {
		lblSite.setHyperlinkURL(url);
	}

	public String getContactText() {
		return lblContact.getText();
	}

	public void setContactText(String text) {
		lblContact.setText(text);
	}

	public String getContactTooltipText() {
		return lblContact.getToolTipText();
	}

	public void setContactTooltipText(String text) {
		lblContact.setToolTipText(text);
	}

	public String getContactURL() {
		return lblContact.getHyperlinkURL();
	}

	public void setContactURL(String url) {
		lblContact.setHyperlinkURL(url);
	}

	/**
	 * Shows only the parts that have a text and fits the dialog to them.
	 */
	public void updateUI() {
		// A null or empty text hides a label, while the error area is always shown, even when
		// empty.
		lblMessage.setVisible(lblMessage.getText() != null && lblMessage.getText().length() > 0);
		lblSite.setVisible(lblSite.getText() != null && lblSite.getText().length() > 0);
		lblContact.setVisible(lblContact.getText() != null && lblContact.getText().length() > 0);
		// pack runs after the visibility changes so that hidden labels take no space.
		pack();
	}

	/**
	 * Shows the dialog and waits until it is closed.
	 */
	public static void execute(LicenseErrorDialog dialog) {
		// With no owner, setLocationRelativeTo centers the dialog on the screen.
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setVisible(true);
	}
}
