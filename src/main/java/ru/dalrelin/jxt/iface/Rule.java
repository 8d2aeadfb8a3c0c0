/*
 * Draws a ruler strip 25 pixels thick, horizontal or vertical, with ticks spaced by a pixel
 * increment derived from the screen resolution. The constructor and setIsMetric both compute that
 * increment through setIncrement and store it. paintComponent reads the increment and draws ticks
 * only within the current clip. A mouse click just repaints.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class Rule extends JComponent {

    /**
     * Screen dots per inch from the default toolkit, read once when the class loads; every
     * increment is derived from it.
     */
    public static final double RESOLUTION =
            Toolkit.getDefaultToolkit().getScreenResolution();
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int SIZE = 25;
    public static final double INCH = 25.4;
    public static final Color color = new Color(8, 146, 225);
    private int orientation;
    private boolean isMetric;
    /**
     * Pixels between adjacent ticks; it must stay positive, since paintComponent divides by it and
     * steps its loop by it.
     */
    private double increment;

    public Rule(int orientation, boolean metric) {
        this.orientation = orientation;
        isMetric = metric;
        increment = setIncrement(isMetric);

        addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    repaint();
                }
            });
    }


    public void setIsMetric(boolean isMetric) {
        this.isMetric = isMetric;
        increment = setIncrement(isMetric);
        repaint();
    }


    /**
     * Metric case: pixels per millimeter, rounded to tenths, plus 0.1. At 96 dpi, 96/25.4 = 3.78,
     * which rounds to 3.8 and becomes 3.9. Otherwise the result is the whole dpi, for example 96,
     * giving one tick per inch.
     */
    public static double setIncrement(boolean isMetric) {
        double inc = 0;
        if (isMetric) {
            // Use one millimeter increments
            inc = RESOLUTION / INCH;
            inc = Math.round(inc * 10) * 0.1 + 0.1;
        } else {
            // Use one inch increments
            inc = (int) RESOLUTION;
        }
        return inc;
    }

    public boolean isMetric() {
        return this.isMetric;
    }

    public double getIncrement() {
        return increment;
    }

    public void setPreferredHeight(int ph) {
        setPreferredSize(new Dimension(SIZE, ph));
    }

    public void setPreferredWidth(int pw) {
        setPreferredSize(new Dimension(pw, SIZE));
    }

    protected void paintComponent(Graphics g) {
        Rectangle drawHere = g.getClipBounds();

        // Fill clipping area with the ruler color.
        g.setColor(color);
        g.fillRect(drawHere.x, drawHere.y, drawHere.width, drawHere.height);

        // Do the ruler labels in a small font that's black.
        g.setFont(new Font("Default", Font.PLAIN, 10));
        g.setColor(Color.black);

        // Some vars we need.
        double end = 0;
        double start = 0;
        int tickLength = 0;
        String text = null;

        // Use clipping bounds to calculate first and last tick locations.
        if (orientation == HORIZONTAL) {
            // start snaps down to the last tick at or before the clip edge, and end lies one
            // increment past the far edge. Example with increment 3.9, clip x 10 and width 20:
            // start is 7.8 and end is 33.9, so ticks fall at 7.8 through 31.2.
            start = Math.floor(drawHere.x / increment) * increment;
            end = (((drawHere.x + drawHere.width) / increment) + 1)
                    * increment;
        } else {
            start = Math.floor(drawHere.y / increment) * increment;
            end = (((drawHere.y + drawHere.height) / increment) + 1)
                    * increment;
        }

        // Make a special case of 0: draw a short tick only.
        if (start == 0) {
            text = Integer.toString(0) + (isMetric ? " mm" : " in");
            // The origin tick is 5 pixels long. start then moves to the first increment, so the
            // loop neither redraws nor labels the origin, and t begins at 1.
            tickLength = 5;
            if (orientation == HORIZONTAL) {
                g.drawLine(0, SIZE - 1, 0, SIZE - tickLength - 1);
            } else {
                g.drawLine(SIZE - 1, 0, SIZE - tickLength - 1, 0);
            }
            text = null;
            start = increment;
        }

        // ticks and labels
        int t = (int) Math.round(start / increment);
        // t is the index of the tick at i, counted from the origin. Every tenth tick is 11 pixels
        // long and labelled with t; the rest are 8. The label is the tick count, so the tick at
        // index 20 reads 20.
        for (double i = start; i < end; i += increment) {
            tickLength = 8;
            text = null;
            if (t % 10 == 0) {
                tickLength = 11;
                text = Integer.toString(t);
            }
            t++;

            if (tickLength != 0) {
                if (orientation == HORIZONTAL) {
                    // Ticks grow inward from the far edge at SIZE-1. Horizontal labels sit at
                    // baseline 11, one pixel left of the tick; vertical labels sit at x 1, one
                    // pixel above it.
                    g.drawLine((int) i, SIZE - 1, (int) i,
                               SIZE - tickLength - 1);
                    if (text != null) {
                        g.drawString(text, (int) i - 1, 11);
                    }
                } else {
                    g.drawLine(SIZE - 1, (int) i, SIZE - tickLength - 1,
                               (int) i);
                    if (text != null) {
                        g.drawString(text, 1, (int) i - 1);
                    }
                }
            }
        }
    }
}
