/*
 * Plain record of a looked-at item: its id, name, look time, last chapter, thumbnail and an extra
 * string.
 */
package com.yk.cosmo.data;

public class ChapterLookedData{

	public String id;
	public String name;
	public long lookDate;
	public String lastLookChapter;
	public String thumbnail;
	public String extra;
}
