/*
 * A plain holder of thirteen thresholds: ten floats for blur, the lower and upper brightness
 * bounds and seven occluded face parts, and three ints for head pitch, yaw and roll. Each field
 * has one getter and one setter with no checks, so any value, negative or out of order, is stored
 * as given. A new instance starts with every threshold at zero until its setters are called.
 */
package com.code.youpos.threelib.baiduface;

/**
 * One level of face-capture quality thresholds (see QualityConfigManager): blur, brightness range,
 * how much of each face part may be covered, and the largest head angles in degrees.
 */
public class QualityConfig {

    private float blurnessValue;
    /**
     * Together with brightnessMaxValue this gives the lower and upper ends of the allowed
     * brightness range; nothing here keeps the lower end below the upper one.
     */
    private float brightnessValue;
    private float brightnessMaxValue;
    /**
     * Seven occlusion thresholds follow, one per face part, with left and right kept apart so each
     * side can have its own limit.
     */
    private float occlusionLeftEyeValue;
    private float occlusionRightEyeValue;
    private float occlusionNoseValue;
    private float occlusionMouthValue;
    private float occlusionLeftContourValue;
    private float occlusionRightContourValue;
    private float occlusionChinValue;
    /**
     * The head angles are ints, unlike the float thresholds above, so a caller with a fractional
     * angle must round it before calling the setter.
     */
    private int headPitchValue;
    private int headYawValue;
    private int headRollValue;

    public float getBlurnessValue() {
        return blurnessValue;
    }

    /**
     * Like every setter here, this stores the value without clamping it to any range.
     */
    public void setBlurnessValue(float blurnessValue) {
        this.blurnessValue = blurnessValue;
    }

    public float getBrightnessValue() {
        return brightnessValue;
    }

    public void setBrightnessValue(float brightnessValue) {
        this.brightnessValue = brightnessValue;
    }

    /**
     * Returns the upper end of the brightness range as set; it is 0 when no setter has been
     * called, which would make the range empty for any positive lower end.
     */
    public float getBrightnessMaxValue() {
        return brightnessMaxValue;
    }

    public void setBrightnessMaxValue(float brightnessMaxValue) {
        this.brightnessMaxValue = brightnessMaxValue;
    }

    public float getOcclusionLeftEyeValue() {
        return occlusionLeftEyeValue;
    }

    public void setOcclusionLeftEyeValue(float occlusionLeftEyeValue) {
        this.occlusionLeftEyeValue = occlusionLeftEyeValue;
    }

    public float getOcclusionRightEyeValue() {
        return occlusionRightEyeValue;
    }

    public void setOcclusionRightEyeValue(float occlusionRightEyeValue) {
        this.occlusionRightEyeValue = occlusionRightEyeValue;
    }

    public float getOcclusionNoseValue() {
        return occlusionNoseValue;
    }

    public void setOcclusionNoseValue(float occlusionNoseValue) {
        this.occlusionNoseValue = occlusionNoseValue;
    }

    public float getOcclusionMouthValue() {
        return occlusionMouthValue;
    }

    public void setOcclusionMouthValue(float occlusionMouthValue) {
        this.occlusionMouthValue = occlusionMouthValue;
    }

    public float getOcclusionLeftContourValue() {
        return occlusionLeftContourValue;
    }

    public void setOcclusionLeftContourValue(float occlusionLeftContourValue) {
        this.occlusionLeftContourValue = occlusionLeftContourValue;
    }

    public float getOcclusionRightContourValue() {
        return occlusionRightContourValue;
    }

    public void setOcclusionRightContourValue(float occlusionRightContourValue) {
        this.occlusionRightContourValue = occlusionRightContourValue;
    }

    public float getOcclusionChinValue() {
        return occlusionChinValue;
    }

    public void setOcclusionChinValue(float occlusionChinValue) {
        this.occlusionChinValue = occlusionChinValue;
    }

    public int getHeadPitchValue() {
        return headPitchValue;
    }

    public void setHeadPitchValue(int headPitchValue) {
        this.headPitchValue = headPitchValue;
    }

    public int getHeadYawValue() {
        return headYawValue;
    }

    public void setHeadYawValue(int headYawValue) {
        this.headYawValue = headYawValue;
    }

    public int getHeadRollValue() {
        return headRollValue;
    }

    /**
     * The last of the setters; they all return void, so a level is filled by separate calls rather
     * than a chained builder.
     */
    public void setHeadRollValue(int headRollValue) {
        this.headRollValue = headRollValue;
    }
}
