// Stand-in for the outside licence runtime: it never finds or accepts a licence.
package com.jp.protection.pub;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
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
    private String fLicenseNumber;
    private int fLicenseOptions;
    private int fLicenseState;
    private String fLicenseLocation;
    private Date fLicenseIssueDate;
    private Date fLicenseExpireDate;
    private int fNumberCopies;
    private int fGracePeriod;
    private String fProduct;
    private String fLicenseText;
    private int fUserLicensingModel;
    private final Map fProductFeaturesMap = new HashMap();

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
    public Properties getProperties() {
        return fProperties;
    }

    public void putProperty(String name, String value) {
        if (value != null) fProperties.setProperty(name, value);
        else fProperties.remove(name);
    }

    public void setLicenseType(int value) {
        fLicenseType = value;
    }

    public void setProductEdition(String value) {
        fProductEdition = value;
    }

    public void setProductMajorVersion(int value) {
        fProductMajorVersion = value;
    }

    public void setProductMinorVersion(int value) {
        fProductMinorVersion = value;
    }

    public String getLicenseNumber() {
        return fLicenseNumber;
    }

    public void setLicenseNumber(String value) {
        fLicenseNumber = value;
    }

    public int getLicenseOptions() {
        return fLicenseOptions;
    }

    public void setLicenseOptions(int value) {
        fLicenseOptions = value;
    }

    public int getLicenseState() {
        return fLicenseState;
    }

    public void setLicenseState(int value) {
        fLicenseState = value;
    }

    public String getLicenseLocation() {
        return fLicenseLocation;
    }

    public void setLicenseLocation(String value) {
        fLicenseLocation = value;
    }

    public Date getLicenseIssueDate() {
        return fLicenseIssueDate;
    }

    public void setLicenseIssueDate(Date value) {
        fLicenseIssueDate = value;
    }

    public Date getLicenseExpireDate() {
        return fLicenseExpireDate;
    }

    public void setLicenseExpireDate(Date value) {
        fLicenseExpireDate = value;
    }

    public int getNumberCopies() {
        return fNumberCopies;
    }

    public void setNumberCopies(int value) {
        fNumberCopies = value;
    }

    public int getGracePeriod() {
        return fGracePeriod;
    }

    public void setGracePeriod(int value) {
        fGracePeriod = value;
    }

    public String getProduct() {
        return fProduct;
    }

    public void setProduct(String value) {
        fProduct = value;
    }

    public String getLicenseText() {
        return fLicenseText;
    }

    public void setLicenseText(String value) {
        fLicenseText = value;
    }

    public int getUserLicensingModel() {
        return fUserLicensingModel;
    }

    public void setUserLicensingModel(int value) {
        fUserLicensingModel = value;
    }

    /**
     * Returns the features by name, each a Boolean or a Boolean[] with one flag per level.
     */
    public Map getProductFeaturesMap() {
        return fProductFeaturesMap;
    }

    public Collection getProductFeatureNames() {
        return fProductFeaturesMap.keySet();
    }

    public boolean isProductFeatureSupported(String feature, int level) {
        Object value = fProductFeaturesMap.get(feature);
        if (value instanceof Boolean) return ((Boolean) value).booleanValue();
        if (value instanceof Boolean[]) {
            Boolean[] flags = (Boolean[]) value;
            return level >= 0 && level < flags.length && Boolean.TRUE.equals(flags[level]);
        }
        return false;
    }
}
