package com.pelrero.websales.app.ui.bus.document;

/**
 * Empty marker event; posting it is the only information carried.
 */
public class ProgressEvent
{
    // Bus Event
}
