/*
 * Holds an extracted feature blob with its result code and the blur, brightness and deviation
 * measured on the same face. The pose is built from the three angle arguments.
 */
package mcv.facepass.types;

/**
 * 抽取人脸特征结果
 */
public class FacePassExtractFeatureResult {
	public byte[] featureData;

	public FacePassPose pose;

	public float blur;

	public float brightness;

	public float deviation;

	public int result;

	public FacePassExtractFeatureResult(int result, byte[] featureData, float yaw, float pitch, float roll, float blur,
			float brightness, float deviation) {
		this.result = result;
		this.featureData = featureData;
		this.pose = new FacePassPose(yaw, pitch, roll);
		this.blur = blur;
		this.brightness = brightness;
		this.deviation = deviation;
	}
}
