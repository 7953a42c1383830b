// Stand-in for the outside licence runtime: it never finds or accepts a licence.
package com.jp.protection.pub;

/**
 * Receives what a license reader finds when it reads a license, and what the host finds when it checks it.
 */
public interface LicenseListener extends LicenseHostListener {

    void licenseAboutToRead(LicenseReader reader, String detail);

    void licenseAvailable(LicenseReader reader, String detail);

    void licenseCorrupted(LicenseReader reader, String detail);

    void licenseMissing(LicenseReader reader, String detail);
}
