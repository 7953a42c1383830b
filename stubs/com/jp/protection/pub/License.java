// Stand-in for the outside licence runtime: it never finds or accepts a licence.
package com.jp.protection.pub;

import java.util.Collection;

/**
 * A license as read by a license reader.
 */
public interface License {

    String getProductEdition();

    Collection getPropertyNames();

    String getProperty(String name, String deft);

    int getLicenseType();

    String getLicenseNumber();

    int getLicenseOptions();

    int getLicenseState();

    String getLicenseLocation();

    java.util.Date getLicenseIssueDate();

    java.util.Date getLicenseExpireDate();

    int getNumberCopies();

    int getGracePeriod();

    String getProduct();

    int getProductMajorVersion();

    int getProductMinorVersion();

    String getLicenseText();

    int getUserLicensingModel();

    Collection getProductFeatureNames();

    /**
     * Tells whether the feature is supported at the given level; a feature held as one flag has that flag at every level.
     */
    boolean isProductFeatureSupported(String feature, int level);
}
