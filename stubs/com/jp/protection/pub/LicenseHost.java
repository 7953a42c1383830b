// Stand-in for the outside licence runtime: it never finds or accepts a licence.
package com.jp.protection.pub;

import java.util.Date;

/**
 * Checks the license its reader reads. The stand-in host accepts none: with no license read it reports through
 * the reader's callbacks, and any license it were given it reports invalid.
 */
public class LicenseHost {

    protected LicenseReader fLicenseReader;
    protected LicenseHostListener fLicenseHostListener;

    public LicenseHost(LicenseReader reader, LicenseHostListener listener) {
        fLicenseReader = reader;
        fLicenseHostListener = listener;
    }

    public void setLicenseHostListener(LicenseHostListener value) {
        fLicenseHostListener = value;
    }

    public LicenseReader getLicenseReader() {
        return fLicenseReader;
    }

    /**
     * Reads and checks the license; the stand-in never accepts one.
     */
    public boolean checkLicense() {
        fLicenseReader.readLicense();
        License license = fLicenseReader.getLicense();
        if (license != null && fLicenseHostListener != null) {
            fLicenseHostListener.licenseInvalid(this, license);
        }
        return false;
    }

    /**
     * Returns the expiration date of the accepted license; the stand-in accepts none, so there is none.
     */
    public Date getLicenseExpirationDate(boolean checked) {
        return null;
    }
    /**
     * Returns the license its reader holds.
     */
    public License getLicense() {
        return fLicenseReader.getLicense();
    }
}
