package telnovan.es.resources;

import telnovan.es.server.AgentContext;
import telnovan.es.server.ChartCache;
import telnovan.es.util.HTTPException;
import telnovan.es.util.Reply;
import telnovan.es.util.ReplyUtil;
import telnovan.es.util.Request;
import telnovan.es.util.StringUtil;
import telnovan.es.util.URLUtil;

import java.applet.Applet;
import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import branorel.common.sgi.FillBorder;
import branorel.graphics.IFillBorder;
import branorel.graphics.ILine;
import branorel.graphics.NF12GraphicsUtil;
import branorel.graphics.NFActiveLabel;
import branorel.graphics.NFGraph;
import branorel.graphics.NFLabel;
import branorel.graphics.NFRegion;
import branorel.graphics.animation.AnimationStyle;
import branorel.server.api.MapElement;
import branorel.server.api.ServerGeneratedImage;
import branorel.server.configuration.RuntimeProperties;
import branorel.server.util.Util;
import branorel.util.NFCdf;
import branorel.util.NFCdfExpr;
import branorel.util.NFContext;
import branorel.util.NFFile;
import branorel.util.NFFillBorder;
import branorel.util.NFGlobal;
import branorel.util.NFLoadParams;
import branorel.util.NFParam;
import branorel.util.NFParamException;
import branorel.util.NFUtil;

/** An object that maps to a Chart
 */
public class ChartResource extends FileResource {

  //======================
  // PROTECTED MEMBERS
  //======================
  protected String chartURL = null;
  protected File chartDir = null;
  protected URL docURL = null;
  protected String basename = null;
  protected boolean useLocalLinks = false;

  // the number of file objects in the image cache directory
  protected int manageImageDirectoryCount = -1;

  // the types of image objects
  protected static java.util.Vector imageExts = new java.util.Vector ();

  protected static ChartCache chartCache = null;
  protected static Object chartCacheLock = new Object();

  //maximum number of files in image directory before
  //deletion is performed
  protected static int maxImageFileCount = 50;

  // Reserved words are parameters that are used by the ES, and
  // should be ignored when doing NDS lookup.  They still can be
  // changed in the CDL with the systemparam keyword.
  protected static java.util.Vector reservedWords = new java.util.Vector ();

  // file exclusions used in file purging
  protected static final String CDL_EXCLUSION = ".cdl";
  protected static final String CDX_EXCLUSION = ".cdx";
  protected static final String TXT_EXCLUSION = ".txt";
  protected static final String HTML_EXCLUSION = ".html";

  // parameters tacked on to the end of a GET
  public static final String PARAM_AJAX_DRILLDOWN = "__ajax_drilldown__";
  public static final String PARAM_DEFAULT_HREF = "defaulthref";
  public static final String PARAM_PARTIAL = "partial";
  public static final String PARAM_DRILLDOWN = "drilldown";

  // charts are rendered on the server, without user interaction
  static {
      NFContext.setUserAgentType (3);
      NFGlobal.setAllowUserInteraction (false);
  }

  /** Initialize data */
  static {
    imageExts.addElement ("bmp");
    imageExts.addElement ("gif");
    imageExts.addElement ("jpg");
    imageExts.addElement ("png");
    imageExts.addElement ("svg");
    imageExts.addElement ("svgt");
    imageExts.addElement ("text");
    imageExts.addElement ("tiff");
    imageExts.addElement ("wbmp");
    imageExts.addElement ("pdf");
    imageExts.addElement ("swf");
    imageExts.addElement ("emf");
    imageExts.addElement ("rcdl");
    imageExts.addElement ("cdl");

    reservedWords.addElement ("type");
    reservedWords.addElement ("height");
    reservedWords.addElement ("width");
    reservedWords.addElement ("redraw");
    reservedWords.addElement ("assgi");
    reservedWords.addElement ("output");
    reservedWords.addElement (PARAM_DRILLDOWN);
    reservedWords.addElement (PARAM_PARTIAL);
    reservedWords.addElement (PARAM_DEFAULT_HREF);
    reservedWords.addElement (PARAM_AJAX_DRILLDOWN);
  }

  /** A comparator that compares the last modified dates of files. */
  protected static Comparator lastModifiedDateComparator =
    new Comparator () { // an anonymous Comparator implementation
      public int compare (Object o1, Object o2) {
        if (o1 instanceof File && o2 instanceof File) {
          if (o1.equals (o2)) return 0;
          long f1 = ((File) o1).lastModified ();
          long f2 = ((File) o2).lastModified ();
          if (f1 < f2) return -1;
          if (f1 > f2) return 1;
          return
            ((File) o1).getAbsolutePath ().compareTo (
              ((File) o2).getAbsolutePath ());
        }
        else {
          return -1;
        }
      }
    };

  // the parsed chart and its last modified stamp
  protected long chartStamp = -1L;
  protected NFCdf chartCdf = null;
  protected Vector otherCharts = null;

  public ChartResource () {
    debugName = "ChartResource";
    defineMetaDataParams ();
  }

  /** Returns a chart of the given type, taken from the chart cache if one
   * is available, else newly created.
   * @return the chart, or null if it could not be created
   */
   public static NFGraph getChart (int type) {
    NFGraph chart = chartCache.get (type);
    if (null == chart) {
      try {
        chart =
          (NFGraph)
            Class.forName (NFGlobal.graphClassNames[type])
              .getConstructor (new Class[]{ Applet.class })
                .newInstance (new Object[]{ null });
      }
      catch (Exception e) { // shouldn't get an exception
        return null;
      }
      chart.setRuntimeProperties (RuntimeProperties.getNewProperties ());
    }
    return chart;
  }

  /** Disposes a NFGraph object to caching.
   * @param chart the NFGraph object to dispose of
   * @see ChartCache
   */
  public static void disposeOfChart (NFGraph chart) {
    if (null != chart) {
      NFLoadParams lp = chart.getLoadParams ();
      if (null != lp) {
        lp.setDataBeanParameters (null);
      }
      chart.stop (null); // releases all resources of the chart
      chartCache.put (chart);
    }
  }

  /** Get a chart file list from this resource's chart directory.
   * @return a set of file objects, sorted by last modified date.
   */
  protected Set getImageDirectoryList () {
    // a set sorted by the last modified date comparator
    final Set files = new TreeSet (lastModifiedDateComparator);

    // fill it with file objects
    chartDir.listFiles (new FileFilter () {
      public boolean accept (File f) {

        // quick check for directories
        if (f.isDirectory ()) return false; 

        // filename should not end with ".html" */
        if (f.getName ().toLowerCase ().endsWith (HTML_EXCLUSION)) { return false; }

        // check the exclusions property and make sure file isn't in the set
        String purgeExclusions =
          agentContext.getProperty ("PurgeExclusions", null);
        if (null != purgeExclusions) {
          StringTokenizer st =
            new StringTokenizer (purgeExclusions, ",", false);
          while (st.hasMoreElements ()) {
            if (f.getName ().equals (st.nextToken ())) {
              return false;
            }
          }
        }

        files.add (f);
        return true;
      }
    });
    return files;
  }

  /** Count the number of files in the chart directory and resize it, if
   * necessary.
   */
  protected synchronized void manageImageDirectory () {
    java.util.Set s = null;
    if (-1 == manageImageDirectoryCount) {
      s = getImageDirectoryList ();
      manageImageDirectoryCount = s.size ();
    }
    if (manageImageDirectoryCount < maxImageFileCount) {
      manageImageDirectoryCount++;
      return;
    }
    else {
      // let's count again
      if (null == s) {
        s = getImageDirectoryList ();
      }
      manageImageDirectoryCount = s.size ();
      if (manageImageDirectoryCount < maxImageFileCount) {
        manageImageDirectoryCount++;
        return;
      }
    }

    // allow for 40 % by default
    double propPercentage = 
        java.lang.Double.valueOf (
          agentContext.getProperty ("CachePurgePercentage", "0.4")
        ).doubleValue ();
    if (propPercentage < 0.1) { propPercentage = 0.1; }
    if (propPercentage > 1.0) { propPercentage = 1.0; }
    int maxFilesAllowed = (int) (manageImageDirectoryCount * propPercentage);
    int toDelete =
      manageImageDirectoryCount
      - java.lang.Math.min (manageImageDirectoryCount - maxFilesAllowed, maxImageFileCount);

    debug ("cleaning up " + toDelete + " of " + manageImageDirectoryCount
      + " total image files");

    Iterator ite = s.iterator ();
    for (int i = 0; i < toDelete && ite.hasNext (); ) {
      File f = (File) ite.next ();
      try {
        File html = null;
        String name = f.getName ();
        int index = name.lastIndexOf (".");
        if (-1 != index) {
          html = new File (f.getParentFile (), name.substring (0, index + 1) + "html");
          if (!html.exists ()) {
            html = null;
          }
        }
        Resource res = getImageCacheFile (this.chartURL + "/" + name);
        Resource resHtml = null;
        if (null != html) {
          resHtml = getImageCacheFile (this.chartURL + "/" + html.getName ());
        }
        if (null != res) res.acquireWriteLock ();
        if (null != resHtml) resHtml.acquireWriteLock ();

        debug ("removing " + f);
        if (f.delete ()) {
          i++;
          ite.remove ();
        }
        if (null != html) {
          debug ("removing " + html);
          html.delete ();
        }

        if (null != resHtml) resHtml.releaseWriteLock ();
        if (null != res) res.releaseWriteLock ();
      }
      catch (Exception e) {
        debug ("delete of " + f + " failed, " + e);
      }
    }
    manageImageDirectoryCount = s.size ();
  }

  //======================
  // PUBLIC METHODS
  //======================

  /** Sets the context for this Resource object.
  @parm agentContext the agent context for this session
  @parm chartURL the current chart directory in URL format.
  @parm fid an object that encapsulates a chart file
  @see AgentContext
  */
  public void setContext (AgentContext agentContext, String chartURL, File fid) {
    this.agentContext = agentContext;

    // chart object caching
    if (null == this.chartCache) {
      synchronized (this.chartCacheLock) {
        if (null == this.chartCache) {
          int cacheSize = 0;
          try {
            cacheSize = java.lang.Integer.valueOf (agentContext.getProperty ("ChartCacheSize")).intValue ();
          }
          catch (Exception e) {
            cacheSize = 0; // default
          }
          this.chartCache = ChartCache.createDefault (cacheSize);
        }
      }
    }

    this.chartURL = chartURL;
    this.url = chartURL;
    this.chartDir =
      new File (agentContext.getProperty ("ImageCacheRootDir") + "/" + this.chartURL);

    String maxFiles = agentContext.getProperty ("MaxImageFilesPerChart", "50");
    try {
      this.maxImageFileCount = java.lang.Integer.parseInt (maxFiles) - 1;
    }
    catch (Exception e) {
      this.maxImageFileCount = 50; // default
    }

    // Setup the name, ext, and version
    this.fid = fid;
    name = fid.getName();

    int index;
    int verEndDot;
    basename = name;
    if ((index = name.lastIndexOf(".")) != -1) {
      ext = name.substring(index + 1);
      basename = name.substring (0, index);

      /** Test for version */
      if ((verEndDot = basename.lastIndexOf (".")) != -1) {
        try {
          setVersion(Integer.parseInt(basename.substring (verEndDot + 1)));
        }
        catch (java.lang.NumberFormatException e) {/* not actually a version */}
        basename = basename.substring (0, verEndDot);
      }
    }
    setMimeType();
  }

  /** Writes out the textual description of a chart to an output stream.
  * @param req the request object for this session
  * @param out an output stream to write the description to
  * @param chart the chart object to parse the description from
  * @see AgentContext
  */

  protected static void writeTextualDescription (Request req, OutputStream out,
    NFGraph chart, boolean htmlEncode, boolean stripCarriageReturns)
    throws Exception {

    BufferedOutputStream b_out = new BufferedOutputStream (out);
    try {
      b_out.write (StringUtil.getBytes (
          getTextualDescription (chart, htmlEncode, stripCarriageReturns)
      ));
      // set the new SGI through authorization class
      Object obj = req.getState ("ContentObject");
      if (null != obj) {
        ServerGeneratedImage sgi = (ServerGeneratedImage) obj;
        sgi.setAltText (getTextualDescription (chart, false, true));
        sgi.setChartFile (req.getURL ().getFile ());
        sgi.setImage (StringUtil.getBytes (getTextualDescription (chart, true, true)));
        sgi.setMimeType ("text/plain");
        sgi.createUniqueID ();
        req.setState ("ContentObject", sgi);
      }
      b_out.close ();
    }
    catch (Exception e) {
      try {
        b_out.close ();
      }
      catch (Exception e1) {}
      throw e;
    }
  }

  /** Create the textual decsription of a chart object @param chart The
   * chart object, which already contains all loaded parameters */
  protected static String getTextualDescription (NFGraph chart, 
    boolean htmlEncode, boolean stripCarriageReturns) {

    String description = chart.getTextualDescription ();
    if (null == description) {
      description = "No Textual Description Found";
    }
    if (stripCarriageReturns) {
      description = StringUtil.replace ("\n", " ", description);
    }
    if (htmlEncode) {
      description = StringUtil.formatForHtml (description);
    }
    return description;
  }

  /** Overrides FileResource method, where list must be built */
  protected int addToList (Vector ar, int idx) {
    ar.addElement(this);
    return idx;
  }

  /** Overrides File method to always return false */
  public boolean isDirectory () { return false; }

  /** Checks the loaded chart for changes */
  protected FileResource getCdlFile () throws Exception {
    // reload the file contents if the cache is stale

    FileResource cdlFile = this;
    synchronized (cdlFile) {
      if (!cdlFile.cacheIsValid ()) {
        try {
          cdlFile.loadFileContents (true);
        }
        catch (IOException e) {
          debug ("IOException during loadFileContents");
          // TODO: should launch error page
        }
      }
    }
    if (!cdlFile.fid.exists()) {
      throw new Exception ("Chart: " + this.url + " does not exist");
    }
    return cdlFile;
  }

  /**
   * Loads the Chart in the req object.
  @return true if the charts are loaded, false if they already existed
  */
  protected synchronized boolean loadChart (Request req) throws Exception {
    if ((chartStamp > 0) && (chartStamp == lastModified)) {
      debug ("USING CACHED: " + url);
      Resource.setVarNFCdf (req, "chartcdf", chartCdf);
      Resource.setVarVector (req, "othercharts", otherCharts);
      return false;
    }

    Vector v = loadTheChart (req);
    chartCdf = (NFCdf) v.elementAt (v.size() - 1);
    chartCdf.maintainScript = false;
    v.removeElementAt (v.size() - 1);
    otherCharts = v;

    Resource.setVarNFCdf (req, "chartcdf", chartCdf);
    Resource.setVarVector (req, "othercharts", otherCharts);

    chartStamp = lastModified;
    return true;
  }

  /** Load the chart, calls parseCharts */
  protected Vector loadTheChart (Request req) throws Exception {
    debug ("LOADING CHARTS: " + url);
    NFContext nfContext = new NFContext (new URL (req.getURL (), this.url), null);
    String u = req.getUser ();
    String p = req.getPassword ();
    if (null != u && p != null) {
      nfContext.setDefaultAuthInfo (u, p);
    }
    return parseCharts (req, nfContext);
  }

  /** Pull out a parameter from the request and sets it to the def if its null */
  protected static String getParam (Request req, String s, String def) {
    String val = req.getParameter (s);
    if (val != null && val.length () != 0) {
      return val;
    }
    else {
      return def;
    }
  }

  /** Pull out a parameter as a boolean from the request, defaulting to false */
  protected static boolean getParamAsBoolean (Request req, String s) {
    String val = req.getParameter (s);
    return (val != null && val.equalsIgnoreCase ("true"));
  }
  
  /** Overrides Resource delete to work on the file cache objects. */
  public synchronized boolean delete (Request req, StringBuffer results) {
    boolean retval = false;
    retval = super.delete (req, results);
    if (retval) {
      if (chartDir.exists ()) {
        String[] files = chartDir.list ();
        for (int i = 0; files != null && i < files.length; ++i) {
          File in = new File (chartDir, files[i]);
          in.delete ();
        }
        retval = chartDir.delete ();
      }
    }
    if (!retval) {
      debug ("UNSUCCESSFUL ATTEMPT TO DELETE: " + url);
      if (results != null)
        results.append (StringUtil.formatForHtml ("Could not delete file " + url + "\n"));
    }
    return retval;
  }

  /** Sets the var chart state, needed for checking for errors */
  protected void setVarChartState (Request req) {
    Resource.setVarChartState (req, "chartstate", new ChartState ());
  }

  /** initializes some useful vars */
  protected void initVars (Request req) {
    Resource.setVarString (req, "imageurl", null);
    Resource.setVarBoolean (req, PARAM_DRILLDOWN,
      getParamAsBoolean (req, PARAM_DRILLDOWN));
    Resource.setVarBoolean (req, PARAM_PARTIAL,
      getParamAsBoolean (req, PARAM_PARTIAL));
    Resource.setVarBoolean (req, "assgi", getParamAsBoolean (req, "assgi"));

    String defaulthref = req.getParameter (PARAM_DEFAULT_HREF);
    if (defaulthref != null) {
      Resource.setVarString (req, PARAM_DEFAULT_HREF, defaulthref);
    }
    String localLinks = getProp ("UseLocalLinks", "false");
    if (null == localLinks) {
      this.useLocalLinks = false;
    }
    else {
      this.useLocalLinks = Boolean.valueOf (localLinks).booleanValue ();
    }
  }

  /** Overrides Resource's get to support various types and dimensions. */
  public void get (Request req, Reply out) throws HTTPException {
    acquireReadLock ();

    initVars (req);
    setVarChartState (req);

    try {
      if (!req.hasParameters ()) {
        super.get (req, out);
        releaseReadLock ();
        return;
      }

      // Check for a file
      if (!fid.exists ()) {
        releaseReadLock ();
        debug ("NOT FOUND: " + url + " fid=" + fid);
        ReplyUtil.notFound (out, req.getURL ());
        return;
      }

      // ok at this point fid is a real file
      debug ("GET " + url);
      debug ("type\t= " + req.getParameter ("type"));
      debug ("redraw\t= " + req.getParameter ("redraw"));
      debug ("width\t= " + req.getParameter ("width"));
      debug ("height\t= " + req.getParameter ("height"));
      debug ("assgi\t= " + req.getParameter ("assgi"));

      String typeStr = req.getParameter ("type");
      if (typeStr == null) {
        typeStr = "cdl";
      }
      typeStr = typeStr.toLowerCase();

      boolean assgi = getParamAsBoolean (req, "assgi");
      if (typeStr.startsWith ("gif")) {
        typeStr = "gif";
      }

      // Ensure that we have valid widths and heights
      int width = Integer.parseInt (getParam (req, "width", "0"));
      int height = Integer.parseInt (getParam (req, "height", "0"));

      try {
        loadChart (req);
      } // load chart and props
      catch (Exception e) {
        // Load caused an exception, we should get an error chart.
        releaseReadLock ();
        createDetailedError (req, out, "500 Internal Server Error",
          "Error loading parameters for Chart: " + url, e.getMessage ());
        return;
      }

      if (imageExts.contains (typeStr)) {
        ServerGeneratedImage sgi = getImage (typeStr, req, out, width, height, assgi);
        if (sgi == null) {
          releaseReadLock ();
          return;
        }
        if (assgi) {
          String repType = getParam(req, "output", "");
          if (repType.equalsIgnoreCase("object")) {
            out.setContentLength(0);
            out.setState ("ContentObject", sgi);
          }
          else {
            if (!MimeTypeTable.isText (sgi.getMimeType ())) {
              sgi.setEncodingScheme ("base64");
            }
            else {
              sgi.setEncodingScheme ("none");
            }
            out.setContentType ("text/xml");
            out.setContent (sgi.save ());
          }
        }
        else {
          boolean drilldown = Resource.getVarBoolean (req, PARAM_DRILLDOWN);
          if (drilldown == true) {
            out.setContent (DirectPageCreator.getPage (sgi, req, drilldown));
            out.setContentType ("text/html");
          }
          else {
            out.setContent (sgi.getImage ());
            out.setContentType (sgi.getMimeType ());
          }
        }
        releaseReadLock ();
        return;
      }
      else {
        if (width<=0) width = Resource.getVarNFCdf (req, "chartcdf").width;
        if (height<=0) height = Resource.getVarNFCdf (req, "chartcdf").height;
        // Only makes sense to serve either applets or chart types from a chart
        // resource.
        if (typeStr.equals ("applet") || typeStr.equals ("class")) {
          getAppletFile (req, out, width, height, assgi);
          releaseReadLock ();
          return;
        }
      }

      // if we get here it means type wasn't understood
      releaseReadLock ();
      ReplyUtil.createReplyPage (out, 400,
        StringUtil.formatForHtml ("Chart type \"" + typeStr + "\" is not supported"));
    }
    catch (Exception e) {
      // this exception handler is basically designed to catch any exceptions
      // thrown by parseCharts() that may not have been caught by Resource.get()
      releaseReadLock ();
      ReplyUtil.internalServerError (out, e);
    }
  }

  /** Is this resource a saved version of the real thing. */
  private boolean versionSet = false;
  protected boolean isVersion() { return versionSet; }

  /** Gets the version of this resource. */
  private int version = 0;
  protected int getVersion() { return version; }

  /** Sets the version of this resource.
   * @param ver the version number of this resource.
   */
  protected void setVersion (int ver) {
    versionSet = true;
    version = ver;
  }

  protected boolean parentDirectoryExists() {
    return fid.getParentFile().exists();
  }

  protected boolean newContent(InputStream newContent) {
    File tmp = new File (fid.getParent(), name+"#");
    try {
      debug ("SAVING FILE: " + url);
      FileOutputStream fos = new FileOutputStream (tmp);
      final int bufSize = 4096;
      byte[] buf = new byte[bufSize];
      int readSoFar = 0;
      for (;;) {
        readSoFar = newContent.read (buf);
        if (readSoFar <= 0) break;
        fos.write (buf, 0, readSoFar);
      }
      fos.close();

      // move newContent to content file
      if (fid.exists()) {
        // Rename the old file to be a version object, if versioning is enabled
        int newVer = isVersion() ? (getVersion() + 1) : 1;
        int maxVers = -1;
        try {
          String maxv = agentContext.getProperty ("MaxVersions", "5");
          maxVers = Integer.parseInt (maxv);
        }
        catch (java.lang.NumberFormatException e) {}
        if (newVer <= maxVers) {
          ChartResource r = (ChartResource)FileCache.get (
            agentContext,
            new StringBuffer (chartURL.substring (0, chartURL.lastIndexOf ("/") + 1))
              .append (basename)
              .append (".")
              .append (newVer)
              .append (".")
              .append (ext)
              .toString ()
          );

          FileInputStream fis = null;
          r.newContent (fis = new FileInputStream(fid));
          fis.close();
        }
        fid.delete();
      }
      tmp.renameTo (fid);
      return true;
    }
    catch (Exception e) {
      if (tmp != null) { tmp.delete (); }
      return false;
    }
  }

  public File getBackupFile() {
    return new File (fid.getParent(), name+"~"); }

  /** Return the cdl file, called with asXml false */
  protected void getCdlFile (Request req, Reply out) throws Exception {
    getCdlFile (req, out, false);
  }

  /** Return the cdl file
  @param req the request object for this session
  @param out the output stream to write the reply to
  @param asXml indicates whether the reply should be formatted as an XML pi
  @see AgentContext
  */
  protected void getCdlFile (Request req, Reply out, boolean asXml)
      throws Exception {

    out.setLastModified (lastModified);
    String cdlContent = getCDL (req);

    if (asXml) {
      StringBuffer buf =
        new StringBuffer ("<?xml version=\"1.0\" "
        + StringUtil.getEncodingForXMLPI () + "?><server.chart><map />");
      buf.append ("<image mimetype=\"text/cdl\" encoding=\"none\">");
      buf.append (Util.formatForXML (cdlContent));
      buf.append ("</image></server.chart>");

      // set the new SGI through authorization class
      Object obj = req.getState ("ContentObject");
      if (null != obj) {
        ServerGeneratedImage sgi = (ServerGeneratedImage) obj;
        sgi.setImage (StringUtil.getBytes (cdlContent));
        sgi.setMimeType ("text/cdl");
        sgi.createUniqueID ();
        req.setState ("ContentObject", sgi);
        out.setState ("ContentObject", sgi);
      }

      out.setContentType ("text/xml");
      out.setContent (buf.toString ());
    }
    else {
      out.setContentType ("text/plain");
      out.setContent (cdlContent);
    }
  }

  /** Return the applet file, called with asXml false
  @param req the request object for this session
  @param out the output stream to write the reply to
  @see AgentContext
  */
  protected void getAppletFile (Request req, Reply out, int width, int height) {
    getAppletFile (req, out, width, height, false);
  }

  /** Return the applet file with asXml option
  @param req the request object for this session
  @param out the output stream to write the reply to
  @param asXml indicates whether the reply should be formatted as an XML pi
  @see AgentContext
  */
  protected void getAppletFile (
    Request req, Reply out, int width, int height, boolean asXml) {

    String appletType = NFGlobal.classNames[Resource.getVarNFCdf (req, "chartcdf").type];
    if (asXml) {
      StringBuffer buf = new StringBuffer ("<?xml version=\"1.0\" "
        + StringUtil.getEncodingForXMLPI ()
        + "?><server.chart><map />");
      buf.append ("<image mimetype=\"text/applet\" encoding=\"none\">");

      // if the output is an object, the codebase is not prefixed with the host
      String appletString;
      if (getParam (req, "output", "").equalsIgnoreCase ("object")) {
        appletString =
          "<applet codebase=\"" + getProp ("ServerCodebase", "/classes") + "\""
          + " archive=\"branorel.jar\""
          + " code=\"branorel.apps." + appletType + "\""
          + " width=\"" + String.valueOf (width) + "\""
          + " height=\"" + String.valueOf (height) + "\""
          + " mayscript>"
          + "<param name=\"NFParamURL\" value=\""
          + URLUtil.encode (url, true)
          + Resource.getVarStringBuffer (req, "substitutionargs")
          + "\">"
          + "<param name=\"NFRuntimeProperties\" value=\""
          + StringUtil.escapeQuotes(agentContext.getProperty ("RuntimeProperties", ""), false)
          + "\">"
          + "</applet>";
        // set the new SGI through authorization class
        ServerGeneratedImage sgi = new ServerGeneratedImage ();
        sgi.setImage (StringUtil.getBytes (appletString));
        sgi.setMimeType ("text/applet");
        sgi.createUniqueID ();
        req.setState ("ContentObject", sgi);
        out.setState ("ContentObject", sgi);
      }
      else {
        String codebase =
          "http://" + req.getURL ().getHost () + ":" + req.getURL ().getPort ();
        appletString =
          "<applet codebase=\"" + codebase
          + getProp ("ServerCodebase", "/classes") + "\""
          + " archive=\"branorel.jar\""
          + " code=\"branorel.apps." + appletType + "\""
          + " width=\"" + String.valueOf (width) + "\""
          + " height=\"" + String.valueOf (height) + "\""
          + " mayscript>"
          + "<param name=\"NFParamURL\" value=\""
          + codebase
          + URLUtil.encode (url, true)
          + Resource.getVarStringBuffer (req, "substitutionargs")
          + "\">"
          + "<param name=\"NFRuntimeProperties\" value=\""
          + StringUtil.escapeQuotes(agentContext.getProperty ("RuntimeProperties", ""), false)
          + "\">"
          + "</applet>";
      }
      buf.append (Util.formatForXML (appletString));
      buf.append ("</image></server.chart>");
      out.setContentType ("text/plain");
      out.setLastModified (agentContext.getCurrentTime ());
      out.setContent (buf.toString ());
    }
    else {
      Hashtable vars = new Hashtable ();
      vars.put ("$title", Resource.getVarNFCdf (req, "chartcdf").name);
      vars.put ("$server_codebase", getProp ("ServerCodebase", "/classes"));
      vars.put ("$app_name", "branorel.apps." + appletType);
      vars.put ("$width", String.valueOf (width));
      vars.put ("$height", String.valueOf (height));
      vars.put ("$cdl_url", URLUtil.encode (url, true));
      vars.put ("$rp",
        StringUtil.escapeQuotes(agentContext.getProperty ("RuntimeProperties", ""), false));
      loadServerHtmlFile (req, out, getProp ("AppletChartName", "AppletChart.html"), vars);
    }
  }

  /** Returns a raster or vector image file of the chart */
  protected ServerGeneratedImage getImage (
    String type, Request req, Reply out, int width, int height) {
    return getImage (type, req, out, width, height, false);
  }

  /** Returns a raster or vector image file of the chart
  @param type the type of image to return 
  @param req the request object for this session
  @param out the output stream to write the reply to
  @param width the width of the image, if not known use 0
  @param height the height of the image, if not known use 0
  @param assgi indicates whether the reply should be formatted as an XML pi
  @see AgentContext
  */
  protected ServerGeneratedImage getImage (
    String type, Request req, Reply out, int width, int height, boolean assgi) {
    ServerGeneratedImage sgi = null;
    try {
      FileResource cdlFile = getCdlFile ();
      FileResource imageFile = getImageFile (req, type, width, height, assgi);
      boolean redraw = getParamAsBoolean (req, "redraw");
      sgi = getCachedSGI (type, req, out, width, height, redraw, assgi);
      if (null == sgi) {
        sgi = createSGI (type, req, out, cdlFile, imageFile, width, height, assgi);

        manageImageDirectory ();
        imageFile.acquireWriteLock ();
        try {
          ensureDirectoryStructureExists (imageFile);

          FileOutputStream fos = new FileOutputStream (imageFile.fid);
          try {
            ObjectOutput oos = new ObjectOutputStream (fos);
            oos.writeObject (sgi);
            oos.close ();
          }
          finally {
            fos.close ();
          }
        }
        finally {
          imageFile.contentStamp = -1;
          imageFile.releaseWriteLock ();
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace ();
      Resource.getVarChartState (req, "chartstate").resetErrors ();
      createDetailedError (req, out, "500 Internal Server Error",
        "Could not create " + type.toUpperCase () + " for Chart: " + url, e.getMessage ());
      return null;
    }
    return sgi;
  }

  /** Checks the cache for a serialized ServerGeneratedImage object, based on the
  image file and the last modified date
  @param type the image type, gif or jpeg for now
  @param req the request object for this session
  @param widthIn width of the image
  @param heightIn height of the image
  @param redrawIn forces the image to be redrawn
  @param assgi indicates whether the image is for an XML reply
  @return A serializable ServerGeneratedImage object
  @see ServerGeneratedImage
  */
  protected ServerGeneratedImage getCachedSGI (
    String type, Request req, Reply out, int widthIn, int heightIn,
    boolean redrawIn, boolean assgi) { 

    long redrawInterval = -1;
    try {
      redrawInterval =
        Long.parseLong (agentContext.getProperty ("RedrawInterval", "-1"));
    }
    catch (NumberFormatException exc) {}

    FileResource imageFile = null;
    ServerGeneratedImage sgi = null;

    try {
      FileResource cdlFile = getCdlFile ();
      boolean redraw = false;

      imageFile = getImageFile (req, type, widthIn, heightIn, assgi);
      if (imageFile != null) { 
        // -> release read lock in the finally block
        imageFile.acquireReadLock ();
      }

      if (redrawInterval != -1 && imageFile.fid.exists () && 
        imageFile.fid.length() != 0 
        && (System.currentTimeMillis() - imageFile.lastModified) > redrawInterval) {

        redraw = true;
      }
      if (!redrawIn 
        && !redraw 
        && imageFile.fid.exists () 
        && imageFile.fid.length() != 0 
        && imageFile.lastModified >= cdlFile.lastModified) {

        byte [] buf = imageFile.getContents ();
        ObjectInputStream ois = new ObjectInputStream (new ByteArrayInputStream (buf));
        sgi = (ServerGeneratedImage) ois.readObject ();
        ois.close ();
      }
    } 
    catch (Exception e) { } 
    finally {
      if (imageFile != null) {
        imageFile.releaseReadLock ();
      }
    }

    return sgi;
  }

  /** Convenience method for getImageFile */
  protected FileResource getImageFile (
    Request req, String extension, int width, int height)
    throws HTTPException { return getImageFile (req, extension, width, height, false);
  }

  /** Returns a Resource object with the image file cache file
  @param req the request object for this session
  @param extension the image type, gif or jpeg for now
  @param width width of the image
  @param height height of the image
  @param assgi indicates whether the image is for an XML reply
  @return the image file
  @see FileResource
  */
  protected FileResource getImageFile (
    Request req, String extension, int width, int height, boolean assgi)
    throws HTTPException {
    FileResource tmp = (FileResource) req.getState ("image");
    if (tmp != null) { return tmp; } // already got it

    // make sure chartDir ends with '/'
    StringBuffer buf = new StringBuffer ();
    buf.append (this.chartURL);
    if (!this.chartURL.endsWith (NFFile.httpFileSep)) { 
      buf.append (NFFile.httpFileSep);
    }
    createFileName (buf, req, extension, width, height, assgi);

    FileResource rsrc = getImageCacheFile (buf.toString ());
    req.setState ("image", rsrc);
    return rsrc;
  }

  /** Generates a filename relative to the image cache */
  protected void createFileName (
    StringBuffer str, Request req, String extension, int width, int height,
    boolean assgi) {

    String widthStr  = "default";
    String heightStr = "default";

    if (width != 0) {  widthStr = java.lang.String.valueOf (width); }
    if (height != 0) { heightStr = java.lang.String.valueOf (height); }
    
    String fileName = widthStr + "x" + heightStr;
    if (assgi) {
      fileName = fileName.concat ("assgi");
    }
    str.append (fileName);
    str.append (".");
    str.append (extension);
  }

  /** Ensures that the directory structure exists. */
  protected void ensureDirectoryStructureExists (FileResource imageFile) {
    // create the file's parent directory if it doesn't exist yet

    if (imageFile.fid.getParentFile ().exists ()) {
      return;
    }

    int index = 1;
    while ( (index = imageFile.url.indexOf ("/", index+1)) != -1) {
      imageFile.fid.getParentFile ().mkdirs ();
      if (imageFile.fid.getParentFile ().exists ()) {
        break;
      }
    }
  }

  /** Retrives the image cache file object using the file cache system
   *  @param path a file directory path relative to the cache root
   *  @return a Resource object that encapsulates the caching file
   *  @see FileCache
   * */
  protected FileResource getImageCacheFile (String path) {
    return (FileResource) FileCache.get (
      agentContext, agentContext.getProperty ("ImageCacheRootDir"), path);
  }

  //======================
  // PRIVATE METHODS
  //======================

  /** Load the chart Vector with loadParam tokens for each NFChart parsed */
  private Vector parseCharts (Request req, NFContext nfContext) throws Exception {
    String cdl = getCDL (req);
    Vector nfCharts = new Vector ();
    NFCdf.parseCDL (cdl, nfCharts, nfContext);
    if (nfCharts.size() < 1) {
      throw new Exception ("No Charts parsed successfully");
    }
    return nfCharts;
  }

  /** Returns the raw file as a string, can be overriden to provided preprocessing
   **/
  protected String getCDL (Request req) throws IOException {
    // this is a call to the super Resouce's getContentString srvlet call
    return getContentString ();
  }

  /** Creates an instance of an SGI and returns it */
  protected ServerGeneratedImage createSGI (String type, Request req, Reply out,
      FileResource cdlFile, FileResource imageFile, int widthIn, int heightIn, boolean assgi)
          throws HTTPException {

    if (widthIn<=0) widthIn = Resource.getVarNFCdf (req, "chartcdf").width;
    if (heightIn<=0) heightIn = Resource.getVarNFCdf (req, "chartcdf").height;

    boolean invalidChartType = false;
    int chartType = Resource.getVarNFCdf (req, "chartcdf").type;
    String chartName = Resource.getVarNFCdf (req, "chartcdf").name;
    HTTPException exception = null;

    // make sure the chart type is valid
    if (chartType == -1) {
      invalidChartType = true;
      exception = new HTTPException (
          "No ChartType parameter found in the chart template.");
    }

    ServerGeneratedImage sgi = new ServerGeneratedImage ();
    NFGraph chart = null;
    if (!invalidChartType) {
      chart = createInMemoryChart (req, widthIn, heightIn);
      // this is used to output the error that took place if the Runtime isn't
      // running
      Error errorObj = 
        getErrorFromInformationMessages (chart.getLoadParams ());

      try {
        byte[] imageBytes = null;

        if (type.equals("cdl")) {
          imageBytes = StringUtil.getBytes ( getCDL (req) );
        }
        else if (type.equals("rcdl")) {
          imageBytes =
            StringUtil.getBytes (
              getResolvedCDL (chart, chartType, chartName, widthIn, heightIn)
            );
        }
        else if (type.equals("text")) {
          String description = getTextualDescription (chart, false, true);
          imageBytes = StringUtil.getBytes(description);
        }
        else {
          boolean drilldown = Resource.getVarBoolean (req, PARAM_DRILLDOWN);
          imageBytes =
             Snapshot.saveImage (chart, type, this.agentContext, drilldown, 
               fid.getParent (), useLocalLinks);
        }

        setSGIProperties (
          req, chart, sgi, errorObj, req.getURL ().getFile (), imageBytes,
          type, widthIn, heightIn);
      }
      catch (Exception e) {
        exception = new HTTPException (e.getMessage ());
      }
      finally {
        disposeOfChart (chart); // releases all chart resources
        chart = null;
      }
    }

    if (exception != null) {
      throw exception;
    }

    return sgi;
  }

  /** Returns the chart CDL in resolved form */
  public String getResolvedCDL (NFGraph chart, int type, String name, int width, int height) {
    StringBuffer buf = new StringBuffer ();
    buf.append ("ChartType = ");
    buf.append (NFGlobal.classSymbol[type]);
    buf.append (";\n");
    buf.append ("ChartName = \"");
    if (name != null) {
      buf.append (NFParam.doEscapes (name));
    }
    buf.append ("\";\n");
    buf.append ("ChartSize = (");
    buf.append (width);
    buf.append (",");
    buf.append (height);
    buf.append (");\n");
    buf.append (chart.getLoadParams ().getCDL ());
    return buf.toString ();
  }

  /** Convenience method to pull the information messages out of the loadParams
   * object and turn a package private object out of it
   **/
  protected Error getErrorFromInformationMessages (NFLoadParams loadParams) {
    Error error = null;
    Vector infoMsgs = loadParams.getInformationMessages ();

    // clear the message since we are keeping it around
    loadParams.clearInformationMessages ();

    if (infoMsgs != null && infoMsgs.size () > 0) {
      StringBuffer message = new StringBuffer ();

      for (int ii = 0; ii < infoMsgs.size (); ii++) {
        String msg = (String) infoMsgs.elementAt (ii);
        if (msg != null && msg.startsWith ("NO_DATA")) {
          if (message.length () > 0) {
            message.append ("\n");
          }
          message.append ("No data found for ");
          message.append (msg.substring ("NO_DATA".length ()).trim ());
        }
      }
      if (message.length () > 0) {
        error = new Error (Error.ERROR_TYPE_NO_DATA, message.toString ());
      }
    }
    return error;
  }

  protected void writeErrorElement (OutputStream out, Error error)
      throws Exception {
    if (error != null && error.getError () != null) {
      StringBuffer sb = new StringBuffer ("<error");
      sb.append (error.getErrorType () == Error.ERROR_TYPE_DEFAULT
        ? "" : (" type=\"" + error.getErrorType () +  "\""));
      sb.append (">");
      sb.append (Util.formatForXML (error.getError ()));
      sb.append ("</error>");
      out.write (StringUtil.getBytes (sb.toString ()));
    }
  }

  /** Writes out the rcdl information. */
  protected void writeRCDL (Request req, OutputStream out, String cdl,
        String chartFile, boolean assgi) throws Exception {
    writeRCDL (req, out, cdl, chartFile, assgi, true);
  }

  /** Writes out the rcdl information. */
  protected void writeRCDL (Request req, OutputStream out, String cdl,
        String chartFile, boolean assgi, boolean writeHeaders) 
    throws Exception {

    BufferedOutputStream b_out = new BufferedOutputStream (out);
    try {
      StringBuffer buf = new StringBuffer ();

      if (assgi) {
        if (writeHeaders) {
          buf.append ("<?xml version=\"1.0\" "
            + StringUtil.getEncodingForXMLPI () + "?>");
          buf.append ("<server.chart><map />");
        }
        buf.append ("<image mimetype=\"text/cdl\" encoding=\"none\">");
        buf.append (Util.formatForXML (cdl));
        buf.append ("</image>");
        if (writeHeaders) {
          buf.append ("</server.chart>");
        }
      }
      else {
        buf.append (cdl);
      }

      b_out.write (StringUtil.getBytes (buf.toString ()));
      Object obj = req.getState ("ContentObject");
      if (null != obj) {
        ServerGeneratedImage sgi = (ServerGeneratedImage) obj;
        sgi.setChartFile (chartFile);
        sgi.setImage (StringUtil.getBytes (cdl));
        sgi.setMimeType ("text/cdl");
        sgi.createUniqueID ();
        req.setState ("ContentObject", sgi);
      }
      b_out.close ();
    }
    catch (Exception e) {
      try {
        b_out.close ();
      }
      catch (Exception e1) {}
      throw e;
    }
  }

  /** Writes out the textual description with optional xml encoding. */
  protected void writeXMLTextualDescription (
      Request req, String cdl, OutputStream out, NFGraph chart, String chartFile)
          throws Exception {
    writeXMLTextualDescription (req, cdl, out, chart, chartFile, true);
  }

  /** Writes out the textual description with optional xml encoding. */
  protected void writeXMLTextualDescription (
      Request req, String cdl, OutputStream out,
        NFGraph chart, String chartFile, boolean writeHeaders) 
    throws Exception {

    BufferedOutputStream b_out = new BufferedOutputStream (out);
    try {
      if (writeHeaders) {
        b_out.write (StringUtil.getBytes ("<?xml version=\"1.0\" " + StringUtil.getEncodingForXMLPI () + "?>"));
        b_out.write (StringUtil.getBytes ("<server.chart><map />"));
      }
      b_out.write (StringUtil.getBytes (
        "<image mimetype=\"text/plain\" chartFile=\""
        + Util.formatForXML (chartFile)
        + "\" encoding=\"none\" altText=\"")
      );
      b_out.write (StringUtil.getBytes (
        Util.formatForXML (getTextualDescription (chart, false, true))
      ));
      b_out.write (StringUtil.getBytes ("\" />"));
      if (writeHeaders) {
        b_out.write (StringUtil.getBytes ("</server.chart>"));
      }

      // set the new SGI through authorization class
      Object obj = req.getState ("ContentObject");
      if (null != obj) {
        ServerGeneratedImage sgi = (ServerGeneratedImage) obj;
        sgi.setAltText (getTextualDescription (chart, false, true));
        sgi.setChartFile (chartFile);
        sgi.setImage (StringUtil.getBytes (getTextualDescription (chart, true, true)));
        sgi.setMimeType ("text/plain");
        sgi.createUniqueID ();
        req.setState ("ContentObject", sgi);
      }
      b_out.close ();
    }
    catch (Exception e) {
      try {
        b_out.close ();
      }
      catch (Exception e1) {}
      throw e;
    }
  }

  /** Creates a in memory chart object from the resource file given a request
  @param req the request object for this session
  @return NFGraph object
  @see NFGraph
   **/

  protected NFGraph createInMemoryChart (Request req, int widthIn, int heightIn)
      throws HTTPException {
    NFGraph chart = getChart (Resource.getVarNFCdf (req, "chartcdf").type);
    // TODO: there may be a problem if the chart isn't available
    URL docURL = null;
    try {
      docURL = new URL (req.getURL (), url);
    }
    catch (Exception e) {
      docURL = this.docURL;
    }
    NFContext nfContext = new NFContext (docURL, null);
    String user = req.getUser ();
    String password = req.getPassword ();
    if (null != user && password != null) {
      nfContext.setDefaultAuthInfo (user, password);
    }
    chart.setContext (nfContext);
    chart.start (null);

    // 11 is the multi chart type
    if (Resource.getVarNFCdf (req, "chartcdf").type == 11) {
      throw new HTTPException ("MultiChart objects are unsupported"); 
    }

    NFLoadParams loadParams = chart.getLoadParams ();
    loadParams.setDataBeanParameters (getNDSParams (req));

    loadParams.addInitialParamsLoadedObserver (
        Resource.getVarChartState (req, "chartstate"));
    Resource.getVarChartState (req, "chartstate").addLoadParams (loadParams);

    try {
      Vector errors = new Vector ();
      chart.reload (Resource.getVarNFCdf (req, "chartcdf"), errors);
      chart.loadParams ("Update");

      if (errors.size () > 0) {
        StringBuffer buf = new StringBuffer ();
        for (int i = 0 ; i < errors.size () ; i++) {
          buf.append (((String) errors.elementAt (i)) + "\n");
        }
        throw new HTTPException (
            "Could not load the parameters of Chart: " + url + "\n" +
            "Error" + ((errors.size () == 1) ? "" : "s") + ":\n" +
            buf.toString ());
      }

      // For some reason the chart state has the errors, when errors
      // happen in the static string parameters.
      if (Resource.getVarChartState (req, "chartstate").errorOccured ()) { 
        throw new HTTPException (
            "Could not load the parameters of Chart: " + url + "\n" +
            Resource.getVarChartState (req, "chartstate").getErroredOutMessage ());
      }

      Vector dataLoaded = new Vector ();
      // make sure load paramters gets call
      if (loadParams.loadDataNeeded ()) {
        loadParams.loadData (dataLoaded);
      }

      // Check for any dds errors messages
      if (dataLoaded.size () > 0) {
        throw new HTTPException (
            "Could not load the parameters of Chart: " + url + "\n" +
            dataLoaded.elementAt (0).toString ());
      }
    }
    catch (Exception exc) {
      try {
        Resource.getVarChartState (req, "chartstate").removeInitialParamsLoadedObservers ();
        disposeOfChart (chart);
        chart = null;
      }
      catch (Exception excCleanUp) { }

      if (exc instanceof HTTPException) {
        throw (HTTPException) exc;
      }
      else {
        throw new HTTPException (
            "Could not load the parameters of Chart: " + url + "\n"
            + exc.getMessage () + ".\nFull Exception Text:\n" + exc);
      }
    }

    try {
      chart.setSize (widthIn, heightIn);
      if (Resource.getVarChartState (req, "chartstate").errorOccured ()) {
        try {
          disposeOfChart (chart);
          chart = null;
        }
        catch (Exception e2) { }
        throw new HTTPException (
            "Could not load the parameters of Chart: " + url + "\n"
            + Resource.getVarChartState (req, "chartstate").getErroredOutMessage ());
      }
      if ( ! Resource.getVarChartState (req, "chartstate").isLoadingFinished () ) {
          Resource.getVarChartState (req, "chartstate").setCheckForComplete (true);
        int timeout = 50; // seconds
        try {
          timeout =
            java.lang.Integer.parseInt(
              agentContext.getProperty (
                "LoadParamsTimeout",
                "50"
              )
            );
        }
        catch (java.lang.NumberFormatException nfe) {}
        if (timeout <= 0) {
          timeout = 50; // seconds
        }
        synchronized (Resource.getVarChartState (req, "chartstate")) {
          try {
            Resource.getVarChartState (req, "chartstate").wait (1000 * timeout);
          }
          catch (InterruptedException ie) {}
        }
        if ( ! Resource.getVarChartState (req, "chartstate").getNotified () ) {
          // This is a timeout state
          try {
            disposeOfChart (chart);
            chart = null;
          }
          catch (Exception e0) { }
          throw new HTTPException (
              "Chart: " + url
              + " did not finish loading its parameters in the given timeout period.");
        }
        if (Resource.getVarChartState (req, "chartstate").errorOccured ()) {
          try {
            disposeOfChart (chart);
            chart = null;
          }
          catch (Exception e1) {}
          throw new HTTPException ("Could not load the parameters of Chart: " 
              + url + "\n" 
              + Resource.getVarChartState (req, "chartstate").getErroredOutMessage ());
        }
      }
      chart.loadParams ("Update");
    }

    catch (Exception exc) {
      // If an error occured at any during the parameter loading of setting
      // of the size of the chart make sure to remove the ChartState as an
      // observer of the loadParams
      try {
        Resource.getVarChartState (req, "chartstate").removeInitialParamsLoadedObservers ();
        disposeOfChart (chart);
        chart = null;
      }
      catch (Exception excCleanUp) { }

      if (exc instanceof HTTPException) {
        throw (HTTPException) exc;
      }
      else {
        throw new HTTPException (
            "Could not load the parameters of Chart: " + url + "\n"
            + exc.getMessage ());
      }
    }
    return chart;
  }

  /** Constructs a hashtable of parameters that are not ES reserved
  @param req the request object for this session
  @return a NDS parameter table
   */
  protected Hashtable getNDSParams (Request req) {
    Hashtable ht = new Hashtable (); 
    Enumeration e = req.getParameterNames(); 
    while (e.hasMoreElements ()) {
      String name = (String)e.nextElement ();
      if (isReservedWord (name)) { continue; } 
      String value = req.getParameter (name);
      if (value != null) {
        ht.put (name, value);
      }
    }
    return ht;
  }

  protected boolean isReservedWord (String name) {
    return reservedWords.contains (name);
  }

  /////////////////////////////////////////////////////
  // Meta Data
  /////////////////////////////////////////////////////

  private NFLoadParams metaLoadParams = null;
  private NFParam metaParam = null;
  private Vector metaTuple = null;
  private void defineMetaDataParams () {
    metaLoadParams = new NFLoadParams (null, null);
    metaParam = metaLoadParams.getParam ();
    metaTuple = new Vector ();
    metaTuple.addElement (metaParam.defineString ("MetaData-name", null));
    metaParam.defineVector ("MetaData", metaParam.defineTuple ("MetaData-tuple", metaTuple, true));
  }

  private Vector findMetaDataEntry (Request req, String metaDataName) {
    Vector tokens, exps = Resource.getVarNFCdf (req, "chartcdf").exprs;
    for (int i=0; i<exps.size (); i++) {
      NFCdfExpr exp = (NFCdfExpr) exps.elementAt (i);
      if ( exp.name != null &&
           exp.name.equals ("MetaData") &&
           exp.tokens != null ) {
        tokens = exp.tokens;
        StringBuffer exprBuf = new StringBuffer ();

        exprBuf.append (exp.name + " = ");
        for (int j=0; j<tokens.size (); j++) {
          exprBuf.append ((String)tokens.elementAt (j));
        }
        exprBuf.append (";");

        try {
          metaLoadParams.loadParams (exprBuf.toString ());
          Vector values = (Vector) metaParam.get ("MetaData");
          if (values != null) {
            for (int j=0; j<values.size (); j++) {
              Vector entry = (Vector) values.elementAt (j);
              if (entry.size () > 1) {
                if (((String)entry.elementAt (0)).equals (metaDataName)) {
                  return entry;
                }
              }
            }
          }
        }
        catch (Exception e) {}
      }
    }
    return null;
  }

  /* Send out an error response that allows the user to see the details of the error.
   * @param request the calling request
   * @param reply the reply object to write to
   * @param errorStatus the status of the error
   * @param errorMessage the error message
   */
  protected void createDetailedError (
    Request request, Reply reply, String errorStatus,
    String errorMessage, String detailMessage) {

    if (reply.isProgrammatic ()) {
      ReplyUtil.createReplyMessage (
        reply, 500, errorMessage + "\n" + detailMessage);
    }
    else {
      Hashtable filterValues = getDefaultFilterValues ();
      filterValues.put ("$title", errorStatus);
      filterValues.put (
        "$message",
        null == errorMessage ? "" : StringUtil.formatForHtml (errorMessage)
      );
      filterValues.put (
        "$detailed_message",
        null == detailMessage ? "" : StringUtil.formatForHtml (detailMessage)
      );
      loadServerHtmlFile (request, reply, getProp ("DetailedMessageName", "DetailedMessage.html"), filterValues);
      reply.setStatus (500);
    }
    // set the detail info in request beyond the output stream
    Resource.setVarString (request, "DetailedError", detailMessage);
  }

  private String getAuthor (Request req) {
    Vector entry = findMetaDataEntry (req, "Author");
    if (entry == null) {
      return "No Author Found";
    }
    return (String) entry.elementAt (1);
  }

  private String getDescription (Request req) {
    Vector entry = findMetaDataEntry (req, "Description");
    if (entry == null) {
      return "No Description Found";
    }
    return (String) entry.elementAt (1);
  }

  /** Create a MapElement[] from a NFGraph object.
   */
  public static MapElement[]
     createMapElements (NFGraph graph, String docURL, String defaultHref,
                        boolean useLocalLinks) {

    Vector activeLabels = graph.getActiveRegion ().getActiveLabels ();
    int numElements = activeLabels.size ();
    MapElement[] mapElements = new MapElement[numElements];
    boolean legendHighlight = false;
    try {
      legendHighlight = (graph != null && graph.isLegendDwellHighlightValid () &&
       NFUtil.getNumber (
         graph.getParam ().get ("LegendDwellAnimationStyle"),
         AnimationStyle.LegendDwellHighlightStyle.NONE.ordinal ()
       ) == AnimationStyle.LegendDwellHighlightStyle.HIGHLIGHT.ordinal ());
    } catch (NFParamException npe) {}

    String target = "";
    String targetAttr = "";
    String urlStr = "";
    for (int ii = numElements - 1; ii >= 0; ii--) {
      NFActiveLabel al = (NFActiveLabel) activeLabels.elementAt (ii);

      if (al == null) {
        continue;
      }
      if (!al.isValid ()) {
        continue;
      }

      boolean highlight = false;
      List shapes = null;
      if (legendHighlight && "Legend".equals (al.selectedItemParam)) {
        shapes = graph.getHighlightShape (al.selectedItemIndex);
        if (shapes != null && graph.isMergeOutline ()) {
          shapes = Collections.singletonList (NF12GraphicsUtil.add (shapes));
        }
        highlight = true;
      }

      if (al.url != null ||
          ((al.label != null) && (al.label.length () >= 1)) ||
          shapes != null) {

        String overLib = "";
        String selectedItemParam = "";
        String selectedItemLabels = "";
        int selectedItemIndex = -1;
        target = "";
        targetAttr = "";
        urlStr = "";

        if (al.target == null) {
          targetAttr = "";
        }
        else {
          targetAttr = " target=\"" + al.target + "\" ";
          target = al.target;
        }

        if (al.url == null) {
          urlStr = defaultHref == null ? "javascript://" : defaultHref;
        }
        else if (useLocalLinks) {
          urlStr = URLUtil.getRelativeURL (docURL, al.url.toString ());
        }
        else {
          urlStr = al.url.toExternalForm ();
        }

        if (al.selectedItemParam != null && al.selectedItemParam.length () >= 1) {
          selectedItemParam = al.selectedItemParam;
        }
        if (al.selectedItemIndex >= 0) {
          selectedItemIndex = al.selectedItemIndex;
        }
        if (al.selectedItemLabels != null) {
          selectedItemLabels = encodeLabels (al.selectedItemLabels);
        }

        if (al.label != null && al.label.length () >= 1) {
          overLib = al.label;
        }
        else {
          overLib = "";
        }

        URL url = null;
        try {
          url = new URL (urlStr);
        }
        catch (MalformedURLException e) {
          // a local (relative) link can't be held in a URL, so the label's own URL is kept
          url = al.url;
        }

        mapElements[ii] =
          new MapElement (
            overLib, // tooltip
            url,
            target,
            (
              al.getBounds () != null ? al.getBounds () :
                new Rectangle (al.xmin, al.ymin, al.xmax - al.xmin, al.ymax - al.ymin)
            ),
            selectedItemIndex,
            selectedItemParam,
            selectedItemLabels,
            shapes
          );
        if (highlight) {
          mapElements[ii].setHighlightClass ("legendHighlight");
        }
      }
    }
    return mapElements;
  }

  protected static String encodeLabels (Vector nvpairs) {
    StringBuffer encoded = new StringBuffer ();
    for (int i = 0; i < nvpairs.size (); i++) {
      String [] nvpair = (String []) nvpairs.elementAt (i);
      URLUtil.appendNameValuePairEncodedWithCharacterEncoding (
          encoded, nvpair[0], nvpair[1]);
    }
    return encoded.toString ();
  }

  protected void setSGIProperties (
    Request req, NFGraph chart, ServerGeneratedImage sgi, Error errorObj,
    String chartFile, byte[] imageBytes, String type, int widthIn, int heightIn) {

    if (errorObj != null) {
      sgi.setError (errorObj.getError ());
      sgi.setErrorType (errorObj.getErrorType ());
    }

    sgi.setAltText (getTextualDescription (chart, false, true));
    sgi.setChartFile (chartFile);
    sgi.setImage (imageBytes);
    sgi.setMimeType (MimeTypeTable.getMimeType (this.agentContext, type));
    sgi.setWidth (widthIn);
    sgi.setHeight (heightIn);
    sgi.createUniqueID ();
    setupAnimation (chart, sgi);

    if (getVarBoolean (req, PARAM_DRILLDOWN)) {
      sgi.setMap (
        createMapElements (
          chart, this.fid.getParent (),
          Resource.getVarBoolean (req, "assgi") ? null : Resource.getVarString (req, PARAM_DEFAULT_HREF),
          this.useLocalLinks
        )
      );
      sgi.setMapName (sgi.getUniqueID ());
    }
    
    sgi.setUseAjax (getParamAsBoolean (req, PARAM_AJAX_DRILLDOWN));
  }

  /** Given a chart and sgi, copies the various properties needed for client animation */
  protected static void setupAnimation (NFGraph chart, ServerGeneratedImage sgi) {
    NFLabel dwellLabel = chart.getDwellLabel ();
    if (dwellLabel != null) {
        sgi.setDwellFontColor (dwellLabel.getColor ());
        sgi.setDwellFont (dwellLabel.getFont ().getFontName ());
        sgi.setDwellFontSize (dwellLabel.getFont ().getSize ());
        String align;
        switch (dwellLabel.getJustify ()) {
          case 0:
            align = "right";
            break;
          case 1:
            align = "left";
            break;
          default:
            align = "center";
            break;
        }
        sgi.setDwellAlignment (align);

        NFRegion region = dwellLabel.getRegion ();
        if (region != null) {
          sgi.setDwellColor (region.getColor ());

          // this is the nechart definition of border
          // we turn this into css, with a size
          int borderType = region.getBorderType ();
          sgi.setDwellBorderColor (region.getBorderColor ());
          if (borderType == 0 /* none basically for now */) {
            sgi.setDwellBorderSize (0);
          }
          else if (borderType == 1) {
            sgi.setDwellBorderSize (region.getBorderWidth ());
          }
          else if (borderType == 2) {
            sgi.setDwellBorderSize (region.getBorderWidth ());
          }
        }
    }

    NFFillBorder dwellHighlight = chart.getDwellHighlight ();
    if (dwellHighlight.isOn ()) {
      sgi.setDwellHighlight (makeFillBorder (dwellHighlight));
    }
    NFFillBorder legendHighlight = chart.getLegendHighlight ();
    if (legendHighlight.isOn ()) {
      sgi.setLegendHighlight (makeFillBorder (legendHighlight));
    }

    IFillBorder rubberBand = chart.getRubberband ();
    sgi.setZoom (makeFillBorder (rubberBand));
  }

  protected static FillBorder makeFillBorder (IFillBorder nf) {
    FillBorder fb = new FillBorder ();
    fb.setFillColor (nf.getFillColor ());
    ILine ln = nf.getBorder ();
    if (ln != null) {
      fb.setThickness (ln.getThickness ());
      fb.setStyle (ln.getStyle ());
      fb.setColor (ln.getColor ());
    }
    return fb;
  }

  protected class Error {
    protected Error (int type, String value) {
      errorType = type;
      error = value;
    }

    public int getErrorType () { return errorType; }
    public void setErrorType (int type) { errorType = type; }
    public String getError () { return error; }
    public void setError (String msg) { error = msg; }

    protected int errorType = ERROR_TYPE_DEFAULT;
    protected String error = "";
    protected static final int ERROR_TYPE_DEFAULT = 0;
    protected static final int ERROR_TYPE_NO_DATA = 1;
  }
}
