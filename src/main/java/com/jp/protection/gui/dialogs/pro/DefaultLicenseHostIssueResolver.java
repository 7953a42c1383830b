package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseHostIssueResolver;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;

import dev.lang.BitTools;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * Default dialog implementation of a {@link LicenseHostIssueResolver} using wizard to resolve issues.
 */
public class DefaultLicenseHostIssueResolver implements LicenseHostIssueResolver
{
    static ResourceBundle res;
    /**
     * The managed license host.
     */
    protected LicenseHost fLicenseHost;
    /**
     * The licensing wizard.
     */
    protected LicensingWizardPro fLicensingWizard;
    /**
     * The license lock wizard.
     */
    protected LicenseLockWizard fLicenseLockWizard;
    /**
     * The user login for login depended license objects.
     */
    protected String fLogin;
    /**
     * The user password for login depended license objects.
     */
    protected String fPassword;
    /**
     * The license activation wizard.
     */
    protected LicenseActivationWizard fLicenseActivationWizard;
    /**
     * The owner of the dialog.
     */
    protected Component fOwner;
    /**
     * The current product info.
     */
    protected ProductInfo fProductInfo;

    /**
     * Creates a default dialog-based license host issue resolver.
     *
     * @param licenseHost the managed license host
     * @param owner       the owner of the wizard
     */
    public DefaultLicenseHostIssueResolver(LicenseHost licenseHost, Component owner)
    {
        fOwner = owner;
        fLicenseHost = licenseHost;
    }

    /**
     * Returns the license wizard used to resolve a license issue.
     *
     * @return a {@link LicensingWizardPro} instance. Will be created when necessary.
     */
    public LicensingWizardPro getLicensingWizard()
    {
        if(fLicensingWizard == null)
        {
            fLicensingWizard = createLicensingWizard();
            fLicensingWizard.setProductInfo(fProductInfo);
            fLicensingWizard.setLicenseReader(fLicenseHost.getLicenseReader());
            fLicensingWizard.setLogin(getLogin());
            fLicensingWizard.setPassword(getPassword());
            fLicensingWizard.setLicenseHost((LicenseHostPro) fLicenseHost);
        }
        return fLicensingWizard;
    }

    /**
     * Factory method for creating a {@link LicensingWizardPro}.
     *
     * @return a {@link LicensingWizardPro}.
     */
    protected LicensingWizardPro createLicensingWizard()
    {
        return new LicensingWizardPro(fOwner);
    }

    /**
     * Returns the license lock wizard used to resolve a license issue.
     *
     * @return a {@link LicenseLockWizard} instance. Will be created when necessary.
     */
    public LicenseLockWizard getLicenseLockWizard()
    {
        if(fLicenseLockWizard == null)
        {
            // create wizard
            fLicenseLockWizard = createLicenseLockWizard();
            // set product info
            fLicenseLockWizard.setProductInfo(fProductInfo);
            // set reader
            fLicenseLockWizard.setLicenseReader(fLicenseHost.getLicenseReader());
            // use host
            fLicenseLockWizard.setLicenseHost((LicenseHostPro) fLicenseHost);
        }
        return fLicenseLockWizard;
    }

    /**
     * Factory method for creating a license lock wizard.
     *
     * @return a {@link LicenseLockWizard} instance
     */
    protected LicenseLockWizard createLicenseLockWizard()
    {
        return new LicenseLockWizard(fOwner);
    }

    /**
     * Returns the current product info.
     *
     * @return the current product info instance
     */
    public ProductInfo getProductInfo()
    {
        return fProductInfo;
    }

    /**
     * Sets a product info instance.
     *
     * @param productInfo a product info instance
     */
    public void setProductInfo(ProductInfo productInfo)
    {
        fProductInfo = productInfo;
        if(fLicenseActivationWizard != null)
            fLicenseActivationWizard.setProductInfo(fProductInfo);
    }

    /**
     * Returns the license activation wizard used to activate license objects.
     *
     * @return the currently used {@link LicenseActivationWizard} or a new one if necessary.
     */
    public LicenseActivationWizard getLicenseActivationWizard()
    {
        if(fLicenseActivationWizard == null)
        {
            fLicenseActivationWizard = new LicenseActivationWizard(fOwner);
            fLicenseActivationWizard.setProductInfo(fProductInfo);
            fLicenseActivationWizard.setLogin(getLogin());
            fLicenseActivationWizard.setPassword(getPassword());
        }
        return fLicenseActivationWizard;
    }

    /**
     * Returns the current login for login dependent license objects.
     *
     * @return the current login.
     */
    public String getLogin()
    {
        return fLogin;
    }

    /**
     * Sets a login used by login-dependent license objects.
     *
     * @param login the login
     */
    public void setLogin(String login)
    {
        fLogin = login;
        if(fLicenseActivationWizard != null)
            fLicenseActivationWizard.setLogin(fLogin);
        if(fLicensingWizard != null)
            fLicensingWizard.setLogin(fLogin);
    }

    /**
     * Returns the current password for login dependent license objects.
     *
     * @return the current password.
     */
    public String getPassword()
    {
        return fPassword;
    }

    /**
     * Sets a password used by login-dependent license objects.
     *
     * @param password the password
     */
    public void setPassword(String password)
    {
        fPassword = password;
        if(fLicenseActivationWizard != null)
            fLicenseActivationWizard.setPassword(fPassword);
        if(fLicensingWizard != null)
            fLicensingWizard.setPassword(fPassword);
    }

    /**
     * Returns the options of the licensing wizard.
     *
     * @return the licensing wizard options
     */
    public int getLicensingWizardOptions()
    {
        return getLicensingWizard().getOptions();
    }

    /**
     * Sets the options of the licensing wizard.
     *
     * @param options the licensing wizard options
     */
    public void setLicensingWizardOptions(int options)
    {
        getLicensingWizard().setOptions(options);
    }

    /**
     * Returns the licensing facade provider name of the licensing wizard.
     *
     * @return the provider name
     */
    public String getLicensingFacadeProviderName()
    {
        return getLicensingWizard().getLicensingFacadeProviderName();
    }

    /**
     * Sets the licensing facade provider name of the licensing wizard.
     *
     * @param providerName the provider name
     */
    public void setLicensingFacadeProviderName(String providerName)
    {
        getLicensingWizard().setLicensingFacadeProviderName(providerName);
    }

    /**
     * Sets the logo of the licensing wizard.
     *
     * @param logo the logo icon
     */
    public void setLicensingWizardLogo(Icon logo)
    {
        getLicensingWizard().setWizardIcon(logo);
    }

    /**
     * Returns the options of the activation wizard.
     *
     * @return the activation wizard options
     */
    public int getActivationWizardOptions()
    {
        return getLicenseActivationWizard().getOptions();
    }

    /**
     * Sets the options of the activation wizard.
     *
     * @param options the activation wizard options
     */
    public void setActivationWizardOptions(int options)
    {
        getLicenseActivationWizard().setOptions(options);
    }

    /**
     * Sets the options of the license lock wizard.
     *
     * @param options the license lock wizard options
     */
    public void setLicenseLockWizardOptions(int options)
    {
        getLicenseLockWizard().setOptions(options);
    }

    /**
     * Returns the options of the license lock wizard.
     *
     * @return the license lock wizard options
     */
    public int getLicenseLockWizardOptions()
    {
        return getLicenseLockWizard().getOptions();
    }

    /**
     * Returns the licensing facade provider name of the activation wizard.
     *
     * @return the provider name
     */
    public String getActivationFacadeProviderName()
    {
        return getLicenseActivationWizard().getLicensingFacadeProviderName();
    }

    /**
     * Sets the licensing facade provider name of the activation wizard.
     *
     * @param providerName the provider name
     */
    public void setActivationFacadeProviderName(String providerName)
    {
        getLicenseActivationWizard().setLicensingFacadeProviderName(providerName);
    }

    /**
     * Sets the logo of the activation wizard.
     *
     * @param logo the logo icon
     */
    public void setActivationWizardLogo(Icon logo)
    {
        getLicenseActivationWizard().setWizardIcon(logo);
    }

    /**
     * Sets the logo of the license lock wizard.
     *
     * @param logo the logo icon
     */
    public void setLicenseLockWizardLogo(Icon logo)
    {
        getLicenseLockWizard().setWizardIcon(logo);
    }

    /**
     * {@inheritDoc}
     */
    public boolean resolveLicenseExpired(LicenseHost licenseHost)
    {
        LicensingWizard wizard = getLicensingWizard();
        wizard.setIssueName(res.getString(strings[0]));
        wizard.setRequestExtEvaluation(true);
        return wizard.executeModal();
    }

    /**
     * {@inheritDoc}
     */
    public boolean resolveLicenseInvalid(LicenseHost licenseHost)
    {
        LicensingWizard wizard = getLicensingWizard();
        wizard.setIssueName(res.getString(strings[1]));
        wizard.setRequestExtEvaluation(false);
        return wizard.executeModal();
    }

    /**
     * Returns whether a silent activation is tried before the activation wizard is shown.
     * Default: false - in this case the activation wizard is shown.
     *
     * @return true: a silent activation is tried first, false: the dialog will be shown.
     */
    public boolean isSilentActivation()
    {
        return fSilentActivation;
    }

    /**
     * Sets whether a silent activation is tried before the activation wizard is shown.
     * Default: false - in this case the activation wizard is shown.
     *
     * @param silentActivation true: a silent activation is tried first, false: the dialog will be shown.
     */
    public void setSilentActivation(boolean silentActivation)
    {
        fSilentActivation = silentActivation;
    }

    /**
     * Silent activation flag.
     */
    protected boolean fSilentActivation = false;

    /**
     * {@inheritDoc}
     */
    public boolean resolveLicenseActivationLockViolation(LicenseHost licenseHost)
    {
        LicenseActivationWizard wizard = getLicenseActivationWizard();
        wizard.setLicenseHost((LicenseHostPro) licenseHost);
        return wizard.executeModal();
    }

    /**
     * {@inheritDoc}
     */
    public boolean resolveLicenseMissingActivation(LicenseHost licenseHost, String canBeActivatedTimeString)
    {
        // show license activation wizard
        LicenseActivationWizard wizard = getLicenseActivationWizard();
        wizard.setLicenseHost((LicenseHostPro) licenseHost);

        boolean activated = false;

        // check for silent activation, skipped when license option bit 4 is set
        if(isSilentActivation())
        {
            if(!BitTools.checkBit(licenseHost.getLicense().getLicenseOptions(), 4))
            {
                activated = wizard.activateLicense(false);
            }
        }

        // use dialog
        if(!activated)
            activated = wizard.executeModal();

        return activated;
    }

    /**
     * {@inheritDoc}
     */
    public boolean resolveLicenseNotLocked(LicenseHost licenseHost)
    {
        boolean locked = false;
        // check for lock wizard necessity
        LicenseHostPro host = (LicenseHostPro) licenseHost;
        if(host.getLicensingServiceSupport().hasLicensingServiceProvider())
        {
            // show wizard
            LicenseLockWizard wizard = getLicenseLockWizard();
            wizard.setLicenseHost(host);
            locked = wizard.executeModal();
        }
        return locked;
    }

    private static final String[] strings = new String[]
            {
                    decodeString(xorToChars("")),
                    decodeString(xorToChars("")),
            };

    static
    {
        res = ResourceBundle.getBundle(decodeString(xorToChars("")));
    }

    ////////////////////////////////////////////
    ///// XOR Hack

    private static char[] xorToChars(String s)
    {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        for(int count=0; count < chars.length; count++) {
            char[] ref = chars;
            int n=count;
            while(true) {
                char c = ref[n];
                int key;
                switch( count%5 ) {
                    case 0:
                        key = 0x25;
                        break;
                    case 1:
                        key = 0x66;
                        break;
                    case 2:
                        key = 0x2e;
                        break;
                    case 3:
                        key = 0x1b;
                        break;
                    default:
                        key = 0x4e;
                        break;
                }
                c ^= key;
                ref[n] = c;
                count++;
                if( count<ref.length ) {
                    n = count;
                } else {
                    break;
                }
            }

        }
        return new String(chars).intern();
    }
}
