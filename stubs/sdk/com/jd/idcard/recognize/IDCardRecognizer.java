/*
 * Stand-in for the ID card SDK's native OCR engine (a JNI library) and its model file
 * jdcard-model.bin, which can't be had here. It reads a frame in this plain way:
 * - the model (assets/jdcard-model.bin, passed to syncInit) lists the fields of each side, lines
 *   "1=name,name,..." (front) and "2=..." (back);
 * - a frame is NV21; its luma bytes up to the first 0 byte are read as UTF-8 lines "key=value";
 * - a line "side=1" or "side=2" says which side the frame shows. No such line: no card (state 3);
 *   the other side than the one looked for: state 7 (turn the card over);
 * - otherwise the card is captured (state 8; state 11 on the flash pass, which also needs a line
 *   "flash=1", else state 3): the fields the model lists for that side are read from the lines
 *   (see lastFields), and the frame buffer handed back is the luma plane as grey ARGB pixels.
 */
package com.jd.idcard.recognize;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IDCardRecognizer {
    private static final IDCardRecognizer INSTANCE = new IDCardRecognizer();

    private final Map<Integer, List<String>> modelFields = new HashMap<>();
    private final Map<Integer, Map<String, String>> lastFields = new HashMap<>();
    private SdkConfig sdkConfig;
    private int frames = 0;

    public static IDCardRecognizer getInstance() {
        return INSTANCE;
    }

    public synchronized void syncInit(String modelPath) {
        modelFields.clear();
        if (modelPath == null || modelPath.isEmpty()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(modelPath))) {
            for (String line; (line = reader.readLine()) != null; ) {
                int eq = line.indexOf('=');
                if (eq > 0 && !line.startsWith("#")) {
                    modelFields.put(Integer.parseInt(line.substring(0, eq).trim()),
                            new ArrayList<>(Arrays.asList(line.substring(eq + 1).trim().split(","))));
                }
            }
        } catch (IOException | NumberFormatException e) {
            modelFields.clear();
        }
    }

    public String getSdkVersion() {
        return "standin-1.0";
    }

    public synchronized void syncSetSdkConfig(SdkConfig config) {
        sdkConfig = config;
        frames = 0;
    }

    public synchronized void syncRelease() {
        frames = 0;
    }

    public void detect(byte[] data, int width, int height, OcrConfig config, DetectCallback callback) {
        read(data, width, height, config, callback, false);
    }

    public void detectHack(byte[] data, int width, int height, OcrConfig config, DetectCallback callback) {
        read(data, width, height, config, callback, true);
    }

    public synchronized FrameInfo getDetectFrameInfo() {
        FrameInfo info = new FrameInfo();
        info.frame_num = frames == 0 ? -1 : frames;
        return info;
    }

    public FrameInfo getDetectHackFrameInfo() {
        return getDetectFrameInfo();
    }

    /**
     * Fields read from the last frame captured of the side (empty if none); the server stand-ins
     * answer with them.
     */
    public synchronized Map<String, String> lastFields(int side) {
        Map<String, String> fields = lastFields.get(side);
        return fields == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(fields);
    }

    private void read(byte[] data, int width, int height, OcrConfig config, DetectCallback callback, boolean hack) {
        Map<String, String> lines = new HashMap<>();
        int end = 0;
        int lumaSize = Math.min(data.length, width * height);
        while (end < lumaSize && data[end] != 0) {
            end++;
        }
        for (String line : new String(data, 0, end, StandardCharsets.UTF_8).split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                lines.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        IDCardResult result = new IDCardResult();
        int side = "1".equals(lines.get("side")) ? 1 : "2".equals(lines.get("side")) ? 2 : 0;
        result.cardType = side;
        int state;
        int[] pixels = null;
        synchronized (this) {
            frames++;
            if (side == 0 || (hack && !"1".equals(lines.get("flash")))) {
                state = 3;
            } else if (config != null && side != config.cardType && !hack) {
                state = 7;
            } else {
                state = hack ? 11 : 8;
                Map<String, String> fields = new LinkedHashMap<>();
                List<String> names = modelFields.get(side);
                if (names != null) {
                    for (String name : names) {
                        if (lines.containsKey(name)) {
                            fields.put(name, lines.get(name));
                        }
                    }
                }
                lastFields.put(side, fields);
                pixels = new int[width * height];
                for (int i = 0; i < pixels.length && i < data.length; i++) {
                    int y = data[i] & 0xff;
                    pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
                }
            }
        }
        result.state = state;
        callback.onResult(state, pixels, width, height, result);
    }
}
