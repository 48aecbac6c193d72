/*
 * Holds the app's storage paths, each built as a subfolder of one "yk_cosmo" folder on external
 * storage, plus global UID and DeviceID values that other code can reassign.
 */
package com.yk.cosmo.settings;

import android.os.Environment;

import java.io.File;

public class LocalSettings {

	/**
	 * Evaluated once when the class loads, so every path reflects the external storage directory
	 * at that moment; the fields are not final and can be reassigned.
	 */
	public static String rootDir = Environment.getExternalStorageDirectory() + File.separator + "yk_cosmo";
	public static String thumbnailDir = rootDir + File.separator + "thumbnail";
	public static String downloadDir = rootDir + File.separator + "download";
	public static String galleryDir = rootDir + File.separator + "gallery";
	public static String cacheDir = rootDir + File.separator + "cache";
	public static String errorDir = rootDir + File.separator + "error";
	public static String resommendDir = rootDir + File.separator + "recommend";
	public static String skeyDir = rootDir + File.separator + "skey";
	public static String iniDir = rootDir + File.separator + "ini";
    public static String cutImageDir = rootDir + File.separator + "Images";
    public static String saveImageDir = rootDir + File.separator + "SavedImages";

	public static String UID = "123456";
	
	public static String DeviceID = "";

}
