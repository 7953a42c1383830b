/*
 * Runs license deactivation as a wizard: the confirmation pane leads to the notification pane, and
 * that pane and the internet connection pane finish by switching to the progress pane instead of
 * closing. notifyVendor sends the license bytes, the host's activation key, the deactivation key,
 * the login and the password to the licensing facade and keeps the reply in fDeactivateResult.
 * processDeactivationResult then reads that reply, either closing the wizard with result 1 or
 * returning to the notification pane. The license host must be set before notifyVendor, which
 * reads its activation key.
 */
package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.dialogs.BasicLicenseWizard;
import com.jp.protection.gui.dialogs.pro.panes.LicenseDeactivationProgressPane;
import com.jp.protection.gui.dialogs.pro.panes.LicenseDeactivationWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.NotifyVendorDeactivationWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.OfflineDeactivationWizardPane;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;

import dev.gui.UIUtils;
import dev.gui.wizard.InternetConnectionWizardPane;
import dev.gui.wizard.MessageWizardPane;
import dev.gui.wizard.ProgressWizardPane;

import java.awt.Component;

/**
 * Deactivates the license on this machine and tells the vendor, online or by the offline
 * instructions, with the deactivation key.
 */
public class LicenseDeactivationWizard extends BasicLicenseWizard {
	protected LicenseDeactivationWizardPane fLicenseDeactivationWizardPane;
	protected NotifyVendorDeactivationWizardPane fNotifyVendorDeactivationWizardPane;
	protected OfflineDeactivationWizardPane fOfflineDeactivationWizardPane;
	protected InternetConnectionWizardPane fInternetConnectionWizardPane;
	protected MessageWizardPane fMessageWizardPane;
	protected LicenseDeactivationProgressPane fLicenseDeactivationProgressPane;
	/**
	 * The only operation on the progress pane; notifyVendor moves its status from running to done
	 * or failed.
	 */
	protected ProgressWizardPane.Operation fNotifyOperation = new ProgressWizardPane.Operation("Notifying vendor",
		"Sends the deactivation key to the vendor");

	/**
	 * When this is null, getLicenseReader falls back to the inherited reader.
	 */
	protected LicenseHostPro fLicenseHost;
	protected String fDeactivationKey;
	protected String fLogin;
	protected String fPassword;
	protected LicensingFacadeResult fDeactivateResult;

	public LicenseDeactivationWizard(Component parent) {
		super(parent);
		setTitle("License deactivation");
		fLicenseDeactivationWizardPane = new LicenseDeactivationWizardPane();
		// The confirmation pane's next pane is fixed here to the notification pane rather than
		// chosen at run time.
		fLicenseDeactivationWizardPane.setNextPaneName(NotifyVendorDeactivationWizardPane.NAME);
		addWizardPane(fLicenseDeactivationWizardPane);
		fNotifyVendorDeactivationWizardPane = new NotifyVendorDeactivationWizardPane();
		addWizardPane(fNotifyVendorDeactivationWizardPane);
		fOfflineDeactivationWizardPane = new OfflineDeactivationWizardPane();
		addWizardPane(fOfflineDeactivationWizardPane);
		fInternetConnectionWizardPane = new InternetConnectionWizardPane();
		addWizardPane(fInternetConnectionWizardPane);
		fMessageWizardPane = new MessageWizardPane();
		addWizardPane(fMessageWizardPane);
		fLicenseDeactivationProgressPane = new LicenseDeactivationProgressPane();
		fLicenseDeactivationProgressPane.addOperation(fNotifyOperation);
		addWizardPane(fLicenseDeactivationProgressPane);
		UIUtils.applyComponentOrientation(this);
	}

	public LicenseDeactivationWizard() {
		this(null);
	}

	public void setProductInfo(ProductInfo productInfo) {
		super.setProductInfo(productInfo);
		fOfflineDeactivationWizardPane.setProductInfo(productInfo);
		if (productInfo != null)
			setTitle(productInfo.getShortName() + " - License deactivation");
	}

	public LicenseHostPro getLicenseHost() {
		return fLicenseHost;
	}

	public void setLicenseHost(LicenseHostPro licenseHost) {
		fLicenseHost = licenseHost;
	}

	public LicenseReader getLicenseReader() {
		return fLicenseHost == null ? super.getLicenseReader() : fLicenseHost.getLicenseReader();
	}

	/**
	 * @return the key the local deactivation gave, which the vendor needs
	 */
	public String getDeactivationKey() {
		return fDeactivationKey;
	}

	public void setDeactivationKey(String deactivationKey) {
		fDeactivationKey = deactivationKey;
	}

	public String getLogin() {
		return fLogin;
	}

	public void setLogin(String login) {
		fLogin = login;
	}

	public String getPassword() {
		return fPassword;
	}

	public void setPassword(String password) {
		fPassword = password;
	}

	public int getOptions() {
		return fLicenseDeactivationWizardPane.getOptions();
	}

	/**
	 * The options go to the confirmation pane (bit 4: warn when the license is not deactivated)
	 * and to the notification pane (bit 1: online, bit 2: offline).
	 */
	public void setOptions(int options) {
		fLicenseDeactivationWizardPane.setOptions(options);
		fNotifyVendorDeactivationWizardPane.setOptions(options);
	}

	public LicensingFacadeResult getDeactivationResult() {
		return fDeactivateResult;
	}

	/**
	 * Sends the deactivation key to the vendor's licensing service.
	 * @return true if the vendor took it
	 */
	public boolean notifyVendor() {
		// Cleared first so a failed call leaves null and processDeactivationResult cannot see a
		// previous success.
		fDeactivateResult = null;
		fNotifyOperation.setStatus(ProgressWizardPane.STATUS_RUNNING);
		try {
			// The license bytes come from the host's reader whenever a host is set.
			fDeactivateResult = getLicensingFacade().deactivateLicense(getLicenseReader().getLicenseBytes(),
				fLicenseHost.getActivationKey(), fDeactivationKey, fLogin, fPassword, null);
		}
		catch (Throwable t) {
			// Any Throwable, runtime errors included, is caught and reported here, so the
			// operation status never stays at running.
			error(t);
			error(t.getMessage());
		}
		// Only a reply with result code 1 counts as success, and a missing reply, after an
		// exception, counts as failure.
		boolean result = fDeactivateResult != null && fDeactivateResult.getResult() == 1;
		fNotifyOperation.setStatus(result ? ProgressWizardPane.STATUS_DONE : ProgressWizardPane.STATUS_FAILED);
		// The reply's own message is reported only when a reply came back with another code, since
		// an exception has already been reported above.
		if (!result && fDeactivateResult != null)
			error(fDeactivateResult.getMessage());
		return result;
	}

	/**
	 * Closes the wizard when the vendor took the deactivation, else returns to the notification pane.
	 */
	public void processDeactivationResult() {
		// Reads the reply left by the last notifyVendor, so this must run after it.
		if (fDeactivateResult != null && fDeactivateResult.getResult() == 1) {
			setModalResult(1);
			setVisible(false);
		}
		else
			setActiveWizardPane(fNotifyVendorDeactivationWizardPane);
	}

	/**
	 * Online notification runs on the progress pane.
	 */
	protected int doFinish() {
		// These two panes never close the wizard: 0 is returned either way, a finish() of 1 moves
		// to the progress pane with this pane as its back pane, and any other value keeps the
		// current pane. All other panes use the inherited finish.
		if (fActiveWizardPane instanceof NotifyVendorDeactivationWizardPane
			|| fActiveWizardPane instanceof InternetConnectionWizardPane) {
			if (fActiveWizardPane.finish() == 1) {
				fLicenseDeactivationProgressPane.setBackPaneName(fActiveWizardPane.getName());
				setActiveWizardPane(fLicenseDeactivationProgressPane);
			}
			return 0;
		}
		return super.doFinish();
	}

	public boolean executeModal() {
		// Clears the key from an earlier run before starting at the confirmation pane.
		fDeactivationKey = null;
		setActiveWizardPane(fLicenseDeactivationWizardPane);
		return super.executeModal();
	}
}
