package com.brinera.hbr.graphical;

import java.io.ObjectStreamField;
import java.io.Serializable;

/**
 *
 * This indicates when the Node is an operation such as + or - etc...
 *
 */
public class OperatorNode extends Node implements Serializable, Cloneable {
	/**
	 * @serialField opType int. Represents the different types of operators.
	 */
	private int opType;
	/**
	 * Streams written under this value read back only while it is unchanged.
	 */
	static final long serialVersionUID = -4637413096097266435L;

	/**
	 * @serialField serialPersistentFields ObjectStreamField[]. Incoming and
	 *              outgoing streams must confirm to contract defined here. For
	 *              using serialver.
	 */
	private static final ObjectStreamField[] serialPersistentFields =
		{ new ObjectStreamField("opType", int.class)};

	/**
	 * Each code needs a case in setDataFromType and a matching branch in setTypeFromData. If
	 * either is missing, the round trip between text and code breaks.
	 */
	public static final int plusOpType = 0;
	public static final int minusOpType = 1;
	public static final int multiplyOpType = 2;
	public static final int divideOpType = 3;
	public static final int equalOpType = 4;
	public static final int gtOpType = 5;
	public static final int ltOpType = 6;
	public static final int gteOpType = 7;
	public static final int lteOpType = 8;
	public static final int andOpType = 9;
	public static final int orOpType = 10;
	public static final int notOpType = 11;
	public static final int neOpType = 12;

	/**
	 * Constructor
	 */
	public OperatorNode(int opType) {
		// Call super constructor with the operator node type
		super(operatorNodeType);
		// Initialize opType
		setOpType(opType);
	}

	/**
	 * Unrecognised text is kept as data but maps to plusOpType, so getOpType cannot tell it from
	 * "+".
	 */
	public OperatorNode(String opName) {
		super(operatorNodeType);
		setData(opName);
	}

	/**
	 * clone
	 * 
	 * Clones the current instance of this object Requires cloned objects to
	 * implement cloneable.
	 * 
	 * @return Object
	 */
	public Object clone() throws CloneNotSupportedException {
		// The only field declared here is an int, so the shallow copy covers it.
		return super.clone();
	}

	/**
	 *
	 * Returns the opType associated with this instance of Node.
	 */
	public int getOpType() {
		return opType;
	}

	/**
	 * setOpType
	 * 
	 * Sets the operation type to the operation code passed in. Sets the Data
	 * attribute of the node accordingly (eg, if the operation code is
	 * minusOpType, "-" is set as the Data)
	 * 
	 * @param opType
	 *            int
	 */
	public void setOpType(int opType) {
		this.opType = opType;
		// This calls the overridden setData, which parses the text back into opType. A code
		// outside 0..12 matches no case, so the data stays as it was and opType keeps the given
		// code.
		setDataFromType();
	}

	public void setData(String data) {
		super.setData(data);
		setTypeFromData();
	}

	/**
	 * Sets the operation type based on the node's data.
	 */
	private void setTypeFromData() {
		// Set opType
		String data = getData();
		// Matching is exact and case-sensitive, so "and" or " + " fall through to plus.
		if (data.equals("+"))
			opType = plusOpType;
		else if (data.equals("-"))
			opType = minusOpType;
		else if (data.equals("*"))
			opType = multiplyOpType;
		else if (data.equals("/"))
			opType = divideOpType;
		else if (data.equals("="))
			opType = equalOpType;
		else if (data.equals(">"))
			opType = gtOpType;
		else if (data.equals("<"))
			opType = ltOpType;
		else if (data.equals(">="))
			opType = gteOpType;
		else if (data.equals("<="))
			opType = lteOpType;
		else if (data.equals("AND"))
			opType = andOpType;
		else if (data.equals("OR"))
			opType = orOpType;
		else if (data.equals("NOT"))
			opType = notOpType;
		else if (data.equals("!="))
			opType = neOpType;
		else
			// default to plus
			opType = plusOpType;
	}

	/**
	 * Sets the node's data based on the operation type.
	 */
	private void setDataFromType() {
		// assigns the text for the data based on the operator type.
		switch (opType) {
			case plusOpType :
				setData("+");
				break;
			case minusOpType :
				setData("-");
				break;
			case multiplyOpType :
				setData("*");
				break;
			case divideOpType :
				setData("/");
				break;
			case equalOpType :
				setData("=");
				break;
			case gtOpType :
				setData(">");
				break;
			case ltOpType :
				setData("<");
				break;
			case gteOpType :
				setData(">=");
				break;
			case lteOpType :
				setData("<=");
				break;
			case andOpType :
				setData("AND");
				break;
			case orOpType :
				setData("OR");
				break;
			case notOpType :
				setData("NOT");
				break;
			case neOpType :
				setData("!=");
		}
	}

}
