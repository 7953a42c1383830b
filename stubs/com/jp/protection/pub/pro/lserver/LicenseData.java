// Stand-in for the licence-server side of the outside licence runtime: a licence server always refuses.
package com.jp.protection.pub.pro.lserver;

import java.io.Serializable;

/**
 * What goes to a licensing service and what comes back.
 */
public interface LicenseData {

    /**
     * A request for a license or a license lock.
     */
    interface Request extends Serializable {
        String getLicenseNumber();

        String getProduct();

        int getNumberCopies();

        int getUserLicensingModel();
    }

    /**
     * The answer to a license request.
     */
    interface Response extends Serializable {
        byte[] getLicenseBytes();
    }
}
