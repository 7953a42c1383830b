/*
 * Builds the message text for the offline activation step of the license activation wizard and
 * adds a button that copies the license number and activation key to the system clipboard.
 * composeMessage hands three formats, built in the static block, to the inherited composeMessage,
 * and the compose methods overridden here supply the parts. The header and body take the license
 * number and activation key from the LicenseHostPro of the wizard. The body points either to an
 * e-mail or to a web link, and the buy, contact and site parts are left empty. Several methods
 * cast getWizardDialog to LicenseActivationWizard, so the pane only works inside that wizard.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.panes.OfflineLicensingWizardPane;
import com.jp.protection.gui.dialogs.pro.LicenseActivationWizard;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;

public class OfflineActivationWizardPane extends OfflineLicensingWizardPane implements ActionListener {
    public static final String NAME = decodeString(toXorChars(""));
    static ResourceBundle res;

    public OfflineActivationWizardPane() {
        setName(NAME);
        // The header texts come from res under keys strings[7] and strings[9], so the static block
        // must have loaded both before the first instance is built.
        setHeaderName(res.getString(strings[7]));
        setHeaderDescription(res.getString(strings[9]));
        putClientProperty(strings[8], strings[10]);
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Header and footer are the formats built in this class; FORMAT_BODY is inherited.
     */
    protected String composeMessage() {
        return composeMessage(FORMAT_HEADER, FORMAT_BODY, FORMAT_FOOTER);
    }

    /**
     * Left empty so this pane adds no buy-online part.
     */
    protected void composeBuyOnline(StringBuffer bodyMsg) {}

    /**
     * Format argument 0 is the license number and argument 1 the activation key; the formatted
     * text is appended to bodyMsg.
     */
    protected void composeHeader(MessageFormat format, StringBuffer bodyMsg) {
        LicenseHostPro lhp = ((LicenseActivationWizard)getWizardDialog()).getLicenseHost();
        format.format(new Object[] { lhp.getLicense().getLicenseNumber(), lhp.getActivationKey() }, bodyMsg, new FieldPosition(0));
    }

    /**
     * Left empty so no contact-sales part is added.
     */
    protected void composeContactSales(StringBuffer bodyMsg) {}

    /**
     * Uses the product link whose id is strings[11].
     */
    protected void composeActivate(StringBuffer bodyMsg) {
        composeActivate(bodyMsg, fProductInfo.getProductInfoLink(strings[11]));
    }

    /**
     * Nothing is added when the link or its URL is null. A URL whose lowercase form starts with
     * strings[2] counts as e-mail: it selects FORMAT_BODY_EMAIL and label key strings[4],
     * otherwise FORMAT_BODY_SITE and strings[3]. The label gets one trailing space and goes to
     * composeBody with the same two arguments as the header.
     */
    protected void composeActivate(StringBuffer bodyMsg, ProductInfo.ProductInfoLink link) {
        if (link != null && link.getURL() != null) {
            LicenseHostPro lhp = ((LicenseActivationWizard)getWizardDialog()).getLicenseHost();
            boolean email = link.getURL().toLowerCase().startsWith(strings[2]);
            composeBody(email?FORMAT_BODY_EMAIL:FORMAT_BODY_SITE, bodyMsg, new StringBuffer().append(res.getString(email?strings[4]:strings[3])).append(" ").toString(), link, new Object[] { lhp.getLicense().getLicenseNumber(), lhp.getActivationKey() });
        }
    }

    /**
     * The support link (strings[12]) is used only when the activation link or its URL is missing.
     * It is rebuilt with removeSubject applied to its URL and then run through composeActivate, so
     * the same e-mail or site choice applies.
     */
    protected void composeSupport(StringBuffer bodyMsg) {
        ProductInfo.ProductInfoLink link = fProductInfo.getProductInfoLink(strings[11]);
        if (link == null || link.getURL() == null) {
            ProductInfo.ProductInfoLink support = fProductInfo.getProductInfoLink(strings[12]);
            composeActivate(bodyMsg, new ProductInfo.ProductInfoLink(support.getID(), support.getText(), removeSubject(support.getURL()), support.getTooltip()));
        }
    }

    /**
     * Left empty so no visit-site part is added.
     */
    protected void composeVisitSite(StringBuffer bodyMsg) {}

    /**
     * These four formats are created once in the static block and shared by all instances.
     */
    protected static final MessageFormat FORMAT_BODY_EMAIL;
    protected static final MessageFormat FORMAT_BODY_SITE;
    protected static final MessageFormat FORMAT_HEADER;
    protected static final MessageFormat FORMAT_FOOTER;

    JButton btnCopy = new JButton();
    /**
     * 29-entry table; the static block builds the four formats from it after filling it.
     */
    private static final String[] strings;

    static {
        // The order matters: the table is filled first, then res is loaded, and only then are the
        // formats built, because they read both.
        String[] decodedStrings = new String[29];
        char[] xor0 = toXorChars("");
        decodedStrings[0] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[1] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[2] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[3] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[4] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[5] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[6] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[7] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[8] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[9] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[10] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[11] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[12] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[13] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[14] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[15] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[16] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[17] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[18] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[19] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[20] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[21] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[22] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[23] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[24] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[25] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[26] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[27] = decodeString(xor0);

        xor0 = toXorChars("");
        decodedStrings[28] = decodeString(xor0);
        strings = decodedStrings;
        xor0 = toXorChars("");
        res = ResourceBundle.getBundle(decodeString(xor0));
        FORMAT_BODY_EMAIL = new MessageFormat(strings[28]);
        FORMAT_BODY_SITE = new MessageFormat(strings[22]);
        // The header joins fixed pieces from the table with three bundle texts (keys strings[15],
        // strings[14], strings[16]); the footer below uses one bundle text (strings[20]).
        FORMAT_HEADER = new MessageFormat(new StringBuffer().append(strings[23]).append(res.getString(strings[15])).append(strings[24]).append(strings[26]).append(res.getString(strings[14])).append(strings[18]).append(strings[13]).append(res.getString(strings[16])).append(strings[21]).toString());
        FORMAT_FOOTER = new MessageFormat(new StringBuffer().append(strings[19]).append(res.getString(strings[20])).append(strings[25]).append(strings[17]).append(strings[27]).toString());
    };

    /**
     * The copy button goes in grid cell (1,1), anchored to the top line end with a 15-pixel top
     * inset, and is inserted at child index 0 so it comes first among the pane's components.
     */
    private void jbInit() throws Exception {
        btnCopy.setToolTipText(res.getString(strings[6]));
        btnCopy.setText(res.getString(strings[5]));
        btnCopy.addActionListener(this);
        add(btnCopy,
            new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.FIRST_LINE_END,
                                   GridBagConstraints.NONE,
                                   new Insets(15, 0, 0, 0), 0, 0), 0);
    }
    /**
     * Puts two lines on the clipboard: prefix strings[0] with the license number, then prefix
     * strings[1] with the activation key. The null owner means no lostOwnership callback is
     * received.
     */
    void btnCopy_actionPerformed() {
        LicenseHostPro lhp = ((LicenseActivationWizard)getWizardDialog()).getLicenseHost();
        StringBuffer sb = new StringBuffer();
        sb.append(strings[0]).append(lhp.getLicense().getLicenseNumber()).append("\n");
        sb.append(strings[1]).append(lhp.getActivationKey());
        StringSelection ss = new StringSelection(sb.toString());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
    }
    /**
     * Only events from the copy button are handled; any other source is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnCopy) {
            btnCopy_actionPerformed();
        }
    }

    /**
     * Same scheme as the other pane with different constants: a one-char value is XORed with 76
     * here, then with 32 at index 0 in decodeString.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 76;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index mod 5 (index 6 gives 6 % 5 = 1, key 122)
     * and interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            char ch;
            switch (i % 5) {
                case 0:
                    ch = 32;
                    break;
                case 1:
                    ch = 122;
                    break;
                case 2:
                    ch = 46;
                    break;
                case 3:
                    ch = 109;
                    break;
                default:
                    ch = 76;
            }
            chars[i] ^= ch;
        }
        return new String(chars).intern();
    }
}
