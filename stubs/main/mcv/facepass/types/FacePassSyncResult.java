// Stands in for the FacePass SDK type mcv.facepass.types.FacePassSyncResult (vendor jar, no registry serves it).
package mcv.facepass.types;

/**
 * 同步服务器返回的处理结果（只用作返回类型）
 */
public class FacePassSyncResult {
}
