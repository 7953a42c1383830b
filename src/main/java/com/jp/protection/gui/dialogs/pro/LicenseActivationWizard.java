/*
 * Builds a license activation wizard whose panes cover choosing a license, offline and online
 * activation, internet connection settings, messages and a progress pane. Finishing the
 * activation, online or connection pane only switches to the progress pane, whose operations
 * include activateLicense; processActivationResult then closes the dialog or moves to another
 * pane. activateLicense sends the license bytes, customer, activation key, login and password to
 * the licensing facade, keeps the reply in fActivateResult and saves any returned license bytes. A
 * failed save clears that reply, so processActivationResult returns to the pane where finishing
 * started.
 */
package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.dialogs.BasicLicenseWizard;
import com.jp.protection.gui.dialogs.panes.LicenseLocationWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.LicenseActivationProgressPane;
import com.jp.protection.gui.dialogs.pro.panes.LicenseActivationWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.OfflineActivationWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.OnlineActivationWizardPane;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.integration.LicensingFacade;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;

import dev.entities.Customer;
import dev.gui.ResourceUtils;
import dev.gui.UIUtils;
import dev.gui.wizard.InternetConnectionWizardPane;
import dev.gui.wizard.MessageWizardPane;
import dev.gui.wizard.ProgressWizardPane;
import dev.gui.wizard.WizardPane;
import dev.lang.NestedException;

import java.awt.Component;
import java.net.ConnectException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JPanel;

public class LicenseActivationWizard extends BasicLicenseWizard
{

    /**
     * Field initializers such as fActivateOperation run after super(component) returns and before
     * init(), so init() can add that operation to the progress pane.
     */
    public LicenseActivationWizard(Component component)
    {
        super(component);
        init();
        ((JPanel)getContentPane()).putClientProperty(encodedStrings[1], encodedStrings[2]);
    }

    public LicenseActivationWizard()
    {
        // Passes a null parent component to the main constructor.
        this(null);
    }

    public void setProductInfo(ProductInfo productinfo)
    {
        super.setProductInfo(productinfo);
        // The title is the product short name, a separator and the resource title text, replacing
        // the plain resource title set in init().
        setTitle(productinfo.getShortName() + encodedStrings[7] + res.getString(encodedStrings[6]) );
        // init() gave the offline pane whatever getProductInfo() returned at construction time, so
        // the new value is passed on here as well.
        fOfflineActivationWizardPane.setProductInfo(productinfo);
    }

    public LicenseLocationWizardPane getLicenseLocationWizardPane()
    {
        return fLicenseLocationWizardPane;
    }

    public LicenseActivationWizardPane getLicenseActivationWizardPane()
    {
        return fLicenseActivationWizardPane;
    }

    public OfflineActivationWizardPane getOfflineActivationWizardPane()
    {
        return fOfflineActivationWizardPane;
    }

    public OnlineActivationWizardPane getOnlineActivationWizardPane()
    {
        return fOnlineActivationWizardPane;
    }

    public InternetConnectionWizardPane getInternetConnectionWizardPane()
    {
        return fInternetConnectionWizardPane;
    }

    private void init()
    {
        setTitle(res.getString(encodedStrings[6]));
        setWizardIcon(WIZARD_ICON);
        fLicenseActivationWizardPane = new LicenseActivationWizardPane();
        addWizardPane(fLicenseActivationWizardPane);
        fLicenseLocationWizardPane = new LicenseLocationWizardPane();
        addWizardPane(fLicenseLocationWizardPane);
        fOfflineActivationWizardPane = new OfflineActivationWizardPane();
        fOfflineActivationWizardPane.setProductInfo(getProductInfo());
        fOfflineActivationWizardPane.setNextPaneName(encodedStrings[4]);
        addWizardPane(fOfflineActivationWizardPane);
        fOnlineActivationWizardPane = new OnlineActivationWizardPane();
        fOnlineActivationWizardPane.setNextPaneName(encodedStrings[5]);
        addWizardPane(fOnlineActivationWizardPane);
        fInternetConnectionWizardPane = new InternetConnectionWizardPane();
        addWizardPane(fInternetConnectionWizardPane);
        fMessageWizardPane = new MessageWizardPane();
        addWizardPane(fMessageWizardPane);
        fLicenseActivationProgressPane = new LicenseActivationProgressPane();
        addWizardPane(fLicenseActivationProgressPane);
        // Operations are added in the order init, activate, save.
        fLicenseActivationProgressPane.addOperation(fInitOperation);
        fLicenseActivationProgressPane.addOperation(fActivateOperation);
        fLicenseActivationProgressPane.addOperation(fSaveLicenseOperation);
        UIUtils.applyComponentOrientation(this);
    }

    public LicenseHostPro getLicenseHost()
    {
        return fLicenseHost;
    }

    public void setLicenseHost(LicenseHostPro licensehostpro)
    {
        fLicenseHost = licensehostpro;
    }

    public LicenseReader getLicenseReader()
    {
        // A configured license host takes priority; without one the reader from the base wizard is
        // used.
        return fLicenseHost == null? super.getLicenseReader(): fLicenseHost.getLicenseReader();
    }

    public LicensingFacadeResult getActivationResult()
    {
        return fActivateResult;
    }

    protected byte[] getLicenseBytes()
    {
        // Needs a license host to be set, since it reads the bytes through the host's reader
        // rather than through getLicenseReader().
        return fLicenseHost.getLicenseReader().getLicenseBytes();
    }

    public String getLogin()
    {
        return fLogin;
    }

    public void setLogin(String s)
    {
        fLogin = s;
    }

    public String getPassword()
    {
        return fPassword;
    }

    public void setPassword(String s)
    {
        fPassword = s;
    }

    public boolean activateLicense()
    {
        return activateLicense(true);
    }

    /**
     * The flag controls only the user-facing messages: exceptions are still passed to
     * error(throwable) and a null reply still shows the retry message. Returns true only when the
     * facade replies with result code 1, that reply carries license bytes, and saveLicense
     * succeeds.
     */
    public boolean activateLicense(boolean flag)
    {
        boolean flag1 = false;
        // Clearing the previous reply first means a thrown exception leaves getActivationResult()
        // null, which processActivationResult treats as a failure.
        fActivateResult = null;
        byte abyte0[] = null;
        try
        {
            Customer customer = fOnlineActivationWizardPane.getCustomer();
            LicensingFacade licensingfacade = getLicensingFacade();
            // The operation status is set before the facade call and set again depending on
            // whether the call returns or throws; the throwable is rethrown to the outer handlers
            // below.
            fActivateOperation.setStatus(2);
            try
            {
                fActivateResult = licensingfacade.activateLicense(getLicenseBytes(), customer, getLicenseHost().getActivationKey(), fLogin, fPassword, null);
                fActivateOperation.setStatus(3);
            }
            catch(Throwable throwable1)
            {
                fActivateOperation.setStatus(4);
                throw throwable1;
            }
            if(fActivateResult != null)
            {
                // Only result code 1 provides bytes to save; any other code shows the facade's
                // message under the generic failure text when the flag is set.
                if(fActivateResult.getResult() == 1)
                    abyte0 = fActivateResult.getLicenseBytes();
                else
                if(flag)
                    error((new StringBuilder()).append(MSG_UNABLE_TO_ACTIVATE).append("\n").append(fActivateResult.getMessage()).toString());
            } else
            {
                error(MSG_UNABLE_TO_ACTIVATE_TRY_AGAIN);
            }
        }
        catch(NestedException nestedexception)
        {
            error(nestedexception);
            if(flag)
            {
                // Example: a NestedException wrapping java.net.ConnectException with message m
                // shows "unable to activate", m and "try again" on three lines; any other wrapped
                // cause shows only the combined constant.
                if((nestedexception.getNestedException() instanceof ConnectException) || (nestedexception.getNestedException() instanceof java.rmi.ConnectException))
                    error((new StringBuilder()).append(MSG_UNABLE_TO_ACTIVATE).append("\n").append(nestedexception.getMessage()).append("\n").append(MSG_TRY_AGAIN).toString());
                else
                    error(MSG_UNABLE_TO_ACTIVATE_TRY_AGAIN);
            }
        }
        catch(Throwable throwable)
        {
            error(throwable);
            if(flag)
                error(MSG_UNABLE_TO_ACTIVATE_TRY_AGAIN);
        }
        // abyte0 stays null on every failure path, so saving happens only after a code-1 reply
        // that includes bytes.
        if(abyte0 != null)
            flag1 = saveLicense(abyte0);
        return flag1;
    }

    protected boolean saveLicense(byte abyte0[])
    {
        // On failure the stored reply is dropped so processActivationResult goes back to
        // fFinishWizardPane instead of closing the wizard.
        boolean flag = super.saveLicense(abyte0);
        if(!flag)
            fActivateResult = null;
        return flag;
    }

    protected int doFinish()
    {
        boolean flag;
        // Finishing from one of these three panes starts activation in the progress pane rather
        // than closing the wizard.
        if((fActiveWizardPane instanceof LicenseActivationWizardPane) || (fActiveWizardPane instanceof OnlineActivationWizardPane) || (fActiveWizardPane instanceof InternetConnectionWizardPane))
        {
            flag = fActiveWizardPane.finish() == 1;
            if(flag)
            {
                // The pane is remembered so processActivationResult can return to it when
                // activation does not succeed.
                fFinishWizardPane = fActiveWizardPane;
                fLicenseActivationProgressPane.setBackPaneName(fActiveWizardPane.getName());
                setActiveWizardPane(fLicenseActivationProgressPane);
                // Reset to false so this call returns 0 and the wizard stays open; closing happens
                // later in processActivationResult.
                flag = false;
            }
        }
        else
        {
            // Other panes, such as the offline or location panes, finish through the base wizard.
            flag = super.doFinish() == 1;
        }
        return flag ? 1 : 0;
    }

    public void processActivationResult()
    {
        LicensingFacadeResult licensingfacaderesult = getActivationResult();
        // A code-1 reply without license bytes shows the facade's message pane; its back button
        // leads to the pane the active pane itself goes back to.
        if(licensingfacaderesult != null && licensingfacaderesult.getResult() == 1)
        {
            if(licensingfacaderesult.getLicenseBytes() == null)
            {
                initMessagePane(fMessageWizardPane, licensingfacaderesult);
                fMessageWizardPane.setBackPaneName(fActiveWizardPane.getBackPaneName());
                setActiveWizardPane(fMessageWizardPane);
            } else
            {
                // Closing with modal result 1 reports success to the caller of executeModal.
                setModalResult(1);
                setVisible(false);
            }
        } else
        if(fFinishWizardPane != null)
            setActiveWizardPane(fFinishWizardPane);
    }

    public boolean executeModal()
    {
        // Every modal run starts at the activation choice pane, whichever pane was active before.
        setActiveWizardPane(fLicenseActivationWizardPane);
        return super.executeModal();
    }

    public int getOptions()
    {
        // Options are held by the activation pane; see the OPTION_ bit constants.
        return fLicenseActivationWizardPane.getOptions();
    }

    public void setOptions(int i)
    {
        fLicenseActivationWizardPane.setOptions(i);
    }

    public String getIssueDescription()
    {
        return fLicenseActivationWizardPane.getIssueDescription();
    }

    public void setIssueDescription(String s)
    {
        fLicenseActivationWizardPane.setIssueDescription(s);
    }

    public String getIssueName()
    {
        return fLicenseActivationWizardPane.getIssueName();
    }

    public void setIssueName(String s)
    {
        fLicenseActivationWizardPane.setIssueName(s);
    }

	/**
	 * Loads a class by name and converts ClassNotFoundException into NoClassDefFoundError; the
	 * static block uses it once to fill the cached Class field.
	 */
	static Class class$(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    // Turns a masked literal into chars; a single char is pre-masked with 0x56.
    private static char[] toMaskedChars(String s)
    {
        char ac[] = s.toCharArray();
        int length;
        do
        {
            length = ac.length;
            if(length >= 2)
                return ac;
        }
        while(length == 0);
        // The one-char result is XORed again by decodeString, where index 0 uses key 69.
        ac[0] ^= 0x56;
        return ac;
    }

    // Unmasks the chars with a repeating five-value XOR key.
    private static String decodeString(char ac[])
    {
        int i = 0;
        do
        {
            int key;
            // The key cycles every five characters; for example index 7 uses key 62 because 7 % 5
            // = 2.
            switch(i % 5)
            {
            case 0:
                key = 69;
                break;
            case 1:
                key = 18;
                break;
            case 2:
                key = 62;
                break;
            case 3:
                key = 56;
                break;
            default:
                key = 86;
                break;
            }
            ac[i] = (char)(ac[i] ^ key);
            i++;
        }
        while(i < ac.length);
        // The decoded text is interned, so equal decoded texts share one String instance.
        return new String(ac).intern();
    }

    /**
     * Assigned in the static block, which runs before any instance exists, so instance field
     * initializers can read it.
     */
    static ResourceBundle res;
    protected LicenseLocationWizardPane fLicenseLocationWizardPane;
    protected LicenseActivationWizardPane fLicenseActivationWizardPane;
    protected OfflineActivationWizardPane fOfflineActivationWizardPane;
    protected OnlineActivationWizardPane fOnlineActivationWizardPane;
    protected InternetConnectionWizardPane fInternetConnectionWizardPane;
    protected MessageWizardPane fMessageWizardPane;
    /**
     * The operation's two texts come from the resource bundle; it is one of the operations added
     * to the progress pane in init().
     */
    protected ProgressWizardPane.Operation fActivateOperation = new ProgressWizardPane.Operation(res.getString(encodedStrings[0]), res.getString(encodedStrings[3]));
    protected LicenseActivationProgressPane fLicenseActivationProgressPane;
    protected static final Icon WIZARD_ICON;
    protected LicenseHostPro fLicenseHost;
    protected LicensingFacadeResult fActivateResult;
    protected String fLogin;
    protected String fPassword;
    protected static final String MSG_UNABLE_TO_ACTIVATE;
    protected static final String MSG_TRY_AGAIN;
    protected static final String MSG_UNABLE_TO_ACTIVATE_TRY_AGAIN;
    protected WizardPane fFinishWizardPane;
    /**
     * The option constants are bit flags; DEFAULT_OPTIONS 7 is 1 | 2 | 4, enabling online
     * activation, offline activation and license choice together.
     */
    public static final int OPTION_ACTIVATE_ONLINE = 1;
    public static final int OPTION_ACTIVATE_OFFLINE = 2;
    public static final int OPTION_CHOOSE_LICENSE = 4;
    public static final int DEFAULT_OPTIONS = 7;
    /**
     * Starts as null and is filled by class$ when the static block loads the icon.
     */
    static Class class$com$jp$protection$gui$dialogs$pro$LicenseActivationWizard;

    /**
     * Eight texts built once at class initialization; they are used for the content pane client
     * property, the pane names, the title and the operation texts.
     */
    private static final String encodedStrings[] = {
        decodeString(toMaskedChars("")), decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")), decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")), decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")), decodeString(toMaskedChars(""))
    };

	static
    {
        // The bundle is loaded first because every message constant below is read from it.
        res = ResourceBundle.getBundle(decodeString(toMaskedChars("")));

        // The icon is loaded relative to this class, and the Class object is cached in its static
        // field the first time it is needed.
        WIZARD_ICON = ResourceUtils.loadImageIcon(class$com$jp$protection$gui$dialogs$pro$LicenseActivationWizard == null ? (class$com$jp$protection$gui$dialogs$pro$LicenseActivationWizard = class$(decodeString(toMaskedChars("")))) : class$com$jp$protection$gui$dialogs$pro$LicenseActivationWizard, decodeString(toMaskedChars("")));

        MSG_UNABLE_TO_ACTIVATE = res.getString(decodeString(toMaskedChars("")));
        MSG_TRY_AGAIN = res.getString(decodeString(toMaskedChars("")));
        // The combined message is the failure text and the retry text joined by a newline,
        // matching the format activateLicense builds by hand.
        MSG_UNABLE_TO_ACTIVATE_TRY_AGAIN = (new StringBuilder()).append(MSG_UNABLE_TO_ACTIVATE).append("\n").append(MSG_TRY_AGAIN).toString();
    }

}
