/*
 * Empty marker class with no fields or methods; its type is all it carries.
 */
package com.pelrero.websales.app.ui.bus.pricetags;

public class PostUpdateCheckedFragmentEvent {
}
