/*
 * Checks that MarkupGenerator turns a cell's class attribute into inline style declarations taken
 * from a parsed style sheet. The generator helper binds a CSS engine and sheet into a
 * StyleSheetBundle; cell writes one table cell holding 42 inside table, body and row elements and
 * returns the HTML.
 */
package branorel.markup;

import static org.junit.Assert.*;

import branorel.css.engine.CSSEngine;
import branorel.css.engine.StyleSheetBundle;
import branorel.css.engine.value.cdl.ManagerFactory;
import branorel.markup.html.HTML;

import org.junit.Test;

public class MarkupGeneratorStyleTest
{
    /**
     * Builds a fresh bundle and generator per call, so no sheet carries over between tests.
     */
    private static MarkupGenerator generator(String css)
    {
        StyleSheetBundle bundle = new StyleSheetBundle();
        bundle.setEngine(new CSSEngine(ManagerFactory.getDefaultCDLManagerFactory(), null));
        bundle.setStyleSheet(bundle.getEngine().parseStyleSheet(css));
        MarkupGenerator mg = new MarkupGenerator(HTML.getDefault(), true);
        mg.setStyleSheet(bundle);
        return mg;
    }

    private static String cell(MarkupGenerator mg, String styles)
    {
        StringBuffer out = new StringBuffer();
        mg.appendBeginElement(out, Markup.TABLE_ELEMENT);
        mg.appendBeginElement(out, Markup.TABLE_BODY_ELEMENT);
        mg.appendBeginElement(out, Markup.TABLE_ROW_ELEMENT);
        // The styles argument is raw attribute text, such as a class and a style attribute.
        mg.appendElement(out, Markup.TABLE_CELL_ELEMENT, "42", styles);
        mg.appendEndElement(out, Markup.TABLE_ROW_ELEMENT);
        mg.appendEndElement(out, Markup.TABLE_BODY_ELEMENT);
        mg.appendEndElement(out, Markup.TABLE_ELEMENT);
        return out.toString();
    }

    @Test
    public void tableCellCarriesTheStylesOfItsClass()
    {
        String html = cell(generator(".hot { color: red; font-weight: bold } td { text-align: right } th { width: 9px }"),
                           "class=\"hot\"");
        // Cuts out the opening td tag only, so the checks below cannot match text elsewhere in the
        // table.
        int td = html.indexOf("<td ");
        String tag = html.substring(td, html.indexOf('>', td));
        assertTrue(html, html.startsWith("<table"));
        // Each declaration is written as "name: value; " with a trailing semicolon and space.
        assertTrue(tag, tag.contains("color: red; "));
        assertTrue(tag, tag.contains("font-weight: bold; "));
        assertTrue("a rule for the element name applies too: " + tag, tag.contains("text-align: right; "));
        assertFalse("a rule for another element does not: " + tag, tag.contains("width"));
        // Once resolved, the class attribute is not written out.
        assertFalse("the class is resolved into the style: " + tag, tag.contains("class="));
        assertTrue(html, html.contains(">42</td></tr></tbody></table>"));
    }

    @Test
    public void inlineStyleWinsOverItsClass()
    {
        String html = cell(generator(".hot { color: red; font-weight: bold }"),
                           "class=\"hot\" style=\"color: blue\"");
        // The inline blue replaces the class's red, while declarations the inline style does not
        // name, such as bold, are kept.
        assertTrue(html, html.contains("color: blue; "));
        assertFalse(html, html.contains("color: red"));
        assertTrue(html, html.contains("font-weight: bold; "));
    }
}
