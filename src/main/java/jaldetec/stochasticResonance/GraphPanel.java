/*
 * Plots a scrolling line graph of (x, y) samples over a window of fixed x width. addValue records
 * a sample, then recomputes which samples fall inside the window and a y range that is symmetric
 * about zero. paint reads the panel size, draws the samples from the first visible one onward, and
 * then draws the axes and captions. toI and toJ use both the scale fields set by addValue and the
 * pixel fields set at paint time, so both sets must be current before drawing.
 */
package jaldetec.stochasticResonance;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class GraphPanel extends JPanel {
    private static final int HSPACE = 5;
    private static final int VSPACE = 8;

    private static final double DELTA_X_INITIAL = 60;
    private static final double Y_MIN_INITIAL = -1;
    private static final double Y_MAX_INITIAL = 1;
    /**
     * addValue drops any sample whose x is closer than this to the previously accepted x.
     */
    private static final double DX_MAX = 0.05;

    private int width;
    private int height;
    private int originI;
    private int originJ;
    private int axisWidth;
    private int axisHeight;

    private String caption = "Graph";
    private String xTitle = "x";
    private String yTitle = "y";

    private double yMax = Y_MAX_INITIAL;
    private double yMin = Y_MIN_INITIAL;
    private double xMin = 0;
    private int iMin = 0;
    private double xMax = DELTA_X_INITIAL;

    public GraphPanel() {
        reset();
    }

    private class Point {
        double x, y;

        private Point(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    private List<Point> points = new ArrayList<Point>();
    private double xLast = 0;

    /**
     * Width of the visible x window in data units; toI divides by it, and calcStatistics keeps
     * only points later than xLast minus this width.
     */
    private double deltaX = DELTA_X_INITIAL;

    /**
     * Pixels left empty at the right: the window's newest x lands this far short of the axis end.
     */
    private static final int RIGHT_SPACE_FOR_GRAPH = 55;

    /**
     * Returns the graph to its empty state, with the initial window and a y range of -1 to 1, so
     * the next sample starts a new trace.
     */
    public void reset() {
        points.clear();
        xLast = 0;
        deltaX = DELTA_X_INITIAL;
        yMax = Y_MAX_INITIAL;
        yMin = Y_MIN_INITIAL;
        xMin = 0;
        iMin = 0;
        xMax = DELTA_X_INITIAL;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        initScreenFrame();
        paintGraph(g);
        Utils.drawFrame(g, toI(0), toJ(0), originI, originJ, originI + axisWidth, originJ + axisHeight);
        Utils.drawText(g, caption, originI + axisWidth / 2, originJ + 5, Utils.TextAlign.center);
        Utils.drawText(g, xTitle, originI + axisWidth, originJ + axisHeight / 2 + 10, Utils.TextAlign.right);
        Utils.drawText(g, yTitle, originI + 5, originJ + 5, Utils.TextAlign.left);
    }

    /**
     * Joins consecutive points from iMin, the oldest point inside the window, up to the newest.
     * Older points stay in the list but are not drawn.
     */
    private void paintGraph(Graphics g) {
        if (points.size() == 0) return;
        Point pOld, p;
        pOld = points.get(iMin);
        for (int i = iMin + 1; i < points.size(); i++) {
            p = points.get(i);
            g.drawLine(toI(pOld.x), toJ(pOld.y), toI(p.x), toJ(p.y));
            pOld = p;
        }
    }

    /**
     * Synchronized so that recording a sample and recalculating the window happen as one step. A
     * sample within DX_MAX of the last accepted x is ignored: after x = 1.00, a sample at 1.03 is
     * dropped and one at 1.06 is kept, and repeated x values are dropped too.
     */
    public synchronized void addValue(double x, double y) {
        if (Math.abs(x - xLast) < DX_MAX) return;
        xLast = x;
        points.add(new Point(x, y));
        initFrame();
    }

    private void initScreenFrame() {
        width = getWidth();
        height = getHeight();
        originI = HSPACE;
        originJ = VSPACE;
        axisWidth = width - 2 * HSPACE;
        axisHeight = height - 2 * VSPACE;
    }

    private void initFrame() {
        calcStatistics();
    }

    /**
     * Walks backward from the second-newest point while points lie after xLast - deltaX, tracking
     * the y extremes, which start at the newest y. For samples at x = 0..100 in steps of 1, the
     * bound is 40, so the walk stops at x = 40 and iMin points at x = 41. xMin becomes the oldest
     * x inside the window, or 0 when the loop never runs. The y range is then made symmetric and
     * padded by 10% of its span: extremes -0.3 and 0.8 become -0.8..0.8, then -0.96..0.96.
     */
    private void calcStatistics() {
        double xMinL = xLast - deltaX;
        double yMinL = points.get(points.size() - 1).y;
        double yMaxL = yMinL;
        int i;
        double x = 0;
        for (i = points.size() - 2; i >= 0 && points.get(i).x > xMinL; i--) {
            x = points.get(i).x;
            double y = points.get(i).y;
            if (y < yMinL)
                yMinL = y;
            else if (y > yMaxL)
                yMaxL = y;
        }
        iMin = i + 1;
        xMin = x;
        xMax = xLast;
        yMaxL = Math.max(Math.abs(yMaxL), Math.abs(yMinL));
        yMinL = -yMaxL;
        double deltaY = yMaxL - yMinL;
        yMin = yMinL - 0.1 * deltaY;
        yMax = yMaxL + 0.1 * deltaY;
    }

    private int toJ(double y) {
        // Maps data y to a pixel row, with yMin at the bottom of the axis area and yMax at the
        // top, because screen rows grow downward.
        return (int)(originJ + axisHeight - axisHeight * (y - yMin) / (yMax - yMin));
    }

    private int toI(double x) {
        // Maps data x to a pixel column: xMin lands on originI and xMin + deltaX on originI +
        // axisWidth - RIGHT_SPACE_FOR_GRAPH, so an axisWidth of 400 spreads the 60 units over 345
        // pixels.
        return (int)(originI + (axisWidth - RIGHT_SPACE_FOR_GRAPH) * (x - xMin) / deltaX);
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getXTitle() {
        return xTitle;
    }

    public void setXTitle(String xTitle) {
        this.xTitle = xTitle;
    }

    public String getYTitle() {
        return yTitle;
    }

    public void setYTitle(String yTitle) {
        this.yTitle = yTitle;
    }
}
