/*
 * Pairs one face's age and gender outputs with the trackId of the face they belong to.
 */
package mcv.facepass.types;

/**
 * the structure of age and gender results, base outputs of ageGender
 */
public class FacePassAgeGenderResult {
    public long trackId;
    /**
     * the age output
     */
    public float age;

    /**
     * the gender output
     */
    public int gender;

    public FacePassAgeGenderResult(long trackId, float age,int gender){
        this.trackId = trackId;
        this.age = age;
        this.gender = gender;
    }
}
