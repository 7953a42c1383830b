/*
 * Lays out a bold title label above a description label on a light strip with a gray line at its
 * bottom, both labels stretched across the width.
 */
package dev.gui.wizard;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The head of a wizard pane: its name in bold over a line of description.
 */
public class WizardPaneHeader extends JPanel {
	protected JLabel lblName = new JLabel();
	protected JLabel lblDescription = new JLabel();

	public WizardPaneHeader() {
		setLayout(new GridBagLayout());
		Color background = UIManager.getColor("TextField.background");
		// The background follows the look and feel's text field color and falls back to white when
		// none is defined.
		setBackground(background != null ? background : Color.white);
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray));
		Font font = lblName.getFont();
		// The bold font is derived only when the label already has a font.
		if (font != null)
			lblName.setFont(font.deriveFont(Font.BOLD));
		add(lblName, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		// The description is indented 15 pixels, against 5 for the name, and sits 3 pixels below
		// it.
		add(lblDescription, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
			GridBagConstraints.HORIZONTAL, new Insets(3, 15, 5, 5), 0, 0));
	}

	public String getNameText() {
		return lblName.getText();
	}

	public void setNameText(String text) {
		lblName.setText(text);
	}

	public String getDescriptionText() {
		return lblDescription.getText();
	}

	public void setDescriptionText(String text) {
		lblDescription.setText(text);
	}
}
