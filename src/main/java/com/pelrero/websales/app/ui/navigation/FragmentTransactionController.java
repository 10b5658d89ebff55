/*
 * Swaps fragments in one container and names each back-stack entry with a JSON Transaction that
 * holds the outgoing and incoming Screens. Those names let the stack be read back later.
 * removeRedundant compares the top entry's destination with the fragment now in the container, and
 * the detail methods look for entries that left a DetailFragment with a given product id and guid.
 * The readers parse every entry name as a Transaction, so they expect the stack to be filled only
 * through this class. Errors raised while replacing go to the optional ITransactionListener rather
 * than to the caller.
 */
package com.pelrero.websales.app.ui.navigation;

import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.BackStackEntry;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.pelrero.websales.app.core.utils.CommonUtils;
import com.pelrero.websales.app.core.utils.JsonUtils;
import com.pelrero.websales.app.ui.fragment.nomenclature.detail.DetailFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.detail.DetailScreenParams;

import java.util.List;

public class FragmentTransactionController {

	public final static String TAG = FragmentTransactionController.class.getSimpleName();

	private ITransactionListener _listener;
	private FragmentManager _fragmentManager;
	@IdRes private int _containerId;

	
	public FragmentTransactionController(FragmentManager fragmentManager, @IdRes int containerId) {
		_fragmentManager = fragmentManager;
		_containerId = containerId;
	}

	@Nullable
	public Fragment getActiveFragment() {
		// Returns null when the container holds no fragment.
		return _fragmentManager.findFragmentById(_containerId);
	}

	public void setOnTransactionListener(ITransactionListener listener) {
		_listener = listener;
	}

	/**
	 * Example: the top entry says navigation went to fragment X; if the container now holds Y,
	 * whose class name or hashCode differs, Y is removed. With no back-stack entries nothing
	 * happens.
	 */
	public void removeRedundant() {
		final int backStackSize = _fragmentManager.getBackStackEntryCount();
		if (backStackSize > 0) {
			final BackStackEntry lastEntry = _fragmentManager.getBackStackEntryAt(backStackSize - 1);
			final String lastTransactionJson = lastEntry.getName();
			final Transaction lastTransaction = JsonUtils.fromJson(lastTransactionJson, Transaction.class);
			final Screen lastDestinationScreen = lastTransaction.getDestinationScreen();
			final Fragment currentFragment = getActiveFragment();
			final Screen currentScreen =  new Screen(currentFragment);
			if (!lastDestinationScreen.equals(currentScreen)) {
				_fragmentManager.beginTransaction().remove(currentFragment).commit();
			}
		}
	}

	public void replace(Fragment fragment,
			boolean clearBackStack, boolean addToBackStack) {

		if(fragment != null) {

			try {

				// The stack is cleared before the new transaction begins, so the fragment added
				// below starts on an emptied stack.
				if (clearBackStack)
					clearBackStack();

				FragmentTransaction ft = _fragmentManager.beginTransaction();

				replace(fragment, ft);

				// Runs before commit, so getActiveFragment still returns the outgoing fragment,
				// and that fragment becomes the Transaction's source.
				if (addToBackStack)
					addToBackStack(fragment, ft);

				ft.commitAllowingStateLoss();

			} catch (Throwable t) {
				if(_listener != null) {
					_listener.onTransactionFailed(t);
				}
			}

		}

	}

	private void replace(Fragment fragment, FragmentTransaction ft) {
		// The tag is the class's simple name, so two fragments of the same class share a tag.
		final String tag = fragment.getClass().getSimpleName();
		ft.replace(_containerId, fragment, tag);
	}

	private void addToBackStack(final Fragment fragment, final FragmentTransaction ft) {
		final Screen currentScreen = screenFromFragment(getActiveFragment());
		final Screen nextScreen = screenFromFragment(fragment);
		Transaction transaction = new Transaction(currentScreen, nextScreen);
		ft.addToBackStack(JsonUtils.toJson(transaction));
	}

	/**
	 * A DetailFragment also contributes its product id and guid, which the detail lookups match
	 * on; a null fragment gives a Screen with no name.
	 */
	private Screen screenFromFragment(@Nullable Fragment fragment) {
		Screen screen = new Screen(fragment);
		if (fragment instanceof DetailFragment) {
			final DetailScreenParams params = ((DetailFragment)fragment).getParameters();
			screen.setProductId(params.getProductId());
			screen.setGuid(params.getGuid());
		}
		return screen;
	}
	
	/**
	 * popBackStack is asynchronous, so the count does not shrink during the loop and one pop-all
	 * request is queued per entry; with three entries, three requests are queued.
	 */
	private void clearBackStack() {
        for (int i=0;i<_fragmentManager.getBackStackEntryCount();++i) {
        	_fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
	}

	public void logBackStack() {
        FragmentManager fm = _fragmentManager;
        Log.d(TAG, "Back stack:");
        for (int i=0;i<fm.getBackStackEntryCount();++i) {
            BackStackEntry entry = fm.getBackStackEntryAt(i);
            Log.d(TAG, entry.getName());
        }
        Log.d(TAG, "===========");
	}

	public void logAllFragments() {
        final List<Fragment> fragments = _fragmentManager.getFragments();
        Log.d(TAG, "Fragment manager:");
        if (fragments != null) {
        	for (final Fragment f : fragments) {
				Log.d(TAG, fragmentToInfoString(f));
			}
		}
        Log.d(TAG, "=====================");
	}

	private String fragmentToInfoString(final Fragment f) {
		String container = "";
		if (f != null) {
			if (f.getId() == _containerId) {
				container = "containerId";
			} else {
				container = String.valueOf(f.getId());
			}
		}
		return String.format("Fragment %s %s", screenFromFragment(f).toString(), container);
	}

	public int countMarkdownDetailFragmentsInBackStack() {
		int count = 0;
		// Counts the entries whose source was a DetailFragment carrying a non-empty guid.
		for (int i=0; i < _fragmentManager.getBackStackEntryCount(); i++) {
			final BackStackEntry entry = _fragmentManager.getBackStackEntryAt(i);
			final String transactionJson = entry.getName();
			final Transaction transaction = JsonUtils.fromJson(transactionJson, Transaction.class);
			Screen sourceScreen = transaction.getSourceScreen();
			if (DetailFragment.class.getName().equals(sourceScreen.getName()) && !TextUtils.isEmpty(sourceScreen.getGuid())) {
				count++;
			}
		}
		return count;
	}

	public void removeCyclesOfDetailFragments(String productId, String guid) {
		final BackStackEntry entry = findBackStackEntryForDetailFragmentBy(productId, guid);
		if (entry != null) {
			// Pops the matching entry together with every entry above it.
			_fragmentManager.popBackStack(entry.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	@Nullable
	private BackStackEntry findBackStackEntryForDetailFragmentBy(String productId, String guid) {
		final int backStackSize = _fragmentManager.getBackStackEntryCount();
		if (backStackSize > 0) {
			// Walks the stack from the top down, so the newest match is returned.
			for (int i = backStackSize - 1; i >= 0; i--) {
				final BackStackEntry backStackEntryAt = _fragmentManager.getBackStackEntryAt(i);
				final String transactionJson = backStackEntryAt.getName();
				final Transaction lastTransaction = JsonUtils.fromJson(transactionJson, Transaction.class);
				final Screen sourceScreen = lastTransaction.getSourceScreen();
				// A null guid and an empty guid count as the same on both sides; otherwise the
				// guids are compared through CommonUtils.equals, as the product id is.
				if (DetailFragment.class.getName().equals(sourceScreen.getName())
						&& CommonUtils.equals(sourceScreen.getProductId(), productId)
						&& ((TextUtils.isEmpty(sourceScreen.getGuid()) && TextUtils.isEmpty(guid)) || CommonUtils.equals(sourceScreen.getGuid(), guid))) {
					return backStackEntryAt;
				}
			}
		}
		return null;
	}

	public interface ITransactionListener {
		void onTransactionFailed(Throwable throwable);
	}
	
}
