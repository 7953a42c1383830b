// Stand-in for the outside licence runtime: it never finds or accepts a licence.
package com.jp.protection.pub;

/**
 * Resolves what a license host finds wrong with a license.
 */
public interface LicenseHostIssueResolver {

    /**
     * @return true if the issue is resolved
     */
    boolean resolveLicenseExpired(LicenseHost licenseHost);

    boolean resolveLicenseInvalid(LicenseHost licenseHost);

    boolean resolveLicenseActivationLockViolation(LicenseHost licenseHost);

    boolean resolveLicenseMissingActivation(LicenseHost licenseHost, String canBeActivatedTimeString);

    boolean resolveLicenseNotLocked(LicenseHost licenseHost);
}
