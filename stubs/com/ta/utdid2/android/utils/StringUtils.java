// Stand-in for the utdid library's StringUtils (com.ta.utdid2.android.utils), which no registry
// serves as a readable jar: the one string check the app calls.
package com.ta.utdid2.android.utils;

public class StringUtils {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
