/*
 * Bus event carrying an InvoiceDocument in a final public field set once by the constructor.
 */
package com.pelrero.websales.app.ui.bus.document;

import com.pelrero.websales.app.core.sale.InvoiceDocument;

public class UpdateEvent
{
	public final InvoiceDocument document;

	public UpdateEvent(InvoiceDocument document)
	{
		this.document = document;
	}
}
