/*
 * Makes a chart take parameters per request. initVars loads name=value defaults from a
 * ".variables" file beside the chart and then overwrites them with the request's parameters,
 * storing both the map and a query string in request state. getCDL applies that map to the chart
 * definition text, and createFileName derives the image name from a CRC32 over the map, so each
 * parameter set gets its own image. loadChart splits the loaded chart list into the main chart,
 * which is the last element, and the others.
 */
package telnovan.es.resources;

import telnovan.es.server.AgentContext;
import telnovan.es.util.PropertiesLoader;
import telnovan.es.util.Request;
import telnovan.es.util.StringUtil;
import telnovan.es.util.URLUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.CRC32;

import branorel.util.NFCdf;

public class DynamicChartResource extends ChartResource {

  /**
   * Keyword that marks a CDX variable.
   */
  private static String cdxVariableKeyword = "CDXVARIABLE";

  /**
   * These names are reserved from the query string that initVars builds, except append, which is
   * still copied into it.
   */
  public static final String PARAM_APPEND = "append";
  public static final String PARAM_SUFFIX = "suffix";
  public static final String PARAM_PREFIX = "prefix";

  public static final String VAR_AJAX = "ajax";

  /**
   * ChartResource's reserved words plus the three parameter names above; used by isReservedWord
   * and passed to doSubstitution.
   */
  private static Vector reservedNames = new Vector();

  private static Vector cdxKeywords = new Vector();

  static {
    reservedNames.addAll(ChartResource.reservedWords);
    reservedNames.addElement(PARAM_APPEND);
    reservedNames.addElement(PARAM_SUFFIX);
    reservedNames.addElement(PARAM_PREFIX);

    cdxKeywords.addElement(cdxVariableKeyword);
  }

  /**
   * Read from UnderscoresInVariableNames and passed to doSubstitution on every call.
   */
  private boolean underscoresAllowed = true;

  public DynamicChartResource() {
    debugName = "DynamicChartResource";
  }

  public void setContext(AgentContext context, String resourceURL, File borrowedFile) {
    super.setContext(context, resourceURL, borrowedFile);

    // Any value other than "true" turns underscores off; if the lookup throws, the default of true
    // is kept.
    try {
      underscoresAllowed = Boolean.valueOf(context.getProperty("UnderscoresInVariableNames", "true")).booleanValue();
    } catch (Exception e) {
      // fall back to the default
      underscoresAllowed = true;
    }
  }

  /**
   * The defaults map has to exist before processSubstitutions overwrites it; if that step fails,
   * the map keeps the defaults and whatever was already copied.
   */
  protected void initVars(Request request) {
    super.initVars(request);

    // initiate map for dynamic imagename
    setVarMap(request, "substitutions", defineMetaDataParams());
    setVarStringBuffer(request, "substitutionargs", new StringBuffer());

    try {
      processSubstitutions(request);
    } catch(Exception e) {
      debug("Substitutions failed: " + e);
    }
  }

  /**
   * For chartURL "charts/sales.cdx" this reads "charts/sales.variables". On any failure it returns
   * an empty or partly filled map. A TreeMap keeps keys sorted, so createFileName walks them in
   * the same order whatever order the parameters came in.
   */
  private Map defineMetaDataParams() {
    FileResource vars = null;
    Map substitutionParameters = new TreeMap();

    try {
      // get variable resource(file) for chart
      vars = (FileResource)FileCache.get(agentContext, chartURL.substring(0, chartURL.lastIndexOf('.')) + ".variables");

      if (vars != null) {
        vars.acquireReadLock();
      }

      // load properties(variables) from file
      PropertiesLoader.load(substitutionParameters, new StringReader(vars.getContentString()));

      if (vars != null) {
        vars.releaseReadLock();
      }
    } catch (Exception e) {
      if (vars != null) {
        vars.releaseReadLock();
      }
    }

    return substitutionParameters;
  }

  protected boolean isCDXKeyword(String possibleKeyword) {
    return cdxVariableKeyword.equals(possibleKeyword);
  }

  protected boolean isReservedWord(String word) {
    return reservedNames.contains(word);
  }

  /**
   * Drilldown and redraw are always skipped; defaulthref is kept only when drilldown is on and the
   * extension is swf or svg or the chart is not linkable.
   */
  private static boolean shouldSkipParam(String extension, boolean isDrilldown, boolean isLinkable, String paramName) {
    return ((paramName.equals("defaulthref") &&
             (!isDrilldown ||
              (!"swf".equalsIgnoreCase(extension) && !"svg".equalsIgnoreCase(extension) && isLinkable))) ||
            (paramName.equals("drilldown")) ||
            (paramName.equals("redraw")));
  }

  /**
   * Map and buffer live in request state, so concurrent requests on one resource do not share
   * them.
   */
  protected static void setVarMap(Request request, String varName, Map map) {
    request.setState(varName, map);
  }

  protected static Map getVarMap(Request request, String varName) {
    return (Map)request.getState(varName);
  }

  // copy the request parameters into the substitution map
  private void processSubstitutions(Request request) {
    debug("processing substitutions");
    Enumeration paramNames = request.getParameterNames();

    // for dynamic changing of chartname
    StringBuffer substitutionargs = getVarStringBuffer(request, "substitutionargs");
    // Cleared so a repeated call does not append to an earlier query string.
    substitutionargs.setLength(0);
    Map substitutions = getVarMap(request, "substitutions");

    while(paramNames.hasMoreElements()) {
      String name = (String)paramNames.nextElement();
      if(name == null) {
        continue;
      }

      String[] strs = request.getParameterValues(name);
      // With a repeated parameter the last value wins.
      String value = strs[strs.length - 1];

      debug("Substitute [" + name + "] with " + value);
      substitutions.put(name, value);

      // put parms variables together for dynamic imagename
      if (name.equals(PARAM_APPEND) || !isReservedWord(name)) {
        substitutionargs.append(substitutionargs.length() < 1? "?" : "&");
        substitutionargs.append(URLUtil.encode(name));
        substitutionargs.append('=');
        substitutionargs.append(URLUtil.encode(value));
      }
    }
  }

  protected boolean loadChart(Request request) throws Exception {
    Vector cdfList = loadTheChart(request);
    // The last chart in the list is the main one; its script is not kept, and the rest are stored
    // as othercharts.
    NFCdf cdf = (NFCdf)cdfList.elementAt(cdfList.size() - 1);

    cdf.maintainScript = false;
    cdfList.removeElementAt(cdfList.size() - 1);

    setVarNFCdf(request, "chartcdf", cdf);
    setVarVector(request, "othercharts", cdfList);

    return true;
  }

  protected String getCDL(Request request) throws IOException {
    // The chart definition text gets this request's substitution map applied before use.
    return doSubstitution(super.getCDL(request), getVarMap(request, "substitutions"));
  }

  protected void createFileName(StringBuffer fileNameBuf,
                                Request request,
                                String extension,
                                int width,
                                int height,
                                boolean isLinkable) {
    StringBuffer strBuf = null;
    Map substitutionMap = getVarMap(request, "substitutions");
    try {
      Set keys = substitutionMap.keySet();
      for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
        String key = (String) iterator.next();

        if (shouldSkipParam(extension, getVarBoolean(request, "drilldown"), isLinkable, key)) {
          continue;
        }

        String v = (String)substitutionMap.get(key);
        if(strBuf == null) {
          strBuf = new StringBuffer();
        }
        strBuf.append(key);
        strBuf.append("=");
        strBuf.append(v);
        // A NUL after each pair keeps neighbouring pairs from running together before the
        // checksum.
        strBuf.append('\0');
      }
    } catch(Exception e) {
      debug("can't get image file name parameters");
    }

    // found any
    if(strBuf != null) {
      // now figure out crc value
      CRC32 crc32 = new CRC32();
      crc32.update(StringUtil.getBytes(strBuf.toString()));

      // append crc to filename
      fileNameBuf.append(crc32.getValue());
    } else {
      fileNameBuf.append("default");
    }
    fileNameBuf.append(".").append(extension);

    String newName = fileNameBuf.toString();
    debug("new name is " + newName);
    // The final name is stored as imageurl in request state.
    setVarString(request, "imageurl", newName);
  }

  protected String doSubstitution(String toParse, Map mapToApply) {
    // Passes the CDX keyword, the reserved names and the underscore setting along with the text
    // and the map.
    return StringUtil.doSubstitution(toParse, mapToApply, cdxKeywords, reservedNames, underscoresAllowed);
  }

}
