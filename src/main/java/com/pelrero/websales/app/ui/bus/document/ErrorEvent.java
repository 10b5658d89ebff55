/*
 * Bus event carrying an error message in a final public field.
 */
package com.pelrero.websales.app.ui.bus.document;

public class ErrorEvent
{
	public final String message;

	public ErrorEvent(String message)
	{
		this.message = message;
	}
}
