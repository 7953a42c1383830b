// Stand-in for the outside licence runtime: it never finds or accepts a licence.
package com.jp.protection.pub.launch;

import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseListener;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;

/**
 * Joins a license reader and a license host for a product and checks its license, with no user interface.
 */
public class HeadlessProtectionLauncher {

    protected LicenseReader fLicenseReader;
    protected LicenseListener fLicenseListener;
    private LicenseHost fLicenseHost;
    private final ProtectionLauncherConfig fLauncherConfig;
    private boolean fVerbose = true;

    public HeadlessProtectionLauncher(ProtectionLauncherConfig config, LicenseReader reader) {
        fLauncherConfig = config;
        fLicenseReader = reader;
    }

    public void init() {
        if (fLicenseReader == null) {
            fLicenseReader = createLicenseReader();
        }
        initLicenseReader();
        fLicenseHost = createLicenseHost();
    }

    public LicenseReader createLicenseReader() {
        return new LicenseReader();
    }

    public LicenseHost createLicenseHost() {
        return new LicenseHost(fLicenseReader, fLicenseListener);
    }

    public void initLicenseReader() {
        fLicenseReader.setLicenseFileName(fLauncherConfig.getLicenseFileName());
        fLicenseReader.setLicenseListener(fLicenseListener);
    }

    public void setVerbose(boolean value) {
        fVerbose = value;
    }

    public LicenseReader getLicenseReader() {
        return fLicenseReader;
    }

    public LicenseHost getLicenseHost() {
        return fLicenseHost;
    }

    public ProtectionLauncherConfig getLauncherConfig() {
        return fLauncherConfig;
    }

    public ProductInfo getProductInfo() {
        return fLauncherConfig.getProductInfo();
    }

    /**
     * Puts the given listener in place of the one the reader and host report to.
     */
    public void replaceDefaultLicenseListener(LicenseListener listener) {
        fLicenseListener = listener;
        fLicenseReader.setLicenseListener(listener);
        fLicenseHost.setLicenseHostListener(listener);
    }

    /**
     * Reads and checks the license; the stand-in never accepts one. The stand-in reports to the listener at once,
     * so it keeps no messages to flush.
     */
    public boolean checkLicense(boolean flushMessages) {
        return fLicenseHost.checkLicense();
    }
}
