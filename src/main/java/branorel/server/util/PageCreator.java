package branorel.server.util;

import branorel.common.image.ImageParams;
import branorel.common.image.ImageParamsFactory;
import branorel.common.image.raster.RasterImageParams;
import branorel.common.page.PageExtension;
import branorel.common.page.PageExtensionFactory;
import branorel.common.page.PageParams;
import branorel.server.api.ServerGeneratedImage;

/**
 * This class can take a ServerGeneratedImage and return a page of HTML code for
 * viewing that image. Two ways of accessing the imagemap are supported:
 * 1) Use getDrillDownPage(image,servletName) to have the image and its
 * associated imagemap pulled from the servlet. 2) Using the JavaScript
 * rollover methods: include the output of getRolloverJavaScript() near the top
 * of your web page and include the output of
 * getDrillDownPage(image, servletName,false) at the place where you would like
 * the image to show up.
 */
public class PageCreator {
  public static final String IMAGE_PARAMETER="image";
  public static final String DEFAULT_URL="javascript://";
  public static final String DEFAULT_ALT_TEMPLATE="@label@";
  protected static String rolloverScript;

  static {
    // The rollover script is built once, when the class loads, from the image/png page extension.
    rolloverScript = getScript("image/png");
    try {
      // Any failure here is swallowed, such as a missing rolloverExtra.html resource. The base
      // script is then kept without the extra part. If getScript returned null, the StringBuffer
      // constructor throws and rolloverScript stays null.
      rolloverScript = new StringBuffer(rolloverScript)
          .append(new String(Util
              .readBytesFully(PageCreator.class
                  .getResourceAsStream("rolloverExtra.html")))).toString();
    } catch (Exception e) {
    }
  }

  /*
   * Summary: Returns the required JavaScript to implement a rollover.
   */
  public static String getRolloverJavaScript() {
    // May be null, see the static initializer.
    return rolloverScript;
  }

  /**
   * Returns null for a null MIME type or when no page extension is registered for it. The servlet
   * name is always "/getresource" here.
   */
  public static String getScript(String mimeType) {
    if(mimeType==null)
      return null;
    PageExtension pageExtension = PageExtensionFactory
        .getPageExtension(mimeType);
    if(pageExtension==null)
      return null;
    PageParams pageParams = pageExtension
        .getPageParamsInstance();
    pageParams.setServletName("/getresource");
    return pageExtension.getScript(pageParams);
  }

  public static String getDrillDownPage(ServerGeneratedImage chart, String servlet) {
    return getDrillDownPage(chart, servlet, true);
  }

  /**
   * Summary: Returns HTML to include the image with drill-down. This should be
   * used with raster images.
   */
  public static String getDrillDownPage(ServerGeneratedImage chart,
                                        String servlet, boolean servePage) {
    return getDrillDownPage(chart, servlet, servePage, DEFAULT_URL);
  }

  /**
   * @param defaultPagename
   *          normally DEFAULT_URL
   */
  public static String getDrillDownPage(ServerGeneratedImage chart,
                                        String servlet, boolean servePage, String defaultPagename) {
    return getDrillDownPage(chart, servlet, servePage, defaultPagename,
        false, null, null);
  }

  public static String getDrillDownPage(ServerGeneratedImage chart,
                                        String servlet, boolean servePage, String defaultPagename, String text) {
    return getDrillDownPage(chart, servlet, servePage, defaultPagename);
  }

  public static String getDrillDownPage(ServerGeneratedImage chart,
                                        String servlet, boolean servePage, String defaultPagename,
                                        boolean accessible, String altTemplate,
                                        String altText, String imageMap) {
    return getDrillDownPage(chart, servlet, servePage, defaultPagename,
        accessible, altTemplate, altText);
  }

  /**
   * Summary: Returns HTML to include the image with drill-down. This should be
   * used with raster images.
   *
   * @param servePage -
   *          set this to true if you are directly generating the contents of
   *          the page (e.g., rather than using the chart viewer or other applet
   *          that needs a location of a page
   * @param defaultPagename -
   *          the href to show if using bots or accessibility (set this to
   *          javascript://)
   * @param accessible -
   *          whether bots and accessibility are in mind (if false, this uses the
   *          drill down for the image)
   * @param altText -
   *          text to use as alt in image
   */
  public static String getDrillDownPage(ServerGeneratedImage chart,
                                        String servlet, boolean servePage, String defaultPagename,
                                        boolean accessible, String altTemplate, String altText) {
    return getPage(chart, servlet, servePage, defaultPagename,
        accessible, altTemplate, altText, true, null, null);
  }

  /**
   * Summary: Returns HTML to include the image without any additional utilities
   */
  public static String getImagePage(ServerGeneratedImage chart,
                                    String servlet, boolean accessible, String altText,
                                    String text) {
    return getPage(chart, servlet, false, null, accessible, null, altText,
        false, null, null);
  }

  /**
   * Summary: Returns HTML to include the image without any additional utilities
   */
  public static String getImagePage(ServerGeneratedImage chart,
                                    String servlet, boolean accessible, String altText) {
    return getPage(chart, servlet, false, null, accessible, null, altText,
        false, null, null);
  }

  protected static String getPage(ServerGeneratedImage chart,
                                  PageExtension page, PageParams pageParams) throws Exception {
    return page.getPage(chart, pageParams);
  }

  /**
   * @param servePage -
   *          set this to true if you are directly generating the contents of
   *          the page (e.g., rather than using the chart viewer or other applet
   *          that needs a location of a page
   * @param defaultPageName -
   *          the href to show if using bots or accessibility (set this to
   *          javascript://)
   * @param accessible -
   *          whether bots and accessibility are in mind (if false, this uses the
   *          drill down for the image)
   * @param includeMap -
   *          whether to include the image map for the image
   * @param pageCreatorProcessor -
   *          process chart before creating page
   * @param context -
   *          context information
   */
  protected static String getPage(ServerGeneratedImage chart,
                                  String servlet, boolean servePage, String defaultPageName,
                                  boolean accessible, String altTemplate, String altText, boolean includeMap,
                                  Processor pageCreatorProcessor, Object context) {
    // A null chart yields an error paragraph instead of an exception.
    if (chart == null) {
      return "<p>Error in chart: Invalid chart.</p>";
    }
    // Only charts with error type 2 stop here. Charts with other error types fall through and are
    // still rendered.
    if (chart.getError().length() > 0
        && chart.getErrorType() == 2) {
      return "<p>Error in chart: " + chart.getError() + "</p>";
    }
    // Every exception below, including a missing page extension or a failing processor, is turned
    // into an error paragraph, so callers always get a String.
    try {
      // The processor runs before any HTML is built, so a subclass can store the chart where the
      // image servlet will look for it.
      if (pageCreatorProcessor != null) {
        pageCreatorProcessor.process(chart, servlet, servePage,
            defaultPageName, context);
      }
      String mimeType = ((branorel.common.sgi.ServerGeneratedImage) chart).getMimeType();
      // Applied only after the processor has run, so the processor sees the caller's servlet
      // value, which may be null.
      if (servlet == null) {
        servlet = "getresource";
      }
      String code;
      // Text results bypass the page extension. The image bytes are decoded with the chart's own
      // encoding and wrapped in a paragraph.
      if (mimeType.startsWith("text/")) {
        code = "<p>"
            + Util.newString(((branorel.common.sgi.ServerGeneratedImage) chart).getImage(), chart.getEncoding())
            + "</p>";
      } else {
        PageExtension pageModule = PageExtensionFactory
            .getPageExtension(mimeType);
        PageParams pageParams = pageModule.getPageParamsInstance();
        ImageParams imageParams = ImageParamsFactory.getImageParams(mimeType);
        // Only raster parameters carry the map switch. For other image types includeMap has no
        // effect.
        if(imageParams instanceof RasterImageParams) {
          ((RasterImageParams)imageParams).setMapIncluded(includeMap);
        }
        pageParams.setServletName(servlet);
        pageParams.setFullPage(servePage);
        pageParams.setAccessible(accessible);
        pageParams.setImageParams(imageParams);
        imageParams.setAltTemplate(altTemplate);
        imageParams.setDescription(getAlt(((branorel.common.sgi.ServerGeneratedImage) chart)
            .getAltText(), altText));
        imageParams.setDefaultHref(defaultPageName);
        code = getPage(chart, pageModule, pageParams);
      }
      return code;
    } catch (Exception e) {
      return "<p>Error generating chart page: " + e + "</p>";
    }
  }

  /**
   * @param text
   *            textual description of image.  overrides if not null
   */
  protected static String getAlt(String def, String text) {
    // Explicit text wins over the chart's own alt text, and both null give "". For example
    // ("Sales", null) gives "Sales" and ("Sales", "Q1") gives "Q1". The result is then passed
    // through formatForHtml.
    return Util.formatForHtml((text==null)?((def==null)?"":def):text);
  }

  /**
   * Summary: Called with the image before its page is created.
   */
  public interface Processor {
    /**
     * Called once per page request, before the page is built. context is passed through unchanged
     * from the getPage caller.
     */
    void process(ServerGeneratedImage chart, String servlet, boolean servePage, String defaultPageName, Object context);
  }

}
