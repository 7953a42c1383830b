/*
 * Holds the shared state and steps of license wizard dialogs built on WizardDialog. Subclasses set
 * the product, the license reader and a provider name, get the service facade by that name, and
 * show the service's answer on a message pane. On finish from the license location pane, the
 * chosen license bytes are written over the reader's license file and read back. A progress
 * operation reports the save as running, then done or failed.
 */
package com.jp.protection.gui.dialogs;

import com.jp.protection.gui.dialogs.panes.LicenseLocationWizardPane;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.integration.LicensingFacade;
import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;

import dev.gui.wizard.MessageWizardPane;
import dev.gui.wizard.ProgressWizardPane;
import dev.gui.wizard.WizardDialog;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The base of the licensing wizards: the product, the license reader, the facade of the
 * vendor's licensing service and the saving of a license received.
 */
public class BasicLicenseWizard extends WizardDialog {
	protected ProductInfo fProductInfo;
	protected LicenseReader fLicenseReader;
	protected String fLicensingFacadeProviderName;

	/**
	 * These are progress operations for a ProgressWizardPane, and their status is set as the steps
	 * run, as saveLicense does for the save operation.
	 */
	protected ProgressWizardPane.Operation fInitOperation = new ProgressWizardPane.Operation("Initializing",
		"Prepares the request");
	protected ProgressWizardPane.Operation fSaveLicenseOperation = new ProgressWizardPane.Operation("Saving license",
		"Saves the license received and reads it");

	public BasicLicenseWizard(Component parent) {
		super(parent);
	}

	public ProductInfo getProductInfo() {
		return fProductInfo;
	}

	public void setProductInfo(ProductInfo productInfo) {
		fProductInfo = productInfo;
	}

	public LicenseReader getLicenseReader() {
		return fLicenseReader;
	}

	public void setLicenseReader(LicenseReader licenseReader) {
		fLicenseReader = licenseReader;
	}

	public String getLicensingFacadeProviderName() {
		return fLicensingFacadeProviderName;
	}

	public void setLicensingFacadeProviderName(String providerName) {
		fLicensingFacadeProviderName = providerName;
	}

	/**
	 * @return the facade of the vendor's licensing service from the chosen provider
	 */
	protected LicensingFacade getLicensingFacade() {
		// The facade is looked up by the stored provider name on every call, so a new name takes
		// effect on the next call.
		return LicensingFacadeProvider.getLicensingFacade(fLicensingFacadeProviderName);
	}

	/**
	 * Writes the license to the license file of the reader and reads it again.
	 * @return true if the reader holds a license afterwards
	 */
	protected boolean saveLicense(byte[] licenseBytes) {
		fSaveLicenseOperation.setStatus(ProgressWizardPane.STATUS_RUNNING);
		boolean result = false;
		LicenseReader reader = getLicenseReader();
		try {
			// A missing reader, folder or file location is turned into an IOException, so it is
			// reported through the same catch as a failed write.
			if (reader == null || reader.getLicenseFolder() == null || reader.getLicenseResourceLocation() == null)
				throw new IOException("No license file to save the license to.");
			File file = new File(reader.getLicenseFolder(), reader.getLicenseResourceLocation());
			// FileOutputStream replaces any existing license file, and the stream is closed in
			// finally even when the write fails.
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(licenseBytes);
			}
			finally {
				out.close();
			}
			// Reading the file back is the test of success: result is true only when the reader
			// then holds a license.
			reader.readLicense();
			result = reader.getLicense() != null;
			if (!result)
				error("The license saved to " + file + " could not be read.");
		}
		catch (IOException e) {
			error(e);
			error(e.getMessage());
		}
		// Both success and the caught errors end the operation with a final status instead of
		// leaving it running.
		fSaveLicenseOperation.setStatus(result ? ProgressWizardPane.STATUS_DONE : ProgressWizardPane.STATUS_FAILED);
		return result;
	}

	/**
	 * Fills the message pane with the answer of the licensing service.
	 */
	protected void initMessagePane(MessageWizardPane pane, LicensingFacadeResult result) {
		pane.setHeaderName(getTitle());
		pane.setHeaderDescription(null);
		pane.setMessage(result == null ? null : result.getMessage());
		pane.setNextPaneName(null);
		pane.setNeedConfirmation(false);
	}

	/**
	 * A license chosen on the license location pane is saved as the license of the reader.
	 */
	protected int doFinish() {
		if (fActiveWizardPane instanceof LicenseLocationWizardPane) {
			LicenseLocationWizardPane pane = (LicenseLocationWizardPane) fActiveWizardPane;
			// Because of the &&, saveLicense runs only when the pane's finish returns 1, and 1
			// comes back only when the save also succeeds. Other panes use WizardDialog's finish.
			return pane.finish() == 1 && saveLicense(pane.getLicenseBytes()) ? 1 : 0;
		}
		return super.doFinish();
	}
}
