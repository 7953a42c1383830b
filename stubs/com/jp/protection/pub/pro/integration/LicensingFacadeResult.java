// Stand-in for the licence-server side of the outside licence runtime: a licence server always refuses.
package com.jp.protection.pub.pro.integration;

import java.io.Serializable;

/**
 * The answer of the vendor's licensing service. Result 1 is success.
 */
public class LicensingFacadeResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int RESULT_OK = 1;
    public static final int RESULT_REFUSED = 2;

    protected int fResult;
    protected String fMessage;
    protected byte[] fLicenseBytes;

    public LicensingFacadeResult(int result, String message, byte[] licenseBytes) {
        fResult = result;
        fMessage = message;
        fLicenseBytes = licenseBytes;
    }

    public int getResult() {
        return fResult;
    }

    public String getMessage() {
        return fMessage;
    }

    public byte[] getLicenseBytes() {
        return fLicenseBytes;
    }
}
