/*
 * Shows one step of a licensing wizard that offers two choices, a try-again radio button and a
 * wait radio button, held in one button group so only one can be selected. An integer option mask
 * decides which buttons are visible. Together with whether the owning LicenseLockWizard knows a
 * licensing server address, the mask also decides which card next() returns and whether finishing
 * is allowed. Each click on a button records the choice as 1 or 2 and then calls the dialog's
 * update(). The mask is applied when the pane is attached to a dialog and again whenever
 * setOptions changes it.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicenseLockWizard;

import dev.gui.wizard.WizardDialog;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;
import dev.lang.BitTools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class LicenseLockWizardPane extends WizardPane implements
                                                      ActionListener
{
    /**
     * Shared by every instance and loaded by the static block, which runs before any constructor,
     * so jbInit can read its labels here.
     */
    static ResourceBundle res;
    WizardPaneHeader      pnlWizardHeader = new WizardPaneHeader();
    JRadioButton          rbtnTryAgain    = new JRadioButton();
    JRadioButton          rbtnWait        = new JRadioButton();
    ButtonGroup           fButtonGroup    = new ButtonGroup();
    JPanel                pnlFill         = new JPanel();

    public LicenseLockWizardPane()
    {
        setName(NAME);
        try
        {
            jbInit();
            putClientProperty(strings[6], strings[7]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        setLayout(new GridBagLayout());
        pnlWizardHeader.setDescriptionText(res.getString(strings[0]));
        pnlWizardHeader.setNameText(res.getString(strings[3]));
        // Try-again starts selected, which matches the default fSelectedOption of 1.
        rbtnTryAgain.setSelected(true);
        rbtnTryAgain.setText(res.getString(strings[2]));
        rbtnTryAgain.addActionListener(this);
        rbtnWait.setText(res.getString(strings[1]));
        rbtnWait.addActionListener(this);
        add(pnlWizardHeader, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 10,
                                                    2, new Insets(0, 0, 0, 0),
                                                    0, 0));
        add(rbtnTryAgain, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 21, 0,
                                                 new Insets(15, 5, 0, 0), 0, 0));
        add(rbtnWait, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, 21, 0,
                                             new Insets(0, 5, 0, 0), 0, 0));
        fButtonGroup.add(rbtnTryAgain);
        fButtonGroup.add(rbtnWait);
        // The filler row takes all spare height (weighty 1.0, fill 3 = BOTH), which keeps the
        // header and buttons packed at the top; anchor 10 is CENTER, 21 is WEST and fill 2 is
        // HORIZONTAL.
        add(pnlFill, new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0, 10, 3,
                                            new Insets(0, 0, 0, 0), 0, 0));
    }

    public void setWizardDialog(WizardDialog dialog)
    {
        // Button visibility is applied only from this point on; until a dialog is attached, both
        // buttons show as jbInit built them.
        super.setWizardDialog(dialog);
        updateOptions();
    }

    public boolean canNext()
    {
        // Blocks moving on when the option mask hides both choices.
        return rbtnTryAgain.isVisible() || rbtnWait.isVisible();
    }

    protected boolean isLicensingServerAddressKnown()
    {
        // The cast requires the pane to sit in a LicenseLockWizard; any other dialog makes this
        // throw ClassCastException.
        return ((LicenseLockWizard) fWizardDialog).isLicensingServerAddressKnown();
    }

    public String next()
    {
        // Bit 4 counts only when no server address is known: in that case strings[4] is returned,
        // otherwise strings[5]; for example, with a known address the result is strings[5]
        // whatever fOptions holds.
        return !isLicensingServerAddressKnown()
               && BitTools.checkBit(fOptions, 4) ? strings[4]
                                                 : strings[5];
    }

    public boolean canFinish()
    {
        // This is the exact negation of the condition under which next() picks strings[4], so
        // finishing is allowed exactly when next() would pick strings[5].
        return isLicensingServerAddressKnown()
               || !BitTools.checkBit(fOptions, 4);
    }

    public int finish()
    {
        return 1;
    }

    public int getOptions()
    {
        return fOptions;
    }

    public void setOptions(int options)
    {
        // Equal values are ignored, so updateOptions and its selection reset run only on a real
        // change.
        if (fOptions != options)
        {
            fOptions = options;
            updateOptions();
        }
    }

    protected void updateOptions()
    {
        rbtnTryAgain.setVisible(BitTools.checkBit(fOptions, 1));
        rbtnWait.setVisible(BitTools.checkBit(fOptions, 2));
        // Selects the first visible button so the group does not keep its selection on a hidden
        // one; if neither button is visible, the old selection stays.
        if(rbtnTryAgain.isVisible())
        {
            rbtnTryAgain.setSelected(true);
        }
        else if(rbtnWait.isVisible())
        {
            rbtnWait.setSelected(true);
        }
    }

    public int getSelectedOption()
    {
        return fSelectedOption;
    }

    /**
     * Option mask tested through BitTools.checkBit with 1, 2 and 4, starting at 3.
     */
    protected int fOptions = 3;

    public String getIssueDescription()
    {
        return pnlWizardHeader.getDescriptionText();
    }

    public void setIssueDescription(String issue)
    {
        pnlWizardHeader.setDescriptionText(issue);
    }

    public String getIssueName()
    {
        return pnlWizardHeader.getNameText();
    }

    public void setIssueName(String issueName)
    {
        pnlWizardHeader.setNameText(issueName);
    }

    /**
     * 1 means try again and 2 means wait; only actionPerformed changes it.
     */
    protected int fSelectedOption = 1;

    public void actionPerformed(ActionEvent e)
    {
        // Both buttons share this listener, so the current selection in the group, not the event
        // source, decides the value.
        if(rbtnTryAgain.isSelected())
        {
            fSelectedOption = 1;
        }
        else if(rbtnWait.isSelected())
        {
            fSelectedOption = 2;
        }
        // The choice is stored before update() is called, so the dialog sees the new value.
        getWizardDialog().update();
    }

    public static final String NAME;
    private static final String[] strings;
    static
    {
        // NAME, the eight entries of strings and the bundle name each pass through toXorChars and
        // then fromXorChars; res must be set here before any instance runs jbInit.
        String[] decoded = new String[8];
        NAME = fromXorChars(toXorChars(""));
        decoded[0] = fromXorChars(toXorChars(""));
        decoded[1] = fromXorChars(toXorChars(""));
        decoded[2] = fromXorChars(toXorChars(""));
        decoded[3] = fromXorChars(toXorChars(""));
        decoded[4] = fromXorChars(toXorChars(""));
        decoded[5] = fromXorChars(toXorChars(""));
        decoded[6] = fromXorChars(toXorChars(""));
        decoded[7] = fromXorChars(toXorChars(""));
        strings = decoded;
        res = ResourceBundle.getBundle(fromXorChars(toXorChars("")));
    }

    // single-character strings get their first character XORed separately
    private static char[] toXorChars(String str)
    {
        // Arrays of two or more characters come back unchanged; a one-character array has that
        // character XORed with 0x77, and fromXorChars then XORs it again with 109.
        char chars[] = str.toCharArray();
        do
        {
            if(chars.length >= 2)
            {
                return chars;
            }
        }
        while(chars.length == 0);
        chars[0] ^= 0x77;
        return chars;
    }

    // XORs every character with a repeating five-value key
    private static String fromXorChars(char chars[])
    {
        int i = 0;
        do
        {
            int key;
            // The key cycles by position: index 0 uses 109, index 7 uses 7 % 5 = 2 and so 126, and
            // index 9 uses 119.
            switch (i % 5)
            {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] ^= key;
            i++;
        }
        while (i < chars.length);
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
