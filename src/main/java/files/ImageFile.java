package files;

import java.io.File;

/** A saved image. */
public class ImageFile {
    public ImageFile(File file) {
    }
}
