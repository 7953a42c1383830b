/*
 * Listens to markup generation events and gives each fo:table-column a column-width: the widest
 * width found on table cells at the same position. A stack of open elements tells each event which
 * element it belongs to, and FO's type codes pick the case. Cell widths are parsed with the
 * generator's CSS engine and kept per cell index. A column gets a width only if cells at its index
 * were seen earlier in the same table.
 */
package branorel.markup.fo;

import java.util.Hashtable;
import java.util.Stack;

import branorel.markup.Element;
import branorel.markup.Markup;
import branorel.markup.MarkupGenerationEvent;
import branorel.markup.MarkupGenerationListener;
import branorel.markup.MarkupGenerator;

import org.apache.batik.css.engine.CSSEngine;
import org.apache.batik.css.engine.value.Value;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;

public class TableColumnWidthCalculator implements MarkupGenerationListener{
  /**
   * Pushed on START_ELEMENT and popped on STOP_ELEMENT, so the top is the element the current
   * event belongs to.
   */
  protected Stack elements = new Stack();
  protected int columnCount = 0;
  protected int cellColumn=0;
  /**
   * Maps an Integer cell index to the width Value kept for it. Cleared when a table ends.
   */
  protected Hashtable values = new Hashtable();
  protected Element getCurrentElement(){
    if(elements.size() == 0) return null;
    return (Element)elements.peek();
  }
  protected int getCurrentType(){
    Element element = getCurrentElement();
    if(element == null) return -1;
    return FO.getDefault().getType(element);
  }

  public void markup(MarkupGenerationEvent event){
    switch(event.getType()){
      case MarkupGenerationEvent.START_ELEMENT:{

        Element element = event.getElement();
        elements.push(element);
        break;
      }
      case MarkupGenerationEvent.START_ATTRIBUTES:{
        switch(getCurrentType()){
          // fo:table-column: apply the widest width collected for this column
          case Markup.TABLE_COLUMN_ELEMENT:{
            // columnCount is this column's position in the table, matched against the cell indexes
            // that widths were stored under.
            Value value = (Value)values.get(new Integer(columnCount));
            if(value != null){
              String[][] attributes = event.getAttributes();
              String[][] additionalAttributes = new String[][]{{"column-width", value.toString()}};
              if(attributes != null){
                MarkupGenerator mg = (MarkupGenerator)event.getSource();
                attributes = mg.resolveAttributes(getCurrentType(), getCurrentElement().getName(), new String[][][]{attributes, additionalAttributes});
              }else attributes = additionalAttributes;
              event.setData(attributes);
              event.consume();
            }
            // Advances for every column, with or without a width, so column positions stay aligned
            // with cell indexes.
            columnCount++;
          }
        }
        break;
      }
      case MarkupGenerationEvent.ATTRIBUTE:{
        switch(getCurrentType()){
          // fo:table-cell: collect its width
          case Markup.TABLE_CELL_ELEMENT:{
            String[]attribute = event.getAttribute();
            if(attribute == null || attribute.length != 2 ||
               attribute[0] == null || attribute[1] == null) break;
            if(attribute[0].equalsIgnoreCase("width")){
              MarkupGenerator mg = (MarkupGenerator)event.getSource();
              putValue(mg, attribute);
            }
          }
        }
        break;
      }
      case MarkupGenerationEvent.STOP_ELEMENT:{
        switch(getCurrentType()){
          // end of fo:table-cell
          case Markup.TABLE_CELL_ELEMENT:{
            // cellColumn is the index of the next cell in the current row.
            cellColumn++;break;
          }
          // end of fo:table-row
          case Markup.TABLE_ROW_ELEMENT:{
            cellColumn = 0;break;
          }
          // end of fo:table
          case Markup.TABLE_ELEMENT:{
            values.clear();columnCount = 0;break;
          }
        }
        // The switch above runs before the pop, so it sees the element being closed. A pop on an
        // empty stack is swallowed.
        try{ elements.pop(); }catch(Exception e){}
        break;
      }
    }
  }
  public void putValue(MarkupGenerator mg, String[] attribute){
    Value value = getValue(mg, attribute[0], attribute[1]);
    if(value == null) return;
    Value old = (Value)values.get(new Integer(cellColumn));
    if(old != null){
      // The new width replaces the kept one when their unit types differ, at least one is neither
      // px nor a plain number, and the new one is not a percentage. For example, kept 50px and new
      // 2cm gives 2cm.
      if((value.getPrimitiveType() != old.getPrimitiveType())&&
        ((value.getPrimitiveType() != CSSPrimitiveValue.CSS_PX &&
          value.getPrimitiveType() != CSSPrimitiveValue.CSS_NUMBER)||
         (old.getPrimitiveType() != CSSPrimitiveValue.CSS_PX &&
          old.getPrimitiveType() != CSSPrimitiveValue.CSS_NUMBER)) &&
         value.getPrimitiveType() != CSSPrimitiveValue.CSS_PERCENTAGE)old = null;
      // Raw float values are compared without unit conversion. Kept 50px with new 80px gives 80px,
      // kept 50 with new 40px keeps 50, and kept 2cm with new 20% gives 20%.
      if(old != null && old.getFloatValue() < value.getFloatValue()) old = null;
    }
    if(old == null) values.put(new Integer(cellColumn), value);
  }
  /**
   * Returns null for a non-primitive value or any parse exception, and putValue then skips the
   * cell.
   */
  public static Value getValue(MarkupGenerator mg, String propertyName, String propertyValue){
    try{
      CSSEngine engine = (CSSEngine)mg.getStyleSheet().getEngine();
      Value value = engine.parsePropertyValue(null, propertyName, propertyValue);
      if(value.getCssValueType() != CSSValue.CSS_PRIMITIVE_VALUE) return null;
      return value;
    }catch(Exception ioe){}
    return null;
  }
}
