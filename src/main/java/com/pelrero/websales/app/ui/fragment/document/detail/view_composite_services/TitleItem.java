/*
 * Title entry whose displayed text is the stored title followed by a colon, so "Cleaning" reads
 * "Cleaning:".
 */
package com.pelrero.websales.app.ui.fragment.document.detail.view_composite_services;

import com.pelrero.websales.app.core.utils.CommonUtils;

public class TitleItem extends Item {
    private String _title;

    public TitleItem(String title) {
        super(TYPE_TITLE);
        _title = title;
    }

    public String getTitle() {
        // A null title passes through CommonUtils.emptyIfNull before the colon is appended.
        return CommonUtils.emptyIfNull(_title) + ":";
    }
}
