// Stand-in for the licence-server side of the outside licence runtime: a licence server always refuses.
package com.jp.protection.pub.pro.lserver;

import java.util.Map;

/**
 * A session with a licensing server.
 */
public interface LicensingService {

    LicensingServiceResult.LicenseResult getLicense(LicenseData.Request request, Map attributes);

    LicensingServiceResult lockLicense(LicenseData.Request request, Map attributes);

    LicensingServiceResult canLockLicense(LicenseData.Request request, Map attributes);

    LicensingServiceResult confirmLicenseLock(String ticket, Map attributes);

    LicensingServiceResult unlockLicense(String ticket, Map attributes);
}
