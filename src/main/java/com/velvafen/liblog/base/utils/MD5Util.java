/*
 * Turns a string into its 32-character lowercase hex MD5 digest, using HEX_DIGITS to map each
 * 4-bit half of every digest byte to one character.
 */
package com.velvafen.liblog.base.utils;

public class MD5Util {
    private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


    /**
     * s must not be null; if the digest cannot be computed, the input is returned unchanged, so
     * callers still get a string back.
     */
    public static String getMD5(String s ){
        String md5= getMD5(s.getBytes());
        if(md5!=null){
            return md5;
        }else{
            return s;
        }
    }

    private static String getMD5(byte[] source) {
        String s = null;
        try {
            java.security.MessageDigest md = java.security.MessageDigest
                    .getInstance("MD5");
            md.update(source);
            byte tmp[] = md.digest(); // MD5 的计算结果是一个 128 位的长整数，
            // 用字节表示就是 16 个字节
            char str[] = new char[16 * 2]; // 每个字节用 16 进制表示的话，使用两个字符，
            // 所以表示成 16 进制需要 32 个字符
            int k = 0; // 表示转换结果中对应的字符位置
            for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5
                // 的每一个字节// 转换成 16 进制字符的转换
                byte byte0 = tmp[i]; // 取第 i 个字节
                // Shift binds tighter than &, and the byte is sign-extended to int first: 0xA3
                // becomes 0xFFFFFFA3, >>> 4 gives 0x0FFFFFFA, and & 0xf leaves 0xA, so 'a', then
                // '3' from the low half.
                str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf]; // 取字节中高 4
                // 位的数字转换,// >>>
                // 为逻辑右移，将符号位一起右移
                str[k++] = HEX_DIGITS[byte0 & 0xf]; // 取字节中低 4
                // 位的数字转换
            }
            s = new String(str); // 换后的结果转换为字符串

        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
}
