/*
 * Holds upload size settings and two optional values, with mutable defaults. Setters store what
 * they are given without checks, so zero or negative values pass through unchanged. The JSON map
 * and the URL start as null until something sets them.
 */
package upload;

import org.json.JSONObject;

/**
 * 上传限制配置(单位 KB)，由 UploadManager.applySettings 从 endpoint json 读取
 */
public class UploadLimits {
    private int count = 200; // 图片超过此大小才压缩
    /**
     * 5 * 1024 = 5120; in the class's KB unit that is 5 MB.
     */
    private int minSize = 5 * 1024; // 图片上限
    private int maxSize = 5 * 1024; // 音频上限
    /**
     * 50 * 1024 = 51200 KB, i.e. 50 MB.
     */
    private int totalSize = 50 * 1024; // 视频上限
    private int chunkSize = 50 * 1024; // 其他文件上限
    /**
     * Null until setJson runs, so readers must handle a missing map.
     */
    private JSONObject json; // sceneId -> 上传超时秒数
    private String qiniuUrl; // 七牛表单上传地址，为空时使用默认地址

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMinSize() {
        return minSize;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public String getQiniuUrl() {
        return qiniuUrl;
    }

    public void setQiniuUrl(String qiniuUrl) {
        this.qiniuUrl = qiniuUrl;
    }
}
