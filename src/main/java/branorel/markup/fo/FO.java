/*
 * Builds one shared markup definition for XSL-FO output. A static initializer creates
 * DefaultElement descriptions for block, the table parts, basic-link, region-body and
 * block-container, fills each with attribute groups and single properties from
 * FormattingProperties, and registers them on one FO instance under Markup type codes. Parents
 * nest children through the same variables and codes, so the definition reached from the top level
 * and the one reached through a parent are the same object. Callers reach the instance through
 * getDefault. The remaining methods encode text and attribute values and strip a url( ) wrapper
 * from URL values.
 */
package branorel.markup.fo;

import branorel.markup.DefaultAttribute;
import branorel.markup.DefaultElement;
import branorel.markup.DefaultMarkup;
import branorel.markup.Element;
import branorel.markup.Markup;
import branorel.server.util.Util;

/**
 * A DefaultMarkup subclass whose only instance is created and filled inside its own static
 * initializer.
 */
public class FO extends DefaultMarkup{
  
  /**
   * This declaration and its initializer must stay above the static block, because Java runs
   * static initializers in textual order and every addElement call in the block goes through this
   * field.
   */
  protected static FO defaultInstance = new FO();
  
  static{
    // block is built before any table part because fo:table-cell nests this same variable further
    // down.
    DefaultElement block = new DefaultElement("fo:block");
    // Grouped property sets go in through addAttributes, and single properties follow through
    // addAttribute. Among block's single properties, only id and text-align are given a type code.
    block.addAttributes(FormattingProperties.COMMON_ACCESSIBILITY_PROPERTIES);
    block.addAttributes(FormattingProperties.COMMON_AURAL_PROPERTIES);
    block.addAttributes(FormattingProperties.COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES);
    block.addAttributes(FormattingProperties.COMMON_FONT_PROPERTIES);
    block.addAttributes(FormattingProperties.COMMON_HYPHENATION_PROPERTIES);
    block.addAttributes(FormattingProperties.COMMON_MARGIN_BLOCK_PROPERTIES);
    block.addAttributes(FormattingProperties.COMMON_RELATIVE_POSITION_PROPERTIES);


    block.addAttribute(FormattingProperties.break_after);
    block.addAttribute(FormattingProperties.break_before);
    block.addAttribute(FormattingProperties.color);
    block.addAttribute(FormattingProperties.text_depth);
    block.addAttribute(FormattingProperties.text_altitude);
    block.addAttribute(FormattingProperties.hyphenation_keep);
    block.addAttribute(FormattingProperties.hyphenation_ladder_count);
    // The id attribute carries code ID_ATTRIBUTE on every element that has it, and text-align
    // carries code ALIGNMENT_ATTRIBUTE; keep these codes the same when adding elements.
    block.addAttribute(Element.ID_ATTRIBUTE, FormattingProperties.id);
    block.addAttribute(FormattingProperties.intrusion_displace);
    block.addAttribute(FormattingProperties.keep_together);
    block.addAttribute(FormattingProperties.keep_with_next);
    block.addAttribute(FormattingProperties.keep_with_previous);
    block.addAttribute(FormattingProperties.last_line_end_indent);
    block.addAttribute(FormattingProperties.linefeed_treatment);
    block.addAttribute(FormattingProperties.line_height);
    block.addAttribute(FormattingProperties.line_height_shift_adjustment);
    block.addAttribute(FormattingProperties.line_stacking_strategy);
    block.addAttribute(FormattingProperties.orphans);
    block.addAttribute(FormattingProperties.white_space_treatment);
    block.addAttribute(FormattingProperties.span);
    block.addAttribute(Element.ALIGNMENT_ATTRIBUTE, FormattingProperties.text_align);
    block.addAttribute(FormattingProperties.text_align_last);
    block.addAttribute(FormattingProperties.text_indent);
    block.addAttribute(FormattingProperties.visibility);
    block.addAttribute(FormattingProperties.white_space_collapse);
    block.addAttribute(FormattingProperties.widows);
    block.addAttribute(FormattingProperties.wrap_option);



    // The one block definition is registered under codes TABLE_CELL_CONTENT_ELEMENT, TEXT_ELEMENT
    // and TABLE_CAPTION_ELEMENT, and nested in fo:table-cell under TABLE_CELL_CONTENT_ELEMENT, so
    // all of those codes get the attribute list built above.
    defaultInstance.addElement(Markup.TABLE_CELL_CONTENT_ELEMENT, block);
    // Plain text shares the cell-content definition, so both are written as an fo:block tag with
    // the identical attribute list.
    defaultInstance.addElement(Markup.TEXT_ELEMENT, block);

    // A nested child's code must match the code that child is registered under: block is
    // TABLE_CELL_CONTENT_ELEMENT here, table-cell is TABLE_CELL_ELEMENT in fo:table-row, and
    // table-row is TABLE_ROW_ELEMENT in the header, footer and body.
    DefaultElement tableCell = new DefaultElement("fo:table-cell");
    tableCell.addElement(Markup.TABLE_CELL_CONTENT_ELEMENT, block);
    // The span attributes are declared by name here, with codes COLUMNS_SPANNED_ATTRIBUTE and
    // ROWS_SPANNED_ATTRIBUTE.
    tableCell.addAttribute(Element.COLUMNS_SPANNED_ATTRIBUTE, new DefaultAttribute("number-columns-spanned"));
    tableCell.addAttribute(Element.ROWS_SPANNED_ATTRIBUTE, new DefaultAttribute("number-rows-spanned"));
    // After the two span attributes, the cell takes four common groups: accessibility, aural,
    // border-padding-background and relative position. Unlike block, it has no font, hyphenation
    // or margin group.
    tableCell.addAttributes(FormattingProperties.COMMON_ACCESSIBILITY_PROPERTIES);
    tableCell.addAttributes(FormattingProperties.COMMON_AURAL_PROPERTIES);
    tableCell.addAttributes(FormattingProperties.COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES);
    tableCell.addAttributes(FormattingProperties.COMMON_RELATIVE_POSITION_PROPERTIES);

    tableCell.addAttribute(FormattingProperties.border_after_precedence);
    tableCell.addAttribute(FormattingProperties.border_before_precedence);
    tableCell.addAttribute(FormattingProperties.border_end_precedence);
    tableCell.addAttribute(FormattingProperties.border_start_precedence);
    tableCell.addAttribute(FormattingProperties.block_progression_dimension);
    tableCell.addAttribute(FormattingProperties.column_number);
    tableCell.addAttribute(FormattingProperties.display_align);
    // text-align is registered under ALIGNMENT_ATTRIBUTE here as on block and fo:table, so that
    // code names the same property on all three.
    tableCell.addAttribute(Element.ALIGNMENT_ATTRIBUTE, FormattingProperties.text_align);
    tableCell.addAttribute(FormattingProperties.relative_align);
    tableCell.addAttribute(FormattingProperties.empty_cells);
    tableCell.addAttribute(FormattingProperties.ends_row);
    tableCell.addAttribute(FormattingProperties.height);
    tableCell.addAttribute(Element.ID_ATTRIBUTE, FormattingProperties.id);
    tableCell.addAttribute(FormattingProperties.inline_progression_dimension);
    tableCell.addAttribute(FormattingProperties.number_columns_spanned);
    tableCell.addAttribute(FormattingProperties.number_rows_spanned);
    tableCell.addAttribute(FormattingProperties.starts_row);
    tableCell.addAttribute(FormattingProperties.width);
    


    // TableColumnWidthCalculator switches on these type codes: TABLE_ELEMENT fo:table,
    // TABLE_CELL_ELEMENT fo:table-cell, TABLE_ROW_ELEMENT fo:table-row, TABLE_COLUMN_ELEMENT
    // fo:table-column. Registering them under other codes breaks its per-column width tracking.
    defaultInstance.addElement(Markup.TABLE_CELL_ELEMENT, tableCell);

    // The row can only be built after tableCell exists, since it nests that cell under
    // TABLE_CELL_ELEMENT.
    DefaultElement tableRow = new DefaultElement("fo:table-row");
    tableRow.addElement(Markup.TABLE_CELL_ELEMENT, tableCell);
    tableRow.addAttributes(FormattingProperties.COMMON_ACCESSIBILITY_PROPERTIES);
    
    tableRow.addAttribute(FormattingProperties.block_progression_dimension);
    tableRow.addAttributes(FormattingProperties.COMMON_AURAL_PROPERTIES);
    tableRow.addAttributes(FormattingProperties.COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES);
    tableRow.addAttributes(FormattingProperties.COMMON_RELATIVE_POSITION_PROPERTIES);

    tableRow.addAttribute(FormattingProperties.border_after_precedence);
    tableRow.addAttribute(FormattingProperties.border_before_precedence);
    tableRow.addAttribute(FormattingProperties.border_end_precedence);
    tableRow.addAttribute(FormattingProperties.border_start_precedence);
    tableRow.addAttribute(FormattingProperties.break_after);
    tableRow.addAttribute(FormattingProperties.break_before);
    tableRow.addAttribute(Element.ID_ATTRIBUTE, FormattingProperties.id);
    tableRow.addAttribute(FormattingProperties.height);
    tableRow.addAttribute(FormattingProperties.keep_together);
    tableRow.addAttribute(FormattingProperties.keep_with_next);
    tableRow.addAttribute(FormattingProperties.keep_with_previous);
    tableRow.addAttribute(FormattingProperties.visibility);

    // TABLE_ROW_ELEMENT is what fo:table-header, fo:table-footer and fo:table-body use to nest
    // this row.
    defaultInstance.addElement(Markup.TABLE_ROW_ELEMENT, tableRow);

    // Columns nest no child elements; code TABLE_COLUMN_ELEMENT is where the width calculator
    // supplies column-width.
    DefaultElement tableColumn = new DefaultElement("fo:table-column");
    // Columns take only the border-padding-background group, followed by column-specific
    // properties such as column-number and number-columns-repeated.
    tableColumn.addAttributes(FormattingProperties.COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES);

    tableColumn.addAttribute(FormattingProperties.border_after_precedence);
    tableColumn.addAttribute(FormattingProperties.border_before_precedence);
    tableColumn.addAttribute(FormattingProperties.border_end_precedence);
    tableColumn.addAttribute(FormattingProperties.border_start_precedence);
    tableColumn.addAttribute(FormattingProperties.column_number);

    // column-width is also the attribute name TableColumnWidthCalculator adds to these columns. It
    // passes that name to the generator's resolveAttributes together with any attributes already
    // present.
    tableColumn.addAttribute(FormattingProperties.column_width);

    tableColumn.addAttribute(FormattingProperties.number_columns_repeated);
    tableColumn.addAttribute(FormattingProperties.number_columns_spanned);
    tableColumn.addAttribute(FormattingProperties.visibility);

    defaultInstance.addElement(Markup.TABLE_COLUMN_ELEMENT, tableColumn);

    // The caption reuses the block definition, so a caption is written as an fo:block with block's
    // attributes rather than as a separate caption element.
    defaultInstance.addElement(Markup.TABLE_CAPTION_ELEMENT, block);

    // Header, footer and body share the same row definition and attribute set, registered under
    // TABLE_HEADER_ELEMENT, TABLE_FOOTER_ELEMENT and TABLE_BODY_ELEMENT.
    DefaultElement tableHeader = new DefaultElement("fo:table-header");
    tableHeader.addElement(Markup.TABLE_ROW_ELEMENT, tableRow);

    tableHeader.addAttributes(FormattingProperties.COMMON_ACCESSIBILITY_PROPERTIES);
    tableHeader.addAttributes(FormattingProperties.COMMON_AURAL_PROPERTIES);
    tableHeader.addAttributes(FormattingProperties.COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES);
    tableHeader.addAttributes(FormattingProperties.COMMON_RELATIVE_POSITION_PROPERTIES);

    tableHeader.addAttribute(FormattingProperties.border_after_precedence);
    tableHeader.addAttribute(FormattingProperties.border_before_precedence);
    tableHeader.addAttribute(FormattingProperties.border_end_precedence);
    tableHeader.addAttribute(FormattingProperties.border_start_precedence);
    tableHeader.addAttribute(Element.ID_ATTRIBUTE, FormattingProperties.id);
    tableHeader.addAttribute(FormattingProperties.visibility);

    // Header, footer and body are each registered at the top level before fo:table nests the same
    // variables below.
    defaultInstance.addElement(Markup.TABLE_HEADER_ELEMENT, tableHeader);
    
    DefaultElement tableFooter = new DefaultElement("fo:table-footer");
    tableFooter.addElement(Markup.TABLE_ROW_ELEMENT, tableRow);

    tableFooter.addAttributes(FormattingProperties.COMMON_ACCESSIBILITY_PROPERTIES);
    tableFooter.addAttributes(FormattingProperties.COMMON_AURAL_PROPERTIES);
    tableFooter.addAttributes(FormattingProperties.COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES);
    tableFooter.addAttributes(FormattingProperties.COMMON_RELATIVE_POSITION_PROPERTIES);

    tableFooter.addAttribute(FormattingProperties.border_after_precedence);
    tableFooter.addAttribute(FormattingProperties.border_before_precedence);
    tableFooter.addAttribute(FormattingProperties.border_end_precedence);
    tableFooter.addAttribute(FormattingProperties.border_start_precedence);
    tableFooter.addAttribute(Element.ID_ATTRIBUTE, FormattingProperties.id);
    tableFooter.addAttribute(FormattingProperties.visibility);

    defaultInstance.addElement(Markup.TABLE_FOOTER_ELEMENT, tableFooter);
    
    DefaultElement tableBody = new DefaultElement("fo:table-body");
    tableBody.addElement(Markup.TABLE_ROW_ELEMENT, tableRow);

    tableBody.addAttributes(FormattingProperties.COMMON_ACCESSIBILITY_PROPERTIES);
    tableBody.addAttributes(FormattingProperties.COMMON_AURAL_PROPERTIES);
    tableBody.addAttributes(FormattingProperties.COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES);
    tableBody.addAttributes(FormattingProperties.COMMON_RELATIVE_POSITION_PROPERTIES);

    tableBody.addAttribute(FormattingProperties.border_after_precedence);
    tableBody.addAttribute(FormattingProperties.border_before_precedence);
    tableBody.addAttribute(FormattingProperties.border_end_precedence);
    tableBody.addAttribute(FormattingProperties.border_start_precedence);
    tableBody.addAttribute(Element.ID_ATTRIBUTE, FormattingProperties.id);
    tableBody.addAttribute(FormattingProperties.visibility);

    defaultInstance.addElement(Markup.TABLE_BODY_ELEMENT, tableBody);

    // fo:table is built last among the table elements because it nests the column, header, body
    // and footer elements.
    DefaultElement table = new DefaultElement("fo:table");
    table.addElement(Markup.TABLE_COLUMN_ELEMENT, tableColumn);
    table.addElement(Markup.TABLE_HEADER_ELEMENT, tableHeader);
    table.addElement(Markup.TABLE_BODY_ELEMENT, tableBody);
    table.addElement(Markup.TABLE_FOOTER_ELEMENT, tableFooter);

    // fo:table is the only table part that also takes the margin group for blocks. The other parts
    // have at most the accessibility, aural, border and relative-position groups.
    table.addAttributes(FormattingProperties.COMMON_ACCESSIBILITY_PROPERTIES);
    table.addAttributes(FormattingProperties.COMMON_AURAL_PROPERTIES);
    table.addAttributes(FormattingProperties.COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES);
    table.addAttributes(FormattingProperties.COMMON_MARGIN_BLOCK_PROPERTIES);
    table.addAttributes(FormattingProperties.COMMON_RELATIVE_POSITION_PROPERTIES);

    table.addAttribute(FormattingProperties.block_progression_dimension);
    table.addAttribute(FormattingProperties.border_after_precedence);
    table.addAttribute(FormattingProperties.border_before_precedence);
    // border-collapse, border-separation, table-layout and the two omit-at-break properties are
    // declared only on fo:table, not on any of its parts.
    table.addAttribute(FormattingProperties.border_collapse);
    table.addAttribute(FormattingProperties.border_end_precedence);
    table.addAttribute(FormattingProperties.border_separation);
    table.addAttribute(FormattingProperties.border_start_precedence);
    table.addAttribute(FormattingProperties.break_after);
    table.addAttribute(FormattingProperties.break_before);
    table.addAttribute(Element.ID_ATTRIBUTE, FormattingProperties.id);
    table.addAttribute(FormattingProperties.inline_progression_dimension);
    table.addAttribute(FormattingProperties.intrusion_displace);
    table.addAttribute(FormattingProperties.height);
    table.addAttribute(FormattingProperties.keep_together);
    table.addAttribute(FormattingProperties.keep_with_next);
    table.addAttribute(FormattingProperties.keep_with_previous);
    table.addAttribute(FormattingProperties.table_layout);
    table.addAttribute(FormattingProperties.table_omit_footer_at_break);
    table.addAttribute(FormattingProperties.table_omit_header_at_break);
    table.addAttribute(FormattingProperties.width);
    table.addAttribute(FormattingProperties.writing_mode);
    table.addAttribute(FormattingProperties.display_align);
    table.addAttribute(Element.ALIGNMENT_ATTRIBUTE, FormattingProperties.text_align);

    // TABLE_ELEMENT is the type the width calculator treats as the end of a table, where it clears
    // collected widths.
    defaultInstance.addElement(Markup.TABLE_ELEMENT, table);

    // basic-link declares only external-destination, under code REFERENCE_ATTRIBUTE.
    DefaultElement basicLink = new DefaultElement("fo:basic-link");
    basicLink.addAttribute(Element.REFERENCE_ATTRIBUTE, new DefaultAttribute("external-destination"));
    defaultInstance.addElement(Markup.HYPERLINK_ELEMENT, basicLink);
    
    // region-body and block-container, codes BODY_ELEMENT and BLOCK_CONTAINER_ELEMENT, nest no
    // child elements.
    DefaultElement regionBody = new DefaultElement("fo:region-body");
    // region-body takes the border and margin groups but no accessibility or font group. Its
    // single properties are region settings such as column-count, column-gap and region-name.
    regionBody.addAttributes(FormattingProperties.COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES);
    regionBody.addAttributes(FormattingProperties.COMMON_MARGIN_BLOCK_PROPERTIES);

    regionBody.addAttribute(FormattingProperties.clip);
    regionBody.addAttribute(FormattingProperties.column_count);
    regionBody.addAttribute(FormattingProperties.column_gap);
    regionBody.addAttribute(FormattingProperties.display_align);
    regionBody.addAttribute(FormattingProperties.overflow);
    regionBody.addAttribute(FormattingProperties.region_name);
    regionBody.addAttribute(FormattingProperties.reference_orientation);
    regionBody.addAttribute(FormattingProperties.writing_mode);

    defaultInstance.addElement(Markup.BODY_ELEMENT, regionBody);
    
    DefaultElement blockContainer = new DefaultElement("fo:block-container");
    // block-container is the only definition here with the absolute-position group, and also the
    // only one declaring z-index.
    blockContainer.addAttributes(FormattingProperties.COMMON_ABSOLUTE_POSITION_PROPERTIES);
    blockContainer.addAttributes(FormattingProperties.COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES);
    blockContainer.addAttributes(FormattingProperties.COMMON_MARGIN_BLOCK_PROPERTIES);

    blockContainer.addAttribute(FormattingProperties.block_progression_dimension);
    blockContainer.addAttribute(FormattingProperties.break_after);
    blockContainer.addAttribute(FormattingProperties.break_before);
    blockContainer.addAttribute(FormattingProperties.clear);
    blockContainer.addAttribute(FormattingProperties.clip);
    blockContainer.addAttribute(FormattingProperties.display_align);
    blockContainer.addAttribute(FormattingProperties.height);
    blockContainer.addAttribute(Element.ID_ATTRIBUTE, FormattingProperties.id);
    blockContainer.addAttribute(FormattingProperties.inline_progression_dimension);
    blockContainer.addAttribute(FormattingProperties.intrusion_displace);
    blockContainer.addAttribute(FormattingProperties.keep_together);
    blockContainer.addAttribute(FormattingProperties.keep_with_next);
    blockContainer.addAttribute(FormattingProperties.keep_with_previous);
    blockContainer.addAttribute(FormattingProperties.overflow);
    blockContainer.addAttribute(FormattingProperties.reference_orientation);
    blockContainer.addAttribute(FormattingProperties.span);
    blockContainer.addAttribute(FormattingProperties.width);
    blockContainer.addAttribute(FormattingProperties.writing_mode);
    blockContainer.addAttribute(FormattingProperties.z_index);

    // Nothing in this initializer nests block-container or region-body, so both are reachable only
    // through their own top-level codes.
    defaultInstance.addElement(Markup.BLOCK_CONTAINER_ELEMENT, blockContainer);

  }

  /**
   * Private, so no FO can be created outside this class and defaultInstance stays the single
   * filled definition.
   */
  private FO(){
  }

  /**
   * Returns the shared instance typed as Markup. TableColumnWidthCalculator calls getType on it to
   * turn generated elements into type codes.
   */
  public static Markup getDefault(){
    return defaultInstance;
  }

  /**
   * Element text and attribute values both go through Util.formatForXML. CSV, by contrast, quotes
   * text and leaves attributes as given.
   */
  public String encodeElementContent(String content){
    return Util.formatForXML(content);
  }

  public String encodeAttributeContent(String content){
    return Util.formatForXML(content);
  }

  /**
   * Reports false for element style cascade, the opposite of CSV's answer.
   */
  public boolean implementsElementStyleCascade(){return false;}

  /**
   * Strips a url( ) wrapper and returns what is inside unchanged. For example,
   * url(images/logo.png) gives images/logo.png, because substring(4, length-1) drops the four
   * characters of url( and the closing parenthesis. url('a.png') gives 'a.png' with its quotes
   * kept. Null gives null. A value that does not both start with url( and end with ) comes back as
   * it was, so url(a is returned untouched.
   */
  public String getURLValue(String urlValue){
    // The null check comes first because startsWith on null would throw.
    if(urlValue==null) return null;
    if(urlValue.startsWith("url(") && urlValue.endsWith(")")){
      // url() yields the empty string, since substring(4, 4) is empty.
      return urlValue.substring(4, urlValue.length()-1);
    }
    return urlValue;
  }    


}
