/*
 * Builds the licensing wizard from three panes added to the inherited wizard: the choice pane, the
 * license file pane and the offline licensing pane. The choice pane's next() picks the following
 * pane by name, and executeModal always restarts at the choice pane. Product info reaches both the
 * inherited wizard and the offline pane and, when present, sets the title.
 */
package com.jp.protection.gui.dialogs;

import com.jp.protection.gui.dialogs.panes.LicenseLocationWizardPane;
import com.jp.protection.gui.dialogs.panes.LicensingWizardPane;
import com.jp.protection.gui.dialogs.panes.OfflineLicensingWizardPane;
import com.jp.protection.pub.ProductInfo;

import dev.gui.UIUtils;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves a missing or wrong license: a license file, an evaluation license, a serial
 * number, a licensing server or the ways to purchase one.
 */
public class LicensingWizard extends BasicLicenseWizard {
	protected LicensingWizardPane fLicensingWizardPane;
	protected LicenseLocationWizardPane fLicenseLocationWizardPane;
	protected OfflineLicensingWizardPane fOfflineLicensingWizardPane;
	/**
	 * Only stored and returned here; this class never reads it.
	 */
	protected int fOptions = 0;
	/** Whether an evaluation request asks for an extended evaluation. */
	protected boolean fRequestExtEvaluation = false;

	public LicensingWizard(Component parent) {
		super(parent);
		setTitle("Licensing");
		fLicensingWizardPane = new LicensingWizardPane();
		addWizardPane(fLicensingWizardPane);
		fLicenseLocationWizardPane = new LicenseLocationWizardPane();
		addWizardPane(fLicenseLocationWizardPane);
		fOfflineLicensingWizardPane = new OfflineLicensingWizardPane();
		addWizardPane(fOfflineLicensingWizardPane);
		UIUtils.applyComponentOrientation(this);
	}

	public LicensingWizard() {
		this(null);
	}

	public LicensingWizardPane getLicensingWizardPane() {
		return fLicensingWizardPane;
	}

	public void setProductInfo(ProductInfo productInfo) {
		super.setProductInfo(productInfo);
		fOfflineLicensingWizardPane.setProductInfo(productInfo);
		// A null product info keeps the current title, which is "Licensing" unless changed.
		if (productInfo != null)
			setTitle(productInfo.getShortName());
	}

	public int getOptions() {
		return fOptions;
	}

	public void setOptions(int options) {
		fOptions = options;
	}

	public String getIssueName() {
		return fLicensingWizardPane.getIssueName();
	}

	public void setIssueName(String issueName) {
		fLicensingWizardPane.setIssueName(issueName);
	}

	public boolean isRequestExtEvaluation() {
		return fRequestExtEvaluation;
	}

	public void setRequestExtEvaluation(boolean requestExtEvaluation) {
		fRequestExtEvaluation = requestExtEvaluation;
	}

	/**
	 * @return the values the ${name} macros of link addresses are expanded with
	 */
	public Map getMacroContext() {
		// A new empty map on every call, so no values are supplied here and changes to the
		// returned map are not kept.
		return new HashMap();
	}

	/**
	 * Starts at the first pane.
	 */
	public boolean executeModal() {
		// Each run therefore begins at the choice pane, whatever pane the last run ended on.
		setActiveWizardPane(fLicensingWizardPane);
		return super.executeModal();
	}
}
