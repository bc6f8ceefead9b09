/*
 * Builds a Swing user interface for a stochastic resonance model and runs it either as an applet
 * or, through main, inside a standalone window. Five potential parameters (a, b, c, d, omega) are
 * parsed from text fields, written back to those fields and passed to MainGraphPanel.setPotential.
 * The mode radio buttons switch the model mode and the formula card, and clear the four GraphPanel
 * time plots. A Swing timer repaints the main panel and the four plots every 30 ms on the event
 * thread, while a java.util.Timer calls mainGraphPanel.updateState every 10 ms on its own
 * background thread. init must run before start, because start uses the components that
 * initComponents builds; stop cancels both timers and start creates new ones.
 */
package jaldetec.stochasticResonance;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * JApplet that owns the model panel, the four time plots and the parameter controls. It exposes
 * the last initialized instance through getInstance().
 */
public class StochasticResonanceApplet extends JApplet {

    /**
     * With the formula shown on the labels, these defaults give U(x) = -0.5x² + 0.25x⁴. Its
     * derivative is U'(x) = -x + x³, which is zero at x = 0 and x = ±1, so there are two wells at
     * ±1 and a hump at 0.
     */
    private static final double //начальные значения параметров
            A_INTIAL = 0.0,
            B_INTIAL = -0.5,
            C_INTIAL = 0.25,
            D_INTIAL = 0.0,
            OMEGA_INTIAL = 0.0;
    /**
     * Current parameter values, changed only by setPotential. A field that fails to parse leaves
     * its parameter at the previous value.
     */
    private double a = A_INTIAL,
            b = B_INTIAL,
            c = C_INTIAL,
            d = D_INTIAL,
            omega = OMEGA_INTIAL;
    /**
     * Both delays are in milliseconds. Repainting every 30 ms gives about 33 frames per second,
     * and updating every 10 ms gives 100 model steps per second, so about three state updates
     * happen between two repaints.
     */
    private final int REPAINT_DELAY = 30,//задержка между перерисовками
            UPDATE_STATE_DELAY = 10;//задержка между обновлениями состояния
    /**
     * javax.swing.Timer fires on the event dispatch thread, so the repaint calls run there.
     */
    private Timer repaintTimer;//таймер перерисовки
    /**
     * A cancelled java.util.Timer cannot schedule new tasks, so start builds a fresh one each
     * time.
     */
    private java.util.Timer updateStateTimer;//таймер обновления состояния модели
    private static boolean isAppletMode = true;//находится ли приложение в режиме аплета
    /**
     * Static and set in init, so it refers to the most recently initialized applet.
     */
    private static StochasticResonanceApplet instance = null;//ссылка на-себя

    /**
     * Возвращает ссылку на себя
     */
    public static StochasticResonanceApplet getInstance() {
        // Returns null until init has run.
        return instance;
    }

    /**
     * Точка входа. Запуск в режиме приложения.
     */
    public static void main(String args[]) {
        // Set before the applet is built, so any code reading the flag while the window is set up
        // sees application mode.
        isAppletMode = false;

        // No applet host is present in this path, so main adds the applet to a frame and calls
        // init and start itself before showing the window. Closing the frame exits the process.
        StochasticResonanceApplet applet = new StochasticResonanceApplet();
        JFrame frame = new JFrame("Стохастический резонанс");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(applet);
        frame.setSize(new Dimension(800, 600));

        // init is called from the main thread, which matters because it uses invokeAndWait, and
        // invokeAndWait throws if it is called from the event dispatch thread itself.
        applet.init();
        applet.start();
        frame.setVisible(true);
    }

    /**
     * Запускает код инициализации
     */
    @Override
    public void init() {
        instance = this;

        //инициализация графического интерфейса
        try {
            // invokeAndWait blocks until initComponents has finished on the event thread, so the
            // fields used in the lines below already exist. If it fails, the exception is only
            // printed and init goes on.
            EventQueue.invokeAndWait(new Runnable() {

                public void run() {
                    initComponents();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //начальная настройка интерфейса
        ((CardLayout) potentialFormPanel.getLayout()).show(potentialFormPanel, "gravitation");

        // Only the x and vx plots get a caption; the y and vy plots get empty strings.
        xGraphPanel.setCaption("Положение");
        xGraphPanel.setXTitle("Время");
        xGraphPanel.setYTitle("<html><em>x</em></html>");

        yGraphPanel.setCaption("");
        yGraphPanel.setXTitle("Время");
        yGraphPanel.setYTitle("<html><em>y</em></html>");

        vxGraphPanel.setCaption("Скорость");
        vxGraphPanel.setXTitle("Время");
        vxGraphPanel.setYTitle("<html><em>v<sub>x</sub></em></html>");

        vyGraphPanel.setCaption("");
        vyGraphPanel.setXTitle("Время");
        vyGraphPanel.setYTitle("<html><em>v<sub>y</sub></em></html>");

        // Order matters. updatePotential first overwrites the "0" placeholder text with the
        // initial constants, then setPotential parses those fields back and hands the values to
        // mainGraphPanel. Calling them the other way round would parse the placeholders and set
        // all five parameters to 0.
        updatePotential();
        setPotential();
    }

    /**
     * Запускает код запуска
     */
    @Override
    public void start() {
        //запуск таймера для перерисовки
        ActionListener repaintListener = new ActionListener() {

            // Runs on the event thread every REPAINT_DELAY ms. It only requests repaints; the
            // state itself is advanced by UpdateStateTask.
            public void actionPerformed(ActionEvent evt) {
                mainGraphPanel.repaint();
                xGraphPanel.repaint();
                vxGraphPanel.repaint();
                yGraphPanel.repaint();
                vyGraphPanel.repaint();
            }
        };
        // A new Swing Timer is created on each start, so each start/stop pair works on its own
        // timer objects.
        repaintTimer = new Timer(REPAINT_DELAY, repaintListener);
        repaintTimer.start();

        //запуск таймера для обновления состояния модели
        updateStateTimer = new java.util.Timer();
        // A run that was going when the applet stopped goes on without the time it was stopped.
        if (mainGraphPanel.isStarted())
            mainGraphPanel.start();
        // Starts after no delay and then repeats with a 10 ms period. schedule is fixed-delay, so
        // a slow updateState pushes later runs back instead of bunching them up. The task runs on
        // the timer's thread, concurrently with painting on the event thread.
        updateStateTimer.schedule(new UpdateStateTask(), 0, UPDATE_STATE_DELAY);
    }

    /**
     * Запускает код остановки: останавливает оба таймера, start() создает новые.
     */
    @Override
    public void stop() {
        // Neither call stops mainGraphPanel itself, so its started flag survives and start can
        // resume the run.
        repaintTimer.stop();
        // cancel discards the scheduled tasks but lets a task that is already running finish.
        updateStateTimer.cancel();
    }

    /**
     * Задача обновления состояния модели.
     */
    class UpdateStateTask extends TimerTask {

        /**
         * Performs one model step per timer tick on the java.util.Timer thread.
         */
        @Override
        public void run() {
            mainGraphPanel.updateState();
        }
    }

    /**
     * Инициализация графических компонентов
     */
    private void initComponents() {
        // Must run on the event dispatch thread; init ensures this through invokeAndWait. All
        // component fields stay null until this method has run.
        modeButtonGroup = new ButtonGroup();
        tabbedPanel = new JTabbedPane();
        modelPanel = new JPanel();
        mainGraphPanel = new MainGraphPanel();
        graphsPanel = new JPanel();
        xGraphPanel = new GraphPanel();
        yGraphPanel = new GraphPanel();
        vxGraphPanel = new GraphPanel();
        vyGraphPanel = new GraphPanel();
        parametersPanel = new JPanel();
        potentialLabel = new JLabel();
        potentialPanel = new JPanel();
        potentialFormPanel = new JPanel();
        brownianPanel = new JPanel();
        potentialBrownianLabel = new JLabel();
        gravitationPanel = new JPanel();
        potentialGravitationLabel = new JLabel();
        aLabel = new JLabel();
        aTextField = new JTextField();
        bLabel = new JLabel();
        bTextField = new JTextField();
        cLabel = new JLabel();
        cTextField = new JTextField();
        dLabel = new JLabel();
        dTextField = new JTextField();
        omegaLabel = new JLabel();
        omegaTextField = new JTextField();
        modeLabel = new JLabel();
        modePanel = new JPanel();
        gravitationRadioButton = new JRadioButton();
        brownianRadioButton = new JRadioButton();
        startButton = new JButton();
        sizePanel = new JPanel();
        helpPanel = new JPanel();
        helpScrollPane = new JScrollPane();
        helpTextArea = new JTextArea();

        //вкладка "модель"
        modelPanel.setLayout(new GridBagLayout());

        mainGraphPanel.setBorder(BorderFactory.createEtchedBorder());
        mainGraphPanel.setFont(new Font("Times New Roman", Font.PLAIN, 12));
        // Model tab layout: mainGraphPanel sits at (0,0) and takes the horizontal extra space,
        // parametersPanel sits at (1,0), and graphsPanel spans both columns in row 1 and takes the
        // vertical extra space.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        modelPanel.add(mainGraphPanel, gridBagConstraints);

        // GridLayout(0, 1) means one column with any number of rows, and every cell gets the same
        // size. The 60 px preferred height on x and y therefore sets the preferred cell height for
        // all four plots; it does not give those two plots different heights.
        graphsPanel.setLayout(new GridLayout(0, 1));

        xGraphPanel.setBorder(BorderFactory.createEtchedBorder());
        xGraphPanel.setFont(new Font("Times New Roman", Font.PLAIN, 12));
        xGraphPanel.setPreferredSize(new Dimension(14, 60));
        graphsPanel.add(xGraphPanel);

        yGraphPanel.setBorder(BorderFactory.createEtchedBorder());
        yGraphPanel.setFont(new Font("Times New Roman", Font.PLAIN, 12));
        yGraphPanel.setPreferredSize(new Dimension(14, 60));
        graphsPanel.add(yGraphPanel);

        vxGraphPanel.setBorder(BorderFactory.createEtchedBorder());
        vxGraphPanel.setFont(new Font("Times New Roman", Font.PLAIN, 12));
        graphsPanel.add(vxGraphPanel);

        vyGraphPanel.setBorder(BorderFactory.createEtchedBorder());
        vyGraphPanel.setFont(new Font("Times New Roman", Font.PLAIN, 12));
        graphsPanel.add(vyGraphPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Spans columns 0 and 1 so the plots run under both the main graph and the parameter
        // panel.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        modelPanel.add(graphsPanel, gridBagConstraints);

        parametersPanel.setBorder(BorderFactory.createEtchedBorder());
        parametersPanel.setLayout(new GridBagLayout());

        potentialLabel.setFont(new Font("Times New Roman", Font.PLAIN, 14));
        potentialLabel.setText("Потенциал");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        parametersPanel.add(potentialLabel, gridBagConstraints);

        potentialPanel.setBorder(BorderFactory.createEtchedBorder());
        // Keeps the potential editor at least 250×90 px when the window shrinks.
        potentialPanel.setMinimumSize(new Dimension(250, 90));
        potentialPanel.setLayout(new GridBagLayout());

        // Cards are keyed by the names "brownian" and "gravitation". These strings must match the
        // show calls in init and in the two radio button handlers.
        potentialFormPanel.setLayout(new CardLayout());

        potentialBrownianLabel.setFont(new Font("Times New Roman", Font.PLAIN, 14));
        potentialBrownianLabel.setHorizontalAlignment(SwingConstants.CENTER);
        potentialBrownianLabel.setText("<html><div style=\"text-align: center;\"><em>U</em>(<em>x</em>)=<em>ax</em>+<em>bx</em><sup>2</sup>+<em>cx</em><sup>4</sup></html>");
        brownianPanel.add(potentialBrownianLabel);

        potentialFormPanel.add(brownianPanel, "brownian");

        potentialGravitationLabel.setFont(new Font("Times New Roman", Font.PLAIN, 14));
        potentialGravitationLabel.setHorizontalAlignment(SwingConstants.CENTER);
        potentialGravitationLabel.setText("<html> <div style=\"text-align: center;\"><em>U</em>(<em>x</em>) = <em>a</em>cos(<em>ωt</em>)<em>∙x</em>+<em>bx</em><sup>2</sup>+<em>cx</em><sup>4</sup> + <em>d∙Noise(<em>t</em>)∙x</em></div> </html>");
        gravitationPanel.add(potentialGravitationLabel);

        potentialFormPanel.add(gravitationPanel, "gravitation");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Spans columns 0–5, which hold the a, b and c label and field pairs of row 1, so the
        // formula is centered above all three.
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        potentialPanel.add(potentialFormPanel, gridBagConstraints);

        aLabel.setFont(new Font("Times New Roman", Font.ITALIC, 12));
        aLabel.setText("a = ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        potentialPanel.add(aLabel, gridBagConstraints);

        aTextField.setFont(new Font("Times New Roman", Font.PLAIN, 12));
        // Placeholder text only; init replaces it with the A_INTIAL value through updatePotential.
        aTextField.setText("0");
        aTextField.setMinimumSize(new Dimension(40, 20));
        aTextField.setPreferredSize(new Dimension(40, 20));
        // A JTextField fires an ActionEvent when Enter is pressed, so a typed value takes effect
        // only on Enter, not when focus leaves the field.
        aTextField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                aTextFieldActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        potentialPanel.add(aTextField, gridBagConstraints);

        bLabel.setFont(new Font("Times New Roman", Font.ITALIC, 12));
        bLabel.setText("b = ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        potentialPanel.add(bLabel, gridBagConstraints);

        bTextField.setFont(new Font("Times New Roman", Font.PLAIN, 12));
        bTextField.setText("0");
        bTextField.setMinimumSize(new Dimension(40, 20));
        bTextField.setPreferredSize(new Dimension(40, 20));
        bTextField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                bTextFieldActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        potentialPanel.add(bTextField, gridBagConstraints);

        cLabel.setFont(new Font("Times New Roman", Font.ITALIC, 12));
        cLabel.setText("c = ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        potentialPanel.add(cLabel, gridBagConstraints);

        cTextField.setFont(new Font("Times New Roman", Font.PLAIN, 12));
        cTextField.setText("0");
        cTextField.setMinimumSize(new Dimension(40, 20));
        cTextField.setPreferredSize(new Dimension(40, 20));
        cTextField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cTextFieldActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        potentialPanel.add(cTextField, gridBagConstraints);

        dLabel.setFont(new Font("Times New Roman", Font.ITALIC, 12));
        dLabel.setText("d = ");
        // Row 2 holds d in columns 0–1 and ω in columns 2–3.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        potentialPanel.add(dLabel, gridBagConstraints);

        dTextField.setFont(new Font("Times New Roman", Font.PLAIN, 12));
        dTextField.setText("0");
        dTextField.setMinimumSize(new Dimension(40, 20));
        dTextField.setPreferredSize(new Dimension(40, 20));
        dTextField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                dTextFieldActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        potentialPanel.add(dTextField, gridBagConstraints);

        omegaLabel.setFont(new Font("Times New Roman", Font.ITALIC, 12));
        omegaLabel.setText("ω = ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        potentialPanel.add(omegaLabel, gridBagConstraints);

        omegaTextField.setFont(new Font("Times New Roman", Font.PLAIN, 12));
        omegaTextField.setText("0");
        omegaTextField.setMinimumSize(new Dimension(40, 20));
        omegaTextField.setPreferredSize(new Dimension(40, 20));
        omegaTextField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                omegaTextFieldActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        potentialPanel.add(omegaTextField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.3;
        // parametersPanel stacks its children in rows: 0 label, 1 potential editor, 2 mode label,
        // 3 mode buttons, 5 start button, 6 filler. The filler takes all extra height and pushes
        // the rest to the top.
        parametersPanel.add(potentialPanel, gridBagConstraints);

        modeLabel.setFont(new Font("Times New Roman", Font.PLAIN, 14));
        modeLabel.setText("Режим");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        parametersPanel.add(modeLabel, gridBagConstraints);

        modePanel.setBorder(BorderFactory.createEtchedBorder());
        modePanel.setLayout(new GridLayout(0, 1));

        // The ButtonGroup keeps only one mode selected at a time. setSelected does not fire an
        // ActionEvent, so mainGraphPanel's mode is not set here; only the "gravitation" card shown
        // in init matches this initial choice.
        modeButtonGroup.add(gravitationRadioButton);
        gravitationRadioButton.setFont(new Font("Times New Roman", Font.PLAIN, 12));
        gravitationRadioButton.setSelected(true);
        gravitationRadioButton.setText("<html>\nШарик под действием<br/>\nсилы тяжести\n</html>");
        // The listener also fires when the user clicks an already selected button, so re-clicking
        // the current mode still runs setMode and clears the plots.
        gravitationRadioButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                gravitationRadioButtonActionPerformed(evt);
            }
        });
        modePanel.add(gravitationRadioButton);

        modeButtonGroup.add(brownianRadioButton);
        brownianRadioButton.setFont(new Font("Times New Roman", Font.PLAIN, 12));
        brownianRadioButton.setText("<html>\nБроуновская частица под действием<br/>\nпериодической силы и белого шума\n</html>");
        brownianRadioButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                brownianRadioButtonActionPerformed(evt);
            }
        });
        modePanel.add(brownianRadioButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        parametersPanel.add(modePanel, gridBagConstraints);

        startButton.setText("Пуск");
        // A single button toggles between running and paused; its text is updated in
        // startButtonActionPerformed.
        startButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                startButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        parametersPanel.add(startButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 1.0;
        // Empty panel whose only job is to absorb the vertical space at row 6.
        parametersPanel.add(sizePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        modelPanel.add(parametersPanel, gridBagConstraints);

        tabbedPanel.addTab("Модель стохастического резонанса", modelPanel);

        helpPanel.setLayout(new BorderLayout());

        helpTextArea.setColumns(20);
        helpTextArea.setRows(5);
        helpTextArea.setText("Модель стохастического резонанса.\n\n"
                + "Вверху шарик лежит на кривой потенциала U(x). Графики внизу показывают\n"
                + "по времени положение x и y = U(x), скорость vx и vy = U'(x)·vx.\n\n"
                + "Шарик под действием силы тяжести:\n"
                + "    U(x) = a·cos(ωt)·x + bx² + cx⁴ + d·Noise(t)·x;\n"
                + "    шарик скатывается по кривой, сила -U'(x) меняет его скорость.\n"
                + "Броуновская частица под действием периодической силы и белого шума:\n"
                + "    U(x) = ax + bx² + cx⁴;\n"
                + "    скорость частицы равна сумме силы -U'(x), периодической силы\n"
                + "    и белого шума.\n\n"
                + "a — коэффициент при x (в потенциале шарика умножен на cos(ωt)),\n"
                + "b и c — коэффициенты при x² и x⁴, d — амплитуда шума Noise(t),\n"
                + "ω — частота. Введите число в поле и нажмите Enter.\n\n"
                + "«Пуск» запускает модель, «Стоп» приостанавливает её.\n"
                + "Смена режима останавливает модель, возвращает шарик\n"
                + "в начальное положение и очищает графики.");
        helpScrollPane.setViewportView(helpTextArea);

        helpPanel.add(helpScrollPane,BorderLayout.CENTER);

        tabbedPanel.addTab("Справка", helpPanel);

        // The tabbed pane fills the content pane, with the model tab first and the help tab
        // second.
        getContentPane().add(tabbedPanel, BorderLayout.CENTER);
    }

    /**
     * The label always names the action the next click performs: "Пуск" while stopped, "Стоп"
     * while running. The choice is based on mainGraphPanel.isStarted(), not on the button text.
     */
    private void startButtonActionPerformed(ActionEvent evt) {
        if (mainGraphPanel.isStarted()) {
            mainGraphPanel.stop();
            startButton.setText("Пуск");
        } else {
            mainGraphPanel.start();
            startButton.setText("Стоп");
        }
    }

    private void brownianRadioButtonActionPerformed(ActionEvent evt) {
        // The mode is set first, then the matching formula card is shown, then reset clears the
        // plots.
        mainGraphPanel.setMode(MainGraphPanel.Mode.brownian);
        ((CardLayout) potentialFormPanel.getLayout()).show(potentialFormPanel, "brownian");
        reset();
    }

    private void gravitationRadioButtonActionPerformed(ActionEvent evt) {
        mainGraphPanel.setMode(MainGraphPanel.Mode.gravitation);
        ((CardLayout) potentialFormPanel.getLayout()).show(potentialFormPanel, "gravitation");
        reset();
    }

    /**
     * Clears all four time plots and sets the button text to "Пуск". It does not call
     * mainGraphPanel.stop itself.
     */
    private void reset() {
        xGraphPanel.reset();
        yGraphPanel.reset();
        vxGraphPanel.reset();
        vyGraphPanel.reset();
        startButton.setText("Пуск");
    }

    /**
     * Each of the five field handlers calls setPotential, which rereads all five fields. Pressing
     * Enter in one field therefore also applies any pending edits in the other four.
     */
    private void aTextFieldActionPerformed(ActionEvent evt) {
        setPotential();
    }

    private void bTextFieldActionPerformed(ActionEvent evt) {
        setPotential();
    }

    private void cTextFieldActionPerformed(ActionEvent evt) {
        setPotential();
    }

    private void dTextFieldActionPerformed(ActionEvent evt) {
        setPotential();
    }

    private void omegaTextFieldActionPerformed(ActionEvent evt) {
        setPotential();
    }

    /**
     * Обновляет поля с выбором параметров потенциала.
     */
    private void updatePotential() {
        // String.valueOf formats doubles in Java's default way, for example 0.0 → "0.0", -0.5 →
        // "-0.5" and 1e10 → "1.0E10".
        aTextField.setText(String.valueOf(a));
        bTextField.setText(String.valueOf(b));
        cTextField.setText(String.valueOf(c));
        dTextField.setText(String.valueOf(d));
        omegaTextField.setText(String.valueOf(omega));
    }

    /**
     * Узнает из полей выбор параметров потенциала.
     */
    private void setPotential() {
        // Each field is parsed on its own, so one bad entry does not block the others. Example:
        // with b = -0.5 and "abc" typed in the b field, parseDouble throws, b stays -0.5, and
        // updatePotential then puts "-0.5" back into the field. Double.parseDouble also accepts
        // surrounding whitespace, "NaN" and "Infinity", and rejects empty text.
        try {
            a = Double.parseDouble(aTextField.getText());
        } catch (NumberFormatException ex) {
        }
        try {
            b = Double.parseDouble(bTextField.getText());
        } catch (NumberFormatException ex) {
        }
        try {
            c = Double.parseDouble(cTextField.getText());
        } catch (NumberFormatException ex) {
        }
        try {
            d = Double.parseDouble(dTextField.getText());
        } catch (NumberFormatException ex) {
        }
        try {
            omega = Double.parseDouble(omegaTextField.getText());
        } catch (NumberFormatException ex) {
        }

        // Rewriting the fields makes them show exactly the values in use, in normalized form, for
        // example "1" becomes "1.0".
        updatePotential();

        // All five values are sent on every call, even if only one field changed.
        mainGraphPanel.setPotential(a, b, c, d, omega);
    }

    /**
     * Public accessors for the four time plots, which other classes can reach through
     * getInstance().
     */
    public GraphPanel getXGraphPanel() {
        return xGraphPanel;
    }

    public GraphPanel getYGraphPanel() {
        return yGraphPanel;
    }

    public GraphPanel getVXGraphPanel() {
        return vxGraphPanel;
    }

    public GraphPanel getVYGraphPanel() {
        return vyGraphPanel;
    }

    /**
     * Component fields are assigned only in initComponents and stay null before init runs.
     */
    private ButtonGroup modeButtonGroup;
    private JLabel aLabel;
    private JTextField aTextField;
    private JLabel bLabel;
    private JTextField bTextField;
    private JPanel brownianPanel;
    private JRadioButton brownianRadioButton;
    private JLabel cLabel;
    private JTextField cTextField;
    private JLabel dLabel;
    private JTextField dTextField;
    private JPanel graphsPanel;
    private JPanel gravitationPanel;
    private JRadioButton gravitationRadioButton;
    private JPanel helpPanel;
    private GraphPanel xGraphPanel;
    private GraphPanel yGraphPanel;
    private GraphPanel vxGraphPanel;
    private GraphPanel vyGraphPanel;
    private MainGraphPanel mainGraphPanel;
    private JScrollPane helpScrollPane;
    private JTextArea helpTextArea;
    private JLabel modeLabel;
    private JPanel modePanel;
    private JPanel modelPanel;
    private JLabel omegaLabel;
    private JTextField omegaTextField;
    private JPanel parametersPanel;
    private JLabel potentialBrownianLabel;
    private JPanel potentialFormPanel;
    private JLabel potentialGravitationLabel;
    private JLabel potentialLabel;
    private JPanel potentialPanel;
    private JPanel sizePanel;
    private JButton startButton;
    private JTabbedPane tabbedPanel;
}
