/*
 * Simulates a particle moving in the one-dimensional potential u(x) = a·x·cos(ωt) + b·x² + c·x⁴ +
 * d·x·noise, and draws the potential curve with a ball image resting on it. Each updateState call
 * advances the ball by the wall-clock time since the previous call. In one mode the velocity
 * equals the total force, which includes a periodic drive and noise; in the other the velocity is
 * accelerated by the potential's slope. Each step then feeds four time series to GraphPanels.
 * initFrame computes the vertical range from the parameters, while the time t and the held noise
 * value also enter u and its derivative whenever it is drawn. start, stop, reset and setMode
 * control the started flag and the time base t0.
 */
package jaldetec.stochasticResonance;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class MainGraphPanel extends JPanel {

    private boolean started = false;

    // image properties
    private int width;
    private int height;
    private int originI;
    private int originJ;
    private int axisWidth;
    private int axisHeight;

    // data range
    private double vMin;
    private double vMax;
    /**
     * xMin and xMax fix the plotted x interval; yMin and yMax are the padded vertical range that
     * initFrame sets.
     */
    private double xMin = -2;
    private double xMax =  2;
    private double yMin = 0;
    private double yMax = 0;


    // time value
    private Date t0;
    private double t = 0;

    private Image ballImage = null;

    /**
     * Creates new form MainGraphPanel
     */
    public MainGraphPanel() {
        initComponents();
        initFrame();
    }

    private double ballXIntial = -1.4;
    private double ballVIntial = 0;

    // parameters
    private double a = 0.0;
    /**
     * With the defaults b = -0.5 and c = 0.25, u'(x) = -x + x³, which gives two wells at x = ±1
     * with u = -0.25 and a barrier of height 0 at x = 0. The ball starts at -1.4, to the left of
     * the left well.
     */
    private double b = -0.5;
    private double c = 0.25;
    private double d = 0.0;
    private double omega = 0.0;

    // ball parameters
    private double ballX  =  ballXIntial;
    private double ballV  =  ballVIntial;

    // periodic force and noise parameters
    private double a0 = 4.0;
    private double a1 = 4.0;
    private double fi = 0;


    /**
     * The first call only records the time base. While started, dt is the number of seconds since
     * the previous call. In brownian mode the step is (-u'(x) + a0·cos(ωt + fi) + a1·noise)·dt,
     * and the velocity is set to that step divided by dt. In gravitation mode the velocity is
     * updated by -u'(x)·dt before the position uses it. The graphs receive x, u(x), the velocity
     * and the product u'(x)·v; any null panel is skipped.
     */
    public void  updateState() {
        if (t0 == null) {
            t0 = new Date();
            return;
        }
        if (!started) return;
        GraphPanel xGraphPanel = StochasticResonanceApplet.getInstance().getXGraphPanel();
        GraphPanel yGraphPanel = StochasticResonanceApplet.getInstance().getYGraphPanel();
        GraphPanel vxGraphPanel = StochasticResonanceApplet.getInstance().getVXGraphPanel();
        GraphPanel vyGraphPanel = StochasticResonanceApplet.getInstance().getVYGraphPanel();
        Date t1 = new Date();
        double dt = (t1.getTime() - t0.getTime()) / 1000.0;
        t += dt;
        double dx = 0;
        if (mode == MainGraphPanel.Mode.brownian) {
            dx = (- uDerivative(ballX) + a0 * Math.cos(omega * t + fi) + a1 * noise()) * dt;
            ballV = dx / dt;
        } else if (mode == MainGraphPanel.Mode.gravitation) {
            double dv = - uDerivative(ballX) * dt;
            ballV += dv;
            dx = ballV * dt;
        }
        ballX += dx;
        // Moving t0 forward only after the step makes each dt cover exactly the time since the
        // previous update.
        t0 = t1;
        if (xGraphPanel != null)
            xGraphPanel.addValue(t, ballX);
        if (yGraphPanel != null)
            yGraphPanel.addValue(t, u(ballX));
        if (vxGraphPanel != null)
            vxGraphPanel.addValue(t, ballV);
        if (vyGraphPanel != null)
            vyGraphPanel.addValue(t, uDerivative(ballX) * ballV);
    }

    /**
     * Recomputes the vertical range at once so that the next paint scales to the new potential;
     * the ball position is kept.
     */
    void setPotential(double a, double b, double c, double d, double omega) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.omega = omega;
        initFrame();
    }

    /**
     * Stops the motion and clears t0, so the next updateState only records a fresh time base. The
     * held noise value is not cleared.
     */
    private void reset() {
        started = false;
        t = 0;
        t0 = null;
        ballX  = ballXIntial;
        ballV = ballVIntial;
    }

    public enum Mode { brownian, gravitation }
    private Mode mode = Mode.gravitation;

    /**
     * Changing the mode always returns the ball to its starting state and stops the simulation.
     */
    void setMode(Mode mode) {
        this.mode = mode;
        reset();
    }


    // noise parameters
    private double oldNoiseT = 0;
    private double oldNoise = 0;
    private double noiseDT = 0.1;

    /**
     * Returns a random value in [-1, 1) that is held for noiseDT seconds of wall-clock time and
     * refreshed only while started; until the first refresh it is 0. Because u and uDerivative
     * both call it, drawing and stepping within the same 0.1 s interval see the same value.
     */
    private double noise() {
        double curTime = new Date().getTime() / 1000.0;
        if (curTime - oldNoiseT > noiseDT && started) {
            oldNoiseT = curTime;
            oldNoise = 2 * Math.random() - 1;
        }
        return  oldNoise;
    }

    private static final int SPACE = 10;
    private int ballR;

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                formPropertyChange(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    private void formPropertyChange(PropertyChangeEvent evt) {
    }


    @Override
    public void paint(Graphics g) {
        super.paint(g);
        g.setColor(Color.BLACK);
        int y1;
        int y2;
        initScreenFrame();
        drawFrame(g);
        int x1 = originI;
        y1 = uScreen(x1);
        for (int x2 = originI + 1; x2 < originI + axisWidth; x2++) {
            y2 = uScreen(x2);
            g.drawLine(x1, y1, x2, y2);
            x1 = x2; y1 = y2;
        }
        drawBall(g, ballX);
    }

    private void drawFrame(Graphics g) {
        Utils.drawFrame(g, toI(0), toJ(0), originI, originJ, originI + axisWidth, originJ + axisHeight);

        Utils.drawText(g, "<html><em>x</em></html>", originI + axisWidth, toJ(0) + 10, Utils.TextAlign.right);
        Utils.drawText(g, "<html><em>y</em></html>", toI(0) + 10, originJ + 10, Utils.TextAlign.left);
    }

    /**
     * Maps a pixel column to x, x to u, and u to a pixel row, giving the curve's row for that
     * column.
     */
    private int uScreen(int i) {
        return toJ(u(toX(i)));
    }

    private void initScreenFrame() {
        width = getWidth();
        height = getHeight();
        originI = SPACE;
        originJ = SPACE;
        axisWidth = width - 2 * SPACE;
        axisHeight = height - 2 * SPACE;
    }


    private double u(double x) {
        double xSquared = x * x;
        return a * x * Math.cos(omega * t) + b * xSquared + c * xSquared * xSquared + d * x * noise();
    }

    private double uDerivative(double x) {
               double xSquared = x * x;
               return a * Math.cos(omega * t) + 2 * b * x + 4 * c * xSquared * x + d * noise();
    }

    /**
     * Pads the sampled range by 10% of its span on each side. With the defaults, u runs from -0.25
     * at the wells to 2 at x = ±2, which gives yMin = -0.475 and yMax = 2.225.
     */
    private void initFrame() {
        calcVMinMax();
        double deltaV = vMax - vMin;
        yMin = vMin - 0.1 * deltaV;
        yMax = vMax + 0.1 * deltaV;
    }

    /**
     * Samples u in steps of one hundredth of the x interval starting at xMin, using the current t
     * and noise. The strict comparison together with accumulated steps can leave out the endpoint
     * xMax.
     */
    private void calcVMinMax() {
        double x = xMin;
        double dx = (xMax - xMin) / 100;
        vMin = vMax = u(x);
        for (x += dx; x < xMax; x += dx) {
            double y = u(x);
            if (y > vMax)
                vMax = y;
            else if (y < vMin)
                vMin = y;
        }
    }

    private int toJ(double y) {
        return (int)(originJ + axisHeight - axisHeight * (y - yMin) / (yMax - yMin));
    }

    /**
     * Inverse of toI: gives the data x for a pixel column.
     */
    private double toX(int i) {
        return xMin + (xMax - xMin) * (i - originI) / axisWidth;
    }

    private int toI(double x) {
        return (int)(originI + axisWidth  * (x - xMin) / (xMax - xMin));
    }

    /**
     * Loads ball.png from the class's package on first use and sets ballR to half the image height
     * plus one pixel; r is ballR pixels expressed in x units. The centre is moved from the curve
     * point along the normal, whose slope m is -1/u'(x). k picks the direction along the normal in
     * which y increases, so the ball sits above the curve on either slope, with x shifted by r/√(1
     * + m²).
     */
    private void drawBall(Graphics g, double x) {
        if (ballImage == null) {
            ballImage = new ImageIcon(getClass().getResource("ball.png")).getImage();
            ballR = ballImage.getHeight(this) / 2 + 1;
        }
        double y = u(x);
        double r = toX(toI(x) + ballR) - x;
        // offset the ball centre along the normal to the curve so it rests on top
        double normalSlope = - 1 / uDerivative(x);
        double k = normalSlope > 0 ? 1 : -1;
        double x0 = x + k * r / Math.sqrt(1 + normalSlope * normalSlope);
        double y0 = y + normalSlope * (x0 - x);
        g.drawImage(ballImage, toI(x0) - ballR, toJ(y0) - ballR, this);
    }

    /**
     * Resetting t0 here keeps time spent stopped out of the first dt after a restart.
     */
    public void start() {
        t0 = new Date();
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
