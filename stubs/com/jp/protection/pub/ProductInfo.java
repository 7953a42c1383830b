// Stand-in for the outside licence runtime: it never finds or accepts a licence.
package com.jp.protection.pub;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * Names and version of the protected product, as the launcher configuration gives them.
 */
public class ProductInfo {

    private final String fShortName;
    private final String fEdition;
    private final int fMajorVersion;
    private final int fMinorVersion;

    public ProductInfo(String shortName, String edition, int majorVersion, int minorVersion) {
        fShortName = shortName;
        fEdition = edition;
        fMajorVersion = majorVersion;
        fMinorVersion = minorVersion;
    }

    public String getShortName() {
        return fShortName;
    }

    public String getEdition() {
        return fEdition;
    }

    public String getProductEditionName(String edition) {
        // the stand-in configuration names an edition by its id
        return edition;
    }

    public int getMajorVersion() {
        return fMajorVersion;
    }

    public int getMinorVersion() {
        return fMinorVersion;
    }
    private String fName;
    private String fID;
    private String fSiteText;
    private String fSiteTooltipText;
    private String fSiteURL;
    private String fFeedbackText;
    private String fFeedbackTooltipText;
    private String fFeedbackURL;
    private final Map fProductInfoLinks = new HashMap();
    private final PropertyChangeSupport fChangeSupport = new PropertyChangeSupport(this);

    /**
     * A link of the product (site, sales, support, ...) by its id.
     */
    public static class ProductInfoLink {
        private final String fID;
        private final String fText;
        private final String fURL;
        private final String fTooltip;

        public ProductInfoLink(String id, String text, String url, String tooltip) {
            fID = id;
            fText = text;
            fURL = url;
            fTooltip = tooltip;
        }

        public String getID() {
            return fID;
        }

        public String getText() {
            return fText;
        }

        public String getURL() {
            return fURL;
        }

        public String getTooltip() {
            return fTooltip;
        }
    }

    public String getName() {
        return fName;
    }

    public void setName(String value) {
        fName = value;
    }

    public String getID() {
        return fID;
    }

    public void setID(String value) {
        fID = value;
    }

    public String getSiteText() {
        return fSiteText;
    }

    public void setSiteText(String value) {
        String old = fSiteText;
        fSiteText = value;
        fChangeSupport.firePropertyChange("siteText", old, value);
    }

    public String getSiteTooltipText() {
        return fSiteTooltipText;
    }

    public void setSiteTooltipText(String value) {
        String old = fSiteTooltipText;
        fSiteTooltipText = value;
        fChangeSupport.firePropertyChange("siteTooltipText", old, value);
    }

    public String getSiteURL() {
        return fSiteURL;
    }

    public void setSiteURL(String value) {
        String old = fSiteURL;
        fSiteURL = value;
        fChangeSupport.firePropertyChange("siteURL", old, value);
    }

    public String getFeedbackText() {
        return fFeedbackText;
    }

    public void setFeedbackText(String value) {
        String old = fFeedbackText;
        fFeedbackText = value;
        fChangeSupport.firePropertyChange("feedbackText", old, value);
    }

    public String getFeedbackTooltipText() {
        return fFeedbackTooltipText;
    }

    public void setFeedbackTooltipText(String value) {
        String old = fFeedbackTooltipText;
        fFeedbackTooltipText = value;
        fChangeSupport.firePropertyChange("feedbackTooltipText", old, value);
    }

    public String getFeedbackURL() {
        return fFeedbackURL;
    }

    public void setFeedbackURL(String value) {
        String old = fFeedbackURL;
        fFeedbackURL = value;
        fChangeSupport.firePropertyChange("feedbackURL", old, value);
    }

    public ProductInfoLink getProductInfoLink(String id) {
        return (ProductInfoLink) fProductInfoLinks.get(id);
    }

    public void setProductInfoLink(ProductInfoLink link) {
        fProductInfoLinks.put(link.getID(), link);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fChangeSupport.removePropertyChangeListener(listener);
    }
}
