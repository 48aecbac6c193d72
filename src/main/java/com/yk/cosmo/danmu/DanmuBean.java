package com.yk.cosmo.danmu;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.yk.cosmo.data.NavData;

/**
 * The queue of barrages a screen plays. The setters copy the given list, since callers clear
 * theirs afterwards; a timer thread reads the items while the main thread changes them, so the
 * list is copy-on-write.
 */
public class DanmuBean {
	private final List<NavData.Barrages> items = new CopyOnWriteArrayList<NavData.Barrages>();

	public List<NavData.Barrages> getItems() {
		return items;
	}

	public int getCount() {
		return items.size();
	}

	public void setItems(List<NavData.Barrages> barrages) {
		items.addAll(barrages);
	}

	public void setItems(int index, List<NavData.Barrages> barrages) {
		items.addAll(index, barrages);
	}

	public void addItem(int index, NavData.Barrages barrage) {
		items.add(index, barrage);
	}
}
