/*
 * Encrypts a string with AES in GCM mode using the fixed key and nonce bytes from the constants
 * below. It returns the ciphertext, with its 128-bit authentication tag appended, as one Base64
 * string without line breaks. getBytes() uses the platform default charset for the key, the nonce
 * and the data alike.
 */
package app.bootstrap;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesGcmEncryptor {

  private static final String ALGORITHM_AES = "AES/GCM/NoPadding";
  public static final String SD_TRACK_REPORT_KEY = "AES_KEY_16_BYTES";
  public static final String SD_TRACK_REPORT_IV = "rs2M3#xG";

  /**
   * @param data 待加密数据
   * @return 已加密数据
   */
  public static String encrypt(String data) throws Exception {
    //指定算法
    SecretKeySpec keySpec = new SecretKeySpec(SD_TRACK_REPORT_KEY.getBytes(), ALGORITHM_AES);

    //密码器对象
    Cipher cipher = Cipher.getInstance(ALGORITHM_AES);

    cipher.init(Cipher.ENCRYPT_MODE, keySpec, new GCMParameterSpec(128, SD_TRACK_REPORT_IV.getBytes()));

    //加密
    byte[] encrypt = cipher.doFinal(data.getBytes());
    return Base64.encodeToString(encrypt, Base64.NO_WRAP);
  }
}
