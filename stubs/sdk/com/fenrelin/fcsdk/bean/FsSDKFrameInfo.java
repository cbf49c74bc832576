// Stand-in for the frame statistics bean of the vendor's native face liveness engine.
package com.fenrelin.fcsdk.bean;

public class FsSDKFrameInfo {
    public int find_face, frame_blink, frame_blur, frame_far, frame_near, frame_num, frame_out, frame_pose;

    public int getFind_face() { return find_face; }
    public int getFrame_blink() { return frame_blink; }
    public int getFrame_blur() { return frame_blur; }
    public int getFrame_far() { return frame_far; }
    public int getFrame_near() { return frame_near; }
    public int getFrame_num() { return frame_num; }
    public int getFrame_out() { return frame_out; }
    public int getFrame_pose() { return frame_pose; }
}
