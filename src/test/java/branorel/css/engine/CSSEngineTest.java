/*
 * Exercises CSSEngine's cascade on class and element selectors across two style sheets, its
 * handling of an invalid declaration through an error handler, and the expansion of border and
 * padding shorthands. Each test parses sheets, asks for the cascaded StyleMap of an element name
 * with a class list, and reads single properties back as CSS text.
 */
package branorel.css.engine;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import branorel.css.engine.value.ColorManager;
import branorel.css.engine.value.css2.ManagerFactory;

import org.apache.batik.css.engine.StyleMap;
import org.apache.batik.css.engine.StyleSheet;
import org.junit.Test;

public class CSSEngineTest
{
    @Test
    public void cascadeFollowsSpecificityThenImportanceThenSheetOrder()
    {
        CSSEngine engine = new CSSEngine(branorel.css.engine.value.cdl.ManagerFactory.getDefaultCDLManagerFactory(), null);
        StyleSheet first = engine.parseStyleSheet(
            "td.hot { color: blue } .hot { color: red; font-size: 9px !important } td { font-size: 12px } .cold { color: green; text-align: right }");
        StyleSheet second = engine.parseStyleSheet(".hot { font-size: 14px; text-align: left }");

        // A td carrying both classes, cold and hot, matched against both sheets in order.
        StyleMap sm = engine.getCascadedStyleMap(null, "td", "cold hot", new StyleSheet[] { first, second });
        // td.hot outranks .hot by specificity, so blue wins over red; ColorManager turns it into
        // the rgb(0, 0, 255) form.
        assertEquals("rgb(0, 0, 255)", ColorManager.getRGBColorValue(sm.getValue(ManagerFactory.COLOR)).getCssText());
        // The !important 9px beats the second sheet's later 14px and the element rule's 12px.
        assertEquals("9px", sm.getValue(ManagerFactory.FONT_SIZE).getCssText());
        // .cold and .hot tie on specificity, so the later sheet's left wins over right.
        assertEquals("left", sm.getValue(ManagerFactory.TEXT_ALIGN).getCssText());
        assertNull("nothing is inherited or defaulted", sm.getValue(ManagerFactory.FONT_WEIGHT));

        // For th, td.hot no longer matches, so .hot's red applies; read without ColorManager, the
        // keyword comes back as written.
        sm = engine.getCascadedStyleMap(null, "th", "hot", new StyleSheet[] { first, second });
        assertEquals("red", sm.getValue(ManagerFactory.COLOR).getCssText());
    }

    @Test
    public void badDeclarationIsReportedAndSkipped()
    {
        // Collects every report with a letter for its kind, so the count shows how many were made.
        final List reports = new ArrayList();
        CSSEngine engine = new SynchronizedCSSEngine(new ManagerFactory(), null);
        engine.setErrorHandler(new ErrorHandlerAdapter() {
            public boolean onWarning(int line, int column, String message) { reports.add("W " + message); return false; }
            public boolean onError(int line, int column, String message) { reports.add("E " + message); return false; }
            public boolean onFatalError(int line, int column, String message) { reports.add("F " + message); return true; }
        });
        // The invalid colour must be dropped while the valid width in the same rule still applies.
        StyleSheet sheet = engine.parseStyleSheet(".a { color: nosuch; width: 5px }");
        StyleMap sm = engine.getCascadedStyleMap(null, "td", "a", sheet);
        assertNull(sm.getValue(ManagerFactory.COLOR));
        assertEquals("5px", sm.getValue(ManagerFactory.WIDTH).getCssText());
        // Exactly one report, whichever kind it was, and it names the bad value.
        assertEquals(1, reports.size());
        assertTrue(reports.toString(), ((String)reports.get(0)).contains("nosuch"));
    }

    @Test
    public void borderAndPaddingShorthandsSetTheirSides()
    {
        CSSEngine engine = new CSSEngine(new ManagerFactory(), null);
        StyleMap sm = engine.getCascadedStyleMap(null, "td", "",
            engine.parseStyleSheet("td { border: 1px solid #808080; border-left: thick; padding: 1px 2px 3px }"));
        assertEquals("1px", sm.getValue(ManagerFactory.BORDER_TOP_WIDTH).getCssText());
        assertEquals("thick", sm.getValue(ManagerFactory.BORDER_LEFT_WIDTH).getCssText());
        // The left style still comes from border, since border-left gave only a width.
        assertEquals("solid", sm.getValue(ManagerFactory.BORDER_LEFT_STYLE).getCssText());
        // The hex colour is reported in rgb form: 80 hex is 128.
        assertEquals("rgb(128, 128, 128)", sm.getValue(ManagerFactory.BORDER_BOTTOM_COLOR).getCssText());
        // Three padding values mean top, left and right, then bottom: 1px, 2px and 3px.
        assertEquals("2px", sm.getValue(ManagerFactory.PADDING_LEFT).getCssText());
        assertEquals("3px", sm.getValue(ManagerFactory.PADDING_BOTTOM).getCssText());
    }
}
