/*
 * Copies the bytes of a source provided through InputStreamProvider into a target file unchanged,
 * then returns that target file.
 */
package com.velvafen.camera.luban;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 被压缩图片
 */


public class Mold {
    private File tagImg;//目标图片
    private InputStreamProvider srcImg;//被压缩图片


    public Mold(InputStreamProvider srcImg, File tagImg) {
        this.tagImg = tagImg;
        this.srcImg = srcImg;
    }

    //源图片拷贝到目标图片里
   
    public File copy() throws IOException {
        //inputStream读取字节流（也就是源图片）
        InputStream inputStream = srcImg.open();
        try {
            //拷贝到目标图片里
            FileOutputStream fs = new FileOutputStream(tagImg);
            try {
                // Bytes move in 1024-byte chunks, writing only the count actually read. For
                // example, a 2500-byte source is written as 1024, 1024, then 452.
                byte[] buffer = new byte[1024];
                int byteRead;
                while ((byteRead = inputStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteRead);
                }
                fs.flush();
            } finally {
                // Closing here runs even if a write throws, and the outer finally then still
                // closes the input stream.
                fs.close();
            }
        } finally {
            inputStream.close();
        }
        return tagImg;
    }
}
