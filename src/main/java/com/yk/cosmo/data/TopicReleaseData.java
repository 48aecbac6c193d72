/*
 * Holds the content of a topic being written and turns its image markers into display form.
 * createTextPic wraps contentUpload in a SpannableString and places an icon image span at
 * selectPosition. labelTomedia splits a marker string on "<img index = " into segments stored in
 * mDatas. It moves each numbered marker onto the preceding segment and records the marker's number
 * there in picPosition.
 */
package com.yk.cosmo.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.yk.cosmo.R;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class TopicReleaseData {
	private static String TAG = "TopicReleaseData";
	private String splitcontent;
	private String splitNum;
	private SpannableString contentShow;
	private String contentUpload = "";
	/**
	 * -1 means no position has been chosen. If the content holds a marker, createTextPic then
	 * cannot place its span and returns null.
	 */
	private int selectPosition = -1;
	public List<TopicReleaseData> mDatas = new ArrayList<TopicReleaseData>();
	public int picPosition = -1;
	private String picDir = "";

	public void setContentUpload(String content) {
		contentUpload = content;
	}

	public String getContentUpload() {
		return contentUpload;
	}

	public void setContentShow(SpannableString content) {
		contentShow = content;
	}

	public SpannableString getContentShow() {
		return contentShow;
	}

	public void setSelectPosition(int position) {
		selectPosition = position;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	/**
	 * When contentUpload contains "<img index=", returns it with the ic_head drawable spanning the
	 * 16 characters from selectPosition and stores the result in contentShow. Without a marker it
	 * returns an unspanned copy and leaves contentShow unchanged. Any exception, such as a span
	 * range outside the text, makes it return null.
	 */
	public SpannableString createTextPic(Activity activity) {
		SpannableString string;
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_head);
			ImageSpan imageSpan = new ImageSpan(activity, bitmap);
			string = new SpannableString(contentUpload);
			if (contentUpload.contains("<img index=")) {
				string.setSpan(imageSpan, selectPosition, selectPosition + 16,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentShow = string;
			}
		} catch (Exception e) {
			string = null;
		}
		return string;
	}

	/**
	 * Splitting the string below gives the parts "", "001>", "002>" and "003>". Parts 0 and 1
	 * become the segments "" and "001>". Part 2 appends "<img index = 002>" to segment 1 and sets
	 * its picPosition to 2, and part 3 does the same on segment 2 with 3. Every part adds a new
	 * segment, even one that was merged. mDatas is never cleared, so repeated calls keep
	 * appending.
	 */
	public void labelTomedia(String content) {
		String str = "<img index = 001><img index = 002><img index = 003>";

		String[] parts = str.split("<img index = ");
		int count = parts.length;
		LogUtil.v(TAG, "--------------------count =" + count);
		for (int i = 0; i < parts.length; i++) {
			final String temp = parts[i];
			// splitNum and splitcontent are reset for each part; they are fields of this object,
			// not of the new segment.
			splitNum = "";
			splitcontent = "";
			LogUtil.v(TAG,  "-------temp=" + temp);
			TopicReleaseData data = new TopicReleaseData();
			if ("".equals(temp)) {
				data.contentUpload = temp;
			} else {
				// A 4-character part like "001>" takes its first three characters ("001") as
				// splitNum.
				if (temp.length() == 4) {
					splitNum = parts[i].substring(0,3);
					if (Utils.isDigit(splitNum)) {
					    // Merges into the previous segment only when i is at least 2 and mDatas
					    // already holds that segment (at least i items). Otherwise the part's text
					    // becomes the new segment.
					    if (i - 1 > 0 && this.mDatas.size()>=i) {
					        TopicReleaseData data1 = this.mDatas.get(i - 1);
					        final String contentUpload = data1.contentUpload;
					        data1.contentUpload = contentUpload + "<img index = " + splitNum + ">";
					        // Integer.valueOf drops leading zeros, so "002" is stored as 2.
					        this.mDatas.get(i - 1).picPosition = Integer.valueOf(splitNum);
					    } else {
					        data.contentUpload = temp;
					    }
					} else {
						data.contentUpload = temp;
					}
				
				} else {
					// A part shorter than 4 characters cannot hold three digits and a closing
					// bracket, so it is kept whole.
					if (temp.length() < 4) {
						data.contentUpload = temp;
					} else {
						splitNum = parts[i].substring(0, 3);
						// Text after the number starts at index 4, past the three digits and the
						// closing bracket.
						splitcontent = parts[i].substring(4, parts[i].length());
						if (Utils.isDigit(splitNum)) {
						    if (i - 1 > 0 && this.mDatas.size()>=i) {
                                TopicReleaseData data1 = this.mDatas.get(i - 1);
                                final String contentUpload = data1.contentUpload;
                                data1.contentUpload = contentUpload + "<img index = " + splitNum + ">";
                                this.mDatas.get(i - 1).picPosition = Integer.valueOf(splitNum);
                            } else {
                                data.contentUpload = temp;
                            }
						} else {
							data.contentUpload = temp;
						}
					}
					LogUtil.v(TAG, "num = "+ splitNum+"--textContent="+ splitcontent);
				}
			}
			this.mDatas.add(data);
		}
	}
	
	
	

}
