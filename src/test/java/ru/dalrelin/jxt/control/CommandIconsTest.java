/*
 * Checks image loading in two ways. The connect label of a ConnectCommand must have a non-zero
 * preferred size and must change its icon when the connection state flips. InterfaceUtils must
 * resolve resource paths written in three styles. Icons are compared by painting each one into an
 * RGB image and reading its top-left pixel.
 */
package ru.dalrelin.jxt.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import ru.dalrelin.jxt.iface.InterfaceUtils;

/** Картинки, которые загружает код: метка подключения и пути InterfaceUtils.createImageIcon. */
class CommandIconsTest {

    /**
     * Paints the icon at the origin of an image of its own size and returns the top-left pixel as
     * an RGB int. Two icons that differ in that pixel count as different states. BufferedImage
     * rejects a zero width or height, so the icon must have a real size.
     */
    static int colour(Icon icon) {
        BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
        icon.paintIcon(null, img.getGraphics(), 0, 0);
        return img.getRGB(0, 0);
    }

    @Test
    void connectLabelHasSizeAndFollowsState() {
        ConnectCommand command = new ConnectCommand(null);
        JLabel label = command.getLabel();
        assertTrue(label.getPreferredSize().width > 0 && label.getPreferredSize().height > 0);
        int offline = colour(label.getIcon());
        command.setConnectionState(true);
        assertNotEquals(offline, colour(label.getIcon()));
        // Switching the state on and then off again must give back exactly the offline pixel, so
        // the label returns to its offline image.
        command.setConnectionState(false);
        assertEquals(offline, colour(label.getIcon()));
    }

    @Test
    void createImageIconFindsEachPathStyle() {
        // Each path style must resolve to a URL: a top-level icons folder, a model folder and a
        // resources prefix. The path doubles as the failure message.
        for (String path : new String[] { "/icons/place.gif", "/model/emptyModel.gif", "/resources/icons/down.png" })
            assertNotNull(InterfaceUtils.getFileURL(path), path);
        assertEquals(16, InterfaceUtils.createImageIcon("/icons/finish.gif", null).getIconWidth());
    }
}
