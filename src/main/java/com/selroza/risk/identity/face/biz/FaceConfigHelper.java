package com.selroza.risk.identity.face.biz;

import android.os.Bundle;

import com.selroza.risk.identity.face.bean.PolicyConfigForServer;

import java.util.List;

/**
 * Builds the engine's detection config from the server policy: the preview rotation ("rotate_degree"),
 * the actions to ask for in order ("face_actions", none means a silent check) and the per-action
 * timeouts in seconds.
 */
public class FaceConfigHelper {

    public Bundle buildServerFaceConfig(PolicyConfigForServer policy, int degrees, int[] actions) {
        Bundle bundle = new Bundle();
        bundle.putInt("rotate_degree", degrees);
        bundle.putIntArray("face_actions", actions == null ? new int[0] : actions);
        try {
            PolicyConfigForServer.FaceConfig config = policy.faceSdk.config;
            putTimeout(bundle, "face_action_timeout_1002", config.face_action_timeout_1002);
            putTimeout(bundle, "face_action_timeout_1003", config.face_action_timeout_1003);
            putTimeout(bundle, "face_action_timeout_1004", config.face_action_timeout_1004);
            putTimeout(bundle, "face_action_timeout_1005", config.face_action_timeout_1005);
        } catch (Exception ignore) {
            // No face config: the engine keeps its own timeouts.
        }
        return bundle;
    }

    public Bundle buildServerFaceConfig(PolicyConfigForServer policy, int degrees, List<String> actions) {
        return buildServerFaceConfig(policy, degrees, toActions(actions));
    }

    /** The downgraded check asks for no action: a silent check. */
    public Bundle buildServerFaceConfigDowngraded(PolicyConfigForServer policy, int degrees, List<String> actions) {
        Bundle bundle = buildServerFaceConfig(policy, degrees, (int[]) null);
        bundle.putBoolean("downgraded", true);
        return bundle;
    }

    public void handleActionConfig(Bundle config, List<String> actions) {
        if (config != null && !config.getBoolean("downgraded")) {
            config.putIntArray("face_actions", toActions(actions));
        }
    }

    private static int[] toActions(List<String> actions) {
        if (actions == null) {
            return new int[0];
        }
        int[] result = new int[actions.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.parseInt(actions.get(i));
        }
        return result;
    }

    private static void putTimeout(Bundle bundle, String key, String value) {
        try {
            bundle.putInt(key, Integer.parseInt(value));
        } catch (Exception ignore) {
        }
    }
}
