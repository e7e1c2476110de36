package standin.camera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Stand-in for a camera's sensor, shared by the camera stand-ins (android.hardware.Camera's shadow,
 * com.serenegiant UVCCameraHandler, com.cgfay PreviewRenderer, com.rio.IR.IRCamera).
 *
 * <p>Frames are the image files (png, jpg, jpeg, bmp, gif) of a folder, taken in file-name order,
 * one image per frame, starting again after the last. The folder is named by the system property
 * {@code camera.dir}; its subfolder {@code vl} feeds the visible-light camera and {@code ir} the
 * infrared one. Each image is scaled (nearest pixel) to the preview size and turned into YUV 4:2:0
 * semi-planar: NV21 (V before U) as android.hardware.Camera delivers, or NV12 (U before V) as the
 * UVC camera delivers; or into 24-bit RGB for the Rio IR camera. The folder is listed again for every frame, so a tester can change it while
 * the camera runs. No property, no folder or no image in it: no frame, as with a covered lens.
 */
public final class FolderFrames {

    public static final String PROPERTY = "camera.dir";
    public static final String VISIBLE_LIGHT = "vl";
    public static final String INFRARED = "ir";

    private final String subfolder;
    private int next;
    private final Map<String, byte[]> converted = new HashMap<>();

    public FolderFrames(String subfolder) {
        this.subfolder = subfolder;
    }

    /** The next frame at width x height as YUV420SP (NV12 when uFirst, else NV21), or null when the folder holds no image. */
    public byte[] next(int width, int height, boolean uFirst) {
        return next(width, height, uFirst ? NV12 : NV21);
    }

    /** The next frame at width x height as RGB, three bytes a pixel, or null when the folder holds no image. */
    public byte[] nextRgb(int width, int height) {
        return next(width, height, RGB24);
    }

    private static final int NV21 = 0;
    private static final int NV12 = 1;
    private static final int RGB24 = 2;

    private synchronized byte[] next(int width, int height, int format) {
        if (width <= 0 || height <= 0) return null;
        File[] images = images();
        if (images.length == 0) return null;
        File file = images[next++ % images.length];
        String key = file.getPath() + '|' + file.lastModified() + '|' + width + 'x' + height + '|' + format;
        byte[] frame = converted.get(key);
        if (frame == null) {
            BufferedImage image;
            try {
                image = ImageIO.read(file);
            } catch (Exception e) {
                image = null;
            }
            if (image == null) return null;
            frame = format == RGB24 ? toRgb(image, width, height) : toYuv420sp(image, width, height, format == NV12);
            if (converted.size() > 16) converted.clear();
            converted.put(key, frame);
        }
        return frame.clone();
    }

    private File[] images() {
        String dir = System.getProperty(PROPERTY);
        if (dir == null || dir.isEmpty()) return new File[0];
        File[] files = new File(dir, subfolder).listFiles(f -> {
            String name = f.getName().toLowerCase(Locale.ROOT);
            return f.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")
                    || name.endsWith(".bmp") || name.endsWith(".gif"));
        });
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    static byte[] toRgb(BufferedImage image, int width, int height) {
        byte[] out = new byte[width * height * 3];
        int sw = image.getWidth();
        int sh = image.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x * sw / width, y * sh / height);
                int o = (y * width + x) * 3;
                out[o] = (byte) (rgb >> 16);
                out[o + 1] = (byte) (rgb >> 8);
                out[o + 2] = (byte) rgb;
            }
        }
        return out;
    }

    /** BT.601 studio-swing YUV, as the Android camera stack writes NV21. */
    static byte[] toYuv420sp(BufferedImage image, int width, int height, boolean uFirst) {
        int frameSize = width * height;
        byte[] out = new byte[frameSize * 3 / 2];
        int sw = image.getWidth();
        int sh = image.getHeight();
        for (int y = 0; y < height; y++) {
            int sy = y * sh / height;
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x * sw / width, sy);
                int r = (rgb >> 16) & 0xff;
                int g = (rgb >> 8) & 0xff;
                int b = rgb & 0xff;
                out[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int u = clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    int v = clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    int i = frameSize + (y / 2) * width + (x & ~1);
                    if (i + 1 < out.length) {
                        out[i] = (byte) (uFirst ? u : v);
                        out[i + 1] = (byte) (uFirst ? v : u);
                    }
                }
            }
        }
        return out;
    }

    /** RGBA pixels (4 bytes each, row by row) of an NV21 frame. */
    public static byte[] nv21ToRgba(byte[] nv21, int width, int height) {
        int frameSize = width * height;
        byte[] out = new byte[frameSize * 4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (nv21[y * width + x] & 0xff) - 16;
                int i = frameSize + (y / 2) * width + (x & ~1);
                int v = (nv21[i] & 0xff) - 128;
                int u = (nv21[i + 1] & 0xff) - 128;
                int o = (y * width + x) * 4;
                out[o] = (byte) clamp((298 * c + 409 * v + 128) >> 8);
                out[o + 1] = (byte) clamp((298 * c - 100 * u - 208 * v + 128) >> 8);
                out[o + 2] = (byte) clamp((298 * c + 516 * u + 128) >> 8);
                out[o + 3] = (byte) 0xff;
            }
        }
        return out;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
