/*
 * Writes the same small table through MarkupGenerator in HTML, FO and CSV and compares the text.
 * The table helper records where the table's opening ends, writes body, rows and cells with the
 * markup's column and row dividers, and only then inserts one column element per column at that
 * spot. The FO test adds TableColumnWidthCalculator as a generation listener so column widths come
 * from the widest styled cell in each column.
 */
package branorel.markup;

import static org.junit.Assert.*;

import branorel.css.engine.CSSEngine;
import branorel.css.engine.StyleSheetBundle;
import branorel.css.engine.value.cdl.ManagerFactory;
import branorel.markup.csv.CSV;
import branorel.markup.fo.FO;
import branorel.markup.fo.TableColumnWidthCalculator;
import branorel.markup.html.HTML;

import org.junit.Test;

/**
 * A table written by MarkupGenerator as a table resource writes it (table, body, rows of cells,
 * then one column element per column put in front of the body) in HTML, FO and CSV.
 */
public class MarkupGeneratorTableTest
{
    private static MarkupGenerator generator(Markup markup)
    {
        StyleSheetBundle bundle = new StyleSheetBundle();
        bundle.setEngine(new CSSEngine(ManagerFactory.getDefaultCDLManagerFactory(), null));
        // Two classes differing in width; wide also sets a colour.
        bundle.setStyleSheet(bundle.getEngine().parseStyleSheet(
            ".narrow { width: 1in } .wide { width: 2in; color: blue }"));
        MarkupGenerator mg = new MarkupGenerator(markup, HTML.getDefault(), true);
        mg.setStyleSheet(bundle);
        return mg;
    }

    private static String table(MarkupGenerator mg, String[][] rows, String[][] classes)
    {
        StringBuffer out = new StringBuffer();
        mg.appendBeginElement(out, Markup.TABLE_ELEMENT);
        // Remembered so the column elements built after the rows can be put in front of the body.
        int head = out.length();
        mg.appendBeginElement(out, Markup.TABLE_BODY_ELEMENT);
        for (int row = 0; row < rows.length; row++)
        {
            mg.appendBeginElement(out, Markup.TABLE_ROW_ELEMENT);
            for (int col = 0; col < rows[row].length; col++)
            {
                // The divider goes only between cells, never before the first.
                if (col > 0)
                    out.append(mg.getMarkup().getColumnDivider());
                // A null class writes the cell with no styles at all.
                String styles = classes[row][col] == null ? null : "class=\"" + classes[row][col] + "\"";
                mg.appendElement(out, Markup.TABLE_CELL_ELEMENT, rows[row][col], styles);
            }
            mg.appendEndElement(out, Markup.TABLE_ROW_ELEMENT);
            out.append(mg.getMarkup().getRowDivider());
        }
        StringBuffer columns = new StringBuffer();
        // The first row sets the column count; an empty column element is written for each column.
        for (int col = 0; col < rows[0].length; col++)
            mg.appendElement(columns, Markup.TABLE_COLUMN_ELEMENT, "");
        // Inserting at the recorded offset places the columns right after the table's opening.
        out.insert(head, columns);
        mg.appendEndElement(out, Markup.TABLE_BODY_ELEMENT);
        mg.appendEndElement(out, Markup.TABLE_ELEMENT);
        return out.toString();
    }

    @Test
    public void htmlTableEncodesItsCellsText()
    {
        String html = table(generator(HTML.getDefault()),
                            new String[][] {{"North\nEast", "<b>10</b> < 20"}, {"South", "1  2"}},
                            new String[2][2]);
        // A newline becomes <br/>, the lone "<" is escaped while the <b> tags are kept, and the
        // second of two spaces becomes &nbsp;. Rows end with a newline and cells have no divider.
        assertEquals("<table><tbody><tr><td>North<br/>East</td><td><b>10</b> &lt; 20</td></tr>\n"
                     + "<tr><td>South</td><td>1 &nbsp;2</td></tr>\n</tbody></table>", html);
    }

    @Test
    public void foTableColumnsTakeTheWidestWidthOfTheirCells()
    {
        MarkupGenerator mg = generator(FO.getDefault());
        mg.addMarkupGenerationListener(new TableColumnWidthCalculator());
        // The first column has narrow, wide and narrow cells, 1in, 2in and 1in; the second column
        // has no class.
        String fo = table(mg, new String[][] {{"North", "10"}, {"South", "20"}, {"East", "30"}},
                          new String[][] {{"narrow", null}, {"wide", null}, {"narrow", null}});
        // The first column takes the widest width, 2in; the unstyled column gets no width
        // attribute.
        assertTrue(fo, fo.startsWith("<fo:table><fo:table-column column-width=\"2in\"></fo:table-column>"
                                     + "<fo:table-column></fo:table-column><fo:table-body>"));
        // The wide cell carries only its width; its colour is not written.
        assertTrue(fo, fo.contains("<fo:table-row><fo:table-cell width=\"2in\">South</fo:table-cell><fo:table-cell>20</fo:table-cell></fo:table-row>"));
    }

    @Test
    public void csvLinesQuoteCellsHoldingTheDividerOrAQuote()
    {
        String csv = table(generator(CSV.getDefault()),
                           new String[][] {{"North", "1,000"}, {"South", "say \"hi\""}, {"East;West", "5"}},
                           new String[][] {{"wide", null}, {null, null}, {null, null}});
        // Cells holding a comma or a quote are quoted, with inner quotes doubled; a semicolon
        // needs no quoting, and no table, column or style text appears.
        assertEquals("North,\"1,000\"\nSouth,\"say \"\"hi\"\"\"\nEast;West,5\n", csv);
    }
}
