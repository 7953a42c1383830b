// Stand-in for the licence-server side of the outside licence runtime: a licence server always refuses.
package com.jp.protection.pub.pro.lserver;

/**
 * Plain forms of the license data.
 */
public class LicenseDataImpl {

    public static class RequestImpl implements LicenseData.Request {
        private static final long serialVersionUID = 1L;

        protected String fLicenseNumber;
        protected String fProduct;
        protected int fNumberCopies;
        protected int fUserLicensingModel;

        public String getLicenseNumber() {
            return fLicenseNumber;
        }

        public void setLicenseNumber(String value) {
            fLicenseNumber = value;
        }

        public String getProduct() {
            return fProduct;
        }

        public void setProduct(String value) {
            fProduct = value;
        }

        public int getNumberCopies() {
            return fNumberCopies;
        }

        public void setNumberCopies(int value) {
            fNumberCopies = value;
        }

        public int getUserLicensingModel() {
            return fUserLicensingModel;
        }

        public void setUserLicensingModel(int value) {
            fUserLicensingModel = value;
        }
    }

    public static class ResponseImpl implements LicenseData.Response {
        private static final long serialVersionUID = 1L;

        protected byte[] fLicenseBytes;

        public ResponseImpl(byte[] licenseBytes) {
            fLicenseBytes = licenseBytes;
        }

        public byte[] getLicenseBytes() {
            return fLicenseBytes;
        }
    }
}
