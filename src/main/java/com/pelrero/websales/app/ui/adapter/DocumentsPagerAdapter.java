/*
 * Splits a document list into fixed chunks of DOCUMENTS_PER_PAGE, creating a DocumentsPageFragment
 * for each page index and titling each tab with its zero-based index.
 */
package com.pelrero.websales.app.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelrero.websales.app.ui.fragment.document.DocumentsPageFragment;

public class DocumentsPagerAdapter extends FragmentStatePagerAdapter {

    public static final int DOCUMENTS_PER_PAGE = 20;
    
    /**
     * Computed once in the constructor; nothing in this class changes it afterwards.
     */
    private int _pagesCount;
    
    public DocumentsPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        
        _pagesCount = calculatePagesCount(count);
    }

    @Override
    public Fragment getItem(int position) {
        return DocumentsPageFragment.newInstanse(position);
    }

    @Override
    public int getCount() {
        return _pagesCount;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return String.valueOf(position);
    }
    
    private int calculatePagesCount(int count) {
        // Ceiling division: 45 documents give 2 full pages plus a remainder of 5, so 3 pages; 40
        // give exactly 2, and 0 give none.
        int pages = count / DOCUMENTS_PER_PAGE;
        pages = count % DOCUMENTS_PER_PAGE != 0 ? pages + 1 : pages;
        
        return pages;
    }

}
