// Stands in for the FacePass SDK type mcv.facepass.types.FacePassModel (vendor jar, no registry serves it).
package mcv.facepass.types;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 模型文件
 */
public class FacePassModel {

    public String name;

    public byte[] data;

    public FacePassModel(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    /**
     * 从 assets 读取模型；文件不存在时返回 null
     */
    public static FacePassModel initModel(AssetManager manager, String path) {
        try (InputStream in = manager.open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new FacePassModel(path, out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }
}
