package jaldetec.stochasticResonance;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GraphPanelTest {

    @Test
    void longRunScrollsAndRescalesInsideThePlot() throws Exception {
        GraphPanel blank = new GraphPanel();
        GraphPanel graph = new GraphPanel();
        blank.setSize(400, 80);
        graph.setSize(400, 80);
        // 150 time units, more than the 60 shown, with values far beyond the initial ±1
        for (double x = 0.1; x < 150; x += 0.1)
            graph.addValue(x, 1000 * Math.sin(x));

        // columns from 7 on: the time axis, drawn at t = 0, has scrolled out of the blank's place
        int[] trace = StochasticResonanceAppletTest.changed(
                StochasticResonanceAppletTest.paint(blank).getSubimage(7, 0, 393, 80),
                StochasticResonanceAppletTest.paint(graph).getSubimage(7, 0, 393, 80));
        // the last 60 units fill the plot up to 55 px short of its right end (395)
        assertEquals(0, trace[0], 1);
        assertEquals(340 - 7, trace[1], 3);
        // ±1000 with a 10% margin fills the height between the top (8) and the bottom (72)
        assertTrue(trace[2] > 8 && trace[3] < 72 && trace[3] - trace[2] > 50, trace[2] + ".." + trace[3]);
    }
}
