/*
 * Static string helpers for the app: URL decoding, an emptiness test, building image-processing
 * query URLs, MD5 hex digests and space trimming. isEmpty is the shared guard: a literal "null"
 * counts as empty, so the URL builders return such input unchanged and the trimming helper returns
 * "". The two getQiniuPicStyle overloads start a new query with "?" or "&", while
 * getQiniuPicStyleAgain only appends further path steps to a URL that already has one.
 */
package com.yk.cosmo.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {
	public static final String TAG = "StringUtil";
	
	public static String decodeUtf8(String string)  {
		try {
			// Null or "" is returned as is; URLDecoder also turns "+" into a space, and a
			// malformed "%" sequence throws IllegalArgumentException, which is not caught.
			string = (string == null || "".equals(string)) ? string : URLDecoder.decode(string, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return string;
	}

	public static boolean isEmpty(String string) {
		// Besides null and "", the four-letter text "null" also counts as empty.
		if (string == null || "".equals(string) || "null".equals(string)) {
			return true;
		}
		return false;
	}

	public static String getFilterString(String str){
		return isEmpty(str) ? "" : str;
	}
	
	/**
	 * 七牛图片裁剪处理方法 ?imageView2/<mode>/w/<LongEdge>/h/<ShotEdge>
	 * 
	 * @param url
	 * @param w 宽
	 * @param h 高
	 */
	public static String getQiniuPicStyle(String url, Integer mode, Integer w, Integer h) {
		// Example: "pic.jpg", mode 1, w 200, h 0 gives "pic.jpg?imageView2/1/w/200"; "&" is used
		// instead of "?" when the URL already has a query.
		String tempUrl = url;
		if(isEmpty(url)){
			return tempUrl;  //用来避免url是null或""未判断
		}else{
			if(isEmpty(url)){
				return url;
			}else{
				if(tempUrl.contains("?")){
					tempUrl = tempUrl+"&";
				}else{
					tempUrl = tempUrl+"?";
				}
				// Here a width or height of 0 is treated like null; when both are missing, the URL
				// comes back unchanged, with no separator added.
				if (w != null && w != 0) {
					if(h != null && h != 0){
						tempUrl += "imageView2/"+mode+"/w/"+w+"/h/"+h;
					}else{
						tempUrl +="imageView2/"+mode+"/w/"+w;
					}
				}else {
					if (h != null && h != 0) {
						tempUrl += "imageView2/"+mode+"/h/"+h;
					}else{
						return url;
					}
				}
			}
		}
		
		return tempUrl;
	}
	
	
	/**
	 * 七牛图片裁剪处理方法 ?imageMogr2/<mode>/<w>x<h>，other不为空时为 ?imageMogr2/<mode>/<other>
	 * 
	 * @param url
	 * @param w 宽
	 * @param h 高
	 */
	public static String getQiniuPicStyle(String url, String mode, Integer w, Integer h, String other) {
		// Only null counts as missing here, not 0, and a non-empty other replaces both sizes.
		// Example: "pic.jpg", mode "2", w null, h 80 gives "pic.jpg?imageMogr2/2/x80".
		String tempUrl = url;
		if(isEmpty(url)){
			return tempUrl;  //用来避免url是null或""未判断
		}else{
			if(isEmpty(url)){
				return url;
			}else{
				if(tempUrl.contains("?")){
					tempUrl = tempUrl+"&";
				}else{
					tempUrl = tempUrl+"?";
				}
				if(isEmpty(other)){
					if (w != null) {
						if(h != null){
							tempUrl += "imageMogr2/"+mode+"/"+w+"x"+h;
						}else{
							tempUrl +="imageMogr2/"+mode+"/"+w;
						}
					}else {
						if (h != null) {
							tempUrl += "imageMogr2/"+mode+"/x"+h;
						}else{
							return url;
						}
					}
				}else{
					tempUrl += "imageMogr2/"+mode+"/"+other;
				}
			}
		}
		
		return tempUrl;
	}

	/**
	 * 在已带处理参数的七牛图片url后追加 /<mode>/<w>x<h>，other不为空时追加 /<mode>/<other>
	 *
	 * @param url
	 * @param w 宽
	 * @param h 高
	 */
	public static String getQiniuPicStyleAgain(String url, String mode, Integer w, Integer h, String other) {
		// No "?" or "&" is added. Example: "pic.jpg?imageMogr2/2/300", mode "3", w 100, h 100
		// gives "pic.jpg?imageMogr2/2/300/3/100x100".
		String tempUrl = url;
		if(isEmpty(url)){
			return tempUrl;  //用来避免url是null或""未判断
		}else{
			if(isEmpty(url)){
				return url;
			}else{
				if(isEmpty(other)){
					if (w != null) {
						if(h != null){
							tempUrl += "/"+mode+"/"+w+"x"+h;
						}else{
							tempUrl +="/"+mode+"/"+w;
						}
					}else {
						if (h != null) {
							tempUrl += "/"+mode+"/x"+h;
						}else{
							return url;
						}
					}
				}else{
					tempUrl += "/"+mode+"/"+other;
				}
			}
		}

		return tempUrl;
	}

    
    /**
     * Returns 32 lowercase hex characters, or null if MD5 or UTF-8 is unavailable; a null input
     * throws NullPointerException in getBytes.
     */
    public static String stringToMD5(String string) {
        byte[] hash;
        try {
			hash = MessageDigest.getInstance("MD5").digest(
			        string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // toHexString drops leading zeros, so byte 0x0a would give "a"; padding makes it "0a",
            // keeping two characters per byte.
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        String md5Str = hex.toString();
        return md5Str;
    }
    
    /**
     * Example: "  ab " becomes "ab"; null, "" and "null" all give "".
     */
    public static String StringRemoveAroundSpace(String string){
    	if(!isEmpty(string)){
    		while (string.startsWith(" ")) {
				string = string.substring(1, string.length());
			}
    		return string.trim();
    	}
    	return "";
    }
}
