// Stand-in for the licence-server side of the outside licence runtime: a licence server always refuses.
package com.jp.protection.pub.pro.lserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the services a provider made so that release() can let them all go; subclasses
 * open and close the services themselves.
 */
public abstract class BasicLicensingServiceProvider implements LicensingServiceProvider {
    /** Address of the licensing server. */
    protected String fAddress;
    /** Attributes passed with every new service. */
    protected Map fAttributes = new HashMap();
    protected List fServices = new ArrayList();
    protected boolean fConfirmLicenseLocks = false;
    protected Long fConfirmPeriod;

    public String getAddress() {
        return fAddress;
    }

    public void setAddress(String address) {
        fAddress = address;
    }

    public Map getAttributes() {
        return fAttributes;
    }

    /**
     * @param confirm whether granted license locks are to be confirmed
     * @param period milliseconds between confirmations, or null for the server's timeout
     */
    public void setConfirmLicenseLocks(boolean confirm, Long period) {
        fConfirmLicenseLocks = confirm;
        fConfirmPeriod = period;
    }

    public boolean isConfirmLicenseLocks() {
        return fConfirmLicenseLocks;
    }

    public LicensingService createLicensingService(Map attributes) {
        LicensingService service = createLicensingServiceImpl(attributes);
        synchronized (fServices) {
            fServices.add(service);
        }
        return service;
    }

    public void releaseLicensingService(LicensingService service) {
        synchronized (fServices) {
            if (!fServices.remove(service))
                return;
        }
        releaseLicensingServiceImpl(service);
    }

    public void release() {
        List services;
        synchronized (fServices) {
            services = new ArrayList(fServices);
        }
        for (int i = 0; i < services.size(); i++)
            releaseLicensingService((LicensingService) services.get(i));
    }

    protected abstract LicensingService createLicensingServiceImpl(Map attributes);

    protected abstract void releaseLicensingServiceImpl(LicensingService service);
}
