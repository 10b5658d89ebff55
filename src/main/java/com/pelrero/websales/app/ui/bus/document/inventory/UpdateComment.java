/*
 * Bus event carrying a comment string in a final public field.
 */
package com.pelrero.websales.app.ui.bus.document.inventory;

public class UpdateComment
{
	public final String comment;

	public UpdateComment(String comment)
	{
		this.comment = comment;
	}
}
