/*
 * Shows a progress step while the licensing request runs on a background thread. start() launches
 * a thread that calls the LicensingWizardPro dialog's request() and then processRequestResult(),
 * in that order, and stop() stops that thread if one was started. The pane name, header texts and
 * client property come from the static block and the bundle it loads.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicensingWizardPro;

import dev.gui.wizard.ProgressWizardPane;

import java.util.ResourceBundle;

public class LicensingWizardProgressPane extends ProgressWizardPane
{
    public static final String NAME;
    /**
     * Replaced on each start(); stop() acts only on the most recent thread.
     */
    protected Thread           fThread;
    static ResourceBundle      res;

    public LicensingWizardProgressPane()
    {
        setName(NAME);
        pnlWizardHeader.setDescriptionText(res.getString(strings[2]));
        pnlWizardHeader.setNameText(res.getString(strings[3]));
        putClientProperty(strings[1], strings[0]);
    }

    public boolean start()
    {
        super.start();
        // The dialog must be a LicensingWizardPro, or the casts in run() throw ClassCastException
        // on the new thread; start() returns true without waiting for the request to finish.
        fThread = new Thread()
        {
            public void run()
            {
                ((LicensingWizardPro) fWizardDialog).request();
                ((LicensingWizardPro) fWizardDialog).processRequestResult();
            }
        };
        fThread.start();
        return true;
    }

    public boolean stop()
    {
        // Reports true in every case, whether or not a thread had been started.
        boolean stopped = true;
        if (fThread != null)
        {
            fThread.stop();
            stopped = true;
        }
        return stopped;
    }

    protected String getCancelPrompt()
    {
        // Supplies no prompt text for cancelling.
        return null;
    }

    private static final String[] strings;
    static
    {
        // The name, four keys and bundle name are built here, so res exists before the constructor
        // reads the header texts.
        String[] decoded = new String[4];
        NAME = fromXorChars(toXorChars(""));
        decoded[0] = fromXorChars(toXorChars(""));
        decoded[1] = fromXorChars(toXorChars(""));
        decoded[2] = fromXorChars(toXorChars(""));
        decoded[3] = fromXorChars(toXorChars(""));
        strings = decoded;
        res = ResourceBundle.getBundle(fromXorChars(toXorChars("")));
    }

    // single-character strings get their first character XORed separately
    private static char[] toXorChars(String str)
    {
        // Arrays of two or more characters come back unchanged; a one-character array has its
        // character XORed with 0x45 before fromXorChars applies key 29.
        char chars[] = str.toCharArray();
        do
        {
            if(chars.length >= 2)
            {
                return chars;
            }
        }
        while(chars.length == 0);
        chars[0] ^= 0x45;
        return chars;
    }

    // XORs every character with a repeating five-value key
    private static String fromXorChars(char chars[])
    {
        int i = 0;
        do
        {
            int key;
            // The key cycles by position through 29, 43, 62, 56 and 69; for example, index 8 uses
            // 8 % 5 = 3 and so the key 56.
            switch (i % 5)
            {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] ^= key;
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }
}
