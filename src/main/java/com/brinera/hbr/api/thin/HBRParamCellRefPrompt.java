package com.brinera.hbr.api.thin;

import java.io.Serializable;

/**
 * The prompt used for a cell reference.
 *
 */
public class HBRParamCellRefPrompt implements Serializable {
	/**
	 * All fields start set: false, empty strings and id -1, so getters return no null until a
	 * setter stores one.
	 */
	private boolean useLastValue = false;
	private String promptText = "";
	private String dimension = "";
	private String member = "";
	private String selected = "";
	/**
	 * Stays -1 until setId is called.
	 */
	private int id = -1;
	
	//customer dynamic dimension 
	private String dynamicMemberParent;
	/**
	 * These two have no initializer and start null, unlike the other strings here.
	 */
	private String ruleName;

	/**
	 * Returns the prompt ID.
	 * @return the prompt ID
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * Sets the prompt ID.
	 * @param id the prompt ID
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns boolean indicating if the most recent value is used.
	 * @return boolean indicating if the most recent value is used.
	 */
	public boolean isUseLastValue() {
		return useLastValue;
	}

	/**
	 * Sets a boolean indicating if the most recent value is used.
	 * @param useLastValue a boolean indicating if the most recent value is used.
	 */
	public void setUseLastValue(boolean useLastValue) {
		this.useLastValue = useLastValue;
	}

	/**
	 * Returns the prompt text.
	 * @return the prompt text
	 */
	public String getPromptText() {
		return promptText;
	}

	/**
	 * Sets the prompt text.
	 * @param promptText the prompt text
	 */
	public void setPromptText(String promptText) {
		this.promptText = promptText;
	}

	/**
	 * Returns the dimension.
	 * @return the dimension
	 */
	public String getDimension() {
		return dimension;
	}

	/**
	 * Sets the dimension.
	 * @param dimension the dimension
	 */
	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	/**
	 * Returns the member.
	 * @return the member
	 */
	public String getMember() {
		return member;
	}

	/**
	 * Sets the member.
	 * @param member the member
	 */
	public void setMember(String member) {
		this.member = member;
	}

	/**
	 * Returns the member selection.
	 * @return the member selection
	 */
	public String getSelected() {
		return selected;
	}

	/**
	 * Sets the member selection.
	 * @param selected the member selection
	 */
	public void setSelected(String selected) {
		this.selected = selected;
	}
	
		
	//customer dynamic dimension 
	public void setDynamicMemberParent(String dynamicMemberParent)
	{	
		this.dynamicMemberParent = dynamicMemberParent;
	}
	
	public String getDynamicMemberParent(){
		return dynamicMemberParent;
	}
	
	public void setRuleName(String ruleName)
	{	
		this.ruleName = ruleName;
	}
	
	public String getRuleName(){
		return ruleName;
	}
}
