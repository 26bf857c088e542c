/*
 * Plain holder that pairs a CoreBean with the plan types it is deployed to and the application and
 * plan type it is to be migrated into. Each field starts null and is set and read through matching
 * accessors with no checks.
 */
package com.brinera.hbr.migrate;

import com.brinera.hbr.beans.CoreBean;

/**
 * Holds the bean being migrated together with its deployment plan types and migration targets.
 */
public class HBRMigrateBeanInfo {
	private com.brinera.hbr.beans.CoreBean bean = null;

	private String[] deployPlanTypes = null;

	private String migrateToPlanType = null;

	private String migrateToApp = null;

	public HBRMigrateBeanInfo() {
		super();
	}

	public com.brinera.hbr.beans.CoreBean getBean() {
		return bean;
	}

	public String[] getDeployPlanTypes() {
		return deployPlanTypes;
	}

	public String getMigrateToPlanType() {
		return this.migrateToPlanType;
	}

	public void setMigrateToPlanType(String planType) {
		this.migrateToPlanType = planType;
	}

	public void setBean(CoreBean newBean) {
		bean = newBean;
	}

	/**
	 * Stores the caller's array itself, so later changes to that array show through
	 * getDeployPlanTypes.
	 */
	public void setDeployPlanTypes(String[] newDeployPlanTypes) {
		deployPlanTypes = newDeployPlanTypes;
	}

	public java.lang.String getMigrateToApp() {
		return migrateToApp;
	}

	public void setMigrateToApp(java.lang.String newMigrateToApp) {
		migrateToApp = newMigrateToApp;
	}

}
