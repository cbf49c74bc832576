package com.velvafen.app.monitor.http.api;

import androidx.annotation.NonNull;

import com.velvafen.app.monitor.constans.NetworkConstans;
import com.velvafen.app.monitor.data.TagsNeedInterface;
import com.velvafen.app.monitor.util.StringUtil;

import okhttp3.Interceptor;

public class DadaHttpConfig {

    private String ndevHost;
    private String onlineHost;
    private String monitorPath ;
    /**
     * Chooses the host: true uses onlineHost, and false (the default) uses ndevHost.
     */
    private boolean isOnline;
    private String logType;
    /**
     * Required by build; HttpApi adds it to the OkHttp client before the optional
     * encryptInterceptor.
     */
    private Interceptor headerInterceptor;
    private Interceptor encryptInterceptor;
    private TagsNeedInterface tagsNeed;

    public Interceptor getEncryptInterceptor() {
        return encryptInterceptor;
    }

    public Interceptor getHeaderInterceptor() {
        return headerInterceptor;
    }

    public String getLogType() {
        return logType;
    }

    public String getMonitorPath() {
        return monitorPath;
    }

    public String getNdevHost() {
        return ndevHost;
    }

    public String getOnlineHost() {
        return onlineHost;
    }

    public TagsNeedInterface getTagsNeed() {
        return tagsNeed;
    }

    public boolean isOnline() {
        return isOnline;
    }


    public static class Builder {

        /**
         * The instance being built; build returns this same object, so setters called afterwards
         * still change the returned config.
         */
        public DadaHttpConfig dadaHttpConfig;

        public Builder() {
            dadaHttpConfig = new DadaHttpConfig();
        }

        /***
         * OkHttp interceptor
         */
        public Builder setEncryptInterceptor(Interceptor encryptInterceptor) {
            this.dadaHttpConfig.encryptInterceptor = encryptInterceptor;
            return this;
        }

        /***
         * OkHttp header  interceptor
         */
        public Builder setHeaderInterceptor(@NonNull Interceptor headerInterceptor) {
            this.dadaHttpConfig.headerInterceptor = headerInterceptor;
            return this;
        }

        /***
         * Monitor type you want to monitor
         */
        public Builder setLogType(String logType) {
            this.dadaHttpConfig.logType = logType;
            return this;
        }

        /***
         * Monitor http interface path  default :  v1/dada/logging
         */
        public Builder setMonitorPath(String monitorPath) {
            this.dadaHttpConfig.monitorPath = monitorPath;
            return this;
        }

        /***
         * Monitor http interface domain for the dev environment
         */
        public Builder setNdevMetricsHost(@NonNull String ndevMetricsHost) {
            this.dadaHttpConfig.ndevHost = ndevMetricsHost;
            return this;
        }
        /***
         * Current environment
         */
        public Builder setOnline(boolean isOnline) {
            this.dadaHttpConfig.isOnline = isOnline;
            return this;
        }

        /***
         * Monitor http interface domain for the online environment
         */
        public Builder setOnlineMetricsHost(@NonNull String onlineMetricsHost) {
            this.dadaHttpConfig.onlineHost = onlineMetricsHost;
            return this;
        }
        /***
         * Some special tag you may want to add
         */
        public Builder setTagsNeed(@NonNull TagsNeedInterface tagsNeed) {
            this.dadaHttpConfig.tagsNeed = tagsNeed;
            return this;
        }

        /**
         * Checks in order: header interceptor, tag source, a non-null tag map, then non-empty
         * "name" and "app" values, and the first failure throws RuntimeException. createNeedTags
         * is invoked once per check, up to four times here. Hosts, monitorPath and logType are not
         * checked here; HttpApi checks them on each request.
         */
        public DadaHttpConfig build() {
            if (null == dadaHttpConfig.headerInterceptor) {
                throw new RuntimeException("headerInterceptor is null, you need to define right headerInterceptor");
            }
            if (null == dadaHttpConfig.tagsNeed) {
                throw new RuntimeException("tagsNeed is null, you need to define right tagsNeed");
            }
            if (null == dadaHttpConfig.tagsNeed.createNeedTags()) {
                throw new RuntimeException("createNeedTags is null, you need to define right tagsNeed");
            }
            if (StringUtil.isEmpty(dadaHttpConfig.tagsNeed.createNeedTags().get("name"))) {
                throw new RuntimeException("createNeedTags name is null or '', you need to define right tagsNeed");
            }
            if (StringUtil.isEmpty(dadaHttpConfig.tagsNeed.createNeedTags().get("app"))) {
                throw new RuntimeException("createNeedTags app is null or '', you need to define right tagsNeed");
            }
            return dadaHttpConfig;
        }
    }

    /**
     * Defaults are the dev and online hosts and the logging path from NetworkConstans, offline
     * mode, and no log type, interceptors or tags.
     */
    public DadaHttpConfig() {
        ndevHost = NetworkConstans.API_HOST_LOG_DEV;
        onlineHost = NetworkConstans.API_HOST_LOG_ONLINE;
        monitorPath = NetworkConstans.MONITOR_PATH;
        isOnline = false;
        logType = null;
        headerInterceptor = null;
        encryptInterceptor = null;
        tagsNeed = null;
    }

    @Override
    @NonNull
    public String toString() {
        // Stays empty if any part throws: with tagsNeed null, for example, the createNeedTags call
        // throws before log is assigned, and "" is returned. Values are appended as they are,
        // without quoting.
        String log = "";
        try {
            log =  "{" +
                            "\"ndevHost\":" + this.getNdevHost()+
                            ",\"onlineHost\":" + this.getOnlineHost() +
                            ",\"monitorPath\":"+ this.getMonitorPath()+
                            ",\"isOnline\":"+ this.isOnline()+
                            ",\"logType\":"+ this.getLogType()+
                            ",\"tagsNeed\":"+ this.getTagsNeed().createNeedTags() +
                            '}';
        }catch (Exception e) {
        }
        return log;
    }
}
