// Stands in for the FacePass SDK type mcv.facepass.types.FacePassPoint2f (vendor jar, no registry serves it).
package mcv.facepass.types;

/**
 * 关键点坐标（只用作数组类型）
 */
public class FacePassPoint2f {
}
