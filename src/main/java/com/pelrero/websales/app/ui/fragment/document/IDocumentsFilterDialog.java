/*
 * Filter dialogs implement this so DocumentsFragment can attach its result listener.
 */
package com.pelrero.websales.app.ui.fragment.document;

public interface IDocumentsFilterDialog {
    void setOnDialogResultListener(DocumentsFragment.OnDialogResultListener listener);
}
