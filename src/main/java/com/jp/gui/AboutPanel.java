package com.jp.gui;

import com.jp.protection.gui.dialogs.LicenseAcceptanceDialog;

import dev.gui.HyperlinkLabel;
import dev.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 <P>
 Title:        AboutPanel
 <p>
 Description: The AboutPanel is a panel representing information
 about an "About" box display.  It uses the
 LicenseDelegate interface to provide information about
 all aspects of license details.
 <p>
*/
 
public class AboutPanel extends JPanel
{
    /**
     * Shared by every instance and loaded in the static block. jbInit and setLicenseDelegate look
     * up all their localized label text here.
     */
    static ResourceBundle res;
    protected JLabel lblLogo = new JLabel();
    /**
     * Because setFont is overridden, every font set on this label is one point larger than
     * requested, including fonts the look and feel installs. A call such as setFont(getFont())
     * therefore grows the font by one point each time.
     */
    protected JLabel lblProductName = new JLabel()
    {
        // Use slightly larger font for product name .....
        public void setFont(Font f)
        {
            super.setFont(new Font(f.getName(),f.getStyle(),f.getSize()+1));
        }
    };
    protected JPanel pnlLicense = new JPanel();
    protected JLabel lblNumber = new JLabel();
    protected JLabel lblExpires = new JLabel();
    protected JLabel lblIssued = new JLabel();
    protected JLabel lblLicense = new JLabel();
    protected Border border1;
    protected JLabel lblLicenseValue = new JLabel();
    protected JLabel lblIssuedValue = new JLabel();
    protected JLabel lblExpiresValue = new JLabel();
    protected JPanel pnlWarning = new JPanel();
    /**
     * Every font set here is shrunk by one point, so the 9-point font set in jbInit is drawn at 8
     * points. Calling setFont(getFont()) shrinks it again on each call.
     */
    protected JTextArea txtNote = new JTextArea()
    {
        // Use slightly smaller font for note .....
        public void setFont(Font f)
        {
            super.setFont(new Font(f.getName(),f.getStyle(),f.getSize()-1));
        }
    };
    protected BorderLayout borderLayout1 = new BorderLayout();
    /**
     * Shrinks each font set on it by one point, the same way the note area does. The field is
     * read-only and holds the license number after a delegate is set.
     */
    protected JTextField fldNumberValue = new JTextField()
    {
        // Use slightly smaller font for license number ...
        public void setFont(Font f)
        {
            super.setFont(new Font(f.getName(),f.getStyle(),f.getSize()-1));
        }
    };
    protected JLabel lblComments = new JLabel();
    protected HyperlinkLabel lblFeedback = new HyperlinkLabel();
    protected JPanel pnlCopyright = new JPanel();
    protected JLabel lblCopyright = new JLabel();
    protected HyperlinkLabel lblSiteURL = new HyperlinkLabel();
    protected JLabel lblRights = new JLabel();
    protected HyperlinkLabel lblShowLicense = new HyperlinkLabel();
    protected FlowLayout flowLayout1 = new FlowLayout();
    GridBagLayout gridBagLayout = new GridBagLayout();
    /**
     * Placeholder text read from the bundle in the static block. It fills the number, issued,
     * expires and owner fields when the delegate reports that no license is available.
     */
    public static final String N_A;

    /**
     * Foreground for the license value when no license is available, or when the delegate reports
     * that the license is not OK or not accepted.
     */
    public static final Color ALERT_COLOR;

    /**
     * A null value means no license section. setLicenseDelegate hides pnlLicense, and clicks on
     * the license link are ignored.
     */
    protected LicenseDelegate fLicenseDelegate;
    JLabel lblLicensedTo = new JLabel();
    JLabel lblLicensedToValue = new JLabel();
    
    /**
    * Instances of the implementation of this interface provide
    * information from the license object.  The separation
    * of the the delegate from the actual implementation of the panel
    * allows for specialized functionality in the
    * license object instance to be accessed via any custom implementation.
    */
    public static interface LicenseDelegate
    {
        /**
         * Selects which branch setLicenseDelegate takes: real license fields, or N_A placeholders
         * with the license link disabled.
         */
        public abstract boolean isLicenseAvailable();
        public abstract String getLicenseText();
        public abstract String getLicenseNumber();
        public abstract String getLicenseIssueInfo();
        public abstract String getLicenseExpireInfo();
        public abstract String getLicenseType();
        public abstract String getLicenseOwner();
        public abstract String getLicenseState();
        /**
         * Drives three things: the text of the license link, the alert colour, and whether a click
         * only views the license or asks for acceptance.
         */
        public abstract boolean isLicenseAccepted();
        /**
         * Called only after the acceptance dialog returns true. The panel then calls
         * setLicenseDelegate again so the new accepted state is shown.
         */
        public abstract void acceptLicense();
        public abstract boolean isLicenseOK();
    }
    /**
     * Any exception from jbInit is printed and swallowed, so the panel can end up only partly
     * built instead of failing to construct.
     */
    public AboutPanel()
    {
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public String getNoteText()
    {
        return txtNote.getText();
    }
    
    public void setNoteText(String s)
    {
        txtNote.setText(s);
    }
    
    public int getNoteRows()
    {
        return txtNote.getRows();
    }
    
    /**
     * The row count sets the note area's preferred height. jbInit starts it at 4.
     */
    public void setNoteRows(int n)
    {
        txtNote.setRows(n);
    }
    
    private void jbInit() throws Exception
    {
        border1 = new EtchedBorder(0,Color.white,new Color(142,142,142));
        setLayout(gridBagLayout);
        pnlLicense.setLayout(new GridBagLayout());
        lblNumber.setText(res.getString(encodedStrings[10]));
        lblExpires.setText(res.getString(encodedStrings[24]));
        lblIssued.setText(res.getString(encodedStrings[9]));
        lblLicense.setText(res.getString(encodedStrings[18]));
        pnlLicense.setVisible(false);
        pnlLicense.setBorder(BorderFactory.createEtchedBorder());
        pnlLicense.setVerifyInputWhenFocusTarget(true);
        pnlWarning.setBorder(BorderFactory.createEtchedBorder());
        pnlWarning.setLayout(borderLayout1);
        // The overridden setFont turns this 9-point request into an 8-point font.
        txtNote.setFont(new java.awt.Font(encodedStrings[17], 0, 9));
        // Same UIManager key as getLabelForeground, so the note and a license in good standing
        // share one colour.
        txtNote.setForeground(UIManager.getColor(encodedStrings[0]));
        txtNote.setEditable(false);
        txtNote.setMargin(new Insets(2, 2, 0, 0));
        txtNote.setText(res.getString(encodedStrings[20]));
        txtNote.setLineWrap(true);
        txtNote.setRows(4);
        txtNote.setWrapStyleWord(true);
        fldNumberValue.setEditable(false);
        fldNumberValue.setText(encodedStrings[23]);
        lblComments.setText(res.getString(encodedStrings[13]));
        lblFeedback.setForeground(Color.blue);
        lblFeedback.setToolTipText(res.getString(encodedStrings[25]));
        lblFeedback.setText(encodedStrings[19]);
        lblFeedback.setHyperlinkURL(encodedStrings[16]); 
        lblFeedback.setHyperlinkColor(Color.red);
        // The year is read from the system clock each time a panel is built, placed between a
        // localized prefix and a fixed suffix.
        lblCopyright.setText(res.getString(encodedStrings[7])
          + Calendar.getInstance().get(Calendar.YEAR)+encodedStrings[4]);
        lblSiteURL.setForeground(Color.blue);
        lblSiteURL.setToolTipText(res.getString(encodedStrings[8]));
        lblSiteURL.setText(encodedStrings[26]);
        lblSiteURL.setHyperlinkColor(Color.red);
        lblSiteURL.setHyperlinkURL(encodedStrings[26]);
        lblRights.setToolTipText("");
        lblRights.setText(res.getString(encodedStrings[15]));
        lblShowLicense.setForeground(Color.blue);
        lblShowLicense.setText(res.getString(encodedStrings[2]));
        lblShowLicense.setHyperlinkColor(Color.red);
        // Clicks go to lblShowLicense_mouseClicked, which needs fLicenseDelegate and does nothing
        // while it is null.
        lblShowLicense.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                lblShowLicense_mouseClicked(e);
            }
        });
        pnlCopyright.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.LEFT);
        flowLayout1.setHgap(5);
        flowLayout1.setVgap(0);
        lblLicenseValue.setText(encodedStrings[11]);
        lblIssuedValue.setText(encodedStrings[21]);
        lblExpiresValue.setVisible(true);
        lblExpiresValue.setText(encodedStrings[21]);
        lblProductName.setText(encodedStrings[22]);
        // The Class is looked up by name on first use and cached in aboutPanelClass. Later panels
        // reuse it, and the logo resource is resolved relative to that class.
        lblLogo.setIcon(new ImageIcon((aboutPanelClass == null
                ? (aboutPanelClass = classForName(encodedStrings[14])) : aboutPanelClass)
                .getResource(encodedStrings[12])));
        lblLicensedTo.setText(res.getString(encodedStrings[5]));
        lblLicensedToValue.setText(encodedStrings[6]);
        add(lblLogo,      new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(lblProductName,      new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        add(pnlLicense,     new GridBagConstraints(0, 2, 5, 1, 100.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        // The ipadx values of 40 here and 27 on the issued label widen those first-column cells
        // beyond their text.
        pnlLicense.add(lblLicense,     new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 40, 0));
        pnlLicense.add(lblLicenseValue,     new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        pnlLicense.add(lblIssued,     new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 27, 0));
        pnlLicense.add(lblIssuedValue,     new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
        // Row order inside the license panel is type (with the show-license link in column 2),
        // issued, expires, licensed-to, then number in row 4.
        pnlLicense.add(lblNumber,    new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        pnlLicense.add(fldNumberValue,     new GridBagConstraints(1, 4, 2, 1, 1.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        pnlLicense.add(lblShowLicense,     new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        pnlLicense.add(lblLicensedTo,     new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        pnlLicense.add(lblLicensedToValue,     new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        pnlLicense.add(lblExpires,     new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        pnlLicense.add(lblExpiresValue,     new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL
            , new Insets(5, 5, 0, 5), 0, 0));
        add(pnlWarning,    new GridBagConstraints(0, 4, 5, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
            , new Insets(5, 5, 5, 5), 0, 0));
        // The constraint string picks the BorderLayout region that holds the note.
        pnlWarning.add(txtNote,  encodedStrings[27]);
        add(lblComments,   new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.NONE
            , new Insets(0, 5, 5, 0), 0, 0));
        add(pnlCopyright,     new GridBagConstraints(0, 3, 3, 1, 100.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
            , new Insets(0, 5, 0, 5), 0, 0));
        pnlCopyright.add(lblCopyright, null);
        pnlCopyright.add(lblSiteURL, null);
        pnlCopyright.add(lblRights, null);
        add(lblFeedback,    new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.NONE
            , new Insets(0, 5, 5, 5), 0, 0));
    }
    
    public String getProductName()
    {
        return lblProductName.getText();
    }
    
    public void setProductName(String s)
    {
        lblProductName.setText(s);
    }
    
    public String getFeedbackText()
    {
        return lblFeedback.getText();
    }
    
    public void setFeedbackText(String s)
    {
        lblFeedback.setText(s);
    }
    
    public String getFeedbackTooltipText()
    {
        return lblFeedback.getToolTipText();
    }
    
    public void setFeedbackTooltipText(String s)
    {
        lblFeedback.setToolTipText(s);
    }
    
    public String getFeedbackURL()
    {
        return lblFeedback.getHyperlinkURL();
    }
    
    public void setFeedbackURL(String s)
    {
        lblFeedback.setHyperlinkURL(s);
    }
    
    public String getSiteText()
    {
        return lblSiteURL.getText();
    }
    
    /**
     * The link target follows the text only while getHyperlinkURL reports null. Once a URL exists,
     * changing the text leaves the link unchanged.
     */
    public void setSiteText(String s)
    {
        lblSiteURL.setText(s);
        if(lblSiteURL.getHyperlinkURL() == null)
            lblSiteURL.setHyperlinkURL(s);
    }
    
    public String getSiteTooltipText()
    {
        return lblSiteURL.getToolTipText();
    }
    
    public void setSiteTooltipText(String s)
    {
        lblSiteURL.setToolTipText(s);
    }
    
    public String getSiteURL()
    {
        return lblSiteURL.getHyperlinkURL();
    }
    
    public void setSiteURL(String s)
    {
        // Mirrors setSiteText. The label text is filled from the URL only when getText returns
        // null.
        lblSiteURL.setHyperlinkURL(s);
        if(lblSiteURL.getText() == null)
            lblSiteURL.setText(s);
    }
    
    public String getCopyright()
    {
        return lblCopyright.getText();
    }
    
    public void setCopyright(String s)
    {
        lblCopyright.setText(s);
    }
    
    public Icon getLogoIcon()
    {
        return lblLogo.getIcon();
    }
    
    public void setLogoIcon(Icon icon)
    {
        lblLogo.setIcon(icon);
    }
    
    protected Color getLabelForeground()
    {
        // Normal foreground for the license value, restored when a license is both OK and
        // accepted.
        return UIManager.getColor(encodedStrings[0]);
    }

    /**
    * Get the current implementation of a <code>LicenseDelegate</code>
    * that provides access to information about the License that underlies
    * the <code>AboutPanel</code> content.
    @return a LicenseDelegate instance implementation
    */
    public LicenseDelegate getLicenseDelegate()
    {
        return(fLicenseDelegate);
    }

    /**
    * Set the current implementation of a <code>LicenseDelegate</code>
    * that provides access to information about the License that underlies
    * the <code>AboutPanel</code> content.
    @param delegate the LicenseDelegate implementation
    */
    public void setLicenseDelegate(final LicenseDelegate delegate)
    {
        // Shows or hides the license section and fills it from the delegate. It is called again
        // after acceptance to refresh the display.
        fLicenseDelegate = delegate;
        if (fLicenseDelegate != null)
        {
            pnlLicense.setVisible(true);
            if (fLicenseDelegate.isLicenseAvailable()) 
            {
                fldNumberValue.setText(fLicenseDelegate.getLicenseNumber());
                lblIssuedValue.setText(fLicenseDelegate.getLicenseIssueInfo());
                // A null expiry hides both the expiry caption and its value, and a non-null expiry
                // shows both again.
                String exp = fLicenseDelegate.getLicenseExpireInfo();
                if (exp != null)
                {
                    lblExpires.setVisible(true);
                    lblExpiresValue.setVisible(true);
                    lblExpiresValue.setText(exp);
                } 
                else 
                {
                    lblExpires.setVisible(false);
                    lblExpiresValue.setVisible(false);
                }

                if (!fLicenseDelegate.isLicenseOK() || !fLicenseDelegate.isLicenseAccepted())
                    lblLicenseValue.setForeground(ALERT_COLOR);
                else
                    lblLicenseValue.setForeground(getLabelForeground());

                // Builds type and state joined by a space. For example, type "Pro" with state
                // "Valid" gives "Pro Valid", a null type with state "Valid" gives "Valid", and
                // type "Pro" with a null state gives "Pro " with a trailing space.
                String lic = fLicenseDelegate.getLicenseType();
                if (lic == null) lic = "";
                else
                    lic += " ";

                if (fLicenseDelegate.getLicenseState() != null) lic += fLicenseDelegate.getLicenseState();
                lblLicenseValue.setText(lic);

                // The link text differs according to whether the license is already accepted,
                // matching the view-or-accept choice made on click.
                lblShowLicense.setText(fLicenseDelegate.isLicenseAccepted() ? res.getString(encodedStrings[2]): res
                    .getString(encodedStrings[3]));
                lblShowLicense.setEnabled(true);
                String owner = fLicenseDelegate.getLicenseOwner();
                lblLicensedToValue.setText(owner);

                // The owner row is shown only when StringUtils.noValue reports that the owner
                // string has a value. getLicenseOwner is called a second time here.
                boolean showOwner = !(StringUtils.noValue(fLicenseDelegate.getLicenseOwner()));
                lblLicensedToValue.setVisible(showOwner);
                lblLicensedTo.setVisible(showOwner);

            } 
            else // No license is available for this app 
            {
                // This branch leaves the expiry and owner rows as visible or hidden as an earlier
                // call left them. Only their text is replaced.
                fldNumberValue.setText(N_A);
                lblIssuedValue.setText(N_A);
                lblExpiresValue.setText(N_A);
                lblLicensedToValue.setText(N_A);
                lblLicenseValue.setText(res.getString(encodedStrings[1]));
                lblLicenseValue.setForeground(ALERT_COLOR);
                lblShowLicense.setText(null);
                lblShowLicense.setEnabled(false);
            }
        } 
        else
            pnlLicense.setVisible(false);
    }

    void lblShowLicense_mouseClicked(MouseEvent e)
    {
        // If the license is accepted, the click only displays the text. Otherwise the acceptance
        // dialog is shown, and only a true result marks the license accepted.
        if (fLicenseDelegate == null)
            return;
        if (fLicenseDelegate.isLicenseAccepted()) 
        {
            LicenseAcceptanceDialog.viewLicense(this, null, fLicenseDelegate.getLicenseText());
        } 
        else if (LicenseAcceptanceDialog.acceptLicense(this, null,
                fLicenseDelegate.getLicenseText())) 
        {
            fLicenseDelegate.acceptLicense();
            // Re-reading the same delegate updates the link text and may restore the normal
            // foreground now that isLicenseAccepted has changed.
            setLicenseDelegate(fLicenseDelegate);
        }
    }
    
    /**
     * Lazily filled cache for the class used to resolve the logo resource. It is set on the first
     * jbInit and never cleared.
     */
    static Class aboutPanelClass;
    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * lookup can sit inside the field expression in jbInit.
     */
    static Class classForName(String name) 
    {
        try 
        {
            return Class.forName(name);
        } 
        catch (ClassNotFoundException cnfex) 
        {
            throw new NoClassDefFoundError(cnfex.getMessage());
        }
    }

    static {
        // Static initializers run in textual order, so encodedStrings is still null here. This
        // block therefore decodes its keys directly. If the bundle cannot be found, getBundle
        // throws MissingResourceException and the class fails to initialize.
        res = ResourceBundle.getBundle(unscrambleString(unscrambleChars("")));
        N_A = res.getString(unscrambleString(unscrambleChars("")));
        ALERT_COLOR  = Color.red;        
    }

    // Encoded strings, decoded once when the class is loaded.
    private static final String[] encodedStrings = {
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars(""))
    };

    // Single-character strings get their first char flipped; an empty string never returns.
    private static char[] unscrambleChars(String s) 
    {
        // Strings of two or more characters come back unchanged. A one-character string has that
        // character XORed with 17 before unscrambleString applies its own mask.
        char[] c = s.toCharArray();
        int len;
        do
        {
            len = c.length;
            if (len >= 2)
                return c;
        } while (len == 0);
        c[0] ^= 17;
        return c;
    }

    /**
     * XORs each char in place with a mask chosen by position mod 5, giving 58, 66, 116, 86 and 17.
     * For example, index 7 gives 7 % 5 = 2, so mask 116. The result is interned, so equal decoded
     * strings share one instance.
     */
    private static String unscrambleString(char[] chars) 
    {
        char mask;
        for (int i = 0, len = chars.length; i < len; ++i) 
        {
            switch (i % 5) {
                case 0: mask = 58;  break;
                case 1: mask = 66;  break;
                case 2: mask = 116; break;
                case 3: mask = 86;  break;
                default:mask = 17;  break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return (new String(chars).intern());
    }
}
