/*
 * Turns a string or byte array into its MD5 digest as 32 lowercase hex characters, and returns
 * null if hashing throws.
 */
package com.velvafen.app.monitor.util;

import java.security.MessageDigest;

public class MD5 {
	
	public static String getMD5(String msg){
		return getMD5(msg.getBytes());
	}
	
	public static String getMD5(byte[] datas){
		String reStr =null;
		char[]hexDigits = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		try{
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(datas);
			byte[] md = mdInst.digest();
			//把摘要转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j*2];
			int k = 0;
			for(int i=0;i<16;i++){
				byte byte0=md[i];
				// High nibble first: for byte -85 (0xAB), int promotion gives 0xFFFFFFAB, and >>>4
				// then &0xf leaves 0xA, so 'a' is written before 'b'.
				str[k++] = hexDigits[byte0>>>4&0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			reStr = new String(str);

		}catch(Exception e){
			e.printStackTrace();
		}
		return reStr;
	}
}
