/*
 * Provides the HTML dialect of the markup model as a single shared instance. The static block
 * below builds its element tree once: body holds a table, a stylesheet link, a hyperlink and a
 * text span, and the table holds a caption plus header, body and footer sections, each holding
 * rows of cells. encodeElementContent turns plain text into HTML-ready text, and the inherited
 * getEncodedReturn and getXHTMLReturn flags choose numeric references and a CDATA wrapper. The
 * constructor is private, so callers reach the instance only through getDefault.
 */
package branorel.markup.html;

import telnovan.es.util.StringUtil;

import branorel.markup.DefaultAttribute;
import branorel.markup.DefaultElement;
import branorel.markup.DefaultMarkup;
import branorel.markup.Element;
import branorel.markup.Markup;
import branorel.server.util.Util;

import org.cyberneko.html.HTMLElements;

public class HTML extends DefaultMarkup {

	protected static HTML defaultInstance;
	/**
	 * Holds the whole text of entities.txt, or null when the resource could not be read. Static
	 * fields and blocks run in textual order, so this loads before the static block fills
	 * defaultInstance.
	 */
	protected static String entities = loadResource("entities.txt");

	protected static final String ENTITIES_FILE = "entities.txt";
	protected static final String NON_BREAKING_SPACE = "&nbsp;";
	/**
	 * Numeric form of the non-breaking space, used in encoded output; any XML parser accepts it,
	 * because XML predefines only five named entities and &nbsp; is not one of them.
	 */
	protected static final String NON_BREAKING_SPACE_AJAX = "&#xA0;";

	static {
		defaultInstance = new HTML();
		DefaultAttribute style = new DefaultAttribute("style");
		DefaultAttribute clazz = new DefaultAttribute("class");
		DefaultAttribute id = new DefaultAttribute("id");

		DefaultElement td = new DefaultElement("td");
		td.addAttribute(Element.STYLE_ATTRIBUTE, style);
		td.addAttribute(Element.CLASS_ATTRIBUTE, clazz);
		td.addAttribute(Element.ALIGNMENT_ATTRIBUTE, new DefaultAttribute("align"));
		td.addAttribute(Element.COLUMNS_SPANNED_ATTRIBUTE, new DefaultAttribute("colspan"));
		td.addAttribute(Element.ROWS_SPANNED_ATTRIBUTE, new DefaultAttribute("rowspan"));
		defaultInstance.addElement(Markup.TABLE_CELL_ELEMENT, td);

		DefaultElement tr = new DefaultElement("tr");
		tr.addAttribute(Element.STYLE_ATTRIBUTE, style);
		tr.addAttribute(Element.CLASS_ATTRIBUTE, clazz);
		// Elements are linked by shared objects. This tr is the same one nested in thead, tbody
		// and tfoot, and td is the cell inside every row, just as the style and class attributes
		// are shared by every element.
		tr.addElement(Markup.TABLE_CELL_ELEMENT, td);
		defaultInstance.addElement(Markup.TABLE_ROW_ELEMENT, tr);

		DefaultElement caption = new DefaultElement("caption");
		caption.addAttribute(Element.STYLE_ATTRIBUTE, style);
		caption.addAttribute(Element.CLASS_ATTRIBUTE, clazz);
		defaultInstance.addElement(Markup.TABLE_CAPTION_ELEMENT, caption);

		DefaultElement thead = new DefaultElement("thead");
		thead.addAttribute(Element.STYLE_ATTRIBUTE, style);
		thead.addAttribute(Element.CLASS_ATTRIBUTE, clazz);
		thead.addElement(Markup.TABLE_ROW_ELEMENT, tr);
		defaultInstance.addElement(Markup.TABLE_HEADER_ELEMENT, thead);

		DefaultElement tfoot = new DefaultElement("tfoot");
		tfoot.addAttribute(Element.STYLE_ATTRIBUTE, style);
		tfoot.addAttribute(Element.CLASS_ATTRIBUTE, clazz);
		tfoot.addElement(Markup.TABLE_ROW_ELEMENT, tr);
		defaultInstance.addElement(Markup.TABLE_FOOTER_ELEMENT, tfoot);

		DefaultElement tbody = new DefaultElement("tbody");
		tbody.addAttribute(Element.STYLE_ATTRIBUTE, style);
		tbody.addAttribute(Element.CLASS_ATTRIBUTE, clazz);
		tbody.addElement(Markup.TABLE_ROW_ELEMENT, tr);
		defaultInstance.addElement(Markup.TABLE_BODY_ELEMENT, tbody);

		DefaultElement table = new DefaultElement("table");
		table.addAttribute(Element.ID_ATTRIBUTE, id);
		table.addAttribute(new DefaultAttribute("name"));
		table.addAttribute(Element.STYLE_ATTRIBUTE, style);
		table.addAttribute(Element.CLASS_ATTRIBUTE, clazz);
		table.addElement(Markup.TABLE_CAPTION_ELEMENT, caption);
		table.addElement(Markup.TABLE_HEADER_ELEMENT, thead);
		table.addElement(Markup.TABLE_BODY_ELEMENT, tbody);
		table.addElement(Markup.TABLE_FOOTER_ELEMENT, tfoot);
		defaultInstance.addElement(Markup.TABLE_ELEMENT, table);

		DefaultAttribute href = new DefaultAttribute("href");
		DefaultAttribute type = new DefaultAttribute("type");
		DefaultAttribute rel = new DefaultAttribute("rel");
		DefaultElement link = new DefaultElement("link");
		link.setClosingTag(true);
		link.addAttribute(Element.REFERENCE_ATTRIBUTE, href);
		link.addAttribute(type);
		link.addAttribute(rel);
		defaultInstance.addElement(Markup.STYLESHEET_ELEMENT, link);

		DefaultElement anchor = new DefaultElement("a");
		anchor.addAttribute(Element.STYLE_ATTRIBUTE, style);
		anchor.addAttribute(Element.CLASS_ATTRIBUTE, clazz);
		anchor.addAttribute(Element.REFERENCE_ATTRIBUTE, href);
		defaultInstance.addElement(Markup.HYPERLINK_ELEMENT, anchor);

		DefaultElement span = new DefaultElement("span");
		span.addAttribute(Element.STYLE_ATTRIBUTE, style);
		span.addAttribute(Element.CLASS_ATTRIBUTE, clazz);
		defaultInstance.addElement(Markup.TEXT_ELEMENT, span);

		DefaultElement body = new DefaultElement("body");
		body.addAttribute(Element.STYLE_ATTRIBUTE, style);
		body.addAttribute(Element.CLASS_ATTRIBUTE, clazz);
		body.addElement(Markup.TABLE_ELEMENT, table);
		body.addElement(Markup.STYLESHEET_ELEMENT, link);
		body.addElement(Markup.HYPERLINK_ELEMENT, anchor);
		body.addElement(Markup.TEXT_ELEMENT, span);
		defaultInstance.addElement(Markup.BODY_ELEMENT, body);
	}

	public static String getEntitiesList() {
		return entities;
	}

	/**
	 * The name has no leading slash, so it resolves against this class's package, and the bytes
	 * are decoded with the platform default charset. Any exception during the read yields null
	 * instead of breaking class initialization.
	 */
	protected static String loadResource(String resourceFileName) {
		try {
			return new String(branorel.server.util.Util.readBytesFully(HTML.class.getResourceAsStream(resourceFileName)));
		} catch (Exception e) {
			return null;
		}
	}

	private HTML() {
	}

	public static Markup getDefault() {
		return defaultInstance;
	}

	@Override
	public String encodeElementContent(String content) {
		StringBuffer workBuffer = new StringBuffer(content.length());
		if (getXHTMLReturn()) {
			workBuffer.append("<![CDATA[");
		}

		content = (getEncodedReturn()
				? StringUtil.replace(NON_BREAKING_SPACE, NON_BREAKING_SPACE_AJAX, StringUtil.replace("\t", NON_BREAKING_SPACE_AJAX + NON_BREAKING_SPACE_AJAX + NON_BREAKING_SPACE_AJAX + " ", content.replace('\u00ff', ' ')))
				: StringUtil.replace("\t", NON_BREAKING_SPACE + NON_BREAKING_SPACE + NON_BREAKING_SPACE + " ", content));

		// This must run before the scan below so that the inserted br tags are seen as a known
		// element name and keep their '<'.
		content = StringUtil.replace("\n", "<br/>", content);

		boolean lastCharWasSpace = false;
		char currentChar;

		for (int i = 0; i < content.length(); i++) {

			currentChar = content.charAt(i);

			// A '<' survives only when an optional '/' and a name of letters, digits, '-', '_',
			// '.' or ':' follow, and that name is a known HTML element; otherwise it becomes &lt;.
			// For "a <b> c < d", "<b>" is kept, while the second '<' is followed by a space, so
			// its name is empty and it is escaped. Only the '<' is written here; the name
			// characters are copied by later turns of the loop, and '>' and '&' are never
			// rewritten.
			if (currentChar == '<') {
				lastCharWasSpace = false;
				if (i + 1 < content.length()) {
					int iterator = 1;
					StringBuffer elementName = new StringBuffer();
					char nameChar = content.charAt(i + iterator);
					if (nameChar == '/') {
						iterator++;
						// A trailing "</" leaves nameChar as '/', which is not a name character,
						// so the name stays empty and the '<' is escaped.
						if (i + iterator < content.length()) {
							nameChar = content.charAt(i + iterator);
						}
					}
					boolean finishedReadingName = false;
					while (finishedReadingName == false && (Character.isLetterOrDigit(nameChar) == true
							|| nameChar == '-' || nameChar == '_' || nameChar == '.' || nameChar == ':')) {
						elementName.append(nameChar);
						iterator++;
						if (i + iterator < content.length()) {
							nameChar = content.charAt(i + iterator);
						} else {
							finishedReadingName = true;
						}
					}

					if (elementName.length() == 0 || HTMLElements.getElement(elementName.toString().trim()).code == HTMLElements.UNKNOWN) {
						workBuffer.append("&lt;");
					} else {
						workBuffer.append(currentChar);
					}
				} else {
					workBuffer.append("&lt;");
				}
			} else if (currentChar == ' ') {
				// The first space of a run is kept and each further one becomes a non-breaking
				// space, so "a   b" yields "a &nbsp;&nbsp;b" and the run is not collapsed when
				// shown.
				if (lastCharWasSpace) {
					if (getEncodedReturn()) {
						workBuffer.append(NON_BREAKING_SPACE_AJAX);
					}
					else {
						workBuffer.append(NON_BREAKING_SPACE);
					}
				} else {
					workBuffer.append(currentChar);
				}
				lastCharWasSpace = true;
			} else {
				lastCharWasSpace = false;
				workBuffer.append(currentChar);
			}
		}
		if (getXHTMLReturn()) {
			workBuffer.append("]]>");
		}
		return workBuffer.toString();
	}

	@Override
	public String encodeAttributeContent(String attribute) {
		// Only double quotes are rewritten, so the result suits a double-quoted attribute value.
		return branorel.server.util.Util.replaceVar(attribute, "\"", "&quot;", true);
	}

	@Override
	public boolean implementsElementStyleCascade() {
		return true;
	}

	@Override
	public String getURLValue(String urlInAttribute) {
		return urlInAttribute;
	}

	@Override
	public String ensureXHtmlContent(String content) {
		try {
			// Converts to XML, then writes every literal U+00A0 character as a numeric reference.
			// On failure it prints the stack trace and returns the content unchanged.
			return StringUtil.replace("\u00A0", "&#xA0;", StringUtil.htmlToXml(content));
		} catch (Exception e) {
			e.printStackTrace();
			return content;
		}
	}
}
