/*
 * Static drawing helpers shared by the graph panels: axes with arrowheads, and text placed by
 * horizontal and vertical alignment. drawText measures plain strings with the font metrics of the
 * Graphics it draws on. Strings starting with <html> are measured and rendered through one shared
 * JLabel, and both kinds are positioned against the same reference point.
 */
package jaldetec.stochasticResonance;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class Utils {
    private static final int ARROW_LENGTH = 7;
    private static final int ARROW_LENGTH_IN = 5;
    private static final int ARROW_WIDTH = 2;

    /**
     * Draws the horizontal axis at row yOrigin from x0 to x1 and the vertical axis at column
     * xOrigin from y0 to y1. Arrowheads go at x1 and at y0, which the panels pass as the top.
     */
    public static void drawFrame(Graphics g, int xOrigin, int yOrigin, int x0, int y0, int x1, int y1) {
        g.drawLine(x0, yOrigin, x1, yOrigin);
        g.drawLine(xOrigin, y0, xOrigin, y1);
        drawArrowH(g, x1, yOrigin);
        drawArrowV(g, xOrigin, y0);
    }

    /**
     * Two wings run 7 px back from the tip, spread 2 px to either side, and two more lines join
     * each wing end to a point 5 px back on the axis, forming a notched head that points right.
     */
    private static void drawArrowH(Graphics g, int x, int y) {
        g.drawLine(x, y, x - ARROW_LENGTH, y + ARROW_WIDTH);
        g.drawLine(x, y, x - ARROW_LENGTH, y - ARROW_WIDTH);
        g.drawLine(x - ARROW_LENGTH_IN, y, x - ARROW_LENGTH, y - ARROW_WIDTH);
        g.drawLine(x - ARROW_LENGTH_IN, y, x - ARROW_LENGTH, y + ARROW_WIDTH);
    }

    /**
     * The same head as drawArrowH, turned to point up, with its wings extending downward from the
     * tip.
     */
    private static void drawArrowV(Graphics g, int x, int y) {
        g.drawLine(x, y, x + ARROW_WIDTH, y + ARROW_LENGTH);
        g.drawLine(x, y, x - ARROW_WIDTH, y + ARROW_LENGTH);
        g.drawLine(x, y + ARROW_LENGTH_IN, x + ARROW_WIDTH, y + ARROW_LENGTH);
        g.drawLine(x, y + ARROW_LENGTH_IN, x - ARROW_WIDTH, y + ARROW_LENGTH);
    }

    public enum TextAlign { left, center, right }
    /**
     * basline, the default, leaves y as the text baseline.
     */
    public enum TextVAlign { top, basline, bottom, center }

    /**
     * One label is reused for every HTML string; each call overwrites its text, font and size.
     */
    private static JLabel label = new JLabel();

    public static void drawText(Graphics g, String text, int x, int y) {
        drawText(g, text, x, y, TextAlign.left, TextVAlign.basline);
    }

    public static void drawText(Graphics g, String text, int x, int y, TextAlign align) {
        drawText(g, text, x, y, align, TextVAlign.basline);
    }

    /**
     * In HTML mode the label is given its preferred size and y is moved from the baseline to the
     * label's top; in plain mode baseline is the top-to-baseline distance taken from the string
     * bounds. Alignment shifts x left by the full or half width, so centring a 40 px string at x =
     * 100 starts it at 80. valign shifts y so that the given y marks the top, middle or bottom.
     * The label paints into a Graphics translated and clipped to its box, which is disposed
     * afterwards.
     */
    public static void drawText(Graphics g, String text, int x, int y, TextAlign align, TextVAlign valign) {
        boolean isHTMLMode = text.startsWith("<html>");
        int width, height, baseline;
        Rectangle2D stringBounds = null;
        if (isHTMLMode) {
            label.setText(text);
            label.setFont(g.getFont());
            width = label.getPreferredSize().width;
            height = label.getPreferredSize().height;
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setSize(width, height);
            baseline = label.getBaseline(width, height);
            y -= baseline;
        } else {
            FontMetrics fontMetrics = g.getFontMetrics();
            stringBounds = fontMetrics.getStringBounds(text, g);
            width = (int)stringBounds.getWidth();
            height = (int)stringBounds.getHeight();
            baseline = (int)-stringBounds.getY();
        }
        switch (align) {
            case center:
                x -= width / 2;
                break;
            case right:
                x -= width;
                break;
        }
        switch (valign) {
            case center:
                y += baseline - height / 2;
                break;
            case top:
                y += baseline;
                break;
            case bottom:
                y += baseline - height;
                break;
        }
        if (isHTMLMode) {
            Graphics labelGraphics = g.create(x, y, width, height);
            label.paint(labelGraphics);
            labelGraphics.dispose();
        } else
            g.drawString(text, x, y);
    }

}
