// Stand-in for the outside licence runtime: it never finds or accepts a licence.
package com.jp.protection.pub;

/**
 * A license listener that does nothing; subclasses take the events they need.
 */
public class LicenseAdapter implements LicenseListener {

    public void licenseAboutToRead(LicenseReader reader, String detail) {
    }

    public void licenseAvailable(LicenseReader reader, String detail) {
    }

    public void licenseCorrupted(LicenseReader reader, String detail) {
    }

    public void licenseMissing(LicenseReader reader, String detail) {
    }

    public void featureChecked(LicenseHost host, License license, String feature, boolean checked) {
    }

    public void licenseAboutToExpire(LicenseHost host, License license, int value) {
    }

    public void licenseAccepted(LicenseHost host, License license, boolean accepted) {
    }

    public void licenseExpired(LicenseHost host, License license) {
    }

    public void licenseInvalid(LicenseHost host, License license) {
    }

    public void licenseLockExpired(LicenseHost host, License license, String detail) {
    }

    public void licenseLockRevoked(LicenseHost host, License license, String detail) {
    }

    public void licenseLockViolation(LicenseHost host, License license) {
    }

    public void licenseNeedActivation(LicenseHost host, License license, int value) {
    }

    public void licenseNeedLock(LicenseHost host, License license, int value) {
    }

    public void licenseNotActivated(LicenseHost host, License license) {
    }

    public void licenseNotLocked(LicenseHost host, License license, String detail) {
    }

    public void licenseOk(LicenseHost host, License license) {
    }

    public void licenseUseLimitAboutReach(LicenseHost host, License license, int value) {
    }

    public void numberCopiesViolation(LicenseHost host, License license, int value) {
    }
}
