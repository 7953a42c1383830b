// Stand-in for the outside licence runtime: it never finds or accepts a licence.
package com.jp.protection.pub;

import java.util.Collection;
import java.util.Properties;

/**
 * A license held as properties. The stand-in reader never makes one.
 */
public class LicenseImpl implements License {

    private final Properties fProperties = new Properties();
    private String fProductEdition;
    private int fLicenseType;
    private int fProductMajorVersion;
    private int fProductMinorVersion;
    private String fActivationKey;

    public String getProductEdition() {
        return fProductEdition;
    }

    public Collection getPropertyNames() {
        return fProperties.stringPropertyNames();
    }

    public String getProperty(String name, String deft) {
        return fProperties.getProperty(name, deft);
    }

    public int getIntProperty(String name, int deft) {
        String value = fProperties.getProperty(name);
        if (value == null) return deft;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return deft;
        }
    }

    public int getLicenseType() {
        return fLicenseType;
    }

    public int getProductMajorVersion() {
        return fProductMajorVersion;
    }

    public int getProductMinorVersion() {
        return fProductMinorVersion;
    }

    public void setActivationKey(String key) {
        fActivationKey = key;
    }
}
