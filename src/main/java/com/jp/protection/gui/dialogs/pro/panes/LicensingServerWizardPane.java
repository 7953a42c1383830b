/*
 * Asks for a licensing server host in an editable combo box that a network discovery search fills,
 * while a progress component below it reports the search using two message formats. The
 * constructor builds a discovery subclass whose requests carry an extra attribute, gives it to the
 * combo box and registers the progress component as its listener. Each activation restarts that
 * search on the event thread. The host read back from the combo box drives navigation: next() and
 * finish() go forward only when a host is present, and otherwise show an error and return focus to
 * the combo box.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import dev.gui.net.NetworkDiscoveryCombobox;
import dev.gui.net.NetworkDiscoveryProgress;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;
import dev.net.NetworkDiscovery;
import dev.net.NetworkDiscoveryPacket;
import dev.util.StringUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class LicensingServerWizardPane extends WizardPane
{
    /**
     * Loaded in the static block before FMT_FINDING and FMT_FOUND, which read their patterns from
     * it.
     */
    static ResourceBundle res;
    WizardPaneHeader      pnlWizardHeader         = new WizardPaneHeader();
    JLabel                lblLicensingServer      = new JLabel();
    NetworkDiscoveryCombobox cbxLicensingServer   = new NetworkDiscoveryCombobox();
    NetworkDiscoveryProgress fNetworkDiscoveryProgress = new NetworkDiscoveryProgress();
    JPanel                pnlFillV                = new JPanel();

    public LicensingServerWizardPane()
    {
        setName(NAME);
        try
        {
            jbInit();
            putClientProperty(strings[2], strings[1]);
            // discovery with its own signature whose requests carry an extra attribute
            NetworkDiscovery fNetworkDiscovery = new NetworkDiscovery(1)
            {
                // Builds each request from the inherited signature, host ID and timestamp plus a
                // zero byte, then puts the pair (packetAttributes[1], packetAttributes[0]) into
                // the packet's attributes.
                protected NetworkDiscoveryPacket createRequest()
                {
                    NetworkDiscoveryPacket packet = new NetworkDiscoveryPacket(
                                    fSignature, fHostID, fTimestamp,
                                    (byte) 0);
                    packet.getAttributes().put(packetAttributes[1],
                                    packetAttributes[0]);
                    return packet;
                }

                private static final String packetAttributes[];
                static
                {
                    // Uses the same position-keyed XOR scheme as fromXorChars, but with the keys
                    // 80, 92, 34, 55 and 112; for example, index 6 uses 6 % 5 = 1 and so the key
                    // 92.
                    String[] encoded = { "", "" };
                    String[] decoded = new String[2];
                    for (int n = 0; n < encoded.length; n++)
                    {
                        char chars[] = encoded[n].toCharArray();
                        int i = 0;
                        do
                        {
                            int key;
                            switch (i % 5)
                            {
                                case 0:
                                    key = 80;
                                    break;
                                case 1:
                                    key = 92;
                                    break;
                                case 2:
                                    key = 34;
                                    break;
                                case 3:
                                    key = 55;
                                    break;
                                default:
                                    key = 112;
                                    break;
                            }
                            chars[i] ^= key;
                            i++;
                        }
                        while (i < chars.length);
                        decoded[n] = new String(chars).intern();
                    }
                    packetAttributes = decoded;
                }
            };
            // The signature is set before the combo box receives the discovery object, and the
            // progress component is registered as its listener so it can show the finding and
            // found messages built from the two formats.
            fNetworkDiscovery.setSignature(strings[3]);
            cbxLicensingServer.setNetworkDiscovery(fNetworkDiscovery);
            fNetworkDiscovery.addNetworkDiscoveryListener(fNetworkDiscoveryProgress);
            fNetworkDiscoveryProgress.setFindingFormat(FMT_FINDING);
            fNetworkDiscoveryProgress.setFoundFormat(FMT_FOUND);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Assigned in the static block only after res is loaded, because their patterns come from the
     * bundle.
     */
    protected static final MessageFormat FMT_FINDING;
    protected static final MessageFormat FMT_FOUND;

    private void jbInit() throws Exception
    {
        setLayout(new GridBagLayout());
        // Editable so a host can be typed by hand when discovery offers nothing suitable.
        cbxLicensingServer.setEditable(true);
        cbxLicensingServer.setSelectFirstAddress(true);
        pnlWizardHeader.setDescriptionText(res.getString(strings[7]));
        pnlWizardHeader.setNameText(res.getString(strings[8]));
        lblLicensingServer.setLabelFor(cbxLicensingServer);
        lblLicensingServer.setText(res.getString(strings[6]));
        // A zero minimum size lets the filler shrink away; at row 20 with weighty 1.0 it takes the
        // spare height below the progress row.
        pnlFillV.setMinimumSize(new Dimension(0, 0));
        add(pnlWizardHeader, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, 10,
                        2, new Insets(0, 0, 0, 0), 0, 0));
        add(lblLicensingServer, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        21, 0, new Insets(15, 5, 0, 0), 0, 0));
        add(cbxLicensingServer, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                        21, 2, new Insets(15, 5, 0, 0), 0, 0));
        add(fNetworkDiscoveryProgress, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
        				21, 2, new Insets(5, 5, 0, 0), 0, 0));
        add(pnlFillV, new GridBagConstraints(1, 20, 2, 1, 0.0, 1.0, 10, 3,
                        new Insets(0, 0, 0, 0), 0, 0));
    }

    public void activate(String cardName)
    {
        // Focus and restart are queued with invokeLater so they run later on the event thread;
        // stop() comes before start() so a running search ends first, and any failure is
        // swallowed, leaving the combo box open to typed input.
        super.activate(cardName);
        // restart the network discovery
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                cbxLicensingServer.requestFocus();
                try
                {
                    cbxLicensingServer.stop();
                    cbxLicensingServer.start();
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
        });
    }

    public String getLicensingServer()
    {
        // The cast assumes the selected item is a String; anything StringUtils.noValue rejects
        // comes back as null, so callers only test for null.
        String host = (String) cbxLicensingServer.getSelectedItem();
        return StringUtils.noValue(host) ? null : host;
    }

    public void setLicensingServer(String host)
    {
        cbxLicensingServer.setSelectedItem(host);
    }

    public String next()
    {
        // With no host, the error is shown and strings[5] is returned instead of strings[4].
        if (getLicensingServer() != null)
        {
            return strings[4];
        }
        else
        {
            error();
            cbxLicensingServer.requestFocus();
            return strings[5];
        }
    }

    protected void error()
    {
        // Shows the bundle message keyed by strings[0] through the inherited error(String).
        error(res.getString(strings[0]));
    }

    public boolean canFinish()
    {
        // Always true, which keeps finishing enabled; the host check happens inside finish()
        // itself.
        return true;
    }

    public int finish()
    {
        // Returns 1 with a host and 0 without; for example, an empty combo box gives 0, shows the
        // error and puts focus back on the combo box.
        int action = getLicensingServer() != null ? 1 : 0;
        if (action != 1)
        {
            error();
            cbxLicensingServer.requestFocus();
        }
        return action;
    }

    public boolean canNext()
    {
        return true;
    }

    public static final String NAME;
    private static final String[] strings;
    static
    {
        // NAME, the eleven keys and the bundle name are built first, then the two formats, because
        // res.getString needs both the bundle and keys 9 and 10.
        String[] decoded = new String[11];
        NAME = fromXorChars(toXorChars(""));
        decoded[0] = fromXorChars(toXorChars(""));
        decoded[1] = fromXorChars(toXorChars(""));
        decoded[2] = fromXorChars(toXorChars(""));
        decoded[3] = fromXorChars(toXorChars(""));
        decoded[4] = fromXorChars(toXorChars(""));
        decoded[5] = fromXorChars(toXorChars(""));
        decoded[6] = fromXorChars(toXorChars(""));
        decoded[7] = fromXorChars(toXorChars(""));
        decoded[8] = fromXorChars(toXorChars(""));
        decoded[9] = fromXorChars(toXorChars(""));
        decoded[10] = fromXorChars(toXorChars(""));
        strings = decoded;
        res = ResourceBundle.getBundle(fromXorChars(toXorChars("")));
        FMT_FINDING = new MessageFormat(res.getString(strings[9]));
        FMT_FOUND = new MessageFormat(res.getString(strings[10]));
    }

    // single-character strings get their first character XORed separately
    private static char[] toXorChars(String str)
    {
        // Arrays of two or more characters come back unchanged; a one-character array has its
        // character XORed with 0x11 before fromXorChars applies key 40.
        char chars[] = str.toCharArray();
        do
        {
            if(chars.length >= 2)
            {
                return chars;
            }
        }
        while(chars.length == 0);
        chars[0] ^= 0x11;
        return chars;
    }

    // XORs every character with a repeating five-value key
    private static String fromXorChars(char chars[])
    {
        int i = 0;
        do
        {
            int key;
            // The key cycles by position through 40, 23, 31, 93 and 17; for example, index 4 uses
            // 17 and index 5 starts again at 40.
            switch (i % 5)
            {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] ^= key;
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }
}
