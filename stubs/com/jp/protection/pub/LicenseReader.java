// Stand-in for the outside licence runtime: it never finds or accepts a licence.
package com.jp.protection.pub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Looks for the license data in the license folder or as a class resource. The stand-in cannot read license
 * data: it reports the license missing when it finds none and corrupted when it finds some, and never holds a
 * license.
 */
public class LicenseReader {

    protected Class fClassForLoadLicenseResource;
    protected LicenseListener fLicenseListener;
    private boolean fSearchLicenseInFile = true;
    private String fLicenseFolder;
    private String fLicenseFileName;

    public void setClassForLoadLicenseResource(Class value) {
        fClassForLoadLicenseResource = value;
    }

    public void setSearchLicenseInFile(boolean value) {
        fSearchLicenseInFile = value;
    }

    public String getLicenseFolder() {
        return fLicenseFolder;
    }

    public void setLicenseFolder(String value) {
        fLicenseFolder = value;
    }

    public void setLicenseFileName(String value) {
        fLicenseFileName = value;
    }

    public void setLicenseListener(LicenseListener value) {
        fLicenseListener = value;
    }

    public String getLicenseResourceLocation() {
        return fLicenseFileName;
    }

    public InputStream getLicenseInputStream() {
        if (fSearchLicenseInFile && fLicenseFolder != null) {
            try {
                return new FileInputStream(new File(fLicenseFolder, fLicenseFileName));
            } catch (IOException e) {
            }
        }
        return getLicenseResourceInputStream();
    }

    public InputStream getLicenseResourceInputStream() {
        Class resourceClass = fClassForLoadLicenseResource == null ? getClass() : fClassForLoadLicenseResource;
        return resourceClass.getResourceAsStream(getLicenseResourceLocation());
    }

    /**
     * Looks for the license data and tells the listener what it found.
     */
    public void readLicense() {
        String location = getLicenseResourceLocation();
        if (fLicenseListener != null) fLicenseListener.licenseAboutToRead(this, location);
        InputStream in = getLicenseInputStream();
        if (in == null) {
            if (fLicenseListener != null) fLicenseListener.licenseMissing(this, location);
            return;
        }
        try {
            in.close();
        } catch (IOException e) {
        }
        // the stand-in has no license decoder, so whatever it finds cannot be read as a license
        if (fLicenseListener != null) fLicenseListener.licenseCorrupted(this, location);
    }

    /**
     * Returns the license read; the stand-in never reads one.
     */
    public License getLicense() {
        return null;
    }
    /**
     * Returns the license data as found, or null when there is none.
     */
    public byte[] getLicenseBytes() {
        InputStream in = getLicenseInputStream();
        if (in == null) return null;
        try {
            try {
                return in.readAllBytes();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
