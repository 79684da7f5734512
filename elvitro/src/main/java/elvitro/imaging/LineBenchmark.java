/*
 * Times four LineRenderer implementations by drawing the same fan of lines into a 1024×1024
 * ViewPort and printing lines per second for each. As an applet, init reads the "loops" parameter
 * and starts the worker thread. Standalone, main clears the applet flag, parses the loop count
 * from its first argument, calls init and starts the thread itself. run benchmarks each renderer
 * in turn and calls view.clear between them, and paint draws the view once init has created it.
 */
package elvitro.imaging;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JFrame;

/****************************************************************************
 *             LineBenchmark
 *
 *             LineBenchmark main program.
 ****************************************************************************/

public class
LineBenchmark extends Applet implements Runnable
{
    private static final int fb_width = 1024;
    private static final int fb_height = 1024;
    /**
     * Divisor that turns the millisecond difference from currentTimeMillis into seconds.
     */
    private static final int CLOCKS_PER_SEC = 1000;

    private static final ByteGraphics frame_buffer =
        new ByteGraphics(new Dimension(fb_width,fb_height));

    private static ViewPort view;

    /**
     * main sets this to false before calling init, so init skips getParameter and thread start
     * when there is no applet context.
     */
    private static boolean applet = true;

    /**
     * Default repeat count; each repeat draws 8 × 1024 lines.
     */
    private static int loops = 200;

    public LineBenchmark() {
    }

    Thread runner;
    public void init() {
        Dimension d = new Dimension(fb_width,fb_height);
        view = new ViewPort(d);

        runner = new Thread(this);

        if (applet) {
            String loopsparm = getParameter("loops");
            try {
                if (loopsparm != null)
                    loops = Integer.parseInt(loopsparm);
            } catch (NumberFormatException nfe) {
                System.out.println("LineBenchmark: Invalid loop count " + loopsparm);
                // Returns before runner.start, so an invalid parameter means no benchmark runs.
                return;
            }
            runner.start();
        }
    }

    public static void main(String args[]) {
        System.out.println("LineBenchmark: in");

        applet = false;

        try {
            if (args.length > 0)
                loops = Integer.parseInt(args[0]);
        } catch (NumberFormatException nfe) {
            System.out.println("LineBenchmark: Invalid loop count " + args[0]);
            return;
        }

        try {
            // Create the main frame with title
            JFrame main = new JFrame("Line Benchmark");

            // Create the main window
            LineBenchmark b = new LineBenchmark();

            // Creates view and runner; because applet is false, the thread is started on the next
            // line instead of inside init.
            b.init();

            // Start thread
            b.runner.start();
        }
        catch (Throwable tossed) {
            tossed.printStackTrace();
        }
    }

    public void run() {

        System.out.println("LineBenchmark: running ByteGraphics benchmarks loop count " + loops);

        // Renderers run one after another on the same static view, and the view is cleared after
        // each.
        LineRenderer ld = new DDALineDrawer();
        benchmark(ld); view.clear();

        ld = new BresenhamLineDrawer();
        benchmark(ld); view.clear();

        ld = new DoubleLineDrawer();
        benchmark(ld); view.clear();

        ld = new EFastLineDrawer();
        benchmark(ld); view.clear();
    }

    public synchronized void paint(java.awt.Graphics g) {

        if (view == null)
            return;

        view.paint(g);
    }

    /**
     * Each inner step draws 8 lines from the four corners toward a point moving along the opposite
     * edges; with the default 200 loops line_counter ends at 200*1024*8 = 1,638,400. If the run
     * takes under a millisecond, total_time is 0 and the float division prints Infinity (or NaN
     * when loops is 0).
     */
    private static void benchmark(LineRenderer renderer) {
        int bench, loop, z, line_counter=0;
        String algorithm = renderer.getAlgorithm();
        // Installs the renderer before the clock starts, so setup is not timed.
        view.setLineRenderer(renderer);

        long begin = System.currentTimeMillis();
        for (loop = 0; loop < loops; loop++)
        for (z = 0; z < 1024; z++) {
            view.drawLine(0,     0,     1023, z,    Color.red);
            view.drawLine(0,     0,     z,    1023, Color.red);
            view.drawLine(1023,  0,     z,    1023, Color.red);
            view.drawLine(1023,  0,     0,    z,    Color.red);
            view.drawLine(1023,  1023,  0,    z,    Color.red);
            view.drawLine(1023,  1023,  z,    0,    Color.red);
            view.drawLine(0,     1023,  z,    0,    Color.red);
            view.drawLine(0,     1023,  1023, z,    Color.red);
            line_counter += 8;
        }
        long end = System.currentTimeMillis();
        float total_time = (end - begin) / (float)CLOCKS_PER_SEC;
        System.out.println(algorithm + 
                           " made "             + line_counter +
                           " lines in "         + total_time + 
                           " seconds, avg "     + (line_counter / total_time) +
                           " lps");
        System.out.println("");
        System.out.println("");
    }

} // LineBenchmark
