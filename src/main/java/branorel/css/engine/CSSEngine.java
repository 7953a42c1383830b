/*
 * Wraps batik's engine so a cascade can be asked for without an element tree. Each call builds a
 * throwaway StyledElement in the engine's own document, collects the matching rules of the given
 * sheets and applies them into a fresh StyleMap sized by the factory's managers. Parsing goes
 * through LocatingParser, so the replaced sheet handler can report a skipped declaration with its
 * line and column. The parser and the handler are instance state reused by every call.
 */
package branorel.css.engine;

import java.net.URL;
import java.util.ArrayList;

import org.apache.batik.css.engine.CSSContext;
import org.apache.batik.css.engine.CSSStylableElement;
import org.apache.batik.css.engine.StyleDeclarationProvider;
import org.apache.batik.css.engine.StyleMap;
import org.apache.batik.css.engine.StyleSheet;
import org.apache.batik.css.engine.SystemColorSupport;
import org.apache.batik.css.engine.value.Value;
import org.apache.batik.css.engine.value.ValueConstants;
import org.apache.batik.css.parser.Parser;
import org.apache.batik.dom.AbstractDocument;
import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.dom.GenericDocument;
import org.apache.batik.dom.GenericElement;
import org.apache.batik.util.ParsedURL;
import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CSSParseException;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A CSS engine that works without a document: style sheets are parsed on their own and cascaded
 * for an element given only by its name and class, with the selector matching, specificity order
 * and !important handling of the batik engine it extends.
 */
public class CSSEngine extends org.apache.batik.css.engine.CSSEngine {

  /**
   * Owner document of the elements cascades are computed for.
   */
  protected GenericDocument styleDocument;

  /**
   * Handler parse faults are reported to, or null.
   */
  protected ErrorHandlerAdapter errorHandler;

  /**
   * Creates an engine.
   * @param factory supplies the value and shorthand managers.
   * @param base URL against which relative references in style sheets resolve, or null.
   */
  public CSSEngine(ManagerFactory factory, URL base) {
    // No document is passed; elements come from styleDocument, one per call in
    // getCascadedStyleMap. Presentational hints are off, so only style sheet rules reach a
    // cascade, and the value managers' order fixes each property's index.
    super(null, base == null ? null : new ParsedURL(base), new LocatingParser(),
          factory.getValueManagers(), factory.getShorthandManagers(),
          null, null, "style", null, "class", false, null, new Context());
    styleDocument = new GenericDocument(null, GenericDOMImplementation.getDOMImplementation());
    // element names are taken as given, including empty ones and prefixed FO names
    styleDocument.setStrictErrorChecking(false);
    // Assigned after super, so every style sheet this engine parses from now on is built by the
    // skipping handler.
    styleSheetDocumentHandler = new DeclarationSkippingHandler();
  }

  /**
   * Sets the handler the parser reports warnings and errors to.
   */
  public void setErrorHandler(ErrorHandlerAdapter handler) {
    errorHandler = handler;
    // Kept in both places: the parser reports syntax faults directly, while
    // DeclarationSkippingHandler reads errorHandler itself for values the parser accepted but the
    // property rejects.
    parser.setErrorHandler(handler);
  }

  /**
   * Parses a style sheet for all media; relative references resolve against the engine's base.
   */
  public StyleSheet parseStyleSheet(String rules) {
    // documentURI holds the base passed to the constructor, or null when none was given.
    return parseStyleSheet(rules, documentURI, "all");
  }

  /**
   * Cascades one style sheet for an element name and class.
   */
  public StyleMap getCascadedStyleMap(String pseudo, String elementName, String className, StyleSheet styleSheet) {
    return getCascadedStyleMap(pseudo, elementName, className, new StyleSheet[] { styleSheet });
  }

  /**
   * Cascades style sheets for an element name and class as CSS does: the rules whose selectors
   * match apply in order of specificity, a later sheet winning over an earlier one at equal
   * specificity, and important declarations winning over normal ones. Properties no rule sets
   * are null in the map; nothing is inherited or computed.
   * @param pseudo pseudo-element name, or null.
   * @param elementName name of the element.
   * @param className class attribute of the element, one or more names separated by spaces.
   * @param styleSheets sheets in cascade order; null entries are skipped.
   */
  public StyleMap getCascadedStyleMap(String pseudo, String elementName, String className, StyleSheet[] styleSheets) {
    // Each index stands for a property of the factory's value managers; slots no matching rule
    // sets stay null.
    StyleMap result = new StyleMap(getNumberOfProperties());
    // A null name becomes "", which is accepted because strict error checking is off. Such an
    // element can match universal and class selectors but no type selector.
    Element element = new StyledElement(elementName == null ? "" : elementName, className, styleDocument);
    ArrayList rules = new ArrayList();
    for (int i = 0; styleSheets != null && i < styleSheets.length; i++) {
      // A sheet whose media do not match the engine's media contributes no rules; a null sheet is
      // passed over without error.
      if (styleSheets[i] != null && mediaMatch(styleSheets[i].getMedia()))
        addMatchingRules(rules, styleSheets[i], element, pseudo);
    }
    // Every collected rule is applied as author origin, so origin never decides between them; only
    // specificity, sheet order and importance do.
    addRules(element, pseudo, result, rules, StyleMap.AUTHOR_ORIGIN);
    return result;
  }

  /**
   * Builds style sheets as the batik engine does, except that a declaration whose value its
   * property does not take is reported as an error and skipped, as CSS asks, rather than failing
   * the whole sheet.
   */
  protected class DeclarationSkippingHandler extends StyleSheetDocumentHandler {

    /**
     * The base handler throws a DOMException when a value manager rejects a value, as
     * NumberManager does for an unknown identifier. Catching it here drops only that declaration
     * and lets the parse continue.
     */
    public void property(String name, LexicalUnit value, boolean important) throws CSSException {
      try {
        super.property(name, value, important);
      } catch (DOMException e) {
        // Without a handler the fault is dropped silently. With one, a true result from onError
        // rethrows the CSSParseException and ends the parse.
        if (errorHandler != null)
          errorHandler.error(new CSSParseException(e.getMessage(), null,
            ((LocatingParser)parser).getLine(), ((LocatingParser)parser).getColumn()));
      }
    }
  }

  /**
   * The batik parser, telling where it is in the text.
   */
  protected static class LocatingParser extends Parser {

    public int getLine() {
      // scanner is null before any parse has begun, so -1 marks an unknown position.
      return scanner == null ? -1 : scanner.getLine();
    }

    public int getColumn() {
      return scanner == null ? -1 : scanner.getColumn();
    }
  }

  /**
   * The element a cascade is computed for: it stands alone, with a name and a class only.
   */
  protected static class StyledElement extends GenericElement implements CSSStylableElement {

    protected String cssClass;

    protected StyledElement() {
    }

    public StyledElement(String name, String cssClass, AbstractDocument owner) {
      super(name, owner);
      // cssClass may be null; getCSSClass turns that into "", so no class selector matches.
      this.cssClass = cssClass;
    }

    public StyleMap getComputedStyleMap(String pseudoElement) {
      return null;
    }

    public void setComputedStyleMap(String pseudoElement, StyleMap sm) {
    }

    /**
     * With no id, #id selectors never match. Likewise, isPseudoInstanceOf returning false means no
     * pseudo-class selector matches.
     */
    public String getXMLId() {
      return null;
    }

    public String getCSSClass() {
      return cssClass == null ? "" : cssClass;
    }

    public ParsedURL getCSSBase() {
      return null;
    }

    public boolean isPseudoInstanceOf(String pseudoClass) {
      return false;
    }

    public StyleDeclarationProvider getOverrideStyleDeclarationProvider() {
      return null;
    }

    /**
     * The DOM creates nodes of this kind through newNode when copying, which is what the empty
     * constructor serves.
     */
    protected Node newNode() {
      return new StyledElement();
    }
  }

  /**
   * Context of an engine that has no document to render: nothing is dynamic or interactive, and
   * lengths are taken at 96 pixels to the inch.
   */
  protected static class Context implements CSSContext {

    public Value getSystemColor(String ident) {
      return SystemColorSupport.getSystemColor(ident);
    }

    public Value getDefaultFontFamily() {
      return ValueConstants.SANS_SERIF_VALUE;
    }

    /**
     * Weights step by 300 and are clamped to 100..900: lighter than 400 is 100, and bolder than
     * 700 is 900 instead of 1000.
     */
    public float getLighterFontWeight(float f) {
      return Math.max(100, f - 300);
    }

    public float getBolderFontWeight(float f) {
      return Math.min(900, f + 300);
    }

    public float getPixelUnitToMillimeter() {
      // 25.4 mm per inch divided by 96 pixels gives about 0.2646 mm per pixel.
      return 25.4f / 96;
    }

    public float getPixelToMillimeter() {
      return getPixelUnitToMillimeter();
    }

    public float getMediumFontSize() {
      return 12;
    }

    public float getBlockWidth(Element elt) {
      // With no layout, a block width or height is 0, so anything relative to them comes out as 0.
      return 0;
    }

    public float getBlockHeight(Element elt) {
      return 0;
    }

    public void checkLoadExternalResource(ParsedURL resourceURL, ParsedURL docURL) throws SecurityException {
    }

    public boolean isDynamic() {
      return false;
    }

    public boolean isInteractive() {
      return false;
    }

    public org.apache.batik.css.engine.CSSEngine getCSSEngineForElement(Element e) {
      return null;
    }
  }
}
