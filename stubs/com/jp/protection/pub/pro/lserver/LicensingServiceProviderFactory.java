// Stand-in for the licence-server side of the outside licence runtime: a licence server always refuses.
package com.jp.protection.pub.pro.lserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of licensing service provider classes by name.
 */
public class LicensingServiceProviderFactory {
    private static final LicensingServiceProviderFactory INSTANCE = new LicensingServiceProviderFactory();

    protected Map fProviderClasses = new HashMap();
    protected Map fProviderAttributes = new HashMap();
    protected String fDefaultProviderName;

    public static LicensingServiceProviderFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @param attributes attributes every provider of this name gets, or null
     * @param isDefault true to make it the provider used when no name is given
     */
    public synchronized void registerProvider(String name, Class providerClass, Map attributes, boolean isDefault) {
        fProviderClasses.put(name, providerClass);
        fProviderAttributes.put(name, attributes);
        if (isDefault)
            fDefaultProviderName = name;
    }

    /**
     * @param name the registered name, or null for the default provider
     * @param attributes attributes added to the registered ones, or null
     */
    public synchronized LicensingServiceProvider createProvider(String name, Map attributes) {
        String providerName = name != null ? name : fDefaultProviderName;
        Class providerClass = (Class) fProviderClasses.get(providerName);
        if (providerClass == null)
            throw new IllegalArgumentException("no licensing service provider registered as " + providerName);
        LicensingServiceProvider provider;
        try {
            provider = (LicensingServiceProvider) providerClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create licensing service provider " + providerName, e);
        }
        if (provider instanceof BasicLicensingServiceProvider) {
            Map registered = (Map) fProviderAttributes.get(providerName);
            if (registered != null)
                ((BasicLicensingServiceProvider) provider).fAttributes.putAll(registered);
            if (attributes != null)
                ((BasicLicensingServiceProvider) provider).fAttributes.putAll(attributes);
        }
        return provider;
    }
}
