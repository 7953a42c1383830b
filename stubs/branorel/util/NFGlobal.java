// Stand-in of the chart engine: the chart type tables.
package branorel.util;

/**
 * Chart types by number. Index 0 is the abstract graph, so chart types count
 * from 1 as ChartCache expects; the other indexes agree with the chart type
 * lists of CSSCDLFormatter (11 the multi chart, 15 the radar chart, 16 the
 * bubble chart, the line charts 3, 7, 9, 10 and 18).
 */
public class NFGlobal {

  /** The CDL symbol of each chart type (ChartType = BarChart;). */
  public static final String[] classSymbol = {
    "NFGraph",
    "BarChart", "PieChart", "LineChart", "DialChart", "PolarChart",
    "StockChart", "XYChart", "BoxChart", "ComboChart", "TimeChart",
    "MultiChart", "Diagram", "MultiPieChart", "ParetoChart", "RadarChart",
    "BubbleChart", "Histogram", "StripChart", "HeatMapChart"
  };

  /** The applet class name of each chart type. */
  public static final String[] classNames = classSymbol;

  /** The graph class of each chart type, made with an Applet argument. */
  public static final String[] graphClassNames = new String[classSymbol.length];

  static {
    graphClassNames[0] = "branorel.graphics.NFGraph";
    for (int i = 1; i < classSymbol.length; i++) {
      graphClassNames[i] = "branorel.graphics.NFCharts$" + classSymbol[i];
    }
  }

  protected static boolean allowUserInteraction = true;

  public static void setAllowUserInteraction (boolean allow) {
    allowUserInteraction = allow;
  }
}
