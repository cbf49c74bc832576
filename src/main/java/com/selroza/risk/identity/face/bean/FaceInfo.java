/*
 * Plain holder filled field by field through setters; any value never set stays 0 for the floats
 * and null for the strings.
 */
package com.selroza.risk.identity.face.bean;

/**
 * Face values of one frame as the engine reports them, for tracking.
 */
public class FaceInfo {
    /**
     * Values are stored exactly as passed, with no range check or conversion.
     */
    private float faceYaw, facePitch, faceRoll, faceBrightness, faceBlur, occMouth, occEyeL, occEyeR;
    /**
     * Probabilities are kept as the strings given; nothing here parses them.
     */
    private String strEyeProb, strMouthProb, strHeadActionProb;

    public void setFaceYaw(float faceYaw) { this.faceYaw = faceYaw; }
    public void setFacePitch(float facePitch) { this.facePitch = facePitch; }
    public void setFaceRoll(float faceRoll) { this.faceRoll = faceRoll; }
    public void setFaceBrightness(float faceBrightness) { this.faceBrightness = faceBrightness; }
    public void setFaceBlur(float faceBlur) { this.faceBlur = faceBlur; }
    public void setOccMouth(float occMouth) { this.occMouth = occMouth; }
    public void setOccEyeL(float occEyeL) { this.occEyeL = occEyeL; }
    public void setOccEyeR(float occEyeR) { this.occEyeR = occEyeR; }
    public void setStrEyeProb(String strEyeProb) { this.strEyeProb = strEyeProb; }
    public void setStrMouthProb(String strMouthProb) { this.strMouthProb = strMouthProb; }
    public void setStrHeadActionProb(String strHeadActionProb) { this.strHeadActionProb = strHeadActionProb; }
}
