package com.pelrero.websales.app.ui.bus.document;

/**
 * Carries no data; posting the event on the bus is the whole signal.
 */
public class ClearBasketEvent
{
    // Bus Event
}
