/*
 * Plain holder that pairs a VariableBean with a hide flag and an order number; with no equals,
 * hashCode or clone, two instances compare by identity.
 */
package com.brinera.hbr.beans;

public class RuleVarLaunchInfoBean {
	private VariableBean varBean;
	private boolean hide;
	private int order;

	public RuleVarLaunchInfoBean() {
	}

	public RuleVarLaunchInfoBean(VariableBean varBean, boolean hide, int order) {
		this.varBean = varBean;
		this.hide = hide;
		this.order = order;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public VariableBean getVarBean() {
		return varBean;
	}

	public void setVarBean(VariableBean varBean) {
		this.varBean = varBean;
	}
}
