// Stand-in for the outside licence runtime: it never finds or accepts a licence.
package com.jp.protection.pub;

/**
 * Receives what a license host finds when it checks a license.
 */
public interface LicenseHostListener {

    void featureChecked(LicenseHost host, License license, String feature, boolean checked);

    void licenseAboutToExpire(LicenseHost host, License license, int value);

    void licenseAccepted(LicenseHost host, License license, boolean accepted);

    void licenseExpired(LicenseHost host, License license);

    void licenseInvalid(LicenseHost host, License license);

    void licenseLockExpired(LicenseHost host, License license, String detail);

    void licenseLockRevoked(LicenseHost host, License license, String detail);

    void licenseLockViolation(LicenseHost host, License license);

    void licenseNeedActivation(LicenseHost host, License license, int value);

    void licenseNeedLock(LicenseHost host, License license, int value);

    void licenseNotActivated(LicenseHost host, License license);

    void licenseNotLocked(LicenseHost host, License license, String detail);

    void licenseOk(LicenseHost host, License license);

    void licenseUseLimitAboutReach(LicenseHost host, License license, int value);

    void numberCopiesViolation(LicenseHost host, License license, int value);
}
