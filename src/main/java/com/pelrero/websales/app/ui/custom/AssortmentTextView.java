/*
 * Text view that shows an assortment status as a short label and exposes it as a custom drawable
 * state, so state-list resources can style it. The initial flags come from XML attributes, and
 * setStatus later replaces them. refreshState sets at most one flag, along with the text,
 * visibility and text appearance. refreshDrawableState then makes the framework call
 * onCreateDrawableState, which merges the state of the flag that is set into the view's drawable
 * state.
 */
package com.pelrero.websales.app.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.AssortmentStatusType;

public class AssortmentTextView extends AppCompatTextView {

	private static final int[] STATE_ASSORTMENT_A = new int[]{R.attr.state_assortment_a};
	private static final int[] STATE_ASSORTMENT_B = new int[]{R.attr.state_assortment_b};
	private static final int[] STATE_ASSORTMENT_C = new int[]{R.attr.state_assortment_c};
	private static final int[] STATE_ASSORTMENT_D = new int[]{R.attr.state_assortment_d};
	private static final int[] STATE_ASSORTMENT_HIT = new int[]{R.attr.state_assortment_hit};
	private boolean _isA = false;
	private boolean _isB = false;
	private boolean _isC = false;
	private boolean _isD = false;
	private boolean _isHit = false;
	private AssortmentStatusType _assortmentStatus;

	public AssortmentTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Reads the five flags by index into the Assortment styleable, so that styleable's
		// attribute order must match indices 0 to 4; the array is recycled even if a read throws.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Assortment, 0, 0);
		try {
			_isA = ta.getBoolean(0, false);
			_isB = ta.getBoolean(1, false);
			_isC = ta.getBoolean(2, false);
			_isD = ta.getBoolean(3, false);
			_isHit = ta.getBoolean(4, false);
		} finally {
			ta.recycle();
		}
	}

	/**
	 * The status must not be null, because switching on a null enum throws NullPointerException.
	 * The flags must be updated before refreshDrawableState, because the drawable state is rebuilt
	 * from them.
	 */
	public void setStatus(final AssortmentStatusType assortmentStatus) {
		_assortmentStatus = assortmentStatus;
		refreshState();
		refreshDrawableState();
	}

	private void refreshState() {
		switch (_assortmentStatus) {
		case A: {
			setStatusA();
			break;
		}
		case B: {
			setStatusB();
			break;
		}
		case C: {
			setStatusC();
			break;
		}
		case D: {
			setStatusD();
			break;
		}
		case HIT: {
			setStatusHit();
			break;
		}
		// Any other enum constant clears every flag, blanks the text and hides the view with GONE.
		default: {
			setDefaultStatus();
			break;
		}
		}
		refreshStyle();
	}

	private void refreshStyle() {
		// Only HIT gets its own text appearance; every other status, including the hidden default,
		// uses the normal style.
		int style = _assortmentStatus == AssortmentStatusType.HIT
				? R.style.AssortmentTextHitStyle
				: R.style.AssortmentTextStyle;
		setTextAppearance(getContext(), style);
	}

	private void setStatusA() {
		_isA = true;
		_isB = false;
		_isC = false;
		_isD = false;
		_isHit = false;
		setText(R.string.assortment_status_a);
		setVisibility(VISIBLE);
	}

	private void setStatusB() {
		_isA = false;
		_isB = true;
		_isC = false;
		_isD = false;
		_isHit = false;
		setText(R.string.assortment_status_b);
		setVisibility(VISIBLE);
	}

	private void setStatusC() {
		_isA = false;
		_isB = false;
		_isC = true;
		_isD = false;
		_isHit = false;
		setText(R.string.assortment_status_c);
		setVisibility(VISIBLE);
	}

	private void setStatusD() {
		_isA = false;
		_isB = false;
		_isC = false;
		_isD = true;
		_isHit = false;
		setText(R.string.assortment_status_d);
		setVisibility(VISIBLE);
	}

	private void setStatusHit() {
		_isA = false;
		_isB = false;
		_isC = false;
		_isD = false;
		_isHit = true;
		setText(R.string.assortment_status_hit);
		setVisibility(VISIBLE);
	}

	private void setDefaultStatus() {
		_isA = false;
		_isB = false;
		_isC = false;
		_isD = false;
		_isHit = false;
		setText("");
		setVisibility(GONE);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot fits the single state that setStatus leaves set; mergeDrawableStates
		// writes it into the first free slot of the array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (_isA) {
			mergeDrawableStates(drawableState, STATE_ASSORTMENT_A);
		}
		if (_isB) {
			mergeDrawableStates(drawableState, STATE_ASSORTMENT_B);
		}
		if (_isC) {
			mergeDrawableStates(drawableState, STATE_ASSORTMENT_C);
		}
		if (_isD) {
			mergeDrawableStates(drawableState, STATE_ASSORTMENT_D);
		}
		if (_isHit) {
			mergeDrawableStates(drawableState, STATE_ASSORTMENT_HIT);
		}
		return drawableState;
	}
}
