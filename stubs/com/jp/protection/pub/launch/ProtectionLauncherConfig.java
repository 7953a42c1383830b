// Stand-in for the outside licence runtime: it never finds or accepts a licence.
package com.jp.protection.pub.launch;

import com.jp.protection.pub.ProductInfo;

/**
 * What a protection launcher needs to know of its product: the product and the name of its license file.
 */
public class ProtectionLauncherConfig {

    private final ProductInfo fProductInfo;
    private final String fLicenseFileName;

    public ProtectionLauncherConfig(ProductInfo productInfo, String licenseFileName) {
        fProductInfo = productInfo;
        fLicenseFileName = licenseFileName;
    }

    public ProductInfo getProductInfo() {
        return fProductInfo;
    }

    public String getLicenseFileName() {
        return fLicenseFileName;
    }
}
