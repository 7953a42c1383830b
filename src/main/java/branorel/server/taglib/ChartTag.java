package branorel.server.taglib;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.tagext.TagSupport;

import branorel.server.api.NSToolKitException;
import branorel.server.api.NSWebToolKit;

/**
	Tag handler for BranoRel Server Tag Library chart elements.
	<P>
	Tag handlers are responsible for reading attributes set when the tag
	is called from within one or more containing tags, and creating the
	corresponding HTML or JavaScript code.
 */
public class ChartTag extends MainTag
{
	/** Constant: Default value for <i>drilldown</i> property. */
	public static final boolean		DEFAULT_DRILLDOWN = true;
	/** Constant: Default value for <i>fullPage</i> property. */
	public static final boolean		DEFAULT_FULLPAGE = true;
	/** Constant: Default value for <i>accessibilityMode</i> property. */
	public static final boolean		DEFAULT_ACCESSIBLE = false;
	
	/** Chart property. */					protected String	chart = null;
	/** Rollover behavior: URL to default to when rollover not present. */
										protected String	defaultHREF = null;
	/** Chart type. */						protected String	type = null;
	/** Whether to render an image map. */	protected boolean	drilldown = DEFAULT_DRILLDOWN;
	/** Full page flag for the image map. */	protected boolean	fullPage = DEFAULT_FULLPAGE;
	/** Accessibility mode flag. */			protected boolean	accessibilityMode = DEFAULT_ACCESSIBLE;
	/** Accessibility active label text template. */	protected String	amActiveLabelTextTemplate = null;
	/** Accessibility chart description. */	protected String	amChartDescription = null;

	/**
		Resets instance variables to default values.
	 */
	public void					release()
	{
		// The superclass clears map and variables, so filled data from earlier use is dropped.
		super.release();

		this.setChart(null);
		this.setDefaultHREF(null);
		this.setType(null);
		this.setDrilldown(DEFAULT_DRILLDOWN);
		this.setFullPage(DEFAULT_FULLPAGE);
		this.setAccessibilityMode(DEFAULT_ACCESSIBLE);
		this.setAmActiveLabelTextTemplate(null);
		this.setAmChartDescription(null);
	}
	
	/**
		Generates the chart.
		
		@param	tk		<i>NSWebToolKit</i> instance for sending request to NC Server.
		@return	An HTML <i>string</i> to place into the page.
		@exception NSToolKitException Indicates a fatal error has occurred.
	 */
	public String 				doWork(NSWebToolKit tk)
		throws NSToolKitException
	{
		HttpServletRequest			request = null;
		String						ret = null;

		// By now putQuery has run, so cacheID holds this tag's own or the inherited ID. The append
		// parameter below uses it to look up saved column names, with quote and backslash as its
		// quote and escape characters.
		tk.setAccessibilityMode(this.accessibilityMode);
		tk.setAMActiveLabelTextTemplate(this.amActiveLabelTextTemplate);
		tk.setAMChartDescription(this.amChartDescription);
		
	//	Generate append paramter with enclosing columns:
		super.variables.put("append", Util.mapToParameters(super.map, this.cacheID, true, true, Util.getColumnNames(this.cacheID), Util.DEFAULT_QUOTE, Util.DEFAULT_ESCAPE));
		// Sent only when set, since Hashtable rejects null values.
		if (this.type != null)
			super.variables.put("type", this.type);
	
	//	Call wrapper methods to generate chart:
		request = (HttpServletRequest) this.pageContext.getRequest();
		ret = (this.drilldown ?	tk.getChartAsImageAndMap(this.chart, super.variables, request, this.fullPage, ((this.defaultHREF == null) ? "javascript://" : this.defaultHREF)) :
								tk.getChartAsImageTag(this.chart, super.variables, request));
							
		return ret;
	}
	
	/**
		<i>Chart</i> property accessor.
	 */
	public String	getChart() { return this.chart; }
	/**
		<i>Chart</i> property accessor.
	 */
	public void		setChart(String chart) { this.chart = chart; }
	
	/**
		Rollover behavior: URL to default to when rollover not present.
	 */
	public String	getDefaultHREF() { return this.defaultHREF; }
	/**
		Rollover behavior: URL to default to when rollover not present.
	 */
	public void		setDefaultHREF(String defaultHREF) { this.defaultHREF = defaultHREF; }

	/**
		Chart type passed to the server.
	 */
	public String	getType() { return this.type; }
	/**
		Chart type passed to the server.
	 */
	public void		setType(String type) { this.type = type; }

	/**
		Whether to render the chart as image with image map.
	 */
	public boolean	getDrilldown() { return this.drilldown; }
	/**
		Whether to render the chart as image with image map.
	 */
	public void		setDrilldown(boolean drilldown) { this.drilldown = drilldown; }
	/**
		Full page flag for the image map.
	 */
	public boolean	getFullPage() { return this.fullPage; }
	/**
		Full page flag for the image map.
	 */
	public void		setFullPage(boolean fullPage) { this.fullPage = fullPage; }

	/**
		Accessibility mode flag.
	 */
	public boolean	getAccessibilityMode() { return this.accessibilityMode; }
	/**
		Accessibility mode flag.
	 */
	public void		setAccessibilityMode(boolean accessibilityMode) { this.accessibilityMode = accessibilityMode; }

	/**
		Accessibility active label text template.
	 */
	public String	getAmActiveLabelTextTemplate() { return this.amActiveLabelTextTemplate; }
	/**
		Accessibility active label text template.
	 */
	public void		setAmActiveLabelTextTemplate(String amActiveLabelTextTemplate) { this.amActiveLabelTextTemplate = amActiveLabelTextTemplate; }

	/**
		Accessibility chart description.
	 */
	public String	getAmChartDescription() { return this.amChartDescription; }
	/**
		Accessibility chart description.
	 */
	public void		setAmChartDescription(String amChartDescription) { this.amChartDescription = amChartDescription; }
}
