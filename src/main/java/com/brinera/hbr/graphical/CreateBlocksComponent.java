/*
 * Wraps the destination's sal code in a create blocks statement and renders an HTML documentation
 * table for this component. getSalCode asks the destination for its code and returns an empty
 * string when that code is empty, so a component with nothing selected adds no line to the
 * generated script. getDocHtml writes a name heading, a two-column table and the comment section,
 * sizing the table and the comment section with the same width.
 */
package com.brinera.hbr.graphical;

import com.brinera.hbr.common.Util;
import com.brinera.hbr.ui.GUIUtil;

import java.io.Serializable;

public class CreateBlocksComponent extends GraphicalComponent implements Serializable, IWriteSal, Cloneable {
	static final long serialVersionUID = -5607913216235345717L;
	/**
	 * Width passed both to the table start and to getCommentDocHtml so the table and the comment
	 * section match.
	 */
	private static final int tableWidth = 627;

	public CreateBlocksComponent() {
		super(GraphicalComponent.Create_Blocks);
	}
	
    public Object clone () throws CloneNotSupportedException {
        return super.clone();
    }
	/**
	 * Returns the create blocks statement for the destination, or an empty string if there is none.
	 */
	public String getSalCode() {
		String code = getDestination().getSalCode();
		String text = "";

		// Example: destination code Jan gives create blocks {Jan}; followed by a newline, while
		// empty code skips both steps and returns the empty string.
		if (code.length() > 0)
			text = "create blocks {" + code + "};";
		if (text.length() > 0)
			text += "\n";
		return text;
	}
	/**
	 * Builds the HTML documentation for this component.
	 */
	public String getDocHtml() {
		StringBuffer sb = new StringBuffer();
		String noValue = Util.normalize("");

		sb.append(htmlConstants.smallFont);
		sb.append(htmlConstants.newLine);
		sb.append(htmlConstants.bold + htmlConstants.style2 + Util.normalize(getName()));
		sb.append(htmlConstants.newLine);
		sb.append(htmlConstants.endStyle + htmlConstants.endBold + htmlConstants.endFont);
		sb.append(htmlConstants.getTableStart(tableWidth));

		int widths[] = { 27, 73 };
		String headerTexts[] = { GUIUtil.getLabel("UI_CREATE_BLOCKS"), GUIUtil.getLabel("UI_DETAILS") };

		sb.append(buildTableHeaderRow(widths, headerTexts));

		// The first cell holds noValue and the details cell holds the bare destination code,
		// without the create blocks wrapper that getSalCode adds.
		String dataTexts[] = { noValue, getDestination().getSalCode() };

		sb.append(buildTableRow(widths, dataTexts));
		sb.append(htmlConstants.endTable);
		sb.append(getCommentDocHtml(tableWidth));
		return sb.toString();
	}
}
