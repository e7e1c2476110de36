// Stands in for the FacePass native engine (libfacepass / libmcvface-new, vendor .so files no registry serves):
// the state behind one handle of ShadowFacePassNative and ShadowFacePassGroupManageNative.
package mcv.facepass.shadows;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import mcv.facepass.types.FacePassConfig;

/**
 * A small face engine on grey levels.
 * <ul>
 * <li>Face: the bounding box of the textured blocks of the frame (blocks whose grey levels vary by more than
 * {@link #TEXTURE}); a uniform frame has none. A box narrower than the config's faceMinThreshold is no face.
 * The rect is in the frame's own coordinates (the rotation is not applied).</li>
 * <li>Feature: the face box averaged down to a {@link #GRID}x{@link #GRID} grey grid, less its mean, scaled to
 * unit length. Score of two features: their cosine in percent (0..100).</li>
 * <li>Liveness: the face's grey-level contrast in percent of {@link #LIVE_CONTRAST}; mask: a near-uniform lower
 * third of the face.</li>
 * <li>Face library: {@code faces/<token>} (feature) and {@code groups/<name>} (one token a line) under the
 * config's fileRootPath, read when the handle is made and written on each change.</li>
 * </ul>
 */
final class FaceEngine {

    static final int GRID = 16;
    static final int TEXTURE = 12;
    static final float LIVE_CONTRAST = 48f;

    private static final Map<Long, FaceEngine> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    FacePassConfig config;
    FacePassConfig addFaceConfig;
    private final File facesDir;
    private final File groupsDir;
    private final Map<String, float[]> faces = new HashMap<>();
    private final Map<String, Set<String>> groups = new LinkedHashMap<>();
    private long nextTrackId = 1;
    private long lastTrackId = -1;
    private int[] lastBox;

    private FaceEngine(FacePassConfig config) {
        this.config = config;
        this.addFaceConfig = config;
        facesDir = new File(config.fileRootPath, "faces");
        groupsDir = new File(config.fileRootPath, "groups");
        facesDir.mkdirs();
        groupsDir.mkdirs();
        try {
            for (File f : list(facesDir)) {
                faces.put(f.getName(), decodeFeature(ByteBuffer.wrap(Files.readAllBytes(f.toPath()))));
            }
            for (File f : list(groupsDir)) {
                Set<String> tokens = new LinkedHashSet<>();
                for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                    if (faces.containsKey(line)) {
                        tokens.add(line);
                    }
                }
                groups.put(f.getName(), tokens);
            }
        } catch (IOException e) {
            throw new IllegalStateException("face library unreadable: " + config.fileRootPath, e);
        }
    }

    static long open(FacePassConfig config) {
        long handle = NEXT_HANDLE.getAndIncrement();
        HANDLES.put(handle, new FaceEngine(config));
        return handle;
    }

    static FaceEngine of(long handle) {
        FaceEngine engine = HANDLES.get(handle);
        if (engine == null) {
            throw new IllegalStateException("no FacePass handle " + handle);
        }
        return engine;
    }

    static void close(long handle) {
        HANDLES.remove(handle);
    }

    // ---- detection ----

    /** The face box {left, top, right, bottom} of a grey image, or null. */
    static int[] findFace(int[] grey, int width, int height, int minFace) {
        int block = Math.max(4, Math.min(width, height) / 32);
        int left = width, top = height, right = -1, bottom = -1;
        for (int by = 0; by + block <= height; by += block) {
            for (int bx = 0; bx + block <= width; bx += block) {
                int min = 255, max = 0;
                for (int y = by; y < by + block; y++) {
                    for (int x = bx; x < bx + block; x++) {
                        int g = grey[y * width + x];
                        min = Math.min(min, g);
                        max = Math.max(max, g);
                    }
                }
                if (max - min > TEXTURE) {
                    left = Math.min(left, bx);
                    top = Math.min(top, by);
                    right = Math.max(right, bx + block);
                    bottom = Math.max(bottom, by + block);
                }
            }
        }
        if (right < 0 || right - left < minFace) {
            return null;
        }
        return new int[]{left, top, right, bottom};
    }

    /** Same track as the last frame when the new box's centre lies in the last box. */
    long track(int[] box) {
        if (box == null) {
            lastBox = null;
            return -1;
        }
        int cx = (box[0] + box[2]) / 2;
        int cy = (box[1] + box[3]) / 2;
        if (lastBox == null || cx < lastBox[0] || cx > lastBox[2] || cy < lastBox[1] || cy > lastBox[3]) {
            lastTrackId = nextTrackId++;
        }
        lastBox = box;
        return lastTrackId;
    }

    void resetTracking() {
        lastBox = null;
    }

    static float[] feature(int[] grey, int width, int[] box) {
        float[] f = new float[GRID * GRID];
        int w = box[2] - box[0];
        int h = box[3] - box[1];
        float mean = 0;
        for (int gy = 0; gy < GRID; gy++) {
            for (int gx = 0; gx < GRID; gx++) {
                int x0 = box[0] + gx * w / GRID, x1 = Math.max(x0 + 1, box[0] + (gx + 1) * w / GRID);
                int y0 = box[1] + gy * h / GRID, y1 = Math.max(y0 + 1, box[1] + (gy + 1) * h / GRID);
                long sum = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        sum += grey[y * width + x];
                    }
                }
                f[gy * GRID + gx] = (float) sum / ((x1 - x0) * (y1 - y0));
                mean += f[gy * GRID + gx];
            }
        }
        mean /= f.length;
        double norm = 0;
        for (int i = 0; i < f.length; i++) {
            f[i] -= mean;
            norm += f[i] * f[i];
        }
        norm = Math.sqrt(norm);
        for (int i = 0; i < f.length; i++) {
            f[i] = norm == 0 ? 0 : (float) (f[i] / norm);
        }
        return f;
    }

    static float score(float[] a, float[] b) {
        double dot = 0;
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
        }
        return (float) Math.max(0, Math.min(100, dot * 100));
    }

    /** Standard deviation of the grey levels of rows [top, bottom) of the box. */
    static float contrast(int[] grey, int width, int[] box, int top, int bottom) {
        double sum = 0, sq = 0;
        int n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = box[0]; x < box[2]; x++) {
                int g = grey[y * width + x];
                sum += g;
                sq += g * g;
                n++;
            }
        }
        double mean = sum / n;
        return (float) Math.sqrt(Math.max(0, sq / n - mean * mean));
    }

    static float liveness(int[] grey, int width, int[] box) {
        return Math.min(100f, contrast(grey, width, box, box[1], box[3]) * 100f / LIVE_CONTRAST);
    }

    /** 2 (masked) when the lower third of the face is near-uniform, else 0. */
    static int mouthStatus(int[] grey, int width, int[] box) {
        int from = box[3] - (box[3] - box[1]) / 3;
        return contrast(grey, width, box, from, box[3]) * 2 <= TEXTURE ? 2 : 0;
    }

    // ---- grey levels ----

    /** NV21 (type 0: the Y plane) or RGB (type 1: three bytes a pixel). */
    static int[] greyOfFrame(byte[] data, int width, int height, int type) {
        int[] grey = new int[width * height];
        for (int i = 0; i < grey.length; i++) {
            if (type == 1) {
                grey[i] = luma(data[3 * i] & 0xff, data[3 * i + 1] & 0xff, data[3 * i + 2] & 0xff);
            } else {
                grey[i] = data[i] & 0xff;
            }
        }
        return grey;
    }

    /** ARGB pixels as Bitmap.getPixels gives them. */
    static int[] greyOfPixels(int[] argb) {
        int[] grey = new int[argb.length];
        for (int i = 0; i < argb.length; i++) {
            grey[i] = luma((argb[i] >> 16) & 0xff, (argb[i] >> 8) & 0xff, argb[i] & 0xff);
        }
        return grey;
    }

    private static int luma(int r, int g, int b) {
        return (299 * r + 587 * g + 114 * b) / 1000;
    }

    // ---- message: what feedFrame hands to recognize and livenessClassify ----

    /** One detected face as a message carries it. */
    static final class Probe {
        final long trackId;
        final float liveness;
        final float[] feature;

        Probe(long trackId, float liveness, float[] feature) {
            this.trackId = trackId;
            this.liveness = liveness;
            this.feature = feature;
        }
    }

    static byte[] message(List<Probe> probes) {
        ByteBuffer buffer = ByteBuffer.allocate(4 + probes.size() * (16 + 4 * GRID * GRID));
        buffer.putInt(probes.size());
        for (Probe probe : probes) {
            buffer.putLong(probe.trackId);
            buffer.putFloat(probe.liveness);
            encodeFeature(buffer, probe.feature);
        }
        return buffer.array();
    }

    static List<Probe> readMessage(byte[] message) {
        List<Probe> probes = new ArrayList<>();
        if (message.length < 4) {
            return probes;
        }
        ByteBuffer buffer = ByteBuffer.wrap(message);
        int count = buffer.getInt();
        for (int i = 0; i < count; i++) {
            probes.add(new Probe(buffer.getLong(), buffer.getFloat(), decodeFeature(buffer)));
        }
        return probes;
    }

    private static void encodeFeature(ByteBuffer buffer, float[] f) {
        buffer.putInt(f.length);
        for (float v : f) {
            buffer.putFloat(v);
        }
    }

    private static float[] decodeFeature(ByteBuffer buffer) {
        float[] f = new float[buffer.getInt()];
        for (int i = 0; i < f.length; i++) {
            f[i] = buffer.getFloat();
        }
        return f;
    }

    // ---- face library ----

    /** Adds a face and returns its token: a random UUID in hex, one of its own for each face added. */
    String addFace(float[] feature) {
        ByteBuffer buffer = ByteBuffer.allocate(4 + 4 * feature.length);
        encodeFeature(buffer, feature);
        String token = UUID.randomUUID().toString().replace("-", "");
        write(new File(facesDir, token), buffer.array());
        faces.put(token, feature);
        return token;
    }

    boolean createGroup(String name) {
        if (groups.containsKey(name)) {
            return false;
        }
        groups.put(name, new LinkedHashSet<>());
        saveGroup(name);
        return true;
    }

    boolean deleteGroup(String name) {
        if (groups.remove(name) == null) {
            return false;
        }
        new File(groupsDir, name).delete();
        return true;
    }

    boolean bind(String group, String token, boolean bind) {
        Set<String> tokens = groups.get(group);
        if (tokens == null || !faces.containsKey(token)) {
            return false;
        }
        boolean changed = bind ? tokens.add(token) : tokens.remove(token);
        saveGroup(group);
        return changed || bind;
    }

    boolean deleteFace(String token) {
        if (faces.remove(token) == null) {
            return false;
        }
        new File(facesDir, token).delete();
        for (String group : groups.keySet()) {
            if (groups.get(group).remove(token)) {
                saveGroup(group);
            }
        }
        return true;
    }

    boolean clear() {
        for (String token : new ArrayList<>(faces.keySet())) {
            deleteFace(token);
        }
        for (String group : new ArrayList<>(groups.keySet())) {
            deleteGroup(group);
        }
        return true;
    }

    String[] groupNames() {
        return groups.keySet().toArray(new String[0]);
    }

    /** Tokens bound to a group, or null when there is no such group. */
    Set<String> group(String name) {
        return groups.get(name);
    }

    float[] featureOf(String token) {
        return faces.get(token);
    }

    private void saveGroup(String name) {
        write(new File(groupsDir, name), String.join("\n", groups.get(name)).getBytes(StandardCharsets.UTF_8));
    }

    private static void write(File file, byte[] data) {
        try {
            Files.write(file.toPath(), data);
        } catch (IOException e) {
            throw new IllegalStateException("face library unwritable: " + file, e);
        }
    }

    private static File[] list(File dir) {
        File[] files = dir.listFiles();
        return files == null ? new File[0] : files;
    }
}
