/*
 * Shows license text in a modal dialog that either only displays it with a Close button or asks
 * the user to accept or decline it, and reports the answer through isAccepted. The dialog is
 * application-modal, so setVisible(true) blocks until a button disposes it, which is why
 * acceptLicense can read the answer right after showing the dialog.
 */
package com.jp.protection.gui.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Shows the license agreement, to read it or to accept it.
 */
public class LicenseAcceptanceDialog extends JDialog implements ActionListener {
	protected JTextArea txtLicense = new JTextArea(20, 60);
	protected JButton btnAccept = new JButton("I Accept");
	protected JButton btnDecline = new JButton("I Do Not Accept");
	protected JButton btnClose = new JButton("Close");
	/**
	 * Starts false and is set only by a button, so closing the window from its frame, which
	 * disposes it without an action event, counts as declining.
	 */
	protected boolean fAccepted = false;

	public LicenseAcceptanceDialog(Component owner, String title, String licenseText, boolean acceptance) {
		// A null owner gives an ownerless dialog, a Window owns it directly, and any other
		// component lends its enclosing window, which is null while the component is not yet in a
		// window.
		super(owner == null ? null : owner instanceof java.awt.Window ? (java.awt.Window) owner
			: SwingUtilities.getWindowAncestor(owner), title, Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		txtLicense.setEditable(false);
		txtLicense.setLineWrap(true);
		txtLicense.setWrapStyleWord(true);
		txtLicense.setText(licenseText);
		// Moves the caret back to the start so the scroll pane opens at the top of the text.
		txtLicense.setCaretPosition(0);
		JScrollPane scroll = new JScrollPane(txtLicense);
		// The empty border adds a 10-pixel margin outside the scroll pane's own border on every
		// side except the bottom, where the button row follows.
		scroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10),
			scroll.getBorder()));
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		if (acceptance) {
			pnlButtons.add(btnAccept);
			pnlButtons.add(btnDecline);
		}
		else
			pnlButtons.add(btnClose);
		btnAccept.addActionListener(this);
		btnDecline.addActionListener(this);
		btnClose.addActionListener(this);
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.PAGE_END);
		pack();
		setLocationRelativeTo(owner);
	}

	public boolean isAccepted() {
		return fAccepted;
	}

	public void actionPerformed(ActionEvent e) {
		// Decline, Close and any other source all give false.
		fAccepted = e.getSource() == btnAccept;
		dispose();
	}

	/**
	 * Shows the license text to read.
	 */
	public static void viewLicense(Component owner, String title, String licenseText) {
		new LicenseAcceptanceDialog(owner, title, licenseText, false).setVisible(true);
	}

	/**
	 * Shows the license text to accept or decline.
	 * @return true if the user accepted it
	 */
	public static boolean acceptLicense(Component owner, String title, String licenseText) {
		LicenseAcceptanceDialog dialog = new LicenseAcceptanceDialog(owner, title, licenseText, true);
		dialog.setVisible(true);
		return dialog.isAccepted();
	}
}
