// Stand-in for the outside licence runtime: it never finds or accepts a licence.
package com.jp.protection.pub;

/**
 * Resolves what a license reader cannot: a missing or corrupted license.
 */
public interface LicenseReaderIssueResolver {

    /**
     * @return true if a license is there now
     */
    boolean resolveLicenseMissing(LicenseReader licenseReader);

    boolean resolveLicenseCorrupted(LicenseReader licenseReader);
}
