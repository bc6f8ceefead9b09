/*
 * Starts the stochastic resonance program once through its own main and checks its Swing window as
 * a user would, by clicking buttons, typing into fields and comparing painted pictures of the
 * panels. The static fields hold the one applet, its main graph, four time graphs and their blank
 * pictures taken before anything runs. The tests are ordered because each one starts from the
 * state the previous one left: running, paused, reset or with new parameters. Lookups, clicks and
 * painting go through onEdt, and the pixel helpers turn images into columns that screenX relates
 * back to model coordinates.
 */
package jaldetec.stochasticResonance;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The program is started once through its own main; the jobs run in order on that one window.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StochasticResonanceAppletTest {

    /**
     * Shared by all ordered tests, so a test sees the run state and the parameters the one before
     * it left behind.
     */
    private static StochasticResonanceApplet applet;
    private static MainGraphPanel mainGraph;
    private static GraphPanel[] graphs;
    private static BufferedImage[] blankGraphs;

    @BeforeAll
    static void startProgram() throws Exception {
        StochasticResonanceApplet.main(new String[0]);
        applet = StochasticResonanceApplet.getInstance();
        // The main graph is the first MainGraphPanel that the depth-first search meets.
        mainGraph = onEdt(() -> find(applet, MainGraphPanel.class).get(0));
        graphs = new GraphPanel[] {applet.getXGraphPanel(), applet.getYGraphPanel(),
            applet.getVXGraphPanel(), applet.getVYGraphPanel()};
        // Pictures taken before the first run, used later as the reference for "cleared" and for
        // measuring how far a trace reaches.
        blankGraphs = paintGraphs();
    }

    @Test
    @Order(1)
    void startShowsModelWithInitialValues() throws Exception {
        JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(applet);
        assertEquals("Стохастический резонанс", frame.getTitle());
        JTabbedPane tabs = onEdt(() -> find(applet, JTabbedPane.class).get(0));
        assertEquals("Модель стохастического резонанса", tabs.getTitleAt(tabs.getSelectedIndex()));
        assertEquals("Справка", tabs.getTitleAt(1));
        assertEquals(Arrays.asList("0.0", "-0.5", "0.25", "0.0", "0.0"), fieldTexts());
        assertTrue(button("силы тяжести").isSelected());
        assertTrue(formulaVisible("cos("));
        assertFalse(formulaVisible("<em>ax</em>+"));
        assertEquals(Arrays.asList("Положение", "", "Скорость", ""),
                Arrays.asList(graphs[0].getCaption(), graphs[1].getCaption(), graphs[2].getCaption(), graphs[3].getCaption()));

        BufferedImage image = paint(mainGraph);
        // the double well u = -0.5x² + 0.25x⁴ drawn over [-2, 2] in [-0.475, 2.225]
        for (double x : new double[] {-1.9, -1, 0.5, 1.9}) {
            double u = -0.5 * x * x + 0.25 * x * x * x * x;
            // The main graph maps u from [-0.475, 2.225], a span of 2.7, onto the height less 10
            // px at each edge; for x = -1, u = -0.25, so the curve lies 2.475/2.7 ≈ 0.92 of the
            // plot height below the top margin.
            assertTrue(darkNear(image, screenX(x), 10 + (int) ((image.getHeight() - 20) * (2.225 - u) / 2.7)), "curve at x=" + x);
        }
        // The ball starts at x = -1.4, and a tolerance of 12 px absorbs the spread of its red
        // pixels.
        assertEquals(screenX(-1.4), ballColumn(image), 12);
    }

    @Test
    @Order(2)
    void startAndStopRunAndPauseTheModel() throws Exception {
        AbstractButton start = button("Пуск");
        int ballAtStart = ballColumn(paint(mainGraph));
        click(start);
        assertEquals("Стоп", start.getText());
        // The model runs for a while so that the ball and all four traces have had time to move.
        Thread.sleep(1500);
        assertNotEquals(ballAtStart, ballColumn(paint(mainGraph)));
        BufferedImage[] running = paintGraphs();
        for (int i = 0; i < 4; i++)
            assertNotNull(changed(blankGraphs[i], running[i]), "trace " + i);

        click(start);
        assertEquals("Пуск", start.getText());
        // A short wait lets a frame that is already being drawn finish before the paused state is
        // taken as the reference.
        Thread.sleep(100);
        BufferedImage[] paused = paintGraphs();
        BufferedImage ballPaused = paint(mainGraph);
        Thread.sleep(500);
        BufferedImage[] later = paintGraphs();
        for (int i = 0; i < 4; i++)
            assertNull(changed(paused[i], later[i]), "graph " + i + " stands still");
        assertNull(changed(ballPaused, paint(mainGraph)));

        click(start);
        assertEquals("Стоп", start.getText());
        Thread.sleep(1000);
        // the host stops the applet: nothing moves until it starts it again
        applet.stop();
        Thread.sleep(100);
        BufferedImage[] stopped = paintGraphs();
        Thread.sleep(500);
        BufferedImage[] stillStopped = paintGraphs();
        for (int i = 0; i < 4; i++)
            assertNull(changed(stopped[i], stillStopped[i]), "graph " + i + " stops with the applet");
        applet.start();
        Thread.sleep(500);
        assertNotNull(changed(stopped[0], paint(graphs[0])), "goes on when the applet starts");
        click(start);
        // a second of model time is about 12 px further along the time axis
        assertTrue(changed(blankGraphs[0], paint(graphs[0]))[1] > changed(blankGraphs[0], paused[0])[1] + 6, "goes on from the pause");
    }

    @Test
    @Order(3)
    void modeChoiceSwitchesFormulaAndResets() throws Exception {
        AbstractButton start = button("Пуск");
        // The expected column comes from screenX and not from a measurement, because the previous
        // test left the ball somewhere else.
        int ballAtStart = screenX(-1.4);
        click(start);
        Thread.sleep(500);

        // The mode is switched while the model is running, which must stop it, swap the formula
        // and reset it.
        click(button("Броуновская"));
        assertTrue(formulaVisible("<em>ax</em>+"));
        assertFalse(formulaVisible("cos("));
        assertResetToStart(start, ballAtStart);

        click(start);
        Thread.sleep(1500);
        assertTrue(Math.abs(ballColumn(paint(mainGraph)) - ballAtStart) > 5, "particle moves");
        assertNotNull(changed(blankGraphs[2], paintGraphs()[2]));

        click(button("силы тяжести"));
        assertTrue(formulaVisible("cos("));
        assertFalse(formulaVisible("<em>ax</em>+"));
        assertResetToStart(start, ballAtStart);
    }

    private void assertResetToStart(AbstractButton start, int ballAtStart) throws Exception {
        assertEquals("Пуск", start.getText());
        // After the wait, each graph must match its blank picture exactly, so no trace from the
        // run may remain.
        Thread.sleep(300);
        assertEquals(ballAtStart, ballColumn(paint(mainGraph)), 12);
        BufferedImage[] cleared = paintGraphs();
        for (int i = 0; i < 4; i++)
            assertNull(changed(blankGraphs[i], cleared[i]), "graph " + i + " cleared");
    }

    @Test
    @Order(4)
    void enterInAFieldAppliesTheParameters() throws Exception {
        // Fields come back in component order, the same order that fieldTexts returns and that the
        // first test checks.
        List<JTextField> fields = onEdt(() -> find(applet, JTextField.class));
        BufferedImage before = paint(mainGraph);
        for (JTextField field : fields) {
            // "2e0" is accepted as a number and shown again in normalized form as "2.0".
            enter(field, "2e0");
            assertEquals("2.0", field.getText());
        }
        BufferedImage applied = paint(mainGraph);
        assertNotNull(changed(before, applied), "curve redrawn");

        // An empty entry and a non-numeric one must leave every field's text and the drawn curve
        // as they were.
        enter(fields.get(1), "");
        enter(fields.get(2), "abc");
        assertEquals(Arrays.asList("2.0", "2.0", "2.0", "2.0", "2.0"), fieldTexts());
        assertNull(changed(applied, paint(mainGraph)), "nothing changed");

        // U = -2·cos(2t)·x: the force 2·cos(2t) keeps the ball in -1.43 <= x <= -0.42
        for (int i = 0; i < 5; i++)
            enter(fields.get(i), new String[] {"-2", "0", "0", "0", "2"}[i]);
        AbstractButton start = button("Пуск");
        click(start);
        // Eight samples about 250 ms apart, each of which must lie within the band widened to
        // [-1.6, -0.2].
        for (int i = 0; i < 8; i++) {
            Thread.sleep(250);
            int ball = ballColumn(paint(mainGraph));
            assertTrue(ball > screenX(-1.6) && ball < screenX(-0.2), "ball at column " + ball);
        }
        click(start);
    }

    @Test
    @Order(5)
    void helpTabExplainsTheModel() throws Exception {
        // The help text is read from the first JTextArea in the window.
        String help = onEdt(() -> find(applet, JTextArea.class).get(0).getText());
        for (String part : new String[] {"U(x) = ax + bx² + cx⁴", "U(x) = a·cos(ωt)·x", "vy = U'(x)·vx", "Enter", "«Пуск»", "Смена режима"})
            assertTrue(help.contains(part), part);
    }

    // ---- helpers: the window as a user sees it

    static <T> T onEdt(Callable<T> call) throws Exception {
        // Wrapping the call in a FutureTask brings its result back from the event thread; get
        // rethrows a failure wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        EventQueue.invokeAndWait(task);
        return task.get();
    }

    /**
     * A pre-order depth-first walk, so the results follow getComponents order and callers that
     * take the first match get the one that comes earliest in that walk.
     */
    static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            // A matching container is added and also searched, so nested matches are found as
            // well.
            if (child instanceof Container)
                found.addAll(find((Container) child, type));
        }
        return found;
    }

    private static AbstractButton button(String text) throws Exception {
        // Matches by substring, and get throws NoSuchElementException when no button contains the
        // text.
        return onEdt(() -> find(applet, AbstractButton.class).stream()
                .filter(b -> b.getText().contains(text)).findFirst().get());
    }

    private static void click(AbstractButton button) throws Exception {
        onEdt(() -> {
            // doClick runs the action listeners on the event thread before onEdt returns, so the
            // effects are visible to the next check.
            button.doClick();
            return null;
        });
    }

    private static void enter(JTextField field, String text) throws Exception {
        onEdt(() -> {
            field.setText(text);
            // postActionEvent fires the same action event as pressing Enter in the field.
            field.postActionEvent();
            return null;
        });
    }

    private static List<String> fieldTexts() throws Exception {
        return onEdt(() -> {
            List<String> texts = new ArrayList<>();
            for (JTextField field : find(applet, JTextField.class))
                texts.add(field.getText());
            return texts;
        });
    }

    private static boolean formulaVisible(String part) throws Exception {
        // isShowing is false when the label or any of its ancestors is hidden, which tells which
        // of the two formulas is on screen.
        return onEdt(() -> find(applet, JLabel.class).stream()
                .filter(l -> l.getText().contains(part)).findFirst().get().isShowing());
    }

    static BufferedImage paint(Component panel) throws Exception {
        return onEdt(() -> {
            // The image takes the panel's current size; a zero width or height makes the
            // BufferedImage constructor throw.
            BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            panel.paint(g);
            g.dispose();
            return image;
        });
    }

    private static BufferedImage[] paintGraphs() throws Exception {
        BufferedImage[] images = new BufferedImage[4];
        for (int i = 0; i < 4; i++)
            images[i] = paint(graphs[i]);
        return images;
    }

    /** The box {first column, last column, first row, last row} where two images differ, or null. */
    static int[] changed(BufferedImage before, BufferedImage after) {
        // The box stays null until the first differing pixel is found.
        int[] box = null;
        // Scanning column by column means the first hit fixes the first column and each later hit
        // moves the last column, while the rows take a min and max; differences at (5,3) and (9,1)
        // give {5, 9, 1, 3}. Both images must be at least as large as after.
        for (int i = 0; i < after.getWidth(); i++)
            for (int j = 0; j < after.getHeight(); j++)
                if (before.getRGB(i, j) != after.getRGB(i, j)) {
                    if (box == null)
                        box = new int[] {i, i, j, j};
                    box[1] = i;
                    box[2] = Math.min(box[2], j);
                    box[3] = Math.max(box[3], j);
                }
        return box;
    }

    private static int screenX(double x) {
        // Maps x in [-2, 2] onto the width less 10 px at each edge; with a width of 420, x = -1.4
        // gives 10 + 400·0.6/4 = 70.
        return 10 + (int) ((mainGraph.getWidth() - 20) * (x + 2) / 4);
    }

    private static boolean darkNear(BufferedImage image, int i, int j) {
        // Searches a 5 by 7 pixel window with no bounds check, so the point must lie at least 2 px
        // from the sides and 3 px from the top and bottom.
        for (int di = -2; di <= 2; di++)
            for (int dj = -3; dj <= 3; dj++)
                if ((image.getRGB(i + di, j + dj) & 0xFFFFFF) < 0x505050)
                    return true;
        return false;
    }

    /** The mean column of the ball's red pixels. */
    private static int ballColumn(BufferedImage image) {
        long sum = 0, count = 0;
        for (int i = 0; i < image.getWidth(); i++)
            for (int j = 0; j < image.getHeight(); j++) {
                int rgb = image.getRGB(i, j);
                // Counts a pixel as the ball's when red is above 150 and both green and blue are
                // below 100.
                if ((rgb >> 16 & 0xFF) > 150 && (rgb >> 8 & 0xFF) < 100 && (rgb & 0xFF) < 100) {
                    sum += i;
                    count++;
                }
            }
        // Requiring more than 50 such pixels keeps a few stray reddish pixels from being taken for
        // the ball.
        assertTrue(count > 50, "the ball is painted");
        // Integer division truncates the mean to a whole column.
        return (int) (sum / count);
    }
}
