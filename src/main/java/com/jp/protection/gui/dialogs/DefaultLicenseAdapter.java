/*
 * Turns license-check callbacks into messages for the user. Each callback builds its text from
 * resource-bundle strings and MessageFormat patterns. It then either loads that text into one
 * shared LicenseErrorDialog and runs it, or shows it in a JOptionPane error box that uses the same
 * owner and title as that dialog. The dialog's title, site and contact fields can be set directly
 * or copied from a ProductInfo, which the adapter then listens to so that later changes reach the
 * dialog. Static setup runs in textual order: the key array is built before the bundle is loaded,
 * and the bundle before the format patterns that read from it.
 */
package com.jp.protection.gui.dialogs;

import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseAdapter;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Acts as the license callback target and also as a listener on the ProductInfo it is given.
 */
public class DefaultLicenseAdapter extends LicenseAdapter implements PropertyChangeListener
{

    public DefaultLicenseAdapter()
    {
        // Without an owner component, the dialog is built with null, and the JOptionPane boxes get
        // a null parent, which Swing places on its default frame.
        this(null);
    }

    public DefaultLicenseAdapter(Component owner)
    {
        // One dialog is made per adapter and reused by every dialog-based callback, so text set
        // for one event stays until the next callback replaces it.
        fLicenseErrorDialog = new LicenseErrorDialog(owner);
    }

    public String getTitle()
    {
        return fLicenseErrorDialog.getTitle();
    }

    public void setTitle(String text)
    {
        fLicenseErrorDialog.setTitle(text);
    }

    public String getMessage()
    {
        return fLicenseErrorDialog.getMessage();
    }

    public void setMessage(String text)
    {
        fLicenseErrorDialog.setMessage(text);
    }

    public String getSiteText()
    {
        return fLicenseErrorDialog.getSiteText();
    }

    public void setSiteText(String value)
    {
        fLicenseErrorDialog.setSiteText(value);
    }

    public String getSiteTooltipText()
    {
        return fLicenseErrorDialog.getSiteTooltipText();
    }

    public void setSiteTooltipText(String siteTooltipText)
    {
        fLicenseErrorDialog.setSiteTooltipText(siteTooltipText);
    }

    public String getSiteURL()
    {
        return fLicenseErrorDialog.getSiteURL();
    }

    public void setSiteURL(String url)
    {
        fLicenseErrorDialog.setSiteURL(url);
    }

    public String getFeedbackText()
    {
        // The adapter's "feedback" properties are stored in the dialog's "contact" properties; the
        // three feedback accessor pairs map onto them one to one.
        return fLicenseErrorDialog.getContactText();
    }

    public void setFeedbackText(String feedbackText)
    {
        fLicenseErrorDialog.setContactText(feedbackText);
    }

    public String getFeedbackTooltipText()
    {
        return fLicenseErrorDialog.getContactTooltipText();
    }

    public void setFeedbackTooltipText(String text)
    {
        fLicenseErrorDialog.setContactTooltipText(text);
    }

    public String getFeedbackURL()
    {
        return fLicenseErrorDialog.getContactURL();
    }

    public void setFeedbackURL(String text)
    {
        fLicenseErrorDialog.setContactURL(text);
    }

    public void licenseCorrupted(LicenseReader reader, String error)
    {
        // The error text is a bundle message, one space, then the reader's error string; updateUI
        // is called after the text is set and before the dialog is executed.
        fLicenseErrorDialog.setErrorText((new StringBuffer()).append(res.getString(encodedStrings[13])).append(" ").append(error).toString());
        fLicenseErrorDialog.updateUI();
        LicenseErrorDialog.execute(fLicenseErrorDialog);
    }

    public void licenseExpired(LicenseHost host, License license)
    {
        // The license's location is appended as the detail, so license must not be null here or in
        // licenseInvalid.
        fLicenseErrorDialog.setErrorText((new StringBuffer()).append(res.getString(encodedStrings[2])).append(" ").append(license.getLicenseLocation()).toString());
        fLicenseErrorDialog.updateUI();
        LicenseErrorDialog.execute(fLicenseErrorDialog);
    }

    public void licenseInvalid(LicenseHost host, License license)
    {
        fLicenseErrorDialog.setErrorText((new StringBuffer()).append(res.getString(encodedStrings[15])).append(" ").append(license.getLicenseLocation()).toString());
        fLicenseErrorDialog.updateUI();
        LicenseErrorDialog.execute(fLicenseErrorDialog);
    }

    public void licenseMissing(LicenseReader reader, String error)
    {
        fLicenseErrorDialog.setErrorText((new StringBuffer()).append(res.getString(encodedStrings[11])).append(" ").append(error).toString());
        fLicenseErrorDialog.updateUI();
        LicenseErrorDialog.execute(fLicenseErrorDialog);
    }

    public void licenseNotActivated(LicenseHost host, License license)
    {
        // No detail is appended here; the text is the bundle message alone.
        fLicenseErrorDialog.setErrorText(res.getString(encodedStrings[14]));
        fLicenseErrorDialog.updateUI();
        LicenseErrorDialog.execute(fLicenseErrorDialog);
    }

    public ProductInfo getProductInfo()
    {
        return fProductInfo;
    }

    public void setProductInfo(ProductInfo value)
    {
        // Detach from the previous ProductInfo first so its events no longer reach this adapter;
        // passing the same object again removes and then re-adds one listener.
        if(fProductInfo != null)
            fProductInfo.removePropertyChangeListener(this);
        fProductInfo = value;
        // Passing null only drops the reference; the dialog keeps the texts it already had.
        if(fProductInfo != null)
        {
            fProductInfo.addPropertyChangeListener(this);
            // The title is copied once from the short name; no branch in propertyChange calls
            // setTitle, so later title changes are not followed.
            setTitle(fProductInfo.getShortName());
            setSiteText(fProductInfo.getSiteText());
            setSiteTooltipText(fProductInfo.getSiteTooltipText());
            setSiteURL(fProductInfo.getSiteURL());
            setFeedbackText(fProductInfo.getFeedbackText());
            setFeedbackTooltipText(fProductInfo.getFeedbackTooltipText());
            setFeedbackURL(fProductInfo.getFeedbackURL());
        }
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        // Only events from a ProductInfo are handled; the property name picks one setter, the new
        // value is cast to String, and names that match no entry are ignored.
        if(evt.getSource() instanceof ProductInfo)
        {
            String propertyName = evt.getPropertyName();
            if(propertyName.equals(encodedStrings[4]))
                setSiteText((String)evt.getNewValue());
            else
                if(propertyName.equals(encodedStrings[5]))
                    setSiteTooltipText((String)evt.getNewValue());
                else
                    if(propertyName.equals(encodedStrings[6]))
                        setSiteURL((String)evt.getNewValue());
                    else
                        if(propertyName.equals(encodedStrings[8]))
                            setFeedbackText((String)evt.getNewValue());
                        else
                            if(propertyName.equals(encodedStrings[7]))
                                setFeedbackTooltipText((String)evt.getNewValue());
                            else
                                if(propertyName.equals(encodedStrings[3]))
                                    setFeedbackURL((String)evt.getNewValue());
        }
    }

    public void licenseAboutToExpire(LicenseHost host, License license, int daysLeft)
    {
        // The pattern's argument {0} receives daysLeft; MessageFormat formats numbers with the
        // locale's grouping, so 1500 shows as "1,500" in an English locale.
        fLicenseErrorDialog.setErrorText(FMT_ABOUT_EXPIRE.format(new Object[] {
            new Integer(daysLeft)
        }));
        fLicenseErrorDialog.updateUI();
        LicenseErrorDialog.execute(fLicenseErrorDialog);
    }

    public void licenseUseLimitAboutReach(LicenseHost host, License license, int daysLeft)
    {
        // daysLeft is passed as the only argument of the use-limit pattern, the same way as in
        // licenseAboutToExpire.
        fLicenseErrorDialog.setErrorText(FMT_USE_LIMIT.format(new Object[] {
            new Integer(daysLeft)
        }));
        fLicenseErrorDialog.updateUI();
        LicenseErrorDialog.execute(fLicenseErrorDialog);
    }

    public void licenseLockViolation(LicenseHost host, License license)
    {
        fLicenseErrorDialog.setErrorText(res.getString(encodedStrings[9]));
        fLicenseErrorDialog.updateUI();
        LicenseErrorDialog.execute(fLicenseErrorDialog);
    }

    public void numberCopiesViolation(LicenseHost host, License license, int copies)
    {
        // The copy count is the single argument of the copies-violation pattern.
        fLicenseErrorDialog.setErrorText(FMT_NUMBER_COPIES_VIOLATION.format(new Object[] {
            new Integer(copies)
        }));
        fLicenseErrorDialog.updateUI();
        LicenseErrorDialog.execute(fLicenseErrorDialog);
    }

    public void licenseNeedActivation(LicenseHost host, License license, int days)
    {
        fLicenseErrorDialog.setErrorText(FMT_NEED_ACTIVATION.format(new Object[] {
            new Integer(days)
        }));
        fLicenseErrorDialog.updateUI();
        LicenseErrorDialog.execute(fLicenseErrorDialog);
    }

    public void licenseNotLocked(LicenseHost host, License license, String reason)
    {
        // A null reason is replaced by a default bundle string before formatting, so the pattern
        // always gets a value.
        String buf = FMT_NOT_LOCKED.format(new Object[] {
            reason == null ? res.getString(encodedStrings[12]) : reason
        });
        // The formatted line, a newline and a second bundle line make up the message; unlike the
        // handlers above, this one uses a JOptionPane box, not the error dialog.
        String msg = (new StringBuffer()).append(buf).append("\n").append(res.getString(encodedStrings[0])).toString();
        // Message type 0 is JOptionPane.ERROR_MESSAGE; the owner and title are borrowed from the
        // error dialog so both kinds of message look alike.
        JOptionPane.showMessageDialog(fLicenseErrorDialog.getOwner(), msg, fLicenseErrorDialog.getTitle(), 0);
    }

    public void licenseNeedLock(LicenseHost host, License license, int daysLeft)
    {
        String msg = FMT_NEED_LOCK.format(new Object[] {
            new Integer(daysLeft)
        });
        // It ends with the same trailing bundle line as licenseNotLocked.
        msg = (new StringBuffer()).append(msg).append("\n").append(res.getString(encodedStrings[0])).toString();
        JOptionPane.showMessageDialog(fLicenseErrorDialog.getOwner(), msg, fLicenseErrorDialog.getTitle(), 0);
    }

    public void licenseLockExpired(LicenseHost host, License license, String reason)
    {
        String buf = null;
        // With a reason, the text is the base message, a newline, then FMT_REASON filled with it;
        // for example, reason "r" gives base + "\n" + the pattern with {0}="r"; with no reason,
        // only the base message is shown.
        if(reason != null)
        {
            buf = (new StringBuffer()).append("\n").append(FMT_REASON.format(new Object[] {
                reason
            })).toString();
            buf = (new StringBuffer()).append(res.getString(encodedStrings[1])).append(buf != null ? buf : "").toString();
        } else
        if(reason == null)
        {
            buf = (new StringBuffer()).append(res.getString(encodedStrings[1])).toString();
        }
        JOptionPane.showMessageDialog(fLicenseErrorDialog.getOwner(), buf, fLicenseErrorDialog.getTitle(), 0);
    }

    public void licenseLockRevoked(LicenseHost host, License license, String reason)
    {
        String buf = null;
        if(reason != null)
            buf = (new StringBuffer()).append("\n").append(FMT_REASON.format(new Object[] {
                reason
            })).toString();
        // When reason is null, buf is still null here, so only the base message is shown;
        // otherwise the newline and the formatted reason follow it.
        buf = (new StringBuffer()).append(res.getString(encodedStrings[10])).append(buf != null ? buf : "").toString();
        JOptionPane.showMessageDialog(fLicenseErrorDialog.getOwner(), buf, fLicenseErrorDialog.getTitle(), 0);
    }

    /**
     * This dialog is shared by all callbacks and created once in the constructor.
     */
    protected LicenseErrorDialog fLicenseErrorDialog;
    /**
     * The ProductInfo this adapter currently listens to, or null when there is none.
     */
    protected ProductInfo fProductInfo;
    /**
     * There are 23 resource keys, each used by index: 0–15 by the handlers and property names,
     * 16–22 by the format patterns below; each entry goes through toXorChars and then fromXorChars
     * at class load.
     */
    private static final String encodedStrings[] = {
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))
    };
    /**
     * The bundle is loaded once for the default locale when the class loads; if it is missing,
     * getBundle throws MissingResourceException and the class fails to initialize.
     */
    static ResourceBundle res = ResourceBundle.getBundle(fromXorChars(toXorChars("")));
    /**
     * The patterns are compiled once and shared by all instances; a missing key throws
     * MissingResourceException, and a malformed pattern throws IllegalArgumentException.
     */
    protected static final MessageFormat FMT_ABOUT_EXPIRE = new MessageFormat(res.getString(encodedStrings[21]));
    protected static final MessageFormat FMT_USE_LIMIT = new MessageFormat(res.getString(encodedStrings[22]));
    protected static final MessageFormat FMT_NUMBER_COPIES_VIOLATION = new MessageFormat(res.getString(encodedStrings[17]));
    protected static final MessageFormat FMT_NEED_ACTIVATION = new MessageFormat(res.getString(encodedStrings[16]));
    protected static final MessageFormat FMT_REASON = new MessageFormat(res.getString(encodedStrings[19]));
    protected static final MessageFormat FMT_NOT_LOCKED = new MessageFormat(res.getString(encodedStrings[20]));
    protected static final MessageFormat FMT_NEED_LOCK = new MessageFormat(res.getString(encodedStrings[18]));

    // Inputs of two or more characters pass unchanged; a single character gets the last key.
    private static char[] toXorChars(String source)
    {
        char buf[] = source.toCharArray();
        if(buf.length >= 2)
            return buf;
        while(buf.length == 0)
            ;
        buf[0] ^= '\007';
        return buf;
    }

    private static String fromXorChars(char buf[])
    {
        int i = 0;
        // Each char is XORed with one of five keys, chosen by its index mod 5, so index 7 takes
        // the key for remainder 2; applying the same pass twice restores the input.
        do
            buf[i] ^= (char)(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? '\007' : '\026' : '\031' : 'x' : '\017');
        while(++i < buf.length);

        // Interning makes equal results share one String instance.
        return (new String(buf)).intern();
    }

}
