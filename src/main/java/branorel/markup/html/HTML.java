package branorel.markup.html;

import telnovan.es.util.StringUtil;

import branorel.markup.DefaultAttribute;
import branorel.markup.DefaultElement;
import branorel.markup.DefaultMarkup;
import branorel.markup.Markup;
import branorel.server.util.Util;

import org.cyberneko.html.HTMLElements;

public class HTML extends DefaultMarkup {

	protected static HTML defaultInstance;
	protected static String entities = loadResource("entities.txt");

	protected static final String ENTITIES_FILE = "entities.txt";
	protected static final String NON_BREAKING_SPACE = "&nbsp;";
	protected static final String NON_BREAKING_SPACE_AJAX = "&#xA0;";

	static {
		defaultInstance = new HTML();
		DefaultAttribute style = new DefaultAttribute("style");
		DefaultAttribute clazz = new DefaultAttribute("class");
		DefaultAttribute id = new DefaultAttribute("id");

		DefaultElement td = new DefaultElement("td");
		td.addAttribute(2, style);
		td.addAttribute(3, clazz);
		td.addAttribute(4, new DefaultAttribute("align"));
		td.addAttribute(0, new DefaultAttribute("colspan"));
		td.addAttribute(6, new DefaultAttribute("rowspan"));
		defaultInstance.addElement(1, td);

		DefaultElement tr = new DefaultElement("tr");
		tr.addAttribute(2, style);
		tr.addAttribute(3, clazz);
		tr.addElement(1, td);
		defaultInstance.addElement(2, tr);

		DefaultElement caption = new DefaultElement("caption");
		caption.addAttribute(2, style);
		caption.addAttribute(3, clazz);
		defaultInstance.addElement(6, caption);

		DefaultElement thead = new DefaultElement("thead");
		thead.addAttribute(2, style);
		thead.addAttribute(3, clazz);
		thead.addElement(2, tr);
		defaultInstance.addElement(10, thead);

		DefaultElement tfoot = new DefaultElement("tfoot");
		tfoot.addAttribute(2, style);
		tfoot.addAttribute(3, clazz);
		tfoot.addElement(2, tr);
		defaultInstance.addElement(11, tfoot);

		DefaultElement tbody = new DefaultElement("tbody");
		tbody.addAttribute(2, style);
		tbody.addAttribute(3, clazz);
		tbody.addElement(2, tr);
		defaultInstance.addElement(7, tbody);

		DefaultElement table = new DefaultElement("table");
		table.addAttribute(5, id);
		table.addAttribute(new DefaultAttribute("name"));
		table.addAttribute(2, style);
		table.addAttribute(3, clazz);
		table.addElement(6, caption);
		table.addElement(10, thead);
		table.addElement(7, tbody);
		table.addElement(11, tfoot);
		defaultInstance.addElement(0, table);

		DefaultAttribute href = new DefaultAttribute("href");
		DefaultAttribute type = new DefaultAttribute("type");
		DefaultAttribute rel = new DefaultAttribute("rel");
		DefaultElement link = new DefaultElement("link");
		link.setClosingTag(true);
		link.addAttribute(1, href);
		link.addAttribute(type);
		link.addAttribute(rel);
		defaultInstance.addElement(5, link);

		DefaultElement anchor = new DefaultElement("a");
		anchor.addAttribute(2, style);
		anchor.addAttribute(3, clazz);
		anchor.addAttribute(1, href);
		defaultInstance.addElement(8, anchor);

		DefaultElement span = new DefaultElement("span");
		span.addAttribute(2, style);
		span.addAttribute(3, clazz);
		defaultInstance.addElement(9, span);

		DefaultElement body = new DefaultElement("body");
		body.addAttribute(2, style);
		body.addAttribute(3, clazz);
		body.addElement(0, table);
		body.addElement(5, link);
		body.addElement(8, anchor);
		body.addElement(9, span);
		defaultInstance.addElement(12, body);
	}

	public static String getEntitiesList() {
		return entities;
	}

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

		content = StringUtil.replace("\n", "<br/>", content);

		boolean lastCharWasSpace = false;
		char currentChar;

		for (int i = 0; i < content.length(); i++) {

			currentChar = content.charAt(i);

			if (currentChar == '<') {
				lastCharWasSpace = false;
				if (i + 1 < content.length()) {
					int iterator = 1;
					StringBuffer elementName = new StringBuffer();
					char nameChar = content.charAt(i + iterator);
					if (nameChar == '/') {
						iterator++;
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

					if (elementName.length() == 0 || HTMLElements.getElement(elementName.toString().trim()).code == 117) {
						workBuffer.append("&lt;");
					} else {
						workBuffer.append(currentChar);
					}
				} else {
					workBuffer.append("&lt;");
				}
			} else if (currentChar == ' ') {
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
			return StringUtil.replace("\u00A0", "&#xA0;", StringUtil.htmlToXml(content));
		} catch (Exception e) {
			e.printStackTrace();
			return content;
		}
	}
}
