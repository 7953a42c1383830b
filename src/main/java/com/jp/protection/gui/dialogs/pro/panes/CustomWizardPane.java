/*
 * Collects the values of fields that the application adds by name. Each addField appends a label
 * and a text field as a new row, and getValues reads back every field's current text under its
 * name. The pane can only finish, and finish always succeeds, so the entries are never checked.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import dev.gui.JTextFieldEx;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asks for the values of fields the application adds; they go with an evaluation request.
 */
public class CustomWizardPane extends WizardPane {
	public static final String NAME = "CustomWizardPane";

	protected WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();
	protected JPanel pnlFields = new JPanel(new GridBagLayout());
	protected JPanel pnlFill = new JPanel();
	/** Field name to its text field, in the order added. */
	protected Map fFields = new LinkedHashMap();

	public CustomWizardPane() {
		setName(NAME);
		setLayout(new GridBagLayout());
		pnlWizardHeader.setNameText("Additional information");
		pnlFill.setMinimumSize(new Dimension(0, 0));
		add(pnlWizardHeader, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(pnlFields, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
			GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
		add(pnlFill, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	public WizardPaneHeader getWizardPaneHeader() {
		return pnlWizardHeader;
	}

	/**
	 * Adds a field under its label.
	 */
	public void addField(String name, String label) {
		// Each name is expected to be new, because the row index is the number of fields already
		// added; for example, the third field goes to row 2.
		int row = fFields.size();
		JTextFieldEx field = new JTextFieldEx();
		JLabel lblField = new JLabel(label);
		lblField.setLabelFor(field);
		pnlFields.add(lblField, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
			GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		pnlFields.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		fFields.put(name, field);
	}

	/**
	 * @return the field names and the texts entered
	 */
	public Map getValues() {
		// The result is a HashMap, so it does not keep the order in which the fields were added,
		// and blank fields give empty strings.
		Map result = new HashMap();
		for (Iterator it = fFields.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			result.put(entry.getKey(), ((JTextFieldEx) entry.getValue()).getText());
		}
		return result;
	}

	public boolean canNext() {
		return false;
	}

	public boolean canFinish() {
		return true;
	}

	public int finish() {
		// Always 1, with no check of the entered values.
		return 1;
	}
}
