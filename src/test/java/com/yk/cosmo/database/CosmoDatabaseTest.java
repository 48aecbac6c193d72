package com.yk.cosmo.database;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.yk.cosmo.data.ChapterLookedData;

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
		db.replace(chapter("1", "第2话", 200));
		List<ChapterLookedData> list = db.queryChapterLookedDatas();
		assertEquals(2, list.size());
		assertEquals("2", list.get(0).id);
		assertEquals("第2话", list.get(1).lastLookChapter);
	}
}
