// Stand-in for the outside licence runtime: it never finds or accepts a licence.
package com.jp.protection.pub.pro;

import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseHostListener;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.LicenseReader;

/**
 * License host with activation locks. The stand-in has no activation lock: it makes no lock key and finds no
 * license activated or of the right version.
 */
public class LicenseHostPro extends LicenseHost {

    private static boolean useJava6Context = false;

    private boolean fUseStrippedActivationKeyChars = false;
    private int fActivationLockOptions = 0;
    private final LicenseHostProContext fContext = new LicenseHostProContext();
    private final LicensingServiceSupport fLicensingServiceSupport = new LicensingServiceSupport();

    public LicenseHostPro(LicenseReader reader, LicenseHostListener listener) {
        super(reader, listener);
    }

    public static void setUseJava6Context(boolean value) {
        useJava6Context = value;
    }

    public LicenseHostProContext getContext() {
        return fContext;
    }

    public void setUseStrippedActivationKeyChars(boolean value) {
        fUseStrippedActivationKeyChars = value;
    }

    public void setActivationLockOptions(int value) {
        fActivationLockOptions = value;
    }

    /**
     * Returns the activation lock key for the given serial number; the stand-in makes none.
     */
    public String getActivationLockKey(String serialNumber) {
        return null;
    }

    /**
     * Returns the activation lock keys for the given serial number; the stand-in makes none.
     */
    public String[] getActivationLockKeys(String serialNumber) {
        return new String[0];
    }

    /**
     * Tells whether the license is activated on this machine; the stand-in finds none activated.
     */
    public boolean checkActivationLockImpl(LicenseImpl license, boolean fingerprintActivation) {
        return false;
    }

    /**
     * Tells whether the license is for the given product version; the stand-in finds none that is.
     */
    public boolean checkProductVersionsImpl(LicenseImpl license, String productInfo, int majorVersion, int minorVersion) {
        return false;
    }
    public LicensingServiceSupport getLicensingServiceSupport() {
        return fLicensingServiceSupport;
    }

    /**
     * Returns the activation key of this machine; the stand-in makes none.
     */
    public String getActivationKey() {
        return getActivationKey(null);
    }

    /**
     * Returns the activation key of this machine for the given serial number; the stand-in makes none.
     */
    public String getActivationKey(String serialNumber) {
        return null;
    }

    /**
     * Returns the license; a checked one only if the host accepted it, which the stand-in never does.
     */
    public License getLicense(boolean checked) {
        return checked ? null : getLicense();
    }

    /**
     * Tells whether the license can be deactivated on this machine; the stand-in has none activated.
     */
    public boolean canDeactivateLicense() {
        return false;
    }

    /**
     * Deactivates the license on this machine and returns the deactivation key; the stand-in has nothing to
     * deactivate and makes no key.
     */
    public String deactivateLicense() {
        return null;
    }
}
