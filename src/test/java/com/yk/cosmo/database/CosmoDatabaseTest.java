/*
 * Checks CosmoDatabase on Robolectric's application: watched chapters are kept as one row per work
 * id with the newest look first, and a user read back and saved whole keeps its account.
 */
package com.yk.cosmo.database;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.yk.cosmo.data.ChapterLookedData;
import com.yk.cosmo.data.UserData;

@RunWith(RobolectricTestRunner.class)
public class CosmoDatabaseTest {

	private ChapterLookedData chapter(String id, String chapter, long date) {
		ChapterLookedData data = new ChapterLookedData();
		data.id = id;
		data.name = "work " + id;
		data.lastLookChapter = chapter;
		data.lookDate = date;
		return data;
	}

	@Test
	public void watchedChaptersComeBackLatestFirstOneRowPerWork() {
		CosmoDatabase db = CosmoDatabase.getInstance(RuntimeEnvironment.getApplication());
		db.replace(chapter("1", "第1话", 100));
		db.replace(chapter("2", "第5话", 300));
		// Work 1 is stored again with a later chapter and date 200, so two rows remain: work 2
		// (date 300) first, then work 1 holding its second chapter.
		db.replace(chapter("1", "第2话", 200));
		List<ChapterLookedData> list = db.queryChapterLookedDatas();
		assertEquals(2, list.size());
		assertEquals("2", list.get(0).id);
		assertEquals("第2话", list.get(1).lastLookChapter);
	}

	@Test
	public void aUserLoadedAndSavedAgainKeepsItsAccount() {
		CosmoDatabase db = CosmoDatabase.getInstance(RuntimeEnvironment.getApplication());
		UserData user = new UserData();
		user.uid = "7";
		user.uAccount = "aki@example.com";
		db.replace(user);
		// as the profile edit does: load the stored user, change it and save it whole
		UserData loaded = db.queryUserByUserID("7");
		loaded.uname = "新名字";
		// The account was set only on the first save, and it must survive the second.
		db.replace(loaded);
		assertEquals("aki@example.com", db.queryUserByUserID("7").uAccount);
	}
}
