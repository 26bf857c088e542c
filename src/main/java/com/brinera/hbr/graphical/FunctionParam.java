/*
 * Holds one named argument of a FunctionNode: a Node value, an optional dimension name and an
 * integer xxxType code. Its sal text is the value's own code when the value is a SourceNode,
 * otherwise the value's raw data, translated through the rule body's name-to-id lookup when
 * xxxType is varxxxType; getUserInput returns the same text. clone copies the value node, and
 * setParent and changeOutlineDimensions pass down to the value.
 */
package com.brinera.hbr.graphical;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.migrate.HBRMigrateUtil;
import com.brinera.hbr.migrate.IMigrate;

import java.io.ObjectStreamField;
import java.io.Serializable;

import org.w3c.dom.Element;

public class FunctionParam extends GraphicalRuleObjectImpl implements Serializable, IWriteSal, IMigrate, Cloneable {
	private String dimName;
	private String name;
	private Node value;
	private int xxxType;

  /**
   * Serialized form is limited to these four fields.
   */
  private static final ObjectStreamField[] serialPersistentFields = {
        new ObjectStreamField("dimName",String.class), 
        new ObjectStreamField("name",String.class), 
        new ObjectStreamField("value",Node.class), 
        new ObjectStreamField("xxxType",int.class)
  };
	static final long serialVersionUID = 3367151502058158888L;

	/**
	 * Only varxxxType changes the text produced here; FunctionNode checks singleMbrxxxType when
	 * deciding whether PARAMTYPE_XXX params get wrapped.
	 */
	public static final int singleMbrxxxType = 0;
	public static final int numberrxxxType = 1;
	public static final int varxxxType = 2;

	public FunctionParam() {
		super();
	}

	public FunctionParam(String pName) {
		super();
		name = pName;
	}

    public Object clone () throws CloneNotSupportedException {
        FunctionParam copy = (FunctionParam) super.clone();
        if (value != null) {
            copy.value = (Node) value.clone();
        }
        return copy;
    }
	/**
	 * Get dimName.
	 */
	public String getDimName() {
		return dimName;
	}
	/**
	 * Set dimName.
	 */
	public void setDimName(String dimName) {
		this.dimName = dimName;
	}
	/**
	 * Get name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * Set name.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Get value.
	 */
	public Node getValue() {
		return value;
	}
	/**
	 * Set value.
	 */
	public void setValue(Node v) {
		value = v;
		// v must not be null; its parent link is pointed at this param, so getRuleBody can be
		// reached from it.
		v.setParent(this, false);
	}
	/**
	 * Get xxxType.
	 */
	public int getXxxType() {
		return xxxType;
	}
	/**
	 * Set xxxType.
	 */
	public void setXxxType(int xType) {
		xxxType = xType;
	}

	public void setParent(GraphicalRuleObject aParent, boolean doChildren) {
		super.setParent(aParent, doChildren);
		if (doChildren) {
			if (value != null)
				value.setParent(this, doChildren);
		}
	}

	public void changeOutlineDimensions(String outlineDimensionNames[]) {
		// Only SourceNode values react to new outline dimensions; plain values are left as they
		// are.
		if (value != null && value instanceof SourceNode)
			((SourceNode)value).changeOutlineDimensions(outlineDimensionNames);
	}
	/**
	 * Returns the value's sal code; variable values are resolved to their id.
	 */
	public String getSalCode() {
		String salCode;

		// A SourceNode value renders its own sal code and is never translated to an id, whatever
		// xxxType is.
		if (value instanceof SourceNode)
			salCode = ((IWriteSal)value).getSalCode();
		else {
			salCode = value.getData();
			if (xxxType == varxxxType) {
				// The raw data is taken as a variable name and replaced by whatever id the rule
				// body's getIdFromName returns for it.
				salCode = getRuleBody().getIdFromName(salCode, null);
			}
		}
	
		return salCode;
	}

	public Element[] migrate(HBRMigrateUtil migrUtil, ConnectionInfoBean connBean) {
		return null;
	}

	public String getUserInput() {
		return getSalCode();
	}
}
