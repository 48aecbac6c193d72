package com.yk.cosmo.widget;

/**
 * Tag of one waterfall item: its id and the width of its column.
 */
public class FlowTag {
	private int flowId;
	private int itemWidth;

	public int getFlowId() {
		return flowId;
	}

	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}
}
