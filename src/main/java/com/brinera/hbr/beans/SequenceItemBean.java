/*
 * Wraps a CoreBean together with its position in a sequence. toString shows the wrapped bean, and
 * the natural ordering sorts items by the wrapped bean's name, not by sequenceIndex.
 */
package com.brinera.hbr.beans;

public class SequenceItemBean implements Comparable {
	private CoreBean coreBean;
	private int sequenceIndex;

	public SequenceItemBean() {
	}

	public SequenceItemBean(CoreBean coreBean, int sequenceIndex) {
		this.coreBean = coreBean;
		this.sequenceIndex = sequenceIndex;
	}

	/**
	 * Leaves sequenceIndex at 0.
	 */
	public SequenceItemBean(CoreBean coreBean) {
		this.coreBean = coreBean;
	}

	public CoreBean getCoreBean() {
		return coreBean;
	}

	public void setCoreBean(CoreBean coreBean) {
		this.coreBean = coreBean;
	}

	public int getSequenceIndex() {
		return sequenceIndex;
	}

	public void setSequenceIndex(int sequenceIndex) {
		this.sequenceIndex = sequenceIndex;
	}

	/**
	 * The wrapped bean must be set first: after the no-arg constructor coreBean is null, and this
	 * method, toString2 and compareTo throw NullPointerException.
	 */
	public String toString() {
		return coreBean.toString();
	}

	public String toString2() {
		StringBuilder buf = new StringBuilder();
		buf.append("Element = ");
		buf.append(coreBean.toString()).append(",");
		buf.append("Sequence Index = ");
		buf.append(sequenceIndex).append("\n");
		return buf.toString();
	}

	public int compareTo(Object o) {
		return coreBean.getName().compareTo(
				((SequenceItemBean) o).getCoreBean().getName());
	}
}
