package files;

import java.io.File;

/** A saved image. */
public class ImageFile {
    public final File file;

    public ImageFile(File file) {
        this.file = file;
    }
}
