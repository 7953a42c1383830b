/*
 * Serves a table file as HTML, CSV or an FO-rendered format such as PDF. The file's text is read
 * as properties and merged with the request parameters. A TextTableDescriptor built from them
 * names a data source, which is asked for raw Object[][] data through ServerReplyUtil. The rows
 * then pass through a MarkupGenerator as a plain table, a paginated table or a four-pane scroll
 * layout, and cells can carry drilldown links. The rowCount field is set by countRows and read by
 * nearly every row-building method, so it must match the data before any of them runs.
 */
package telnovan.es.resources;

import telnovan.es.server.ServerReplyUtil;
import telnovan.es.util.CaseInsensitiveProperties;
import telnovan.es.util.HTTPException;
import telnovan.es.util.PropertiesLoader;
import telnovan.es.util.Reply;
import telnovan.es.util.ReplyUtil;
import telnovan.es.util.Request;
import telnovan.es.util.ServerReply;
import telnovan.es.util.StringUtil;
import telnovan.es.util.URLUtil;

import java.io.StringReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import branorel.css.engine.CSSEngine;
import branorel.css.engine.ErrorHandlerAdapter;
import branorel.css.engine.StyleSheetBundle;
import branorel.css.engine.value.cdl.ManagerFactory;
import branorel.markup.Element;
import branorel.markup.Markup;
import branorel.markup.MarkupGenerator;
import branorel.markup.csv.CSV;
import branorel.markup.fo.FO;
import branorel.markup.fo.TableColumnWidthCalculator;
import branorel.markup.html.HTML;
import branorel.server.api.ServerGeneratedTable;
import branorel.server.configuration.RuntimeProperties;
import branorel.server.util.Util;
import branorel.util.NFUtil;

import org.apache.batik.util.ParsedURL;

/**
 * Renders table files as HTML, CSV or FO based output.
 */
public class TextTableResource extends FileResource {

    //--------------------------------------------------------------------
    // CONSTANTS
    public static final String PARAM_ASSGT = "assgt";
    /**
     * With assgt=true and output=object, get stores the wrapped table on the reply state instead
     * of writing bytes; the data request itself always gets output=rawdata.
     */
    public static final String PARAM_OUTPUT = "output";

    // Control parameters for pagination
    public static final String PARAM_PAGINATION = "pageUpdate";
    /**
     * Row offset of the requested page; it is kept out of both the data request and the pagination
     * URL, since the pagination script adds its own offset.
     */
    public static final String PARAM_PAGINATION_OFFSET = "offset";
    /**
     * When present, the built table is passed through ensureXHtmlContent and the markup is told to
     * return encoded content.
     */
    public static final String PARAM_AJAX_UPDATE = "__ajax_update__";
    /**
     * Read by buildCellLink as a boolean that is written into each drilldown link's argument list.
     */
    public static final String PARAM_AJAX_DRILLDOWN = "__ajax_drilldown__";

    /**
     * The four output type names compared against the request's type parameter; tbl returns the
     * raw table file.
     */
    protected static final String HTML_TYPE = "html";
    protected static final String PDF_TYPE = "pdf";
    protected static final String CSV_TYPE = "csv";
    protected static final String TBL_TYPE = "tbl";
    /**
     * Selectors for getFormatValue: one returns the CSS format-type, the other the format-pattern.
     */
    private static final int FORMAT_TYPE_MODE = 1;
    private static final int FORMAT_PATTERN_MODE = 2;

    /**
     * Variable that will be used in the pagination script template that represents the table id.
     */
    protected static final String TABLEID_VAR = "TABLEID";
    /**
     * Variable that will be used in the pagination script template that represents the table url.
     */
    protected static final String TABLEURL_VAR = "$tableurl";
    protected static final String CDATA_START_VAR = "$cdatastart";
    protected static final String CDATA_END_VAR = "$cdataend";

    /**
     * Cached stylesheet transforms, keyed by transform name.
     */
    protected static Hashtable transforms = new Hashtable();
    /**
     * Monitor for the second, locked lookup in getTransform, so only one thread loads and stores a
     * missing transform at a time.
     */
    protected static Object transformLock = new Object();

    // helps filter client parameters from table data parameters
    protected static Vector reservedWords = new Vector();
    static {
        // These names are removed from the data-source parameters in get; output is not listed, so
        // the rawdata value put there is kept.
        reservedWords.addElement("type");
        reservedWords.addElement(PARAM_ASSGT);
        reservedWords.addElement(PARAM_PAGINATION);
        reservedWords.addElement(PARAM_PAGINATION_OFFSET);
        reservedWords.addElement(PARAM_AJAX_UPDATE);
        reservedWords.addElement(PARAM_AJAX_DRILLDOWN);
    }
    
    /**
     * Number of real data rows, excluding any extra rows appended for row drilldown values; the
     * same count covers a header row when firstRowIsColumnNames is set.
     */
    private int rowCount;


    //--------------------------------------------------------------------
    // CONSTRUCTORS
    public TextTableResource() {
        debug("TextTableResource started");
        debugName = "TextTableResource";
        debugFlags = 1048576L;
    }

    //--------------------------------------------------------------------
    // METHODS
    protected static Hashtable mergeHashtables(Hashtable source, Hashtable destination) {
        // Copies every key of source into destination, replacing values under equal keys, and
        // returns destination; every value is cast to String, so a non-String value throws
        // ClassCastException.
        Enumeration e = source.keys();
        String key;
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            destination.put(key, (String) source.get(key));
        }
        return destination;
    }

    /**
     * Returns the table file itself as text/plain, bypassing data retrieval and table generation.
     */
    protected void getTBLFile(Request request, Reply reply) throws Exception {
        reply.setLastModified(lastModified);
        reply.setContentType("text/plain");
        reply.setContent(getContents());
    }

    @Override
    public void get(Request request, Reply reply) throws HTTPException {

        // The lock is released by hand on each return path and after the catch block rather than
        // in a finally block, so any new early return must call releaseReadLock itself.
        acquireReadLock();
        try {
            debug("In Text Table Resource");
         
            String type = request.getParameter("type");
            if (TBL_TYPE.equals(type)) {
                getTBLFile(request, reply);
                releaseReadLock();
                return;
            }
            // Both flags are read before the parameters are copied, so they describe the client
            // request, not the table file.
            boolean assgt = "true".equals(request.getParameter(PARAM_ASSGT));
            boolean outputObj = "object".equals(request.getParameter(PARAM_OUTPUT));
            byte[] out = null;

            debug("load text table properties");
            CaseInsensitiveProperties props = new CaseInsensitiveProperties();
            // The table file body is parsed as a properties list; its keys configure the
            // descriptor below.
            PropertiesLoader.load(props, new StringReader(getContentString()));
            String tableStyleSheet = props.getProperty("tableStyleSheet");

            Hashtable clientParams = new Hashtable();
            // clientParams keeps the untouched request parameters for the descriptor, while
            // dataParams is a separate copy that is trimmed and extended for the data request.
            URLUtil.addParametersToHashtable(request, clientParams);

            Hashtable dataParams = new Hashtable(clientParams);

            // props is the destination, so a request parameter with the same name as a table-file
            // property replaces that property before the descriptor loads it.
            mergeHashtables(dataParams, props);

            TextTableDescriptor ttDescriptor = new TextTableDescriptor();

            ttDescriptor.setClientParams(clientParams);
            // These agent-wide defaults are set before loadProperties, so they are in place while
            // the table file's own properties are read.
            ttDescriptor.setTablePaginationHorizontalAlignDefault(agentContext.getProperty("tablePaginationHorizontalAlignDefault", TextTableDescriptor.ALIGN_CENTER));
            ttDescriptor.setEmptyParametersAsNull(Boolean.valueOf(agentContext.getProperty("EmptyTableParametersAsNull")));

            // loadProperties runs before getResolveStyles and the other descriptor getters below
            // are read.
            ttDescriptor.loadProperties(props);

            if (tableStyleSheet != null && ttDescriptor.getResolveStyles()) {
                ttDescriptor.setTableStyleSheet(tableStyleSheet);
            }

            // set request for rawdata
            dataParams.put(PARAM_OUTPUT, "rawdata");

            // make request to query resource
            String dataSource = ttDescriptor.getTableDataSource();
            // A missing data source ends up in the catch block as a 503 reply with the message
            // prefixed by "Table not generated:".
            if (dataSource == null) {

                throw new Exception("No tableDataSource defined in this table file");
            }


            // add any additional columns needed by drilldown links to the column filter
            String addtlColumns = getAdditionalColumns(ttDescriptor);

            // The drilldown columns are appended after the file's own column filter, so the data
            // source returns them as the last fields of each row, where buildDrilldownExtra and
            // appendBodyRow look for them.
            String colFilter = joinFilters(ttDescriptor.getTableDataColumnFilter(),
                                           addtlColumns);

            if (colFilter != null) {
                dataParams.put("columnFilter", colFilter);
            }

            // Drilldown rows are requested the same way; countRows then subtracts them, so they
            // sit after the rowCount real rows.
            String rowFilter = joinFilters(ttDescriptor.getTableDataRowFilter(),
                                           getAdditionalRows(ttDescriptor));

            if (rowFilter != null) {
                dataParams.put("rowFilter", rowFilter);
            }


            // resolve the data source against the request url
            URL requestURL = null;
            try {
                // The resource's own url is resolved against the request URL; on failure
                // requestURL stays null and later resolution falls back silently.
                requestURL = new URL(request.getURL(), url);
            } catch (Exception e2) {
            }

            try {
                // A relative data source becomes a server path, for example "data.qry" next to
                // "/reports/t.tbl" resolves to "/reports/data.qry"; on any failure the name is
                // used unchanged.
                dataSource = new URL(requestURL, dataSource).getFile();
            } catch (Exception e3) {
            }
           
            // get data from data source, without the reserved client parameters
            debug("get table data");
            // Reserved client parameters such as type and offset are dropped so the data source
            // only sees table data parameters.
            for (int i = 0; i < reservedWords.size(); i++) {
                dataParams.remove(reservedWords.get(i));
            }
            // A null reply or null content throws "No Data", which the catch block turns into
            // "Table not generated: No Data".
            ServerReply serverReply = ServerReplyUtil.getServerReply(dataSource, dataParams);
            if (serverReply == null || serverReply.getContentObject() == null) {

                throw new RuntimeException("No Data");
            }

            Object[][] data = (Object[][]) serverReply.getContentObject();
            
            // countRows must run before the no-data check and before any table building, all of
            // which read rowCount.
            countRows(data, ttDescriptor);

            // check for error (table data received but no data)
            int errorType = ServerGeneratedTable.ERROR_SUCCESS;
            // A single row is only a header when the first row holds column names, so rowCount 1
            // with that flag counts as no data, as does rowCount 0.
            if (rowCount < 1 || (ttDescriptor.firstRowIsColumnNames() && rowCount == 1)) {
                errorType = ServerGeneratedTable.ERROR_NO_DATA;
            }

            // Any missing or unsupported type falls back to HTML; every other valid type that is
            // neither HTML nor CSV is built as FO.
            if (type == null || !FOResource.isValidType(type)) {
                type = HTML_TYPE;
            }
            type = type.toLowerCase();
            Markup markup;
            if (HTML_TYPE.equals(type)) {
                markup = HTML.getDefault();
            } else if (CSV_TYPE.equals(type)) {
                markup = CSV.getDefault();
            } else {
                markup = FO.getDefault();
            }


            StringBuffer outputHTML = null;

            debug("generate table");

            String scroll = ttDescriptor.getTableScroll();

            // Building the request loads the table stylesheet; the last row and column indices are
            // set afterwards and are zero for empty data.
            TableGenerationRequest tReq = new TableGenerationRequest(requestURL, ttDescriptor, markup);
            ttDescriptor.setLastRowIndex(rowCount > 0 ? rowCount - 1 : 0);
            ttDescriptor.setLastColumnIndex(rowCount > 0 && data[0] != null ? data[0].length - 1 : 0);

            String contentType = MimeTypeTable.getMimeType(agentContext, type);

            // The scroll layout is produced only for HTML with tableScroll BOTH; it bypasses
            // pagination and the Ajax options.
            if (scroll != null && scroll.equals("BOTH") && HTML_TYPE.equals(type)) {
                outputHTML = makeScrollTable(data, tReq);
            } else {
                // Pagination needs the descriptor flag, a positive page size and HTML markup, so
                // CSV and FO output always list every row.
                boolean tablePagination = ttDescriptor.isTablePagination() && ttDescriptor.getTablePaginationPageSize() > 0 && tReq.getMarkupGenerator().getMarkup() instanceof HTML;
                // A pageUpdate parameter marks a request from the pagination script (its URL
                // carries pageUpdate=true), which gets an XHTML return wrapped in a root element.
                boolean xhr = tablePagination && ttDescriptor.getClientParam(PARAM_PAGINATION) != null;
                boolean isAjaxUpdate = xhr || ttDescriptor.getClientParam(PARAM_AJAX_UPDATE) != null;
                markup.setXHTMLReturn(xhr);
                markup.setEncodedReturn(isAjaxUpdate);
                outputHTML = makeTable(data, tReq, tablePagination, xhr, isAjaxUpdate);
            }
           
            // get requested return content
            addHeaders(reply, contentType, StringUtil.replaceFileExtension(this.name, type));

            // FO output is rendered by FOResource after non-breaking spaces are turned into plain
            // spaces; HTML and CSV text is sent as bytes directly.
            if (!HTML_TYPE.equals(type)) {
                if (CSV_TYPE.equals(type)) {
                    out = StringUtil.getBytes(outputHTML.toString()); // CSV has no resolve styles
                } else {
                    out = FOResource.render(agentContext, type,
                            FOResource.createPage(outputHTML.toString().replace( '\u00A0', ' '), false, props));
                }
            } else {
                out = StringUtil.getBytes(outputHTML.toString());
            }
            // With assgt the bytes are wrapped in a ServerGeneratedTable XML document, carrying a
            // No Data error when the data check above failed.
            if (assgt) {
                ServerGeneratedTable serverGeneratedTable = new ServerGeneratedTable(out, StringUtil.getIANAEncoding());
                reply.setContentType("text/xml");
                if (errorType != ServerGeneratedTable.ERROR_SUCCESS) {
                    serverGeneratedTable.setErrorType(ServerGeneratedTable.ERROR_NO_DATA);
                    serverGeneratedTable.setError("No Data");
                }
                // The object form returns the wrapper through the reply state and skips
                // setContent, releasing the lock first.
                if (outputObj) {
                    reply.setState("ContentObject", serverGeneratedTable);
                    releaseReadLock();

                    return;
                }
                out = StringUtil.getBytes(serverGeneratedTable.save());
            }
            reply.setContent(out);

        }
        catch (Exception e) {

            // Every failure becomes a 503 reply; an empty message becomes "Unknown error." and the
            // "No Data" message is shown without the line break used for others.
            e.printStackTrace();

            String msg = e.getMessage();
            if (msg == null || msg.trim().length() < 1) {
                msg = "Unknown error.";
            }
            if (msg.equals("No Data")) {
                msg = "Table not generated: No Data";
            } else {
                msg = "Table not generated:<br/>" + msg;
            }
            ReplyUtil.createReplyMessage(reply, 503, msg);
        }
        releaseReadLock();
    }

    /**
     * Example: 12 data rows with columnDrilldownRows "3,5" gives two extra rows, so rowCount is
     * 10.
     */
    private void countRows(Object[][] data, TextTableDescriptor ttDescriptor) {
        int numberOfFields = countAdditionalNumberOfFields(getAdditionalRows(ttDescriptor));
        rowCount = data.length - numberOfFields;
    }

    /**
     * additionalFilters is never null here because both callers pass a StringBuffer result;
     * example: a null filter with "4,7" gives "0*,4,7", and "0,1" with "4" gives "0,1,4".
     */
    private String joinFilters(String ttdFilter, String additionalFilters) {
       
        if (additionalFilters.length() > 0) {
            if (ttdFilter == null) {
                ttdFilter = "0*," + additionalFilters;
            } else {
                ttdFilter += "," +  additionalFilters;
            }
        }
        return ttdFilter;
    }

    /**
     * Convenience entry point for callers with data and a descriptor only: HTML markup and no
     * request URL, so a relative stylesheet cannot be resolved.
     */
    public StringBuffer makeTable(Object[][] data, TextTableDescriptor ttDescriptor) {
        return makeTable(data, new TableGenerationRequest(ttDescriptor, HTML.getDefault()));
    }
    
    /**
     * Recounts rows from this data first, since rowCount may still hold a value from an earlier
     * call; pagination follows the descriptor, and XHTML and Ajax modes stay off.
     */
    public StringBuffer makeTable(Object[][] data, TableGenerationRequest request) {
        countRows(data, request.getTextTableDescriptor());
        return makeTable(data, request, 
                request.getTextTableDescriptor().isTablePagination() && request.getTextTableDescriptor().getTablePaginationPageSize() > 0, 
                false, false);
    }

    /**
     * Builds in this order: optional stylesheet link, pagination wrapper and top pagination, the
     * data table with caption, column elements, header and body rows, then the closing wrapper
     * parts in reverse order.
     */
    protected StringBuffer makeTable(Object[][] data, TableGenerationRequest request, 
        boolean tablePagination, boolean xhr, boolean isAjaxUpdate) {

        TextTableDescriptor ttDescriptor = request.getTextTableDescriptor();
        ttDescriptor.getResolveStyles();
        MarkupGenerator markup = request.getMarkupGenerator();
        debug("Making table");
        
        StringBuffer output = new StringBuffer();
        StringBuffer outerBuff = null;

        // if styles are not going to be resolved and this table is not being returned to a document
        // to be inserted (XHTML)
        if (!markup.getResolveStyles() && !xhr) {
            String tableStyleSheet = ttDescriptor.getTableStyleSheet();
            // Example: page-relative path "reports" and stylesheet "table.css" give
            // "reports/table.css"; a null path or "." leaves the name unchanged.
            if(request.getPageRelativePath() != null && !request.getPageRelativePath().equals(".")) {
                // we have a relative stylesheet url at this point and need to make it complete
                tableStyleSheet = request.getPageRelativePath() + "/" + tableStyleSheet;
            }
            

            if (tableStyleSheet != null) {
                // stylesheet link
                markup.appendBeginElement(output, Markup.STYLESHEET_ELEMENT, null, new String[][] {
                    {"rel", "stylesheet"},
                    {"href", tableStyleSheet},
                    {"type", "text/css"}
                });
            }
        }

        // An XHTML return is wrapped in a <root> element, otherwise the content
        // goes into a div with id = ttDescriptor.getTableID() + "_content"
        if (tablePagination) {
            // Opening and closing tags are chosen by the same two flags, so the wrapper always
            // closes in kind at the end.
            if (xhr) {
                output.append("<root>");
            } else {
                output.append("<div id=\"").append(ttDescriptor.getTableID()).append(
                    "_content\">");
            }
        }

        if (tablePagination) { // table holding the pagination rows and the data table
            output.append("<table cellpadding=\"0\" cellspacing=\"0\">");
        }

        // Pagination rows
        if (tablePagination && ttDescriptor.isTablePaginationAtTop()) {
            makeTablePagination(markup, data, request, output, xhr);
        }

        if (tablePagination) { // cell tag open
            output.append("<tr><td>");
        }

        // the data table is built in its own buffer so it can be made XHTML content
        if(isAjaxUpdate){
        	// The part built so far is kept in outerBuff. The data table is built in a fresh buffer
        	// so that only it passes through ensureXHtmlContent, and idxId and idxHead are offsets
        	// into that fresh buffer.
        	outerBuff = output;
        	output = new StringBuffer();
        }
        
        // idxId marks where the table element begins in the current buffer; a caption that may not
        // sit inside a table is inserted there.
        int idxId = output.length();
        markup.appendBeginElement(output, Markup.TABLE_ELEMENT,
            ttDescriptor.getTableStyle(),
            new String[][] {
                {"id", ttDescriptor.getTableID()},
                {"name", ttDescriptor.getTableName()}
        });

        // the caption goes inside the table when the markup allows it,
        // otherwise just before the table element.
        String caption = ttDescriptor.getTableCaption();
        StringBuffer capBuff = new StringBuffer();
        if (caption != null) {
            markup.appendElement(capBuff, Markup.TABLE_CAPTION_ELEMENT, caption, ttDescriptor.getTableCaptionStyle());
        }
        
        // The caption is placed after the table start tag when the table element allows captions,
        // otherwise before the table; if the markup has no table element, the caption is dropped.
        Element elCaption = markup.getMarkup().getElement(Markup.TABLE_ELEMENT);
        if (elCaption != null) {
           output.insert(elCaption.isValidElement(Markup.TABLE_CAPTION_ELEMENT) ? 
                            output.length() : idxId, capBuff.toString());
        }
           
         
        // thead
        int idxHead = output.length();
        
        appendColumnHeaderRow(data, request, output, true, 0, null);
        
        markup.appendBeginElement(output, Markup.TABLE_BODY_ELEMENT);

        // output rows
        int lineNbr = 0;
    	int beginRow = 0;
    	int lastRow = rowCount;
        
        // Loading the paginated rows
        if (tablePagination) {
            // Paginated
            beginRow = ttDescriptor.getFirstRowIndex();

            if(ttDescriptor.firstRowIsColumnNames())
            	beginRow++;

            // Example: first index 20 with a header row gives beginRow 21; page size 10 makes
            // lastRow 31, cut down to rowCount if fewer rows exist.
            lastRow = beginRow + ttDescriptor.getTablePaginationPageSize();

            if (lastRow > rowCount) {
            	lastRow = rowCount;
            }

            // Append the body of the Paginated information
            for (int rowNum = beginRow; rowNum < lastRow; rowNum++) {
            	
            	// Line numbers count only rows enabled for numbering and restart from 1 on each
            	// page, since lineNbr starts at 0 per call.
            	if (ttDescriptor.lineNumberingEnabled() && ttDescriptor.lineNumberEnabledForRow(rowNum)) {
            		lineNbr++;
            	}
            	
				appendBodyRow(data, request, rowNum, lineNbr, output, true, 0, null, -1);
            }
        } else {
            // not paginated
            debug("doing rows");

            int rowNbr = 0;
            
            if( ttDescriptor.firstRowIsColumnNames())
             rowNbr = 1;

            // Rows from rowCount onward are drilldown rows and are never shown.
            for (int rowNum = rowNbr; rowNum < rowCount; rowNum++) {
                if (ttDescriptor.lineNumberingEnabled() && ttDescriptor.lineNumberEnabledForRow(rowNum)) {
                    lineNbr++;
                }
                appendBodyRow(data, request, rowNum, lineNbr, output, true, 0, null, -1);
            }
        }

        // insert the column elements before the header row
        int cols = countAdditionalNumberOfFields(getAdditionalColumns(ttDescriptor));
        Element temp = markup.getMarkup().getElement(Markup.TABLE_COLUMN_ELEMENT);

        if (temp != null) {
            StringBuffer columnCode = new StringBuffer();
            // One column element per shown column: row width minus drilldown columns, plus one for
            // line numbers; accounting currency columns get two because appendCell writes a
            // separate "$" cell. Example: 5 fields, 1 drilldown column, numbering on gives 5.
            for (int x = 0; rowCount >= 1 && x < (data[0].length + (ttDescriptor.lineNumberingEnabled() ? 1 : 0)) - cols; ++x) {
                for (int i = 0; i < (ttDescriptor.isAccountingCurrencyColumn(x) ? 2 : 1); i++) {
                    markup.appendElement(columnCode, Markup.TABLE_COLUMN_ELEMENT, "");
                }
            }
            // Inserted at idxHead so the column elements precede the header row; in Ajax mode
            // idxHead is an offset in the fresh buffer, which is why it is taken after the swap.
            output.insert(idxHead, columnCode.toString());


        }
        markup.appendEndElement(output, Markup.TABLE_BODY_ELEMENT);
        markup.appendEndElement(output, Markup.TABLE_ELEMENT);
        
        // the data table is appended as XHTML content
        if(isAjaxUpdate){
        	// Only the data table passes through ensureXHtmlContent; the outer wrapper kept in
        	// outerBuff is then continued.
        	outerBuff.append(markup.ensureXHtmlContent(output.toString()));
        	output = outerBuff;
        }
        
        
        // Closing steps mirror the opening ones: cell, bottom pagination, outer table, then root
        // or div.
        if (tablePagination) { // cell tag closing
            output.append("</td></tr>");
        }

        if (tablePagination && ttDescriptor.isTablePaginationAtBottom()) {
            makeTablePagination(markup, data, request, output, xhr);
        }

        if (tablePagination) { // </table> tag closing
            output.append("</table>");
        }

        if (tablePagination) {
            if (xhr) {
                output.append("</root>");
            } else {
                output.append("</div>");
            }
        }

        return output;
    }
   
    /**
     * Writes one pagination row with First, Previous, page numbers, Next and Last links whose
     * javascript calls pass row offsets; it writes nothing when everything fits on one page.
     * Callers only use it when the page size is positive.
     */
    public void makeTablePagination(MarkupGenerator markup, Object[][] data, 
        TableGenerationRequest request, StringBuffer output, boolean xhtmlReturn) {

        TextTableDescriptor ttDescriptor = request.getTextTableDescriptor();

        Hashtable clientParams = ttDescriptor.getClientParams();
        if(clientParams == null) {
            clientParams = new Hashtable();
        }
        // Keeps the pagination URL from asking for wrapped or object output, or for this page's
        // offset, which the script appends for the page it goes to.
        clientParams.remove(PARAM_ASSGT);
        // Removed so the pagination URL does not ask for wrapped or object output, or carry this
        // page's offset.
        clientParams.remove(PARAM_OUTPUT);
        clientParams.remove(PARAM_PAGINATION_OFFSET);

        // 1. Get the information we need to use on the HTML Pagination
        int totalRows = this.rowCount;

        // Header rows are not counted as pages' content.
        if (ttDescriptor.firstRowIsColumnNames())
            totalRows--;

        int numRowsPerPage = ttDescriptor.getTablePaginationPageSize();
        // Rounds up: 23 rows at 10 per page gives 2, then 3 pages.
        int totalPages = totalRows / numRowsPerPage;
        if (totalPages * numRowsPerPage < totalRows) {
            totalPages++;
        }

        // The page number comes from the first row index: index 20 at 10 per page is page 3.
        int currentPage = ttDescriptor.getFirstRowIndex() /
                         (ttDescriptor.getTablePaginationPageSize()) + 1;

        int startLoop = 1;
        int endLoop = totalPages;

        if (totalPages > 1) { // we should show the pagination

            // The page-number window is centred on the current page. Example: 5 of 12 pages at
            // page 3 gives 1 to 5; at page 11 the end 13 is clamped to 12 and the start moves to
            // 8.
            int numPages = ttDescriptor.getTablePaginationPagesNum();
            if (numPages > 0 && numPages < totalPages) {
                startLoop = currentPage - numPages / 2;
                if (startLoop < 1)
                    startLoop = 1;

                endLoop = startLoop + numPages - 1;
                if (endLoop > totalPages) {
                    endLoop = totalPages;
                    startLoop = endLoop - numPages + 1;
                }
            }

            //
            // Add the Paging information
            // Create a ROW to put the Pagination information
            //
            
            output.append("<tr><td align=\"")
            .append(ttDescriptor.getTablePaginationHorizontalAlign()).append(
                        "\">");
            markup.appendBeginElement(output, Markup.TABLE_ELEMENT,
                ttDescriptor.getTablePaginationStyle(), new String[][] {
                { "cellspacing", "0" },
                { "cellpadding", "0" }
            });
            markup.appendBeginElement(output, Markup.TABLE_ROW_ELEMENT);

            // First
            if (ttDescriptor.isTablePaginationFirstEnabled() && numPages > 0 &&
                numPages < totalPages) {
                markup.appendBeginElement(output, Markup.TABLE_CELL_ELEMENT,
                                          ttDescriptor.
                                          getTablePaginationFirstStyle());
                // On page 1 the label is plain text, otherwise a link to offset 0.
                if (currentPage > 1) {
                    markup.appendBeginElement(output, Markup.HYPERLINK_ELEMENT,
                                              ttDescriptor.
                                              getTablePaginationFirstStyle(),
                                              new String[][] {
                                              { "href", "javascript:" + ttDescriptor.getTableID() + "_goto(0)" }
                    });
                    output.append(Util.formatForHtml(ttDescriptor.
                        getTablePaginationFirstLabel()));
                    markup.appendEndElement(output, Markup.HYPERLINK_ELEMENT);
                } else {
                    output.append(Util.formatForHtml(ttDescriptor.
                        getTablePaginationFirstLabel()));
                }
                markup.appendEndElement(output, Markup.TABLE_CELL_ELEMENT);

                // Add the &nbsp; between td
                output.append("<td>&#160;</td>");
            }

            // Previous
            if (ttDescriptor.isTablePaginationPreviousEnabled()) {
                markup.appendBeginElement(output, Markup.TABLE_CELL_ELEMENT,
                                          ttDescriptor.
                                          getTablePaginationPreviousStyle());
                if (currentPage > 1) {
                    markup.appendBeginElement(output, Markup.HYPERLINK_ELEMENT,
                                              ttDescriptor.
                                              getTablePaginationPreviousStyle(),
                                              new String[][] {
                                              { "href", "javascript:" + ttDescriptor.getTableID() + "_goto(" + (currentPage -
                                              2) * numRowsPerPage + ")" }
                    });

                    output.append(Util.formatForHtml(ttDescriptor.
                        getTablePaginationPreviousLabel()));
                    markup.appendEndElement(output, Markup.HYPERLINK_ELEMENT);
                } else {
                    output.append(Util.formatForHtml(ttDescriptor.
                        getTablePaginationPreviousLabel()));
                }
                markup.appendEndElement(output, Markup.TABLE_CELL_ELEMENT);
            }

            // Add Pages
            for (int x = startLoop; x <= endLoop; x++) {
                output.append("<td>&#160;</td>");

                if (x == currentPage) {
                    markup.appendBeginElement(output, Markup.TABLE_CELL_ELEMENT,
                                              ttDescriptor.
                                              getTablePaginationSelectedIndexStyle());
                    output.append(x);
                    markup.appendEndElement(output, Markup.TABLE_CELL_ELEMENT);
                } else {
                    markup.appendBeginElement(output, Markup.TABLE_CELL_ELEMENT,
                                              ttDescriptor.
                                              getTablePaginationIndexStyle());
                    markup.appendBeginElement(output, Markup.HYPERLINK_ELEMENT,
                                              ttDescriptor.
                                              getTablePaginationIndexStyle(),
                                              new String[][] {
                                              { "href", "javascript:" + ttDescriptor.getTableID() + "_goto(" + (x -
                                              1) * numRowsPerPage + ")" }
                    });
                    output.append(x);
                    markup.appendEndElement(output, Markup.HYPERLINK_ELEMENT);
                    markup.appendEndElement(output, Markup.TABLE_CELL_ELEMENT);
                }
            }

            // Next
            if (ttDescriptor.isTablePaginationNextEnabled()) {
                output.append("<td>&#160;</td>");
                markup.appendBeginElement(output, Markup.TABLE_CELL_ELEMENT,
                                          ttDescriptor.
                                          getTablePaginationNextStyle());
                // Example: page 3 at 10 rows per page links to offset 30, the start of page 4.
                if (currentPage < totalPages) {
                    markup.appendBeginElement(output, Markup.HYPERLINK_ELEMENT,
                                              ttDescriptor.
                                              getTablePaginationNextStyle(),
                                              new String[][] {
                                              { "href", "javascript:" + ttDescriptor.getTableID() + "_goto(" + (currentPage) *
                                              numRowsPerPage + ")" }
                    });
                    output.append(Util.formatForHtml(ttDescriptor.
                        getTablePaginationNextLabel()));
                    markup.appendEndElement(output, Markup.HYPERLINK_ELEMENT);
                } else {
                    output.append(Util.formatForHtml(ttDescriptor.
                        getTablePaginationNextLabel()));
                }
                markup.appendEndElement(output, Markup.TABLE_CELL_ELEMENT);
            }

            // Last
            if (ttDescriptor.isTablePaginationLastEnabled() && numPages > 0 &&
                numPages < totalPages) {
                output.append("<td>&#160;</td>");
                markup.appendBeginElement(output, Markup.TABLE_CELL_ELEMENT,
                                          ttDescriptor.
                                          getTablePaginationLastStyle());
                // The last page starts at (totalPages - 1) times the page size, so 3 pages of 10
                // give offset 20.
                if (currentPage < totalPages) {
                    markup.appendBeginElement(output, Markup.HYPERLINK_ELEMENT,
                                              ttDescriptor.
                                              getTablePaginationLastStyle(),
                                              new String[][] {
                                              { "href", "javascript:" + ttDescriptor.getTableID() + "_goto(" + (totalPages -
                                              1) * numRowsPerPage + ")" }
                    });
                    output.append(Util.formatForHtml(ttDescriptor.
                        getTablePaginationLastLabel()));
                    markup.appendEndElement(output, Markup.HYPERLINK_ELEMENT);
                } else {
                    output.append(Util.formatForHtml(ttDescriptor.
                        getTablePaginationLastLabel()));
                }
                markup.appendEndElement(output, Markup.TABLE_CELL_ELEMENT);
            }

            markup.appendEndElement(output, Markup.TABLE_ROW_ELEMENT);
            markup.appendEndElement(output, Markup.TABLE_ELEMENT);

            // The script is added only when the request lacks pageUpdate; its URL carries
            // pageUpdate=true, so the requests it makes come back as XHTML fragments without a
            // second copy of the script.
            if (clientParams.get(PARAM_PAGINATION) == null) {

                clientParams.put(PARAM_PAGINATION, "true");
                // The script URL is this request's path plus a query string of the remaining
                // client parameters.
                String url = request.getURL().getPath() +
                    Util.createQueryString(clientParams, (Hashtable) null);
                Hashtable scriptParameters = new Hashtable();
                scriptParameters.put(TABLEURL_VAR, url);
            
                // The embedded template is used when the descriptor has its own table id; the
                // TABLEID placeholder in either template is then replaced by the id.
                StringBuffer load = ttDescriptor.hasTableID()? 
                    loadServerFile("PaginationScriptEmbedded.html", scriptParameters): 
                    loadServerFile("PaginationScript.html", scriptParameters);
                
                // get the appropriate id for Pagination
                output.append(StringUtil.replace(TABLEID_VAR,
                            ttDescriptor.getTableID(), load.toString()));
            } 
            output.append("</td></tr>");
        } 
    }

    /**
     * Public hook for the style of one cell; appendCell calls it for every cell, so overriding it
     * restyles the body.
     */
    public String getStyle(int row, int col, TextTableDescriptor ttDescriptor) {
        return ttDescriptor.getStyle(row, col);
    }

    /**
     * Writes one body cell: an optional "$" cell for accounting currency columns, then the
     * formatted value, as a drilldown link when one applies, with a row span when repeat is above
     * 1.
     */
    private void appendCell(Object celldata,
                            TableGenerationRequest request,
                            int col,
                            int row,
                            StringBuffer output,
                            Object rowLabel, Object columnLabel, int repeat, Object[][] data) {

        TextTableDescriptor ttDescriptor = request.getTextTableDescriptor();
        MarkupGenerator markup = request.getMarkupGenerator();

        String cellStyle = getStyle(row, col, ttDescriptor);

        // Each cell after the first is preceded by the markup's column divider.
        if (col > 0)
            output.append(markup.getMarkup().getColumnDivider());

        // Accounting currency values take two cells: a left-aligned "$" cell here and the value
        // cell below, matching the double column element and the two-column header span.
        if (ttDescriptor.isAccountingCurrencyColumn(col)) {
            markup.appendBeginElement(output, Markup.TABLE_CELL_ELEMENT, cellStyle, new String[][] { { markup.getAttributeName(Markup.TABLE_CELL_ELEMENT, Element.ALIGNMENT_ATTRIBUTE), "left" }});
            markup.appendElement(output, Markup.TABLE_CELL_CONTENT_ELEMENT, Markup.TABLE_CELL_ELEMENT, "$", null, new String[][] { { markup.getAttributeName(Markup.TABLE_CELL_CONTENT_ELEMENT, Element.ALIGNMENT_ATTRIBUTE), "left" }});
            markup.appendEndElement(output, Markup.TABLE_CELL_ELEMENT);
        }

        // A target URL is dropped for cells where the descriptor disables drilldown.
        String drilldown = ttDescriptor.getTargetURL(row, col);
        if (drilldown != null) {
            if (ttDescriptor.isDrilldownDisabled(row, col))
                drilldown = null;
        }

        // skip cells already covered by a distinct value
        if (ttDescriptor.getColumnDistinctEnabled(col)) {
            if (celldata != null && !celldata.equals("")) {
                // checkColumnDistinct returning null or empty means the value is covered by a row
                // span from an earlier row, so no cell is written.
                String distinct = ttDescriptor.checkColumnDistinct(celldata.
                    toString(), col);
                if (distinct == null || distinct.equals("")) {
                        return;
                }
            }

        }

        // Formatting happens before the link is built, so the link text is the formatted value
        // while DATA_VARIABLE gets the raw cell data.
        String value = formatCell(celldata, request, row, col);

        // Add rowspan if needed
        if (repeat > 1)
            markup.appendBeginElement(output, Markup.TABLE_CELL_ELEMENT, cellStyle, new String[][] { { markup.getAttributeName(Markup.TABLE_CELL_ELEMENT, Element.ROWS_SPANNED_ATTRIBUTE), repeat + "" }});
        else
            markup.appendBeginElement(output, Markup.TABLE_CELL_ELEMENT, cellStyle);

        markup.appendBeginElement(output, Markup.BLOCK_CONTAINER_ELEMENT, "overflow=\"hidden\"");
        // buildCellLink returns null when there is no target URL, and the plain value is written
        // instead.
        String linkString = buildCellLink(value, celldata, row, col, drilldown, rowLabel, columnLabel, request,data);

        if (linkString != null) {
            markup.appendBeginElement(output, Markup.TABLE_CELL_CONTENT_ELEMENT);
            output.append(linkString);
            markup.appendEndElement(output, Markup.TABLE_CELL_CONTENT_ELEMENT);
        } else
            markup.appendElement(output, Markup.TABLE_CELL_CONTENT_ELEMENT, Markup.TABLE_CELL_ELEMENT, value, null);

        markup.appendEndElement(output, Markup.BLOCK_CONTAINER_ELEMENT);
        markup.appendEndElement(output, Markup.TABLE_CELL_ELEMENT);
    }

    /**
     * Replaces DRILLDOWN_EXTRA in the link template with createArray('<encoded name=value
     * pairs>'), followed by the Ajax flag; the pairs take values from the drilldown columns and
     * rows of this cell's row and column.
     */
    private String buildDrilldownExtra(Object[][] data, String drillDownHREF, String columnDrilldownVars, String columnDrilldownCols, TextTableDescriptor desc, int row, boolean isDrilldownAjax, int col) {
       
    	if (data == null){
    		return StringUtil.replace("DRILLDOWN_EXTRA", null, drillDownHREF);
    	}

    	StringBuffer sb = new StringBuffer("");

    	StringTokenizer cols = new StringTokenizer(columnDrilldownCols, ",", false);
    	StringTokenizer vars = new StringTokenizer(columnDrilldownVars, ",", false);

    	// The drilldown columns sit at the end of each row, so the first one is at row width minus
    	// their count; example: 8 fields with 2 drilldown columns start at index 6.
    	int n = countAdditionalNumberOfFields(getAdditionalColumns(desc));
    	
    	int startColumn = data[0].length - n;

		// For each COL selected
		// Append the VAR and COL value selected on the table on the URL
    	while (cols.hasMoreTokens() && vars.hasMoreTokens()) {
    		// Column tokens only limit how many variables are read; each variable takes the next
    		// drilldown column in order, whatever number the token holds.
    		cols.nextToken(); // Get the token and do nothing

    		// row is never negative here because buildCellLink passes 0 for header cells.
    		URLUtil.appendNameValuePairEncodedWithCharacterEncoding(sb, vars.nextToken(), String.valueOf(data[row][startColumn]));

    		startColumn++;
    	}

    	// For each ROW selected
    	// Append the VAR and ROW value selected on the table to the URL
    	String drilldownRows = desc.getColumnDrilldownRows();
    	String drilldownRowVars = desc.getColumnDrilldownRowsVars();

    	// If drilldown property columnDrilldownRows and columnDrilldownRowsVars are specified
    	if(drilldownRows !=null && drilldownRowVars != null) {
    		// with line numbering the data column is one less than the table column
    		if(desc.lineNumberingEnabled())
    			col--;
    		
    		cols = new StringTokenizer(drilldownRows, ",", false); 
        	vars = new StringTokenizer(drilldownRowVars, ",", false);
        	
    		// Drilldown rows follow the rowCount real rows; example: 12 data rows with 2 drilldown
    		// rows read data[10][col] and data[11][col].
    		int startRow = rowCount;
    		
    		while (cols.hasMoreTokens() && vars.hasMoreTokens()) {
                cols.nextToken(); // Get the token and do nothing
                URLUtil.appendNameValuePairEncodedWithCharacterEncoding(sb, vars.nextToken(), String.valueOf(data[startRow][col]));
    			startRow++;
    		}
    	}

        // The whole name=value string is URL-encoded once more as it becomes a quoted argument of
        // createArray.
        return StringUtil.replace("DRILLDOWN_EXTRA", "createArray('" + URLUtil.encode(sb.toString()) + "'), " + isDrilldownAjax, drillDownHREF);
    }
   
    /**
     * Counts comma-separated entries: "3,5,9" gives 3, null or empty gives 0; entries are not
     * checked, so "3,,5" also gives 3.
     */
    protected int countAdditionalNumberOfFields(String columnFilter){ 
     
        if( columnFilter != null && columnFilter.length() != 0){

           int commaCount = 0;
           for (int i = 0; i < columnFilter.length(); i++) {
               if (columnFilter.charAt(i) == ',') {
                   commaCount++;
               }
           }

           return commaCount + 1;
        }

        return 0;
    }

    /**
     * Get the comma separated list of additional columns that will be referenced by links
     * in the table.
     */ 
    protected String getAdditionalColumns(TextTableDescriptor desc) {
        StringBuffer sb = new StringBuffer();
        appendColumnNumbers(desc.getColumnDrilldownCols(), sb);
        appendColumnNumbers(desc.getColumnHeaderDrilldownCols(), sb);
        appendColumnNumbers(desc.getRowDrilldownCols(), sb);
        appendColumnNumbers(desc.getCellDrilldownCols(), sb);
        return sb.toString();
    }

    /**
     * Get the comma separated list of additional rows that will be referenced by links
     * in the table.
     */ 
    protected String getAdditionalRows(TextTableDescriptor desc) {
        StringBuffer sb = new StringBuffer();
        appendColumnNumbers(desc.getColumnDrilldownRows(), sb);
        return sb.toString();
    }

    /**
     * Appends trimmed integer tokens to sb that it does not hold yet; example: sb "3,5" and cols
     * "5, 7,x" give "3,5,7", with "x" logged and skipped.
     */
    private void appendColumnNumbers(String cols, StringBuffer sb) {
        if(cols != null && cols.length() > 0) {
            StringTokenizer st = new StringTokenizer(cols, ",", false);
            String v;
            while(st.hasMoreTokens()) {
                v = st.nextToken().trim();
                // Wrapping both sides in commas makes the test match whole entries, so "5" is not
                // found inside "15".
                if(("," + sb + ",").indexOf("," + v + ",") == -1) {
                    try {
                        Integer.parseInt(v);
                        sb.append(sb.length() > 0 ? "," : "").append(v);
                    } catch(NumberFormatException e) {
                        debug("Invalid value in cell drilldown parameter: " + v);
                    }

                }
            }
        }
    }

    /**
     * Builds the hyperlink for a cell or header, or returns null when targetURL is null. The
     * drilldown kind is chosen by the first marker found, in the order COL, COLHEADER, ROW, CELL;
     * its variable and column lists feed the DRILLDOWN_EXTRA argument, then the placeholder
     * variables are filled in.
     */
    private String buildCellLink(String value, Object celldata, int row, int col, String targetURL,
                                 Object rowLabel, Object columnLabel,
                                 TableGenerationRequest request,  Object[][] data) {
        // check for cell link
        if (targetURL == null) {
            return null;
        }
        
        int isAjaxable = 0;
        TextTableDescriptor desc = request.getTextTableDescriptor();
        String columnDrilldownVars=null;
        String columnDrilldownCols=null;
        
        if (targetURL.indexOf(",\'COL\',") > -1)
        {
        	columnDrilldownVars = desc.getColumnDrilldownVars();
        	columnDrilldownCols = desc.getColumnDrilldownCols();
            isAjaxable = 1;
        }

        else if (targetURL.indexOf(",\'COLHEADER\',") > -1)
        {
        	columnDrilldownVars = desc.getColumnHeaderDrilldownVars();
        	columnDrilldownCols = desc.getColumnHeaderDrilldownCols();
        	isAjaxable = 1;
        }
        
        else if (targetURL.indexOf(",\'ROW\',") > -1)
        {
        	columnDrilldownVars = desc.getRowDrilldownVars();
        	columnDrilldownCols = desc.getRowDrilldownCols();
            isAjaxable = 1;
        }
        
        else if (targetURL.indexOf(",\'CELL\',") > -1)
        {
        	columnDrilldownVars = desc.getCellDrilldownVars();
        	columnDrilldownCols = desc.getCellDrilldownCols();
            isAjaxable = 1;
        }
       
        boolean isAjaxDrilldown = false;
    	// The Ajax drilldown flag comes from a client parameter read with Boolean.valueOf, so any
    	// value except "true" in any letter case means false.
    	if (request.getTextTableDescriptor().getClientParam(PARAM_AJAX_DRILLDOWN) != null) {
            isAjaxDrilldown = Boolean.valueOf(request.getTextTableDescriptor().getClientParam(PARAM_AJAX_DRILLDOWN));
        }
    	
        String drillDownHREF;
    	// Extra values are only gathered when a marker matched and the descriptor gives both
    	// lists; otherwise the argument becomes "null, <flag>".
    	if (isAjaxable == 1 && columnDrilldownCols!=null && columnDrilldownVars!=null){
    		drillDownHREF = buildDrilldownExtra(data, targetURL, columnDrilldownVars, columnDrilldownCols, desc, row<0?0:row, isAjaxDrilldown, col);
    	}else{
    		drillDownHREF = StringUtil.replace("DRILLDOWN_EXTRA", "null, " + isAjaxDrilldown, targetURL);
    	}

        // Row and column numbers are inserted as they are, while data, labels and the table id are
        // URL-encoded; a header cell has row -1, and a null cell becomes the text "null".
        drillDownHREF = replaceConsideringSingleQuotes("ROW_VARIABLE", String.valueOf(row), drillDownHREF, false);
        drillDownHREF = replaceConsideringSingleQuotes("COLUMN_VARIABLE", String.valueOf(col), drillDownHREF, false);
        drillDownHREF = replaceConsideringSingleQuotes("DATA_VARIABLE", String.valueOf(celldata), drillDownHREF, true);
        drillDownHREF = replaceConsideringSingleQuotes("ROW_HEADER_VARIABLE", String.valueOf(rowLabel), drillDownHREF, true);
        drillDownHREF = replaceConsideringSingleQuotes("COLUMN_HEADER_VARIABLE", String.valueOf(columnLabel), drillDownHREF, true);
        String ID = request.getTextTableDescriptor().getTableID();
        drillDownHREF = replaceConsideringSingleQuotes("ID_VARIABLE", ID == null?"":ID, drillDownHREF, true);
        StringBuffer output = new StringBuffer();
        MarkupGenerator markup = request.getMarkupGenerator();
        // The finished href is passed through the markup's getURLValue before it becomes the
        // link's reference attribute.
        markup.appendElement(output, Markup.HYPERLINK_ELEMENT, value, desc.getTableLinkStyle(),
                             new String[][] { { markup.getAttributeName(Markup.HYPERLINK_ELEMENT, Element.REFERENCE_ATTRIBUTE), markup.getMarkup().getURLValue(drillDownHREF) } });
        return output.toString();
    }
    
    /**
     * Replace the given variable with the replacement string in the string buffer.
     * If an extra set of quotes exists around the variable value then make sure we
     * preserve those quotes in the output.
     */
    protected String replaceConsideringSingleQuotes(String variable, String replacement, String buffer, boolean encode) {
        if(variable == null || replacement == null || buffer == null)
            return buffer;
            
        // lastAppended is the first index of buffer not yet copied to temp; each pass copies up to
        // the next match and then writes the replacement.
        int lastAppended = 0;
        int index = 0;
        int numQuotes;
        int prevIdx;
        int idx;
        StringBuffer temp = new StringBuffer();
        String escRepl = null;
        String realRepl;

        // Have to cycle over where we can replace the string b/c it may not always be be required.
        while((index = buffer.indexOf(variable, lastAppended)) != -1) {
            // Get everything that wasn't going to change
            temp.append(buffer.substring(lastAppended, index));
            // Quotes are counted over everything written so far, replacements included, so an odd
            // count means the match sits inside a single-quoted literal.
            prevIdx = 0;
            numQuotes = 0;
            // count up the unescaped quotes written so far.
            while((idx = temp.indexOf("'", prevIdx)) != -1) {
                // if this quote isn't escaped
                if((idx == 0) || (temp.charAt(idx - 1) != '\\')) numQuotes++;
                prevIdx = idx + 1;
            }

            // If we have an even number of quotes, that means we are not inside of a set (i.e. 'this')
            // add in the next replacement.
            if(numQuotes % 2 == 0) {
                // Example: in f('DATA_VARIABLE') the text before the match holds one quote, so
                // "O'Neil" is written as O\'Neil; outside quotes it is written unchanged.
                realRepl = replacement;
            } else if(escRepl == null) {
                // create the escaped replacement (if we haven't already done so.)
                realRepl = StringUtil.replace("'", "\\'", replacement);
                // The escaped form is computed once and reused for later matches.
                escRepl = realRepl;
            } else {
                // use the previously escaped replacement
                realRepl = escRepl;
            }

            temp.append(encode ? URLUtil.encode(realRepl) : realRepl);

            // indicate that the next thing we have to add is from after the variable this time.
            lastAppended = index + variable.length();
        }

        // if we didn't process up to the end of the buffer make sure we include the rest.
        if(lastAppended < buffer.length()) {
            temp.append(buffer.substring(lastAppended));
        }

        return temp.toString();
    }
    
    /**
     * Reads the format type or pattern that a CSS class defines for table cells, filling the
     * request's caches on first use; the type comes back upper-cased, and "" when the class
     * defines nothing for the mode.
     */
    private String getFormatValue(String cssClassName, TableGenerationRequest request, int mode) {
        
        Hashtable formatTypes = request.getFormatTypes();
        Hashtable formats = request.getFormats();
        // Both caches are created together, so a non-null type cache means the pattern cache
        // exists too.
        if (formatTypes == null) {
            formatTypes = new Hashtable();
            formats = new Hashtable();
            request.setFormatTypes(formatTypes);
            request.setFormats(formats);
        }
        
        if (formatTypes.get(cssClassName) == null) {       
            loadFormatStyle(cssClassName, request);
        }
        
        if (mode == FORMAT_TYPE_MODE) {
            String formatType = (String) formatTypes.get(cssClassName);
            if (formatType != null)
                return formatType.toUpperCase();
        }
        
        if (mode == FORMAT_PATTERN_MODE) {
            String format = (String) formats.get(cssClassName);
            if (format != null)
                return format;     
        }
      
        return "";
    }
    
    /**
     * Only the format-type and format-pattern properties of the class are cached; quotes around a
     * pattern are removed.
     */
    private void loadFormatStyle(String cssClassName, TableGenerationRequest request) {
        
        MarkupGenerator markup = request.getMarkupGenerator();
        Hashtable formatTypes = request.getFormatTypes();
        Hashtable formats = request.getFormats();
      
        String cssAttributes[][] = markup.getCSSAttributes(Markup.TABLE_CELL_ELEMENT, false, cssClassName, false);
        if (cssAttributes == null) return ;
        
        for(int aux = 0; aux < cssAttributes.length; aux++) {
            if (cssAttributes[aux][ 0 ].trim().equalsIgnoreCase("format-type")) {
                formatTypes.put(cssClassName, cssAttributes[aux][ 1 ]);
            } else if (cssAttributes[aux][ 0 ].trim().equalsIgnoreCase("format-pattern")) {
                formats.put(cssClassName, stripQuotes(cssAttributes[aux][ 1 ].trim()));
            }
        }    
        
    }

    /**
     * Removes at most one leading and one trailing double quote, so "\"#,##0.00\"" becomes
     * #,##0.00.
     */
    private String stripQuotes(String format) {
        String s = format;
        if (s.startsWith("\"")) {
            s = s.substring(1);
        }
        if (s.endsWith("\"")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
    
    /**
     * Turns one cell value into text. A format class on the cell takes precedence over the
     * descriptor's column format. Values are then treated as dates, as numbers formatted by type,
     * or as plain text, with null values replaced by the column's null value and format.
     */
    public String formatCell(Object value, TableGenerationRequest request, int rowNum, int colNum) {
        
        TextTableDescriptor ttDescriptor = request.getTextTableDescriptor();      
        String formatClass = ttDescriptor.getFormatStyle(rowNum, colNum);
        
        String formatType = "";
        String format = "";
        if (formatClass != null) {
           formatType = getFormatValue(formatClass, request, FORMAT_TYPE_MODE);
           format = getFormatValue(formatClass, request, FORMAT_PATTERN_MODE);
                 
        } else { // take the information from the table descriptor             
            formatType = ttDescriptor.getFormatType(rowNum, colNum); // describes the property columnFormat.x
            format = ttDescriptor.getFormat(rowNum, colNum);                              // as type and format                                    
        }
        
        // PASSTHRU returns the value's own text with no formatting or null handling.
        if (formatType.equals("PASSTHRU")) {
            return value.toString();
        }

        // Test if date 
        boolean date = false;
        // A value that already is a Date is formatted as a date whatever the format type says.
        if (formatType.equalsIgnoreCase("date") || formatType.equalsIgnoreCase("simpledate") || value instanceof Date)
            date = true;

        if (date) {
            //------------ date ---------------------------------
            Date theDate = null;
            if (value instanceof Date) {
                theDate = (Date) value;
            } else {
                try {
                    // Patterns are separated by semicolons and all of them are tried, so the last
                    // one that parses wins; the descriptor's list takes precedence over the
                    // DateFormats runtime property.
                    String patterns = ttDescriptor.getParseDateFormat();
                    if (patterns == null)
                        patterns = RuntimeProperties.getNewProperties().getProperty("DateFormats");

                    if (patterns != null) {
                        StringTokenizer st = new StringTokenizer(patterns, ";");
                        while (st.hasMoreTokens()) {
                            String pattern = st.nextToken();
                            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                            try {
                                theDate = sdf.parse(value.toString());
                            } catch (Exception e) {
                            }
                        }
                    }
                    // When no pattern parses, the deprecated Date(String) constructor is tried; if
                    // that throws too, the raw text is returned below.
                    if (theDate == null)
                        theDate = new Date(value.toString());
                    
                } catch (Exception e) {
                    debug("Could not format " + value + " as type date");
                }
            }

            // With no format pattern a parsed date uses Date.toString.
            if (theDate == null) // date couldn't be parsed?  just return string
                return value.toString();
            else if (format == null || format.length() == 0) // date parsed, but no format specified? use default
                return theDate.toString();

            // return formatted date
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.format(theDate);
        } else { //------------ number -------------------------------
            Object data = value;
            try {
                // For every type except STRING, strings are converted to Double; text that is not
                // a number keeps its value and loses its pattern, so "abc" is printed with "%s".
                if (!formatType.equals("STRING")) {
                    // Recognizing number 
                    if (!(data instanceof Number) && data instanceof String) {
                        data = new Double((String)data);
                    } 
                } else {
                    // For STRING, the literal text "null" in any letter case counts as a missing
                    // value.
                    if (data!=null && 
                        data instanceof String &&
                        ((String)data).equalsIgnoreCase("null")) {
                        data=null;
                    }
                }
            } catch (java.lang.NumberFormatException nfe) {
                data=value;
                format=null;
            } catch (Exception e) {
                debug("Problems converting data object to format type " + e);
            }

            // Missing values use the column's null format and null value, which may themselves be
            // numbers.
            if (data == null) {
                format = ttDescriptor.getColumnNullFormat(colNum);
                data = ttDescriptor.getColumnNullValue(colNum);
            }

            String ret = "";
            if (data != null && data instanceof Number) {
                double d = ((Number) data).doubleValue();

                // Decimal-style types use a DecimalFormat pattern; example: "#,##0.00" turns
                // 1234.5 into 1,234.50.
                if (formatType.equals("ACCOUNTING") || formatType.equals("CURRENCY") || formatType.equals("ACCOUNTINGCURRENCY") || formatType.equals("CUSTOMDECIMAL") || formatType.equals("DECIMAL")) {
                    DecimalFormat df = new DecimalFormat();
                    df.applyPattern(format);
                    ret = df.format(d);
                } else if (formatType.equals("INTEGER") || formatType.equals("FLOAT")) {
                    // INTEGER and FLOAT go through NFUtil.sprintf, defaulting to "%s" when the
                    // pattern is null.
                    ret = NFUtil.sprintf(format == null ? "%s" : format, data);
                } else {
                    // Other types print the original value's text, not the Double made from it.
                    ret = value.toString();
                }
            } else {
                // Non-numeric values, including the text kept after a failed conversion, also go
                // through sprintf with "%s" as the fallback.
                ret = NFUtil.sprintf(format == null ? "%s" : format, data);
            }
            return ret;
        }
    }


    /**
     * Writes the header row from startCol to the last shown column; trailing drilldown columns are
     * excluded and one column is added for line numbers. Without a header data row, the row is
     * skipped when every descriptor label is empty.
     */
    protected void appendColumnHeaderRow(Object[][] data,
                                         TableGenerationRequest request,
                                         StringBuffer output,boolean isResource,int startCol,String cellStyle) {

        TextTableDescriptor ttDescriptor = request.getTextTableDescriptor();
        MarkupGenerator markup = request.getMarkupGenerator();
        debug("doing column headers");


        // If NOT firstRowIsColumnNames and ALL EMPTY, SKIP it.

        int colCount = startCol;

        // If the data is null or there're no rows
        int numColumns = (data != null && rowCount > 0 ? (data[0].length - countAdditionalNumberOfFields(getAdditionalColumns(ttDescriptor))) : 0);

        if (ttDescriptor.lineNumberingEnabled())
            numColumns++;

        if (!ttDescriptor.firstRowIsColumnNames()) {
            // search for a header label that is not empty

            boolean all_empty = true;

            // Checking starts at startCol, so the scroll layout's column table ignores column 0
            // when deciding.
            for (int i = colCount; i < numColumns; i++) {
                String value = getColumnHeaderLabel(data,request,i);

                if (value != null && value.length() > 0) {
                    all_empty = false;
                    break;
                }
            }

            if (all_empty)
                return;
        }

        markup.appendBeginElement(output, Markup.TABLE_HEADER_ELEMENT);
        markup.appendBeginElement(output, Markup.TABLE_ROW_ELEMENT);

        for (int x = colCount; x < numColumns; ++x) {
            appendColumnHeader(data,request, output,isResource, x,cellStyle);
        }

        markup.appendEndElement(output, Markup.TABLE_ROW_ELEMENT);
        markup.appendEndElement(output, Markup.TABLE_HEADER_ELEMENT);
        // The row divider follows the header so it is separated from the first body row like any
        // other row.
        output.append(markup.getMarkup().getRowDivider());
    }

    /**
     * With a header data row, labels come from data[0], shifted by one when column 0 holds line
     * numbers and blank for that column; otherwise the descriptor's label is used, which may be
     * null.
     */
    protected String getColumnHeaderLabel(Object[][] data,
            TableGenerationRequest request, int columnIndex) {
        TextTableDescriptor ttDescriptor = request.getTextTableDescriptor();

        String name;
        if (ttDescriptor.firstRowIsColumnNames()) {
            if (ttDescriptor.lineNumberingEnabled()) {
                if (columnIndex == 0) {
                    name = "";
                } else {
                    name = data[0][columnIndex - 1].toString();
                }
            } else {
                name = data[0][columnIndex].toString();
            }
            if (name == null) {
                name = "";
            }
        } else {
            name = ttDescriptor.getColumnLabel(columnIndex);
        }
        return name;
    }

    /**
     * Writes one header cell; accounting currency columns span two cells to cover the "$" cell.
     * Only when isResource is set can the label link, with row -1 and data[0][0] as the row label.
     */
    protected void appendColumnHeader(Object[][] data,
            TableGenerationRequest request, StringBuffer output, boolean isResource, int columnIndex,
            String cellStyle) {

        TextTableDescriptor ttDescriptor = request.getTextTableDescriptor();
        MarkupGenerator markup = request.getMarkupGenerator();
        String target = null;

        if (columnIndex > 0) {
            output.append(markup.getMarkup().getColumnDivider());
        }

        String name = getColumnHeaderLabel(data, request, columnIndex);

        if (isResource) {
            target = ttDescriptor.getColumnLabelTargetURL(columnIndex);
        }

        String columnStyle;

        if (cellStyle == null) {
            columnStyle = ttDescriptor.getColumnLabelStyle(columnIndex);
        } else {
            columnStyle = cellStyle;
        }

        markup.appendBeginElement(output, Markup.TABLE_CELL_ELEMENT, columnStyle, 
            ttDescriptor.isAccountingCurrencyColumn(columnIndex) ? new String[][] { 
            { markup.getAttributeName(Markup.TABLE_CELL_ELEMENT, Element.COLUMNS_SPANNED_ATTRIBUTE), "2" }
        } : (String[][]) null);
        markup.appendBeginElement(output, Markup.BLOCK_CONTAINER_ELEMENT, "overflow=\"hidden\"");

        // Header links pass the label both as data and as column label; data[0][0] is read, so
        // data must have at least one row here.
        String linkString = buildCellLink(name, name, -1, columnIndex, target, data[0][0], name, request, data);

        if (linkString != null) {
            markup.appendBeginElement(output, Markup.TABLE_CELL_CONTENT_ELEMENT);
            output.append(linkString);
            markup.appendEndElement(output, Markup.TABLE_CELL_CONTENT_ELEMENT);
        } else {
            markup.appendElement(output, Markup.TABLE_CELL_CONTENT_ELEMENT, Markup.TABLE_CELL_ELEMENT, name, null);
        }

        markup.appendEndElement(output, Markup.BLOCK_CONTAINER_ELEMENT);
        markup.appendEndElement(output, Markup.TABLE_CELL_ELEMENT);
    }

    /**
     * Writes one body row: an optional 15px spacer row first, an optional line number cell, then
     * the cells from startCol up to the shown width. Table column numbers are shifted by one when
     * line numbers take column 0.
     */
    protected void appendBodyRow(Object[][] data,
            TableGenerationRequest request, int rowIndex, int lineNumber,
            StringBuffer output, boolean isResource, int startCol,
            String cellStyle, int maxCols) {
        TextTableDescriptor ttDescriptor = request.getTextTableDescriptor();
        MarkupGenerator markup = request.getMarkupGenerator();

        int cols = countAdditionalNumberOfFields(getAdditionalColumns(request.getTextTableDescriptor()));
        int numColumns = data[rowIndex].length - cols;
        // A positive maxCols that fits the row replaces the width; the row scroll table passes 1
        // to show the first column only.
        if (maxCols > 0 && maxCols <= data[rowIndex].length) {
            numColumns = maxCols;
        }
        String bodyRowClass = "";
        int baseColumn = 0;

        if (ttDescriptor.insertLineBreak(rowIndex)) {
            markup.appendBeginElement(output, Markup.TABLE_ROW_ELEMENT);
            // The spacer cell spans the full data row width, drilldown columns included.
            markup.appendBeginElement(output, Markup.TABLE_CELL_ELEMENT,
                    "style=\"height: 15px;\"", new String[][] { {
                            markup
                                    .getAttributeName(
                                            Markup.TABLE_CELL_ELEMENT,
                                            Element.COLUMNS_SPANNED_ATTRIBUTE),
                            String.valueOf(data[0].length) } });
            markup.appendElement(output, Markup.TABLE_CELL_CONTENT_ELEMENT, "  ");
            markup.appendEndElement(output, Markup.TABLE_CELL_ELEMENT);
            markup.appendEndElement(output, Markup.TABLE_ROW_ELEMENT);
        }
        markup.appendBeginElement(output, Markup.TABLE_ROW_ELEMENT, bodyRowClass);

        if (ttDescriptor.lineNumberingEnabled()) {
            if (ttDescriptor.lineNumberEnabledForRow(rowIndex)) {
                // The line number cell uses column 0 and takes the row's first field as its row
                // label.
                appendCell(new Integer(lineNumber), request, 0, rowIndex,output, data[rowIndex][0],
                        getColumnHeaderLabel(data, request, 0),-1, data);
            } else {
                markup.appendElement(output, Markup.TABLE_CELL_ELEMENT, "");
            }
            baseColumn = 1;
        }
        for (int col = startCol; data[rowIndex] != null && col < numColumns; col++) {
            int repeated = -1;
            // When the value starts a distinct run, the cell spans every following row with the
            // same value.
            if (ttDescriptor.getColumnDistinctEnabled(col)) {
                if (ttDescriptor.isDistinct(data[rowIndex][col].toString(), col)) {
                    // repeated values            
                    repeated = countRepeatedValues(data, rowIndex, col);  
                }
            }

            // Every cell gets the row's first field as row label and the label of its table column
            // as column label.
            appendCell(data[rowIndex][col], request, col + baseColumn, rowIndex, output, data[rowIndex][0], getColumnHeaderLabel(data, request, col + baseColumn),repeated,data);
        }

        markup.appendEndElement(output, Markup.TABLE_ROW_ELEMENT);
        output.append(markup.getMarkup().getRowDivider());

    }
    
    /**
     * Counts the rows from rowIndex down that hold the same text, ignoring letter case, without
     * passing rowCount so drilldown rows are never counted; example: "A", "a", "B" from rowIndex
     * gives 2.
     */
    private int countRepeatedValues(Object[][] data, int rowIndex, int col) {
        int repeat = 1;
        String firstValue = data[rowIndex][col].toString();
        while (rowIndex + repeat < rowCount && firstValue.equalsIgnoreCase(data[rowIndex + repeat][col].toString())) {
           repeat++;
        }
        return repeat;
    }

    /**
     * Builds a four-pane HTML layout: a corner header cell, a header strip for the other columns,
     * a row header column, and a scrollable body that calls _ncsScroll with the table id on each
     * scroll. Line numbering is switched off on the descriptor itself, so it stays off for later
     * use of it.
     */
    public StringBuffer makeScrollTable(Object[][] data,TableGenerationRequest request) {

        TextTableDescriptor ttDescriptor = request.getTextTableDescriptor();
        debug("Making scroll table");

        ttDescriptor.setLineNumberingEnabled(false);
        StringBuffer output = new StringBuffer();

        String tableStyleSheet = ttDescriptor.getTableStyleSheet();
        if (tableStyleSheet != null) {
            output.append("<link rel=\"stylesheet\" href=\"" + tableStyleSheet + "\" type=\"text/css\">\n");
        }
        String tableID = ttDescriptor.getTableID();
        String tableIDStr = "";
        if (tableID == null) {
            tableIDStr = "";
        } else {
            tableIDStr = "id=\"" + tableID + "\"";
        }

        String tableName = ttDescriptor.getTableName();
        String tableNamestr = "";
        if (tableName == null) {
            tableNamestr = "";
        } else {
            tableNamestr = "name=\"" + tableName + "\"";
        }
        output.append("<table " + tableIDStr + " " + tableNamestr + "  border=\"0\" cellspacing=\"0\"  cellpadding=\"0\">\n");

        String caption = ttDescriptor.getTableCaption();
        if (caption != null) {
            output.append("<caption " + ttDescriptor.getTableCaptionStyle()+">\n");
            output.append(caption + "\n");
            output.append("</caption>\n");
        }

        output.append("<tr>");
        // Defaults in pixels; they stay in use when any size parameter fails to parse.
        int scrollWidth = 480;
        int scrollHeight = 100;
        int topRowHeight = 17;
        int scrollVScrollbarWidth = 16;
        int partialScrollHScrollbarHeight = 16;
        int partialScrollLeftColumnWidth = 50;

        try {
            int tableWidth = Integer.parseInt(ttDescriptor.getTableScrollWidth());
            int tableHeight = Integer.parseInt(ttDescriptor.getTableScrollHeight());
            topRowHeight = Integer.parseInt(ttDescriptor.getTableScrollTopRowHeight());
            partialScrollLeftColumnWidth = Integer.parseInt(ttDescriptor.getTableScrollLeftColumnWidth());
            partialScrollHScrollbarHeight = Integer.parseInt(ttDescriptor.getTableScrollHScrollbarHeight());
            scrollVScrollbarWidth = Integer.parseInt(ttDescriptor.getTableScrollVScrollbarWidth());
            // Example: width 600, left column 50 and vertical bar 16 give a 534 scroll width;
            // height 300, top row 17 and horizontal bar 16 give 267.
            scrollWidth = tableWidth - (partialScrollLeftColumnWidth + scrollVScrollbarWidth);
            scrollHeight = tableHeight - (topRowHeight + partialScrollHScrollbarHeight);
        } catch (Exception ex) {
            // Parsing stops at the first bad value, so the sizes parsed before it remain while
            // scrollWidth and scrollHeight keep their defaults.
            System.err.println("Error processing table scroll parameters: ");
            ex.printStackTrace();
        }

        // Corner Row        
        output.append("<td valign=\"top\">");
        output.append("\n<div ID=\"_ncscorner" + tableID + "\" style=\"overflow:hidden;height:" + topRowHeight + ";\">\n");
        // Corner table
        output.append("\n<table id=\"_ncscor" + tableID + "\" width=\"100%\" height=\"100%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\"  ><tr>");
        // The corner shows only the header of column 0, which the row header pane repeats beside
        // the body.
        appendColumnHeader(data,request,output, true, 0,null);
        output.append("\n</tr></table>\n");
        output.append("</div>");
        
        output.append("</td>");

        // Column header row
        output.append("<td valign=\"top\">");
        output.append("\n<div ID=\"_ncscoldiv" + tableID + "\" style=\"overflow:hidden;width:" + scrollWidth + ";height:" + topRowHeight + ";\">\n");
        appendColumnScrollTable(data, request, output, tableID);
        output.append("</div>");
        output.append("</td>");

        // Fill vscroll row
        output.append("<td valign=\"top\">");
        output.append("\n<table cellspacing=\"0\" border=\"0\" style=\"border-width:0\" cellpadding=\"0\" width=\"" + scrollVScrollbarWidth + "\" >");
        output.append("<tr><td>?</td></tr>");
        output.append("\n</table>\n");
        output.append("</td>");
        output.append("</tr>");

        // Row header        
        output.append("<tr>");
        output.append("<td valign=\"top\">");
        output.append("\n<div ID=\"_ncsrowdiv" + tableID + "\" style=\"overflow:hidden;height:" + scrollHeight + "\">\n");
        appendRowScrollTable(data, request, output, tableID);
        output.append("\n</div>\n");
        output.append("</td>");

        // Body tables
        output.append("<td colspan=\"2\" rowspan=\"2\" valign=\"top\">");
        // The body pane is the only one that scrolls; its size adds the vertical scrollbar width
        // so the bars sit outside the visible data.
        output.append("\n<div ID=\"_ncsboddiv" + tableID + "\" style=\"overflow:scroll;height:" + (scrollHeight + scrollVScrollbarWidth) + ";");
        output.append("width:" + (scrollWidth + scrollVScrollbarWidth) + "\" onScroll=\"javascript:_ncsScroll('" + tableID + "')\">\n");
        appendBodyScrollTable(data, request, output, tableID);
        output.append("</div>");
        output.append("</td>");

        // Fill Hscroll row
        output.append("</tr>");
        output.append("<tr>");
        output.append("<td>");

        // Generate filler row next..
        output.append("\n<table cellspacing=\"0\"  style=\"border-width:0\" height=\"" + partialScrollHScrollbarHeight + "\" width=\"" + partialScrollLeftColumnWidth + "\"  cellpadding=\"0\" >");
        output.append("<tr><td/>?</td></tr>");
        output.append("</table>\n");
        output.append("</td>");
        output.append("</tr>");

        output.append("\n</table>\n");

        // The helper script is referenced both from /scripts and relative to the page, then
        // _ncsPScroll is called with the table id.
        output.append("<script language=\"javascript\" src=\"/scripts/sth.js\"></script>\n");
        output.append("<script language=\"javascript\" src=\"sth.js\"></script>\n<script>_ncsPScroll('" + tableID + "');</script>");

        return new StringBuffer(output.toString());        
    }
    /**
     * Builds the header strip for columns 1 onward plus one body row holding the longest formatted
     * text of each column, measured in characters, so this table's columns take the body's widths.
     */
    private StringBuffer appendColumnScrollTable(Object[][] data,
            TableGenerationRequest request, StringBuffer output, String id) {

        TextTableDescriptor ttDescriptor = request.getTextTableDescriptor();
        debug("Making column scroll table");

        output.append("\n<table id=\"_ncscol" + id + "\"" + ttDescriptor.getTableStyle()+">\n");

        int firstDataRow = 0;
        appendColumnHeaderRow(data,request, output,true,1,null);

        if (ttDescriptor.firstRowIsColumnNames())
            firstDataRow++;

       
        // widest formatted value of each column after the first
        String[][] rowHolder = new String[1][data[0].length - 1];

        // for all rows
        for (int row = firstDataRow; row < rowCount; row++) {
            if (data[row] != null) {
                // for 1 to last column
                for (int col = 1; col < data[0].length; col++) {
                    String columnData = formatCell(data[row][col], request, row, col);                  
                    if (rowHolder[0][col - 1] == null ||columnData.length() > rowHolder[0][col - 1].length()) {
                        rowHolder[0][col - 1] = columnData;
                    }
                }
            }
        }

        // The synthetic row is written with isResource false and no row index of its own, so the
        // width row carries no links or line numbers.
        appendBodyRow(rowHolder,request,0,0,output,false,0,null,-1);

        output.append("\n</table>\n");
        return output;
    }

    /**
     * Writes only the first column of each data row, the part that stays fixed while the body
     * scrolls sideways.
     */
    private StringBuffer appendRowScrollTable(Object[][] data,
            TableGenerationRequest request, StringBuffer output, String id) {

        TextTableDescriptor ttDescriptor = request.getTextTableDescriptor();
        debug("Making row scroll table");

        output.append("\n<table id=\"_ncsrow" + id + "\"" + ttDescriptor.getTableStyle()+">\n");

        int firstDataRow = 0;

        if (ttDescriptor.firstRowIsColumnNames())
            firstDataRow++;

        // for all rows

        for (int row = firstDataRow; row < rowCount; row++) {   
            appendBodyRow(data,request,row,row,output,true,0,null,1);
        }

        output.append("\n</table>\n");
        return output;
    }

    /**
     * Writes every data row from column 1, since column 0 is shown by the row header pane.
     */
    private StringBuffer appendBodyScrollTable(Object[][] data,
            TableGenerationRequest request, StringBuffer output, String id) {

        TextTableDescriptor ttDescriptor = request.getTextTableDescriptor();
        debug("Making body scroll table");

        output.append("\n<table id=\"_ncsbod" + id + "\"" + ttDescriptor.getTableStyle()+">\n");

        int firstDataRow = 0;

        if (ttDescriptor.firstRowIsColumnNames())
            firstDataRow++;

        // for all rows
        for (int row = firstDataRow; row < rowCount; row++) {
               appendBodyRow(data,request,row,row,output,true,1,null,-1);
        }
        
        output.append("\n</table>\n");
        return output;
    }

    /**
     * Gets the cached transform with the given name, loading it on first use.
     */
    protected Templates getTransform(String transformName) {

        Templates t = (Templates) transforms.get(transformName);
        if (t == null) {
            synchronized (transformLock) {
                t = (Templates) transforms.get(transformName);
                if (t == null) {
                    try {
                        t = TransformerFactory.newInstance().newTemplates(new StreamSource(new StringReader(loadServerFile("table-" + transformName + ".xsl", null).toString())));
                    } catch (Exception e) {
                        e.printStackTrace();
                        t = null;
                    }
                    if (t != null) {
                        transforms.put(transformName, t);
                    }
                }
            }
        }

        return (t);
    }

    /**
     * Holds what building one table needs: base URL, descriptor, markup generator and the
     * per-request format caches. The generator's stylesheet is loaded at construction, so the
     * descriptor's stylesheet must be set before the request is built.
     */
    public class TableGenerationRequest {

        protected URL url = null;
        protected MarkupGenerator g = null;
        protected TextTableDescriptor ttd = null;
        /**
         * Both caches stay null until the first getFormatValue call creates them.
         */
        protected Hashtable formatTypes = null;
        protected Hashtable formats = null;
        private String pageRelativePath = null;

        public TableGenerationRequest(TextTableDescriptor textTableDescriptor,
            Markup markup) {
            this(null, textTableDescriptor, markup);
        }

        public TableGenerationRequest(URL url, TextTableDescriptor
            ttd, Markup markup) {
            this.url = url;
            this.ttd = ttd;
            // The generator targets the chosen markup and uses the descriptor's resolve-styles
            // flag; FO output also gets a TableColumnWidthCalculator listener.
            this.g = new MarkupGenerator(markup, HTML.getDefault(),
                ttd.getResolveStyles());
            if (markup == FO.getDefault()) {
                g.addMarkupGenerationListener(new TableColumnWidthCalculator());
            }
            loadStyleSheet(g, ttd.
                           getTableStyleSheet());
        }

        public URL getURL() {
            return url;
        }

        public TextTableDescriptor getTextTableDescriptor() {
            return ttd;
        }

        public MarkupGenerator getMarkupGenerator() {
            return g;
        }

        public Hashtable getFormatTypes() {
            return formatTypes;
        }

        public void setFormatTypes(Hashtable formatTypes) {
            this.formatTypes = formatTypes;
        }

        public Hashtable getFormats() {
            return formats;
        }

        public void setFormats(Hashtable formats) {
            this.formats = formats;
        }

        /**
         * Resolves the stylesheet against the base URL. A sheet on the same host, port and
         * protocol is requested as a local server reply holding a StyleSheetBundle; otherwise, or
         * when that fails, a new CSS engine parses it from the URL. With no stylesheet the bundle
         * has an engine but no parsed sheet.
         */
        protected void loadStyleSheet(MarkupGenerator markup, String
            styleSheet) {
            if (styleSheet == null)
                debug(
                        "No stylesheet specified for table.  Will attempt to use empty stylesheet.");
            else
                debug("Loading table stylesheet");
            URL url = null;
            if (styleSheet != null) {
                try {
                    url = new URL(this.url, styleSheet);
                } catch (Exception e) { debug("Creation of stylesheet url failed. Styles may be incorrect.");}
            }
            if (url == null) {
                url = this.url;
            }

            try {
                StyleSheetBundle ssb = null;
                // url differs from this.url only when a stylesheet URL was built, so this
                // comparison also skips the local lookup when there is no stylesheet.
                if (url != this.url && url.getHost().equals(this.url.getHost()) && url.getPort() == this.url.getPort() && url.getProtocol().equals(this.url.getProtocol())) {
                    try {
                        ServerReply serverReply = ServerReplyUtil.getServerReply(url.getFile());
                        ssb = (StyleSheetBundle) serverReply.
                            getContentObject();
                    } catch (Exception e) {
                        debug(
                                "Could not retrieve local stylesheet. Will try remote access. error=" +
                                e);
                        ssb = null;
                    }
                }
                if (ssb == null) {
                    ssb = new StyleSheetBundle();
                    ssb.setEngine(new CSSEngine(ManagerFactory.
                            getDefaultCDLManagerFactory(),
                            url));
                    // The handler only logs CSS problems, returning true for fatal errors alone.
                    ssb.getEngine().setErrorHandler(new ErrorHandlerAdapter() {
                        public boolean onWarning(int line, int column,
                            String reason) {
                            TextTableResource.this.debug(
                                "CSS Parse Warning on line " + line +
                                ", column " + column + "; " +
                                reason);
                            return false;
                        }

                        public boolean onError(int line, int column,
                            String reason) {
                            TextTableResource.this.debug(
                                "CSS Parse Error on line " + line +
                                ", column " + column + "; " +
                                reason);
                            return false;
                        }

                        public boolean onFatalError(int line, int column,
                            String reason) {
                            TextTableResource.this.debug(
                                "CSS Parse Fatal Error on line " +
                                line +
                                ", column " + column + "; " +
                                reason);
                            return true;
                        }
                    });
                    if (url != this.url) {
                        // The engine is cast to the Batik CSSEngine to parse the sheet for all
                        // media.
                        ssb.setStyleSheet(((org.apache.batik.css.engine.CSSEngine) ssb.getEngine()).parseStyleSheet(new ParsedURL(url), "all"));
                    }
                }
                markup.setStyleSheet(ssb);

            } catch (Exception e) {
                debug(
                        "Could not retrieve stylesheet. Styles may be incorrect. error=" +
                        e);
            }
        }

        /**
         * Read by makeTable to prefix a relative stylesheet link; null or "." leaves the link
         * unchanged.
         */
        public String getPageRelativePath() {
            return pageRelativePath;
        }

        public void setPageRelativePath(String pageRelativePath) {
            this.pageRelativePath = pageRelativePath;
        }
    }
}// TextTableResource
