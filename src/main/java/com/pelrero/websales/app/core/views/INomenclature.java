/*
 * Read-only view shared by catalogue entries: ids, name, folder flag and showcase flag.
 */
package com.pelrero.websales.app.core.views;

public interface INomenclature {

    String getId();

    String getGuid();

    String getName();

    boolean isFolder();

    boolean getOnShowcase();
}
