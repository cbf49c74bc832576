/*
 * Holds the values that upload setup is given. Each private field has a getter that returns
 * exactly what its setter last stored. Every field starts null, so a reader must handle any option
 * left unset. No defaults or validation are applied here, and httpClient and clientBuilder are
 * stored independently.
 */
package upload;

import app.upload.engine.UploadEventListener;

import okhttp3.OkHttpClient;

/**
 * 上传 SDK 初始化参数，UploadManager.init 时传入
 */
public class UploadRequestBuilder {
    private String fileKey; // 签名地址，为空时使用 uploadId + /file/signature/v4
    private String uploadId; // 文件上传基础地址，未配置时使用默认地址
    /**
     * Nothing here stops both this and clientBuilder from being set; choosing between them is up
     * to the reader.
     */
    private OkHttpClient httpClient; // 外部共用的 client
    private OkHttpClient.Builder clientBuilder; // 无 httpClient 时使用的 client 配置
    private AppId source; // 上传来源 app_id
    /**
     * A raw JSON string, stored unparsed.
     */
    private String endpoint; // 上传配置 json，见 UploadManager.applySettings
    private UploadEventListener uploader; // 上传打点监听

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public void setHttpClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public OkHttpClient.Builder getClientBuilder() {
        return clientBuilder;
    }

    public void setClientBuilder(OkHttpClient.Builder clientBuilder) {
        this.clientBuilder = clientBuilder;
    }

    public AppId getSource() {
        return source;
    }

    public void setSource(AppId source) {
        this.source = source;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public UploadEventListener getUploader() {
        return uploader;
    }

    public void setUploader(UploadEventListener uploader) {
        this.uploader = uploader;
    }
}
