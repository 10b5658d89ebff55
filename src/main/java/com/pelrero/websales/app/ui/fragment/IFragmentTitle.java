/*
 * Supplies a screen's title, read here from a string resource.
 */
package com.pelrero.websales.app.ui.fragment;

public interface IFragmentTitle
{
	CharSequence getTitle();
}
