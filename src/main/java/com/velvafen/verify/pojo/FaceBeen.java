/*
 * Holds the verification data that FaceInfo parses with fastjson from the engine's data string: a
 * type plus a nested FaceResult. FaceInfo hands that FaceResult to VerifyCallback, and reports
 * code 103 when it is absent. FaceResult also carries FaceInfo's local failure codes 100 to 103,
 * with the message and detail set through its three-argument constructor. String getters and
 * setters turn null into an empty string, while faceFrame and faceImgList can still be null.
 */
package com.velvafen.verify.pojo;

public class FaceBeen {

    private String type;
    /**
     * Filled only when the parsed JSON provides it; FaceInfo checks it for null before use.
     */
    private FaceResult IdentityCallBackResult;


    public FaceResult getIdentityCallBackResult() {
        return IdentityCallBackResult;
    }

    public String getType() {
        return type == null ? "" : type;
    }


    public void setIdentityCallBackResult(FaceResult IdentityCallBackResult) {
        this.IdentityCallBackResult = IdentityCallBackResult;
    }

    public void setType(String type) {
        this.type = type == null ? "" : type;
    }

    public static class FaceResult {

        private String token;
        private String code;
        private String msg;
        private String dadaDes;
        private String faceImgBase64;
        private String[] faceImgList;
        private FaceFrame faceFrame;
        private String serverCode;

        public String getCode() {
            return code == null ? "" : code;
        }

        public String getDadaDes() {
            return dadaDes == null ? "" : dadaDes;
        }

        public FaceFrame getFaceFrame() {
            return faceFrame;
        }

        public String getFaceImgBase64() {
            return faceImgBase64 == null ? "" : faceImgBase64;
        }

        /**
         * Returns the array itself, which may be null when the data has no image list.
         */
        public String[] getFaceImgList() {
            return faceImgList;
        }

        public String getMsg() {
            return msg == null ? "" : msg;
        }

        public String getServerCode() {
            return serverCode == null ? "" : serverCode;
        }

        public String getToken() {
            return token == null ? "" : token;
        }

        public void setCode(String code) {
            this.code = code == null ? "" : code;
        }

        public void setDadaDes(String dadaDes) {
            this.dadaDes = dadaDes == null ? "" : dadaDes;
        }

        public void setFaceFrame(FaceFrame faceFrame) {
            this.faceFrame = faceFrame;
        }

        public void setFaceImgBase64(String faceImgBase64) {
            this.faceImgBase64 = faceImgBase64 == null ? "" : faceImgBase64;
        }

        public void setFaceImgList(String[] faceImgList) {
            this.faceImgList = faceImgList;
        }

        public void setMsg(String msg) {
            this.msg = msg == null ? "" : msg;
        }

        public void setToken(String token) {
            this.token = token == null ? "" : token;
        }

        public void setServerCode(String serverCode) {
            this.serverCode = serverCode == null ? "" : serverCode;
        }

        /**
         * The no-argument constructor lets fastjson create an instance and fill it through the
         * setters.
         */
        public FaceResult() {
        }

        /**
         * Assigns the arguments as given, without the setters' null-to-empty mapping; the getters
         * still return an empty string for a null value.
         */
        public FaceResult(String code, String msg, String dadaDes) {
            this.code = code;
            this.msg = msg;
            this.dadaDes = dadaDes;
        }

        /**
         * A non-static inner class, so each instance needs an enclosing FaceResult, for example
         * result.new FaceFrame(); the box position and size are kept as strings.
         */
        public class FaceFrame {

            private String x;
            private String y;
            private String width;
            private String height;

            public String getHeight() {
                return height == null ? "" : height;
            }

            public String getWidth() {
                return width == null ? "" : width;
            }

            public String getX() {
                return x == null ? "" : x;
            }

            public String getY() {
                return y == null ? "" : y;
            }

            public void setHeight(String height) {
                this.height = height == null ? "" : height;
            }

            public void setWidth(String width) {
                this.width = width == null ? "" : width;
            }

            public void setX(String x) {
                this.x = x == null ? "" : x;
            }

            public void setY(String y) {
                this.y = y == null ? "" : y;
            }
        }
    }
}
