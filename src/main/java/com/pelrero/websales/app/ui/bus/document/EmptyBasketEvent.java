package com.pelrero.websales.app.ui.bus.document;

/**
 * Bus signal with no payload; its type alone tells receivers what happened.
 */
public class EmptyBasketEvent
{
    // Bus Event
}
