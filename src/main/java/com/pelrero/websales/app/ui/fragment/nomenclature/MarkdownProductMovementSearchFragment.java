/*
 * Lets the user choose a date period for the movement history of one product, then opens
 * ProductMovementFragment for the current branch. The product id, name and guid come in through
 * newInstance. The chosen start and end times are written back into the same arguments bundle when
 * a search starts, so rebuilding the view after returning from the movement screen restores the
 * last period. Date pickers update the fields directly, and startSearch checks the period's order
 * and length before navigating.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.ui.custom.DateTimePlate;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.IFragmentTitle;

import java.util.Date;

public class MarkdownProductMovementSearchFragment extends BaseFragment implements IFragmentTitle {

    public static final String TAG = MarkdownProductMovementSearchFragment.class.getSimpleName();
    private static final String ARG_PROD_GUID = "guid";
    private static final String ARG_PROD_ID = "prodId";
    private static final String ARG_PROD_NAME = "prodName";
    private static final String ARG_DATE_END = "dateE";
    private static final String ARG_DATE_START = "dateS";
    private String _guid;
    private String _prodId;
    private String _prodName;
    private Date _dateE;
    private Date _dateS;

    /** Фабрика */
    public static MarkdownProductMovementSearchFragment newInstance(String prodId, String prodName, String guid) {
        MarkdownProductMovementSearchFragment fragment = new MarkdownProductMovementSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PROD_GUID, guid);
        args.putString(ARG_PROD_ID, prodId);
        args.putString(ARG_PROD_NAME, prodName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Largest allowed distance between start and end, compared with DateUtils.diffDates.
     */
    private static final int PERIOD_DAYS_LIMIT = 365 ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = null;

        // Without a container no view is built, and the fields stay unread.
        if (container == null) {
            return null;
        }

        if (getArguments() != null) {
            _guid = getArguments().getString(ARG_PROD_GUID);
            _prodId = getArguments().getString(ARG_PROD_ID);
            _prodName = getArguments().getString(ARG_PROD_NAME);
            // Present only after a search has run, since startSearch is the only place that writes
            // these keys.
            if (getArguments().containsKey(ARG_DATE_END)) {
                _dateE = new Date(getArguments().getLong(ARG_DATE_END));
            }
            if (getArguments().containsKey(ARG_DATE_START)) {
                _dateS = new Date(getArguments().getLong(ARG_DATE_START));
            }
        }

        if (_dateE == null) {
            _dateE = new Date();
        }
        if (_dateS == null) {
            // Default start is 90 days before the end, moved back to the 1st of that month, so the
            // default period spans from 90 to roughly 120 days.
            _dateS = DateUtils.addDays(_dateE, -90) ;
            _dateS = DateUtils.setDay(_dateS, 1);
        }

        v = inflater.inflate(R.layout.markdown_product_movement_search_fragment, container, false);

        // View-local names dateS and dateE shadow the Date fields; the pickers write into the
        // fields through their listeners.
        final Button startSearch = (Button)v.findViewById(R.id.start_search) ;

        final DateTimePlate dateS = (DateTimePlate)v.findViewById(R.id.fragment_search_product_movement_date_from) ;
        final DateTimePlate dateE = (DateTimePlate)v.findViewById(R.id.fragment_search_product_movement_date_to);
        final TextView productName = (TextView)v.findViewById(R.id.product_name);

        dateS.setDate(_dateS);
        dateE.setDate(_dateE);
        productName.setText(_prodName);

        startSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch() ;
            }
        });
        dateS.setOnDateTimeChangeListener(new DateTimePlate.OnDateTimeChangeListener() {
            @Override
            public void onDateTimeSet(Date date) {
                _dateS = date;
            }

            // Clearing a picker leaves the previous date in place, so both fields are never null
            // after onCreateView.
            @Override
            public void onDateTimeClear() {

            }
        });
        dateE.setOnDateTimeChangeListener(new DateTimePlate.OnDateTimeChangeListener() {
            @Override
            public void onDateTimeSet(Date date) {
                _dateE = date;
            }

            @Override
            public void onDateTimeClear() {

            }
        });

        return v;
    }

    /** Проверка периода и запуск поиска движения товара */
    private void startSearch () {

        // The end must be strictly later than the start; equal times are rejected too.
        if (_dateE.getTime() <= _dateS.getTime()) {
            Toast.makeText(getActivity(), getString(R.string.text_error_date_end), Toast.LENGTH_LONG).show();
            return ;
        }

        if (DateUtils.diffDates(_dateE, _dateS) > PERIOD_DAYS_LIMIT) {
            Toast.makeText(getActivity(), getString(R.string.error_very_long_period_for_search), Toast.LENGTH_LONG).show();
            return ;
        }

        if (getArguments() != null) {
            // Saving the period before navigating lets onCreateView restore it when the user comes
            // back.
            getArguments().putLong(ARG_DATE_START, _dateS.getTime());
            getArguments().putLong(ARG_DATE_END, _dateE.getTime());
        }

        // The branch is read from the app at search time, not stored in the arguments.
        interact(FragmentAction.REPLACE_WITH_BACKSTACK, ProductMovementFragment.newInstance(_prodId, App.current().getBranch().getId(), _dateS.getTime(), _dateE.getTime() , _guid ), ProductMovementFragment.TAG);
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.title_search_product_movement) ;
    }
}
