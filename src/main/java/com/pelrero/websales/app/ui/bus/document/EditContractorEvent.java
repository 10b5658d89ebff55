package com.pelrero.websales.app.ui.bus.document;

/**
 * Marker event with no fields; receivers react only to its type.
 */
public class EditContractorEvent
{
    // Bus Event
}
