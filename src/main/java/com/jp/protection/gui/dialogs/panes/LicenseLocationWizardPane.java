/*
 * Lets the user type or browse to a license file path as the last step of a wizard. Finish is
 * enabled once the path is not blank. finish() then reads the whole file into memory and returns 1
 * with the bytes kept for getLicenseBytes, or reports the error and returns 0 so the pane stays
 * for another try. Every edit of the path text calls the inherited update(), because canFinish
 * depends on that text.
 */
package com.jp.protection.gui.dialogs.panes;

import dev.gui.JTextFieldEx;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Choice of a license file to use instead of the one missing or wrong.
 */
public class LicenseLocationWizardPane extends WizardPane implements ActionListener, DocumentListener {
	public static final String NAME = "LicenseLocationWizardPane";

	WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();
	JLabel lblLocation = new JLabel();
	JTextFieldEx edtLocation = new JTextFieldEx();
	JButton btnBrowse = new JButton();
	JPanel pnlFill = new JPanel();
	/**
	 * Null until a finish() succeeds.
	 */
	protected byte[] fLicenseBytes;

	public LicenseLocationWizardPane() {
		setName(NAME);
		setLayout(new GridBagLayout());
		pnlWizardHeader.setNameText("License file");
		pnlWizardHeader.setDescriptionText("Choose the license file you received.");
		lblLocation.setText("License file:");
		lblLocation.setLabelFor(edtLocation);
		edtLocation.setPreferredWidth(200);
		edtLocation.getDocument().addDocumentListener(this);
		btnBrowse.setText("Browse...");
		btnBrowse.addActionListener(this);
		// A zero minimum size lets the filler shrink away, so it never forces the pane to grow.
		pnlFill.setMinimumSize(new Dimension(0, 0));
		add(pnlWizardHeader, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(lblLocation, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
			GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
		add(edtLocation, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
			GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 0), 0, 0));
		add(btnBrowse, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
			GridBagConstraints.NONE, new Insets(15, 5, 0, 5), 0, 0));
		// The filler in row 10 has the only vertical weight, so it takes the spare height and
		// keeps the header and the path row at the top.
		add(pnlFill, new GridBagConstraints(1, 10, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	public String getLicenseLocation() {
		return edtLocation.getText();
	}

	public void setLicenseLocation(String location) {
		edtLocation.setText(location);
	}

	/**
	 * @return the content of the chosen file as read by the last finish()
	 */
	public byte[] getLicenseBytes() {
		return fLicenseBytes;
	}

	public boolean canNext() {
		// No pane follows this one, so it can only finish.
		return false;
	}

	public boolean canFinish() {
		// A blank or whitespace-only path keeps Finish disabled.
		return getLicenseLocation().trim().length() > 0;
	}

	/**
	 * Reads the chosen file.
	 * @return 1 if it could be read
	 */
	public int finish() {
		// Cleared first so that a failed read leaves null rather than the bytes of an earlier
		// file.
		fLicenseBytes = null;
		// Surrounding spaces are dropped, as in canFinish.
		File file = new File(getLicenseLocation().trim());
		try {
			// A missing or unreadable path throws IOException and goes to the catch.
			fLicenseBytes = Files.readAllBytes(file.toPath());
			return 1;
		}
		catch (IOException e) {
			error("Cannot read the license file " + file + ": " + e.getMessage());
			// Focus returns to the path field so the user can correct it.
			edtLocation.requestFocus();
			return 0;
		}
	}

	public void actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		// An existing path preselects that file, so the chooser opens in its folder.
		if (getLicenseLocation().length() > 0)
			chooser.setSelectedFile(new File(getLicenseLocation()));
		// Cancelling leaves the path unchanged, while a chosen file replaces the text, which fires
		// the document listener.
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			setLicenseLocation(chooser.getSelectedFile().getPath());
	}

	/**
	 * Inserts, removals and attribute changes all lead to the same update.
	 */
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
