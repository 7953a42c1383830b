/*
 * Drives a Swing wizard that gets a license lock from a licensing server for a LicenseHostPro.
 * executeModal opens on the lock pane and loads the stored server address into the server pane.
 * doFinish lets the lock, server or connection pane finish and, when that returns 1, switches to
 * the progress pane. lockLicense then makes one attempt or keeps retrying, depending on the
 * selected option, while updating the five progress operations, and picks the pane to return to.
 * processLockLicenseResult closes the dialog on success or goes back to that pane.
 */
package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.dialogs.BasicLicenseWizard;
import com.jp.protection.gui.dialogs.pro.panes.LicenseLockProgressPane;
import com.jp.protection.gui.dialogs.pro.panes.LicenseLockWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.LicensingServerWizardPane;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.LicensingServiceSupport;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

import dev.gui.ResourceUtils;
import dev.gui.UIUtils;
import dev.gui.wizard.InternetConnectionWizardPane;
import dev.gui.wizard.MessageWizardPane;
import dev.gui.wizard.ProgressWizardPane;
import dev.gui.wizard.WizardPane;
import dev.lang.BitTools;

import java.awt.Component;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JPanel;

public class LicenseLockWizard extends BasicLicenseWizard {

    /**
     * One bundle shared by every instance supplies the title, the operation labels, the seconds
     * label and the failure messages; its base name is built by makeString when the class is
     * initialized.
     */
    static ResourceBundle res = ResourceBundle.getBundle(makeString(xorChars("")));

    /**
     * Entry pane; it holds the options, the selected option and the issue name and description
     * that the public getters and setters pass through to.
     */
    protected LicenseLockWizardPane fLicenseLockWizardPane;
    protected InternetConnectionWizardPane fInternetConnectionWizardPane;
    protected MessageWizardPane fMessageWizardPane;
    /**
     * Anonymous subclass built in init that copies the entered server address into the license
     * host's LicensingServiceSupport.
     */
    protected LicensingServerWizardPane fLicensingServerWizardPane;

    /**
     * Progress pane whose operations are updated by tryOnce and tryWait.
     */
    protected LicenseLockProgressPane fLicenseLockProgressPane;

    protected static final Icon WIZARD_ICON = ResourceUtils.loadImageIcon(LicenseLockWizard.class,
            makeString(xorChars("")));


    /**
     * Instance initializers run after all static fields are set, so encodedStrings is already
     * filled when these operations read their labels from res.
     */
    protected ProgressWizardPane.Operation
            fInitConnectionOperation =
                new ProgressWizardPane.Operation(res.getString(encodedStrings[5]),
                                                 res.getString(encodedStrings[13]));

    protected ProgressWizardPane.Operation
            fConnectingOperation =
                new ProgressWizardPane.Operation(res.getString(encodedStrings[14]),
                                                 res.getString(encodedStrings[11]));

    protected ProgressWizardPane.Operation
            fCanLockOperation =
                new ProgressWizardPane.Operation(res.getString(encodedStrings[4]),
                                                 res.getString(encodedStrings[12]));

    protected ProgressWizardPane.Operation
            fAcquiringLockOperation =
                new ProgressWizardPane.Operation(res.getString(encodedStrings[6]),
                                                 res.getString(encodedStrings[8]));

    protected ProgressWizardPane.Operation
            fWaitingOperation =
                new ProgressWizardPane.Operation(res.getString(encodedStrings[10]),
                                                 res.getString(encodedStrings[9]));

    /**
     * Must be set through setLicenseHost before executeModal, since executeModal, tryOnce, tryWait
     * and isLicensingServerAddressKnown dereference it without a null check.
     */
    protected LicenseHostPro fLicenseHost;


    /**
     * Pane shown again after a failed attempt; set by doFinish to the pane that finished and then
     * replaced by lockLicense.
     */
    protected WizardPane fFinishWizardPane;

    /**
     * Bit flags, so options can be combined (DEFAULT_OPTIONS is 1 | 2 = 3), while the selected
     * option is matched against a single flag.
     */
    public static final int OPTION_TRY_AGAIN = 1;
    public static final int OPTION_WAIT = 1 << 1;

    public static final int OPTION_CHOOSE_LS = 1 << 2;

    /**
     * Default options: try again and wait.
     */
    public static final int DEFAULT_OPTIONS =
        OPTION_TRY_AGAIN | OPTION_WAIT;

    /**
     * True only after lockLicense(false) succeeds in tryOnce or tryWait; cleared in executeModal
     * and doFinish before each run.
     */
    protected boolean fLockLicenseResult = false;


    /**
     * Milliseconds passed to Thread.sleep: a 700 ms pause before a failure is shown, and a 25000
     * ms wait between tries split into 1000 ms steps.
     */
    public static final int SLEEP_DECORATION = 700;
    public static final int SLEEP_NEXT_TRY = 25000;
    public static final int SLEEP_NEXT_TRY_PERIOD = 1000;

    public LicenseLockWizard(Component parentComponent) {
        super(parentComponent);
        // Field initializers have already run at this point, so init can add the prepared
        // operations to the progress pane.
        init();
        ((JPanel)getContentPane()).putClientProperty(encodedStrings[7],
                                                     encodedStrings[15]);
    }

    public LicenseLockWizard() {
        this(null);
    }

    protected Preferences getPreferences() {
        String shortName = getProductInfo().getShortName();
        if (shortName == null)
            shortName = getProductInfo().getName();
        // Falls back to the full product name when there is no short name; the result names a node
        // under the user preference root.
        return Preferences.userRoot().node(shortName);
    }

    public void setProductInfo(ProductInfo productInfo) {
        super.setProductInfo(productInfo);
        if (fProductInfo != null) {
            setTitle(fProductInfo.getShortName() + encodedStrings[2] +
                     res.getString(encodedStrings[1]));
            // fInternetConnectionWizardPane is always created by init in the constructor, so it
            // exists here; the connection pane keeps its settings in a child node of the product
            // node.
            fInternetConnectionWizardPane.setPreferences(getPreferences().node(encodedStrings[0]));
        }
    }

    public InternetConnectionWizardPane getInternetConnectionWizardPane() {
        return fInternetConnectionWizardPane;
    }

    public LicenseLockWizardPane getLicenseLockWizardPane() {
        return fLicenseLockWizardPane;
    }

    public LicenseLockProgressPane getLicenseLockProgressPane() {
        return fLicenseLockProgressPane;
    }

    private void init() {
        setTitle(res.getString(encodedStrings[1]));

        setWizardIcon(WIZARD_ICON);

        fLicenseLockWizardPane = new LicenseLockWizardPane();
        addWizardPane(fLicenseLockWizardPane);

        fLicensingServerWizardPane = new LicensingServerWizardPane() {

            /**
             * Stores the entered licensing server address when the pane finishes.
             */
            public int finish() {
                int finish = super.finish();
                if (finish == 1)
                    fLicenseHost.getLicensingServiceSupport().
                            setLicensingServerAddress(getLicensingServer());
                return finish;
            }

            /**
             * Stores the entered licensing server address unless the pane
             * returns the result that keeps the previous one.
             */
            public String next() {
                String returnName = super.next();
                if (returnName != KEEP_SERVER_RESULT) {
                    fLicenseHost.getLicensingServiceSupport().
                            setLicensingServerAddress(getLicensingServer());
                }
                return returnName;
            }

        };
        addWizardPane(fLicensingServerWizardPane);

        fInternetConnectionWizardPane = new InternetConnectionWizardPane();
        addWizardPane(fInternetConnectionWizardPane);

        fMessageWizardPane = new MessageWizardPane();
        addWizardPane(fMessageWizardPane);

        fLicenseLockProgressPane = new LicenseLockProgressPane();
        fLicenseLockProgressPane.addOperation(fInitConnectionOperation);
        fLicenseLockProgressPane.addOperation(fConnectingOperation);
        fLicenseLockProgressPane.addOperation(fCanLockOperation);
        fLicenseLockProgressPane.addOperation(fAcquiringLockOperation);
        fLicenseLockProgressPane.addOperation(fWaitingOperation);
        addWizardPane(fLicenseLockProgressPane);

        UIUtils.applyComponentOrientation(this);
    }

    public LicenseHostPro getLicenseHost() {
        return fLicenseHost;
    }


    public void setLicenseHost(LicenseHostPro licenseHost) {
        fLicenseHost = licenseHost;
    }

    public LicenseReader getLicenseReader() {
        // Reads through the license host when one is set, otherwise defers to the base class.
        return (fLicenseHost != null) ?
                fLicenseHost.getLicenseReader() : super.getLicenseReader();
    }

    public boolean executeModal() {
        // Clears the previous outcome and starts from the lock pane each time the dialog is
        // opened.
        fLockLicenseResult = false;
        setActiveWizardPane(fLicenseLockWizardPane);
        // Shows the current stored address so the server pane starts from it.
        fLicensingServerWizardPane.setLicensingServer(
            fLicenseHost.getLicensingServiceSupport().
            getLicensingServerAddress());

        return super.executeModal();
    }

    public int getOptions() {
        return fLicenseLockWizardPane.getOptions();
    }

    public void setOptions(int options) {
        fLicenseLockWizardPane.setOptions(options);
    }

    public String getIssueDescription() {
        return fLicenseLockWizardPane.getIssueDescription();
    }

    public void setIssueDescription(String issueDescription) {
        fLicenseLockWizardPane.setIssueDescription(issueDescription);
    }

    public String getIssueName() {
        return fLicenseLockWizardPane.getIssueName();
    }

    public void setIssueName(String issueName) {
        fLicenseLockWizardPane.setIssueName(issueName);
    }

    protected int doFinish() {
        // Only the lock, connection and server panes can start a lock attempt; any other pane uses
        // the base finish logic.
        boolean startProgress = false;
        if (fActiveWizardPane instanceof LicenseLockWizardPane ||
            fActiveWizardPane instanceof InternetConnectionWizardPane ||
            fActiveWizardPane instanceof LicensingServerWizardPane) {
            startProgress = fActiveWizardPane.finish() == 1;
            if (startProgress) {
                fFinishWizardPane = fActiveWizardPane;
                // For TRY_AGAIN only the connect and acquire steps are shown; WAIT also shows the
                // can-lock check. Any other value leaves visibility unchanged.
                switch (fLicenseLockWizardPane.getSelectedOption()) {
                case OPTION_TRY_AGAIN:
                    fWaitingOperation.setVisible(false);
                    fCanLockOperation.setVisible(false);
                    break;
                case OPTION_WAIT:
                    fWaitingOperation.setVisible(false);
                    fCanLockOperation.setVisible(true);
                    break;
                }
                fLockLicenseResult = false;
                // Lets the progress pane navigate back to the pane that started the attempt.
                fLicenseLockProgressPane.setBackPaneName(fActiveWizardPane.
                    getName());
                setActiveWizardPane(fLicenseLockProgressPane);
                // After switching to the progress pane this branch returns 0, so only the base
                // doFinish path can return 1.
                startProgress = false;
            }
        } else
            startProgress = (super.doFinish() == 1);

        if (startProgress)
            return 1;
        else
            return 0;
    }

    /**
     * Relies on lockLicense having run first, since that sets both fLockLicenseResult and
     * fFinishWizardPane.
     */
    public void processLockLicenseResult() {
        if (fLockLicenseResult) {
            setModalResult(1);
            setVisible(false);
        } else if (fFinishWizardPane != null) {
            setActiveWizardPane(fFinishWizardPane);
        }
    }

    /**
     * Single attempt. Status 2 is set when a step starts, 3 when it succeeds and 4 when it fails.
     * Only a RuntimeException from release or getLicensingService is caught; it is stored as the
     * lock result and reported through error.
     */
    protected void tryOnce() {
        fInitConnectionOperation.setStatus(2);

        LicensingServiceSupport licensingServiceSupport = fLicenseHost.
                getLicensingServiceSupport();
        fInitConnectionOperation.setStatus(3);

        fConnectingOperation.setStatus(2);

        LicensingService licensingService = null;

        try {
            // Release comes before each service request, here and in every round of tryWait.
            licensingServiceSupport.release();
            licensingService = licensingServiceSupport.
                                          getLicensingService();
        } catch (RuntimeException e) {
            fConnectingOperation.setStatus(4);
            licensingServiceSupport.setLockResult(LicensingServiceSupport.
                                                  createResult(e));
            error(licensingServiceSupport.getLockResult());
        }

        if (licensingService != null) {
            fConnectingOperation.setStatus(3);
            fAcquiringLockOperation.setStatus(2);

            // On failure the message comes from the lock result that lockLicense leaves in the
            // support object.
            if (licensingServiceSupport.lockLicense(false)) {
                fAcquiringLockOperation.setStatus(3);
                fLockLicenseResult = true;
            } else {
                fAcquiringLockOperation.setStatus(4);
                error(licensingServiceSupport.getLockResult());
            }
        }
    }

    protected void error(LicensingServiceResult result) {
        error(getMessage(result));
    }

    /**
     * A result code of 3 is replaced by two resource strings joined by a space; any other code
     * uses the result's own message.
     */
    protected String getMessage(LicensingServiceResult result) {
        return ((result.getResult() == 3) ?
                new StringBuffer(res.getString(encodedStrings[16])).append(" ").
                append(res.getString(encodedStrings[17])).toString() : result.getMessage());
    }

    /**
     * Repeats connect, check and lock until a lock succeeds, or until any Exception, such as an
     * interruption during a sleep, ends the loop. Failures are shown as status text on the failing
     * operation rather than through error.
     */
    protected void tryWait() {
        fInitConnectionOperation.setStatus(2);

        LicensingServiceSupport licensingServiceSupport = fLicenseHost.
                getLicensingServiceSupport();
        fInitConnectionOperation.setStatus(3);

        String seconds = res.getString(encodedStrings[3]);

        while (true) {
            try {
                fConnectingOperation.setStatus(2);

                LicensingService licensingService = null;
                try {
                    licensingServiceSupport.release();
                    licensingService = licensingServiceSupport.
                                              getLicensingService();
                } catch (RuntimeException e) {
                    fConnectingOperation.setStatus(4);
                    licensingServiceSupport.setLockResult(
                        LicensingServiceSupport.createResult(e));
                }

                // The lock is attempted only when canLockLicense returns code 1; otherwise the
                // check and acquire steps are both marked failed.
                if (licensingService != null) {
                    fConnectingOperation.setStatus(3);
                    fCanLockOperation.setStatus(2);

                    LicensingServiceResult result = licensingServiceSupport.
                            canLockLicense();
                    if (result.getResult() == 1) {
                        fCanLockOperation.setStatus(3);
                        fAcquiringLockOperation.setStatus(2);
                        if (licensingServiceSupport.lockLicense(false)) {
                            fAcquiringLockOperation.setStatus(3);
                            fLockLicenseResult = true;
                            return;
                        } else {
                            Thread.currentThread().sleep(SLEEP_DECORATION);

                            fAcquiringLockOperation.setStatus(4);
                            fAcquiringLockOperation.setStatusText(getMessage(
                                licensingServiceSupport.getLockResult()));
                        }
                    } else {
                        Thread.currentThread().sleep(SLEEP_DECORATION);
                        fCanLockOperation.setStatus(4);
                        fCanLockOperation.setStatusText(getMessage(
                                result));
                        fAcquiringLockOperation.setStatus(4);
                    }
                } else {
                    fConnectingOperation.setStatus(4);
                    fConnectingOperation.setStatusText(getMessage(
                        licensingServiceSupport.getLockResult()));
                    fCanLockOperation.setStatus(4);
                    fAcquiringLockOperation.setStatus(4);
                }

                fWaitingOperation.setVisible(true);
                fWaitingOperation.setStatus(2);
                // 25000 / 1000 = 25 steps of 1000 ms. The label shows (1000 * (25 - i)) / 1000
                // seconds, counting down 25, 24 … 1 before the next round.
                int parts = SLEEP_NEXT_TRY / SLEEP_NEXT_TRY_PERIOD;
                for (int i = 0; i < parts; i++) {
                    fWaitingOperation.setStatusText(
                        new StringBuffer().append((SLEEP_NEXT_TRY / parts) * (parts - i) /
                                         1000).append(" ").
                        append(seconds).toString());
                    Thread.currentThread().sleep(SLEEP_NEXT_TRY / parts);
                }
                fWaitingOperation.setStatus(1);
                fWaitingOperation.setVisible(false);

                // Resets every step and clears its text so the next round starts from a blank
                // display.
                fConnectingOperation.setStatus(1);
                fConnectingOperation.setStatusText(null);
                fCanLockOperation.setStatus(1);
                fCanLockOperation.setStatusText(null);
                fAcquiringLockOperation.setStatus(1);
                fAcquiringLockOperation.setStatusText(null);

            } catch (Exception exc) {
                break;
            }
        }
    }

    public boolean isLicensingServerAddressKnown() {
        return fLicenseHost.getLicensingServiceSupport().
                isLicensingServerAddressKnown();
    }

    public void lockLicense() {
        // Any option other than TRY_AGAIN or WAIT makes no attempt, so fLockLicenseResult stays
        // false.
        switch (fLicenseLockWizardPane.getSelectedOption()) {
        case OPTION_TRY_AGAIN:
            tryOnce();
            break;
        case OPTION_WAIT:
            tryWait();
        }

        // Returns to the server pane only when the address is unknown and BitTools.checkBit
        // reports OPTION_CHOOSE_LS in the options; with DEFAULT_OPTIONS (3) it always returns to
        // the lock pane.
        if (isLicensingServerAddressKnown() ||
            !BitTools.checkBit(getOptions(), OPTION_CHOOSE_LS))
            fFinishWizardPane = fLicenseLockWizardPane;
        else
            fFinishWizardPane = fLicensingServerWizardPane;
    }

    // first decoding step: single-character strings get their character flipped
    private static char[] xorChars(String str) {
        char[] arr = str.toCharArray();

        // The array is then XORed again in makeString, so index 0 of a one-character string is
        // XORed first with 0x54 and then with getKey(0).
        if (arr.length < 2)
            arr[0] ^= 0x54;

        return arr;
    }

    private static String makeString(char[] arr) {


        // XORs in place with a key that repeats every five positions, then interns the result.
        for (int i = 0; i < arr.length; i++)
            arr[i] ^= getKey(i);

        return new String(arr).intern();
    }

    private static int getKey(int i) {
        // Cycles through five values by index, for example i = 7 gives 7 % 5 = 2 and the key 11.
        switch (i % 5) { // Key
        case 0:
            return 127;
        case 1:
            return 76;
        case 2:
            return 11;
        case 3:
            return 46;
        default:
            return 84;
        }
    }

    // decoding used for the licensing server pane's result string
    private static String decodeServerPaneString(String str) {
        char[] arr = str.toCharArray();

        // Same scheme as makeString but with its own five-value key and no first step.
        for (int i = 0; i < arr.length; i++)
            arr[i] ^= getServerPaneKey(i);

        return new String(arr).intern();
    }

    private static int getServerPaneKey(int i) {
        // For example, i = 6 gives 6 % 5 = 1 and the key 56.
        switch (i % 5) {
        case 0:
            return 27;
        case 1:
            return 56;
        case 2:
            return 77;
        case 3:
            return 54;
        default:
            return 33;
        }
    }

    /**
     * Indexes in use: 0 preferences node name; 1 title key; 2 title separator; 3 seconds-label
     * key; 4–6 and 8–14 operation label keys; 7 and 15 content-pane client property key and value;
     * 16–17 message keys used for result code 3.
     */
    private static final String[] encodedStrings = new String[] {
        makeString(xorChars("")),
        makeString(xorChars("")),
        makeString(xorChars("")),
        makeString(xorChars("")),
        makeString(xorChars("")),
        makeString(xorChars("")),
        makeString(xorChars("")),
        makeString(xorChars("")),
        makeString(xorChars("")),
        makeString(xorChars("")),
        makeString(xorChars("")),
        makeString(xorChars("")),
        makeString(xorChars("")),
        makeString(xorChars("")),
        makeString(xorChars("")),
        makeString(xorChars("")),
        makeString(xorChars("")),
        makeString(xorChars("")),
    };

    // result of the licensing server pane's next() that leaves the stored address unchanged
    private static final String KEEP_SERVER_RESULT = decodeServerPaneString("");
}
