/*
 * Migration step contract: produce DOM elements from a migrate util and connection info.
 */
package com.brinera.hbr.migrate;

import com.brinera.hbr.beans.ConnectionInfoBean;

import org.w3c.dom.Element;

public interface IMigrate {

public Element[] migrate(HBRMigrateUtil migrateUtil, ConnectionInfoBean connBean);

public String getUserInput();
}
