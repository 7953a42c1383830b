// Stand-in for the licence-server side of the outside licence runtime: a licence server always refuses.
package com.jp.protection.pub.pro.lserver;

import java.util.Map;

/**
 * Makes the sessions with one licensing server.
 */
public interface LicensingServiceProvider {

    LicensingService createLicensingService(Map attributes);

    void releaseLicensingService(LicensingService service);

    /**
     * Releases every service still open.
     */
    void release();
}
