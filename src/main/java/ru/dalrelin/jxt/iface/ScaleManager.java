/*
 * Tracks zoom state for a scheme component and applies it to the scheme's icon and child shapes.
 * Zooming is a two-call sequence. First, getScaleTransformation(step) records the step in
 * curScaleX/curScaleY, stepAmount and scaleAmount and returns the matching transform. Then
 * scaleLabel resizes the icon by curScaleX/curScaleY and moves each child polygon or text through
 * that transform. originalLabel reverses all steps at once. Separately, the screen-ratio methods
 * compare the first screen device's live display mode against 800x600 or against coordMode.
 */
package ru.dalrelin.jxt.iface;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.AffineTransform;

import javax.swing.ImageIcon;
import javax.swing.JViewport;

public class ScaleManager {

    public static final int DEFAULT_DEVICE_WIDTH = 800;
    public static final int DEFAULT_DEVICE_HEIGHT = 600;
    private GraphicsDevice device;
    private GraphicsEnvironment graphicEnv;
    /**
     * Factor of the most recent zoom step alone, not the total. scaleImage(ImageIcon) reads it, so
     * each step resizes the current icon relative to its current size.
     */
    private float curScaleX;
    private float curScaleY;
    private Dimension originIconSize;
    /* screen mode the scheme coordinates refer to */
    private DisplayMode coordMode;
    private AffineTransform at;
    /**
     * Sum of all steps. For example, steps 0.1 and 0.1 give 0.2, while scaleAmount becomes 1.1 x
     * 1.1 = 1.21.
     */
    private float stepAmount = 0;
    /* product of all zoom scales applied since the original size */
    private float scaleAmount = 1;

    public ScaleManager() {
        graphicEnv = GraphicsEnvironment.
                     getLocalGraphicsEnvironment();
        // Only the first screen device is consulted. coordMode starts as that device's current
        // mode, so relocateSchemeComponents(scheme) does nothing until setCoordMode changes it.
        device = graphicEnv.getScreenDevices()[0];
        curScaleY = 1;
        curScaleX = 1;
        coordMode = device.getDisplayMode();
        at = new AffineTransform();

    }

    public AffineTransform getScaleTransformation() {
        AffineTransform at = new AffineTransform();
        // Ratio of the live display size to 800x600; for example, 1600x1200 gives 2.0 on both
        // axes. It ignores the zoom state.
        at.scale(calculateXScale(DEFAULT_DEVICE_WIDTH),
                 calculateYScale(DEFAULT_DEVICE_HEIGHT));
        return at;
    }

    public AffineTransform getScaleTransformation(float step) {
        curScaleX = 1 + step;
        curScaleY = 1 + step;
        stepAmount += step;
        // Each step multiplies scaleAmount, so the total zoom compounds rather than adds.
        scaleAmount *= curScaleX;
        System.out.println("current scale=" + curScaleX + " step=" + step +
                           " step amount=" + stepAmount);
        AffineTransform at = new AffineTransform();
        at.scale(curScaleX, curScaleY);
        return at;

    }

    /**
     * Undoes all accumulated zoom steps. Passing -stepAmount resets stepAmount to 0; the children
     * get the inverse of the compounded scale. setOriginIconSize must have been called first.
     */
    public void originalLabel(AbstractScheme scheme) {
        if (stepAmount == 0) return;
        curScaleX = curScaleY = 1 - stepAmount;
        // Example: after steps 0.1 and 0.1, scaleAmount is 1.21, so children are scaled by 1/1.21.
        // The icon is rebuilt directly at originIconSize rather than by factors. The return value
        // of the next call is discarded, and scaleAmount is then forced back to 1.
        AffineTransform at = AffineTransform.getScaleInstance(1 / scaleAmount,
                1 / scaleAmount);
        getScaleTransformation( -stepAmount);
        scaleAmount = 1;
        //scale current label and its size back to the original image size
        scheme.setIcon(scaleImage( (ImageIcon) scheme.getIcon(),
                            (int) originIconSize.getWidth(),
                            (int) originIconSize.getHeight()));
        Dimension dim = new Dimension(scheme.getIcon().getIconWidth(),
                                      scheme.getIcon().getIconHeight());
        scheme.setPreferredSize(dim);
        scheme.setMinimumSize(dim);

        relocateSchemeComponents(scheme, at);
        scheme.repaint();
        Container container = scheme.getParent();
        if (container instanceof JViewport) {
            JViewport vp = (JViewport) container;
            vp.setView(scheme);
            vp.revalidate();

        }
    }

    public ImageIcon scaleImage(ImageIcon origin, int newWidth, int newHeight) {
        ImageIcon scaled = new ImageIcon(origin.getImage().getScaledInstance(
                newWidth, newHeight,
                Image.SCALE_DEFAULT));
        return scaled;
    }

    public ImageIcon scaleImage(ImageIcon origin, float xScale, float yScale) {
        // Returns the same icon for identity factors, for a null icon, or for a size that
        // truncates to zero. For example, 3 pixels times 0.2 is 0.6, which becomes 0.
        if ( (xScale == 1 && yScale == 1) || (origin == null)) {
            return origin;
        }
        int newWidth = (int) (origin.getIconWidth() * xScale);
        int newHeight = (int) (origin.getIconHeight() * yScale);
        if (newHeight == 0 || newWidth == 0) {
            return origin;
        }
        ImageIcon scaled = new ImageIcon(origin.getImage().getScaledInstance(
                newWidth, newHeight,
                Image.SCALE_DEFAULT));
        return scaled;
    }

    public ImageIcon scaleImage(ImageIcon origin) {
        // Uses the last step's factors. Here origin must be non-null, unlike in the float
        // overload.
        if (curScaleX == 1 && curScaleY == 1) {
            return origin;
        }
        int newWidth = (int) (origin.getIconWidth() * curScaleX);
        int newHeight = (int) (origin.getIconHeight() * curScaleY);
        if (newHeight == 0 || newWidth == 0) {
            return origin;
        }
        ImageIcon scaled = new ImageIcon(origin.getImage().getScaledInstance(
                newWidth, newHeight,
                Image.SCALE_DEFAULT));
        return scaled;

    }

    public void scaleLabel(AbstractScheme scheme,
                           AffineTransform at) {
        //scale current label and its size
        scheme.setIcon(scaleImage( (ImageIcon) scheme.getIcon()));
        // Preferred and minimum size follow the new icon, so the enclosing viewport's scroll
        // extent matches. Re-setting the view and revalidating makes a viewport parent lay out
        // again.
        Dimension dim = new Dimension(scheme.getIcon().getIconWidth(),
                                      scheme.getIcon().getIconHeight());
        scheme.setPreferredSize(dim);
        scheme.setMinimumSize(dim);

        relocateSchemeComponents(scheme, at);
        scheme.repaint();
        Container container = scheme.getParent();
        if (container instanceof JViewport) {
            JViewport vp = (JViewport) container;
            vp.setView(scheme);
            vp.revalidate();

        }

    }

    public float calculateXScale(float w) {
        float scale = 1;
        // A zero size yields 1 instead of dividing by zero.
        if (w != 0) {
            scale = (float) device.getDisplayMode().getWidth() / w;
        }
        return scale;
    }

    public float calculateYScale(float h) {
        float scale = 1;
        if (h != 0) {
            scale = (float) device.getDisplayMode().getHeight() / h;
        }
        return scale;
    }

    public void relocatePoint(AffineTransform transformation, Point origin) {
        Point relocated = new Point();
        // The transformed result is copied back into origin, so the caller's Point is changed in
        // place.
        transformation.transform(origin, relocated);
        origin.setLocation(relocated);

    }

    public void relocatePolygonArea(AffineTransform transformation,
                                    PolygonArea area) {
        for (int i = 0; i < area.getPointsCount(); i++) {
            PolygonPoint point = area.getPoint(i);
            relocatePoint(transformation, point.getPoint());
            // Each point's rect is moved so its top-left corner sits on the moved point. setBounds
            // runs once, after every point has moved.
            point.getRect().setLocation(point.getPoint());
        }
        area.setBounds();
    }

    public void relocateSchemeComponents(AbstractScheme scheme) {
        // Returns early when coordMode matches the live screen size. Otherwise, for example,
        // coordMode 800x600 on a 1600x900 screen scales children by 2.0 and 1.5.
        if (calculateXScale(coordMode.getWidth()) == 1 &&
            calculateYScale(coordMode.getHeight()) == 1) {
            return;
        }
        AffineTransform transformation = AffineTransform.getScaleInstance(
                calculateXScale(coordMode.getWidth()),
                calculateYScale(coordMode.getHeight()));
        lookOverComponents(scheme, transformation);

    }

    public void relocateSchemeComponents(AbstractScheme scheme,
                                         AffineTransform transformation) {
        lookOverComponents(scheme, transformation);
    }

    private void lookOverComponents(AbstractScheme scheme,
                                    AffineTransform transformation) {
        // Only direct children are visited. Polygon buttons and scheme buttons have every vertex
        // moved, polygon texts only their top-left location, and other components are left alone.
        for (int i = 0; i < scheme.getComponentCount(); i++) {
              Component c = scheme.getComponent(i);
              if (c instanceof PolygonButton){
                relocatePolygonArea(transformation, ((PolygonButton)c).getPolygon());
            } else if(c instanceof SchemeButton){
                relocatePolygonArea(transformation, ((SchemeButton)c).getArea());
            }else if (c instanceof PolygonText) {
              PolygonText pt = (PolygonText) c;
              Point newLoc = new Point(pt.getLocation());
              relocatePoint(transformation, newLoc);
              pt.setLocation(newLoc);
          }
        }
    }


    public DisplayMode getScreenMode() {
        return device.getDisplayMode();
    }

    public void setCoordMode(String sw, String sh) {
        int w = 0, h = 0;
        try {
            // Each dimension is parsed on its own, and a null or non-numeric string keeps the
            // previous value. For example, ("1024", "x") changes only the width. Bit depth and
            // refresh rate carry over.
            w = new Integer(sw).intValue();
        } catch (Exception e) {
            w = coordMode.getWidth();
        }
        try {
            h = new Integer(sh).intValue();
        } catch (Exception e) {
            h = coordMode.getHeight();
        }
        coordMode = new DisplayMode(w, h,
                                    coordMode.getBitDepth(),
                                    coordMode.getRefreshRate());
    }

    public float getCurScaleX() {
        return curScaleX;
    }

    public float getCurScaleY() {
        return curScaleY;
    }

    public void setCurScaleX(float curScaleX) {
        this.curScaleX = curScaleX;
    }

    public void setCurScaleY(float curScaleY) {
        this.curScaleY = curScaleY;
    }

    public void setOriginIconSize(Dimension size) {
        originIconSize = size;
    }

}
