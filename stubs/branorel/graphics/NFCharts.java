// Stand-in of the chart engine: the chart types of NFGlobal.graphClassNames, all drawn as NFGraph draws.
package branorel.graphics;

import java.applet.Applet;

public class NFCharts {

  public static class BarChart extends NFGraph {
    public BarChart (Applet applet) { super (applet); }
  }

  public static class PieChart extends NFGraph {
    public PieChart (Applet applet) { super (applet); }
  }

  public static class LineChart extends NFGraph {
    public LineChart (Applet applet) { super (applet); }
  }

  public static class DialChart extends NFGraph {
    public DialChart (Applet applet) { super (applet); }
  }

  public static class PolarChart extends NFGraph {
    public PolarChart (Applet applet) { super (applet); }
  }

  public static class StockChart extends NFGraph {
    public StockChart (Applet applet) { super (applet); }
  }

  public static class XYChart extends NFGraph {
    public XYChart (Applet applet) { super (applet); }
  }

  public static class BoxChart extends NFGraph {
    public BoxChart (Applet applet) { super (applet); }
  }

  public static class ComboChart extends NFGraph {
    public ComboChart (Applet applet) { super (applet); }
  }

  public static class TimeChart extends NFGraph {
    public TimeChart (Applet applet) { super (applet); }
  }

  public static class MultiChart extends NFGraph {
    public MultiChart (Applet applet) { super (applet); }
  }

  public static class Diagram extends NFGraph {
    public Diagram (Applet applet) { super (applet); }
  }

  public static class MultiPieChart extends NFGraph {
    public MultiPieChart (Applet applet) { super (applet); }
  }

  public static class ParetoChart extends NFGraph {
    public ParetoChart (Applet applet) { super (applet); }
  }

  public static class RadarChart extends NFGraph {
    public RadarChart (Applet applet) { super (applet); }
  }

  public static class BubbleChart extends NFGraph {
    public BubbleChart (Applet applet) { super (applet); }
  }

  public static class Histogram extends NFGraph {
    public Histogram (Applet applet) { super (applet); }
  }

  public static class StripChart extends NFGraph {
    public StripChart (Applet applet) { super (applet); }
  }

  public static class HeatMapChart extends NFGraph {
    public HeatMapChart (Applet applet) { super (applet); }
  }

}
