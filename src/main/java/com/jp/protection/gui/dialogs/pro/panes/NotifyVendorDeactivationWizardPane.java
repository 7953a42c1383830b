/*
 * Shows a wizard step with a header and two radio buttons, online and offline, and tells the
 * wizard which pane comes next. The constructor lays out the controls through jbInit and
 * preselects online. setOptions stores a bit mask and, when it changes, updateControls hides the
 * choices the mask does not allow (online also needs a licensing facade provider) and selects the
 * first one still visible. next returns one of two pane names from the strings table depending on
 * the online button, and canFinish is true only while online is selected.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;

import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;
import dev.lang.BitTools;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class NotifyVendorDeactivationWizardPane extends WizardPane implements ActionListener{
    WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();
    JRadioButton rbtnOnline = new JRadioButton();
    JRadioButton rbtnOffline = new JRadioButton();
    ButtonGroup fButtonGroup = new ButtonGroup();
    static ResourceBundle res;
    /**
     * Eight-entry table filled once in the static block: entries 0 to 3 are bundle keys for header
     * and button texts, 4 and 5 a client property key and value, 6 and 7 the names of the panes
     * returned by next.
     */
    private static final String[] strings;
    JPanel lnlFill = new JPanel();

    public static final String NAME = decryptString(toXorChars(""));

    static {
        // Each entry is XOR-decoded once at class load, and res is loaded last; both must be ready
        // before any constructor runs, because jbInit reads them.
        String[] decryptedStrings = new String[8];
        char[] xor0 = toXorChars("");
        decryptedStrings[0] = decryptString(xor0);

        xor0 = toXorChars("");
        decryptedStrings[1] = decryptString(xor0);

        xor0 = toXorChars("");
        decryptedStrings[2] = decryptString(xor0);

        xor0 = toXorChars("");
        decryptedStrings[3] = decryptString(xor0);

        xor0 = toXorChars("");
        decryptedStrings[4] = decryptString(xor0);

        xor0 = toXorChars("");
        decryptedStrings[5] = decryptString(xor0);

        xor0 = toXorChars("");
        decryptedStrings[6] = decryptString(xor0);

        xor0 = toXorChars("");
        decryptedStrings[7] = decryptString(xor0);
        strings = decryptedStrings;
        char[] xor = toXorChars("");
        res = ResourceBundle.getBundle(decryptString(xor));
    };

    public NotifyVendorDeactivationWizardPane() {
        try {
            setName(NAME);
            jbInit();
            putClientProperty(strings[4], strings[5]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    GridBagLayout gridBagLayout = new GridBagLayout();
    private void jbInit() throws Exception {
        rbtnOnline.addActionListener(this);
        rbtnOffline.addActionListener(this);
        setLayout(gridBagLayout);
        pnlWizardHeader.setDescriptionText(res.getString(strings[0]));
        pnlWizardHeader.setNameText(res.getString(strings[3]));
        // The ButtonGroup filled below keeps the two buttons mutually exclusive, so this
        // preselection also defines the default answer of next and canFinish.
        rbtnOnline.setSelected(true);
        rbtnOnline.setText(res.getString(strings[1]));
        rbtnOffline.setText(res.getString(strings[2]));
        // The zero-size filler in row 3 takes all extra vertical space (weighty 1.0), keeping the
        // header and buttons pinned to the top.
        lnlFill.setMinimumSize(new Dimension(0, 0));
        lnlFill.setPreferredSize(new Dimension(0, 0));
        add(pnlWizardHeader,
              new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                     GridBagConstraints.CENTER,
                                     GridBagConstraints.HORIZONTAL,
                                     new Insets(0, 0, 0, 0), 0, 0));
        add(rbtnOnline, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.LINE_START, GridBagConstraints.NONE,
            new Insets(15, 5, 0, 0), 0, 0));
        add(rbtnOffline, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.LINE_START, GridBagConstraints.NONE,
            new Insets(0, 5, 0, 0), 0, 0));
        fButtonGroup.add(rbtnOnline);
        fButtonGroup.add(rbtnOffline);
        add(lnlFill,
              new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0,
                                     GridBagConstraints.CENTER,
                                     GridBagConstraints.VERTICAL,
                                     new Insets(0, 0, 0, 0), 0, 0));
    }

    public boolean canFinish() {
        return rbtnOnline.isSelected();
    }

    public boolean canBack() {
        return false;
    }

    /**
     * Returns the constant 1 whatever is selected.
     */
    public int finish() {
        return 1;
    }

    public int getOptions() {
        return fOptions;
    }

    /**
     * The equality check skips the refresh when nothing changed; with the default of 3, calling
     * setOptions(3) on a fresh pane leaves the controls as jbInit set them.
     */
    public void setOptions(int options) {
        if (fOptions != options) {
            fOptions = options;
            updateControls();
        }
    }

    /**
     * Bit positions 1 and 2 are tested as BitTools.checkBit defines them; if neither button ends
     * up visible, the previous selection is left as it was.
     */
    protected void updateControls() {
        rbtnOnline.setVisible(LicensingFacadeProvider.hasProviders() &&
                              BitTools.checkBit(fOptions, 1));
        rbtnOffline.setVisible(BitTools.checkBit(fOptions, 2));
        if (rbtnOnline.isVisible()) {
            rbtnOnline.setSelected(true);
        } else if (rbtnOffline.isVisible()) {
            rbtnOffline.setSelected(true);
        }
        update();
    }

    public boolean canNext() {
        return true;
    }

    /**
     * strings[7] when online is selected, otherwise strings[6].
     */
    public String next() {
        return rbtnOnline.isSelected() ? strings[7] : strings[6];
    }

    protected int fOptions = 3;

    /**
     * Both radio buttons report here; update lets the wizard re-query canFinish and the other
     * state methods after a change.
     */
    public void actionPerformed(ActionEvent e) {
        update();
    }
    /**
     * Converts to a char array; a one-char value is XORed with 120 here and then again with 87 at
     * index 0 in decryptString.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 120;
        }
        return chars;
    }

    /**
     * XORs each char in place with a five-value key picked by index mod 5 (index 7 gives 7 % 5 =
     * 2, key 96) and interns the result so equal strings share one instance.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            char ch;
            switch (i %5 ) {
                case 0:
                    ch = 87;
                    break;
                case 1:
                    ch = 45;
                    break;
                case 2:
                    ch = 96;
                    break;
                case 3:
                    ch = 25;
                    break;
                default:
                    ch = 120;
            }
            chars[i] ^= ch;
        }
        return new String(chars).intern();
    }
}
