/*
 * Checks that only lines with composite services show an overflow icon, and that the first item of
 * its popup opens a read-only dialog listing those services. The dialog is a child of the
 * ProductsFragment nested inside the document screen, so the test goes through two fragment
 * managers to reach it.
 */
package com.pelrero.websales.app.ui.fragment.document.detail.view_composite_services;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.ui.fragment.document.detail.ProductsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ViewCompositeServicesDialogTest extends AppTestBase {

    /** The overflow icon of a line with composite services, its popup item, then the read-only dialog. */
    @Test
    public void compositeServicesAreShown() {
        MainActivity main = signIn();
        Fragment screen = openDocument(main, "DC000000000000000000000000000106");
        ListView lines = (ListView) screen.getView().findViewById(R.id.view_document_products_list);
        assertEquals(View.GONE, lines.getChildAt(0).findViewById(R.id.iv_menu_overflow).getVisibility());
        lines.getChildAt(1).findViewById(R.id.iv_menu_overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not drawn here, so its click listener is called directly with the first
        // item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        screen(main);
        Fragment products = screen.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof ProductsFragment).findFirst().get();
        Fragment dialog = products.getChildFragmentManager().findFragmentByTag(ViewCompositeServicesDialog.TAG);
        RecyclerView rows = (RecyclerView) dialog.getView().findViewById(R.id.rv_services);
        StringBuilder shown = new StringBuilder();
        // Each row holds only some of the three text ids, so missing ones are skipped. A title row
        // and a service row together give the title, name and count, each followed by a semicolon.
        for (int i = 0; i < rows.getChildCount(); i++)
            for (int id : new int[]{R.id.tv_title, R.id.tv_name, R.id.tv_count})
                if (rows.getChildAt(i).findViewById(id) instanceof TextView)
                    shown.append(((TextView) rows.getChildAt(i).findViewById(id)).getText()).append(';');
        assertEquals("Настройка смартфона:;Наклейка защитной плёнки;2;", shown.toString());
    }
}
