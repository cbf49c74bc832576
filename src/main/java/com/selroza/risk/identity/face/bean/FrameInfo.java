/*
 * Holds eight int counters set through setters. TrackerFaceFrameData keeps one shared instance of
 * it.
 */
package com.selroza.risk.identity.face.bean;

/**
 * Frame counters of a detection round (copied from the engine's frame info), for tracking.
 */
public class FrameInfo {
    /**
     * Names keep the engine's snake_case; each counter is 0 until set and is stored unchecked.
     */
    private int find_face, frame_blink, frame_blur, frame_far, frame_near, frame_num, frame_out, frame_pose;

    public void setFind_face(int find_face) { this.find_face = find_face; }
    public void setFrame_blink(int frame_blink) { this.frame_blink = frame_blink; }
    public void setFrame_blur(int frame_blur) { this.frame_blur = frame_blur; }
    public void setFrame_far(int frame_far) { this.frame_far = frame_far; }
    public void setFrame_near(int frame_near) { this.frame_near = frame_near; }
    public void setFrame_num(int frame_num) { this.frame_num = frame_num; }
    public void setFrame_out(int frame_out) { this.frame_out = frame_out; }
    public void setFrame_pose(int frame_pose) { this.frame_pose = frame_pose; }
}
