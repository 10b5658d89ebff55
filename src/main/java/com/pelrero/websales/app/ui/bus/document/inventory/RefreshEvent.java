package com.pelrero.websales.app.ui.bus.document.inventory;

/**
 * Payload-free bus event; subscribers act on its type alone.
 */
public class RefreshEvent
{
    // Bus Event
}
