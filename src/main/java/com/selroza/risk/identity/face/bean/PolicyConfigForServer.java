/*
 * Mirrors the server's policy JSON as nested classes with public fields, so each field name must
 * match its JSON key exactly; any absent object or key stays null. Every class is Serializable, so
 * the whole policy can travel as an intent extra, as VerityFaceEngine sends it. Readers walk
 * chains such as verificationSdk.config.face_ui_type and handle nulls themselves; VerityFaceEngine
 * and CameraChangeHelper catch the exception a null link throws and keep their default.
 */
package com.selroza.risk.identity.face.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Policy of one verification session as the config server sends it (parsed with Gson). Flags and numbers
 * come as strings; the screens parse each on its own and keep their default when it is missing.
 */
public class PolicyConfigForServer implements Serializable {
    public Extra extra;
    /**
     * Holds the settings read by the screens and helpers, such as the screen type and the locked
     * preview size.
     */
    public VerificationSdk verificationSdk;
    public FaceSdk faceSdk;
    public FaceDazzleSdk faceDazzleSdk;

    public static class Extra implements Serializable {
        public String userId;
    }

    public static class VerificationSdk implements Serializable {
        public VerificationConfig config;
    }

    public static class VerificationConfig implements Serializable {
        /** Which capture screen the session uses: "nosense" (the sheet), "check" (the older full screen), else the full screen. */
        public String face_ui_type;
        public String delay_frame_flag;
        public String delay_frame_size;
        public String detect_area_flag;
        public String detect_text;
        public String face_exposure_flag;
        public String facedazzle_flag;
        public String faqFlag;
        public String faqText;
        public String faqUrl;
        public String hook_time;
        public String imageCrcFlag;
        public String jump_colour;
        public String jump_text;
        public String jump_other_verification_flag;
        /**
         * CameraChangeHelper reads the two lock values with Integer.parseInt; if either is missing
         * or not a number, no camera size matches the lock and the largest size is used.
         */
        public String lock_camera_preview_width;
        public String lock_camera_preview_height;
        public String lock_preview_rule_count;
        public String new_guide_link;
        public String nosense_timeout;
        public String perform_get_support_preview_size;
        public String resolutionImageFlag;
        public String scene_config;
        public String sdk_face_detection_timeout;
        public String sdk_face_detection_degradation_time;
        public String sdk_face_identify_strategy;
        /**
         * The only primitive flag; when the key is absent it stays false, not null.
         */
        public boolean sdk_verification_report_enable;
        public String sdk_verification_report_thumbnail_interval;
        public String sdk_verification_retry_count;
    }

    public static class FaceSdk implements Serializable {
        public FaceConfig config;
    }

    public static class FaceConfig implements Serializable {
        /**
         * Each rule is a list of strings; an absent list is null, not empty.
         */
        public List<Face_action_rules> face_action_rules;
        public String face_action_timeout_1002;
        public String face_action_timeout_1003;
        public String face_action_timeout_1004;
        public String face_action_timeout_1005;
    }

    public static class Face_action_rules implements Serializable {
        public List<String> face_actions;
    }

    public static class FaceDazzleSdk implements Serializable {
        public FaceDazzleConfig config;
    }

    public static class FaceDazzleConfig implements Serializable {
        /**
         * Like the action rules, an absent list is null, and each entry keeps its colours as
         * strings.
         */
        public List<Face_dazzle_rules> face_dazzle_rules;
    }

    public static class Face_dazzle_rules implements Serializable {
        public List<String> face_dazzle_colours;
    }
}
