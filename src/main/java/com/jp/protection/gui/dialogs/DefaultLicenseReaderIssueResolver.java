/*
 * Answers license-reader problems (a missing or corrupted license) by opening a modal licensing
 * wizard and returning its result. The wizard is built lazily through an overridable factory and
 * is then given the current ProductInfo and the reader passed to the constructor. setProductInfo
 * calls made after that are forwarded to the wizard. Both resolve methods reuse the one wizard:
 * they set an issue label from the resource bundle and turn off the extended-evaluation request
 * before running it.
 */
package com.jp.protection.gui.dialogs;

import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.LicenseReaderIssueResolver;
import com.jp.protection.pub.ProductInfo;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.Icon;

public class DefaultLicenseReaderIssueResolver
    implements LicenseReaderIssueResolver
{

    public DefaultLicenseReaderIssueResolver(LicenseReader licenseReader, Component owner, ProductInfo productinfo)
    {
        fOwner = owner;
        fLicenseReader = licenseReader;
        fProductInfo = productinfo;
    }

    /**
     * This constructor leaves fProductInfo null until setProductInfo is called.
     */
    public DefaultLicenseReaderIssueResolver(LicenseReader licenseReader, Component owner)
    {
        fOwner = owner;
        fLicenseReader = licenseReader;
    }

    public DefaultLicenseReaderIssueResolver(LicenseReader licenseReader)
    {
        this(licenseReader, null);
    }

    public ProductInfo getProductInfo()
    {
        return fProductInfo;
    }

    public void setProductInfo(ProductInfo productInfo)
    {
        fProductInfo = productInfo;
        if(fLicensingWizard != null)
            fLicensingWizard.setProductInfo(fProductInfo);
    }

    public LicensingWizard getLicensingWizard()
    {
        // The first call creates the wizard and passes it the product info and reader; later calls
        // return the same instance, so the options and logo setters all change one wizard.
        if(fLicensingWizard == null)
        {
            fLicensingWizard = createLicensingWizard();
            fLicensingWizard.setProductInfo(fProductInfo);
            fLicensingWizard.setLicenseReader(fLicenseReader);
        }
        return fLicensingWizard;
    }

    public int getLicensingWizardOptions()
    {
        return getLicensingWizard().getOptions();
    }

    public void setLicensingWizardOptions(int options)
    {
        getLicensingWizard().setOptions(options);
    }

    public void setLicensingWizardLogo(Icon logo)
    {
        getLicensingWizard().setWizardIcon(logo);
    }

    /**
     * Override this to supply a wizard subclass; getLicensingWizard calls it once per resolver.
     */
    protected LicensingWizard createLicensingWizard()
    {
        return new LicensingWizard(fOwner);
    }

    public boolean resolveLicenseMissing(LicenseReader licenseReader)
    {
        LicensingWizard dialog = getLicensingWizard();
        dialog.setIssueName(res.getString(encodedStrings[0]));
        dialog.setRequestExtEvaluation(false);
        // This returns the wizard's modal result as the resolver's answer.
        return dialog.executeModal();
    }

    public boolean resolveLicenseCorrupted(LicenseReader licenseReader)
    {
        LicensingWizard dialog = getLicensingWizard();
        dialog.setIssueName(res.getString(encodedStrings[1]));
        dialog.setRequestExtEvaluation(false);
        return dialog.executeModal();
    }

    protected Component fOwner;
    protected LicensingWizard fLicensingWizard;
    protected ProductInfo fProductInfo;
    protected LicenseReader fLicenseReader;
    private static final String encodedStrings[] = {
        fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))
    };
    /**
     * The bundle is loaded once for the default locale when the class loads; its keys come from
     * the index-based array above.
     */
    static ResourceBundle res = ResourceBundle.getBundle(fromXorChars(toXorChars("")));

    // Inputs of two or more characters pass unchanged; a single character gets the last key.
    private static char[] toXorChars(String source)
    {
        char buf[] = source.toCharArray();
        if(buf.length >= 2)
            return buf;
        while(buf.length == 0)
            ;
        buf[0] ^= ',';
        return buf;
    }

    private static String fromXorChars(char buf[])
    {
        int i = 0;
        do
            buf[i] ^= (char)(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? ',' : 'b' : 'a' : 'k' : 'T');
        while(++i < buf.length);

        return (new String(buf)).intern();
    }
}
