package com.pelrero.websales.app.ui.bus.document.inventory;

/**
 * Carries no fields; it differs from RefreshEvent only by its type.
 */
public class RefreshList
{
    // Bus Event
}
