/*
 * Common settings of every image type, read by the image map writer and the page extensions. Each
 * field is null until set.
 */
package branorel.common.image;

/**
 * Settings for writing a chart image and the page around it: the alt text template (with
 * "@label@" standing for a region's own text), the description of the whole image and the
 * link of regions that have none.
 */
public class ImageParams {
  protected String altTemplate;
  protected String description;
  protected String defaultHref;

  public String getAltTemplate() { return altTemplate; }

  public void setAltTemplate(String altTemplate) { this.altTemplate = altTemplate; }

  public String getDescription() { return description; }

  public void setDescription(String description) { this.description = description; }

  public String getDefaultHref() { return defaultHref; }

  public void setDefaultHref(String defaultHref) { this.defaultHref = defaultHref; }
}
