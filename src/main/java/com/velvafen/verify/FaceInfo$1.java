/*
 * Wraps a FaceInfo as a Runnable so its token request can be handed to a thread or executor.
 */
package com.velvafen.verify;

// 在后台执行获取人脸token
public class FaceInfo$1 implements Runnable {
   public final FaceInfo faceInfo;

   public FaceInfo$1(FaceInfo info) {
      this.faceInfo = info;
   }

   @Override
   public void run() {
      this.faceInfo.getToken();
   }
}
