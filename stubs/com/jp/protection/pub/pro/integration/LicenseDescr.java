// Stand-in for the licence-server side of the outside licence runtime: a licence server always refuses.
package com.jp.protection.pub.pro.integration;

import java.io.Serializable;

/**
 * Describes the license asked for: product, edition, version and license type.
 */
public class LicenseDescr implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String fProduct;
    protected String fProductEdition;
    protected int fProductMajorVersion;
    protected int fProductMinorVersion;
    protected int fLicenseType;

    public String getProduct() {
        return fProduct;
    }

    public void setProduct(String value) {
        fProduct = value;
    }

    public String getProductEdition() {
        return fProductEdition;
    }

    public void setProductEdition(String value) {
        fProductEdition = value;
    }

    public int getProductMajorVersion() {
        return fProductMajorVersion;
    }

    public void setProductMajorVersion(int value) {
        fProductMajorVersion = value;
    }

    public int getProductMinorVersion() {
        return fProductMinorVersion;
    }

    public void setProductMinorVersion(int value) {
        fProductMinorVersion = value;
    }

    public int getLicenseType() {
        return fLicenseType;
    }

    public void setLicenseType(int value) {
        fLicenseType = value;
    }
}
