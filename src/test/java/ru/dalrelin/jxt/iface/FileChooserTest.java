/*
 * Tests a file chooser widget whose dialog offers an image filter and previews the selected
 * picture, and whose chosen file is uploaded to the server on a button click. A Swing timer finds
 * the dialog the widget opens and drives it, recording three checks in an array. The test then
 * checks four things: the upload query carries the file as Base64, the bytes are kept under home,
 * the upload answer clears the changed state, and the mime type is guessed for a JPG name.
 */
package ru.dalrelin.jxt.iface;

import static org.junit.jupiter.api.Assertions.*;
import static ru.dalrelin.jxt.iface.CalendarTest.find;
import static ru.dalrelin.jxt.iface.WidgetsFixture.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/** Выбор файла окна сервера: только картинки с предпросмотром, загрузка на сервер и ее подтверждение. */
class FileChooserTest extends WidgetsFixture {
    /** Красный ли центр панели предпросмотра */
    static boolean redPreview(JComponent preview) {
        // Paints the preview component into an image of its own size and reads the centre pixel.
        // Masking with 0xffffff keeps only the RGB bits for comparison with pure red.
        BufferedImage image = new BufferedImage(preview.getWidth(), preview.getHeight(), BufferedImage.TYPE_INT_RGB);
        preview.paint(image.getGraphics());
        return (image.getRGB(preview.getWidth() / 2, preview.getHeight() / 2) & 0xffffff) == 0xff0000;
    }

    /** Лежит ли под каталогом файл с данным содержимым */
    static boolean kept(Path home, byte[] bytes) {
        // Walks every file under home and compares the contents of each regular file. An
        // unreadable file, or a failed walk, counts as not kept.
        try (Stream<Path> files = Files.walk(home)) {
            return files.filter(Files::isRegularFile).anyMatch(p -> {
                try { return Arrays.equals(bytes, Files.readAllBytes(p)); } catch (Exception e) { return false; }
            });
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    void choosesPictureWithPreviewAndUploadsIt() throws Exception {
        // A 40 by 40 image filled red, so the centre of the preview is red only while the picture
        // is shown.
        BufferedImage red = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics g = red.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 40, 40);
        File picture = new File(dir, "a.png"), text = new File(dir, "a.txt");
        ImageIO.write(red, "png", picture);
        Files.writeString(text.toPath(), "text");
        byte[] bytes = Files.readAllBytes(picture.toPath());
        // Answer file for the up query: upload_done maps the old id a.png to binary pic.
        Files.writeString(new File(dir, "answers/up.xml").toPath(), "<term><answer handle=\"8\"><interface id=\"file\" ver=\"1\"/>"
                          + "<upload_done old_id=\"a.png\" id=\"pic\" ver=\"1\" mime=\"image/png\"/></answer></term>");

        // ok sends only changed fields, as query up.
        JXTwindow window = open(8, "<interface id=\"file\" ver=\"1\"><properties><property id=\"ok\" name=\"click\" v=\"changed\"/>"
                                + "<property id=\"ok\" name=\"query\" v=\"up\"/></properties>"
                                + "<fileChooser id=\"f\" left=\"0\" top=\"0\"/><button id=\"ok\" left=\"0\" top=\"1\"/></interface>", "");
        boolean[] seen = new boolean[3];
        // The doClick below opens a modal chooser dialog and blocks, so a timer firing every 200
        // ms on the event thread looks for the dialog meanwhile.
        Timer timer = new Timer(200, e -> {
            for (Window w : Window.getWindows()) {
                JFileChooser fc = w.isShowing() ? find(w, JFileChooser.class, c -> true) : null;
                if (fc == null) continue;
                ((Timer) e.getSource()).stop();
                fc.setFileFilter(Arrays.stream(fc.getChoosableFileFilters()).filter(f -> f instanceof ImageFilter).findFirst().get());
                seen[0] = fc.accept(picture) && !fc.accept(text);
                // With the text file selected, the preview must not show red.
                fc.setSelectedFile(text);
                seen[1] = !redPreview(fc.getAccessory());
                fc.setSelectedFile(picture);
                seen[2] = redPreview(fc.getAccessory());
                // Approving closes the dialog and lets the blocked click below return.
                fc.approveSelection();
            }
        });
        timer.start();
        // The first button found inside the chooser widget opens the dialog.
        onEDT(() -> find((JXTfileChooser) widget(window, "f"), JButton.class, b -> true).doClick());
        assertArrayEquals(new boolean[] {true, true, true}, seen);

        int sent = server.getQueries().size();
        onEDT(((JXTbutton) widget(window, "ok"))::doClick);
        String upload = query(sent + 1);
        assertTrue(upload.contains(" mime=\"image/png\">" + Base64.getEncoder().encodeToString(bytes) + "</f>"), upload);
        // Polls because the upload answer, and the file it keeps, arrive separately.
        waitFor(() -> kept(new File(dir, "home").toPath(), bytes));
        // ответ на загрузку снимает отметку выбора
        assertEquals("<q/>", collect(window, "changed", null));
        // The mime type is taken from the extension regardless of its case, so .JPG maps to
        // image/jpeg.
        assertEquals("image/jpeg", ((JXTfileChooser) widget(window, "f")).getMime(new File("b.JPG")));
    }
}
