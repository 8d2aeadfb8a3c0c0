package ru.dalrelin.jxt.iface;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Фильтр диалога выбора файла: каталоги и картинки (gif, jpeg, png)
 */
public class ImageFilter extends FileFilter {

    public boolean accept(File f) {
        if (f.isDirectory()) return true;
        String ext = InterfaceUtils.getExtension(f);
        return "gif".equals(ext) || "jpg".equals(ext) || "jpeg".equals(ext) || "png".equals(ext);
    }

    public String getDescription() {
        return "Изображения (gif, jpeg, png)";
    }
}
