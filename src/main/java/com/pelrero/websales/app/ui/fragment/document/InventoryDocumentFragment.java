/*
 * Runs one inventory document screen: it loads the document, shows it in tabbed pages, looks up
 * scanned or typed codes, and saves the document both on a timer and on demand. The "type"
 * argument picks the load path. An id fetches the document, stores it locally and then posts an
 * UpdateEvent; a new document is loaded from local storage and posts the event directly.
 * Background tasks report back through onTaskComplete, which tells them apart by sender tag.
 * onEvent then works out whether the document may be edited, starts the autosave timer and
 * rebuilds the menu. Pages and this fragment exchange RefreshList and UpdateEvent messages over
 * the injected EventBus.
 */
package com.pelrero.websales.app.ui.fragment.document;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.StatusPlayer;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.db.TableInventoryDocument;
import com.pelrero.websales.app.core.db.TableInventoryLines;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.utils.CommonUtils;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.utils.IExecutableNonQuery;
import com.pelrero.websales.app.core.views.documents.InventoryDocument;
import com.pelrero.websales.app.core.views.documents.InventoryLine;
import com.pelrero.websales.app.ui.BarcodeTextWatcher;
import com.pelrero.websales.app.ui.adapter.InventoryDocumentPageAdapter;
import com.pelrero.websales.app.ui.bus.document.inventory.RefreshList;
import com.pelrero.websales.app.ui.bus.document.inventory.UpdateEvent;
import com.pelrero.websales.app.ui.dialog.DialogConfirm;
import com.pelrero.websales.app.ui.dialog.DialogEditComment;
import com.pelrero.websales.app.ui.dialog.DialogInventoryList;
import com.pelrero.websales.app.ui.dialog.DialogPrintInventoryDocument;
import com.pelrero.websales.app.ui.dialog.DialogScannerMode;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.IBarcodeListener;
import com.pelrero.websales.app.ui.fragment.IFragmentTitle;
import com.pelrero.websales.app.ui.fragment.ToolsFragment;
import com.pelrero.websales.app.ui.tasks.document.ClearActualAmountTask;
import com.pelrero.websales.app.ui.tasks.document.GetInventoryDocumentTask;
import com.pelrero.websales.app.ui.tasks.document.InventoryAutosaveTask;
import com.pelrero.websales.app.ui.tasks.document.LocalLoaderInventoryTask;
import com.pelrero.websales.app.ui.tasks.document.LocalSaveInventoryDocumentTask;
import com.pelrero.websales.app.ui.tasks.document.SaveInventoryDocumentTask;
import com.pelrero.websales.app.ui.tasks.document.SearchInventoryProductsTask;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InventoryDocumentFragment extends BaseFragment implements IFragmentTitle, IBarcodeListener {
  public static final String TAG = InventoryDocumentFragment.class.getSimpleName();
  /**
   * Argument values: "type" holds either "doc", meaning load the local document, or "id", meaning
   * fetch the document whose id is stored under "docId".
   */
  private static final String ARG_TYPE_DOCUMENT = "doc";
  private static final String ARG_TYPE = "type";
  private static final String ARG_TYPE_ID = "id";
  private static final String ARG_DOC_ID = "docId";
  /**
   * Action and extra key of the broadcast that onCreateView listens for; its code string goes into
   * the same product search as a typed or scanned code.
   */
  public static final String CODE_RESULT = "CODE_RESULT";
	public static final String ACTION_CODE_SEARCH = "SEARCH_CODE";
  protected Menu _menu;
  InventoryDocumentPageAdapter adapter;
  /**
   * Scanner settings are static, so a choice made in selectScannerMode carries over to later
   * instances of this fragment in the same process.
   */
  private static boolean _multiScanner = false;
  private static long _delay = 3000;
  @Inject
  EventBus _bus;
  /**
   * Holds the matching lines from the last search that found more than one product, so the choice
   * dialog can list them.
   */
  private List<InventoryLine> _history = new ArrayList<InventoryLine>();
  /**
   * Set by onBarcodeScan, which is the IBarcodeListener path. When true, a search with several
   * matches opens the choice dialog at once. Otherwise the dialog waits for the scanner to return
   * the SHOW_RESULT_DIALOG command.
   */
  private boolean _otgEnabled = false;
  /**
   * The autosave delay in milliseconds: one minute between one autosave and the next.
   */
  private static final int AUTO_SAVE_TIME_LIMIT = 60000;
  /**
   * Static flag that the autosave timer chain has started. The lifecycle callbacks and onEvent
   * check it so they do not start a second chain.
   */
  private static boolean _autoSaveOn = false;
	BroadcastReceiver _br;
  /**
   * True only when the loaded document is neither posted nor marked and belongs to the current
   * branch. It chooses which menu is built and whether autosave runs.
   */
  private boolean _canChanged = false;
	private StatusPlayer _player;
  /**
   * Static, so the loaded document outlives this fragment instance and is shared by every
   * instance.
   */
  private static InventoryDocument _document;

  /**
   * Используйте данный метод для создания фрагмента, характерно для создания документа
   * @return A new instance of fragment InventoryDocumentFragment.
   */
  public static InventoryDocumentFragment newInstance() {
    InventoryDocumentFragment fragment = new InventoryDocumentFragment();
    Bundle args = new Bundle();
    args.putString(ARG_TYPE, ARG_TYPE_DOCUMENT);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Используйте данный метод для создания фрагмента, характерно для открытия документа
   * @param docId - идентификатор документа
   * @return A new instance of fragment InventoryDocumentFragment.
   */
  public static InventoryDocumentFragment newInstance(String docId) {
    InventoryDocumentFragment fragment = new InventoryDocumentFragment();
    Bundle args = new Bundle();
    args.putString(ARG_TYPE, ARG_TYPE_ID);
    args.putString(ARG_DOC_ID, docId);
    fragment.setArguments(args);
    return fragment;
  }

  public InventoryDocumentFragment() {
  }

  @Override
  public void onDestroy() {
    // Balances the register call in onCreate.
    if (_bus != null) {
      _bus.unregister(this);
    }
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    if (_br != null) {
      // Balances the registration made in onCreateView. Clearing the field stops a second
      // unregister call.
      getActivity().unregisterReceiver(_br);
      _br = null;
    }
    super.onDestroyView();
  }

  @Override
  public CharSequence getTitle() {
    return getString(R.string.inventory_title);
  }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container nothing is inflated and no receiver is registered, so onDestroyView
		// has nothing to release.
		if (container == null) {
			return null;
		} else {
			IntentFilter intentFilter = new IntentFilter(ACTION_CODE_SEARCH);
			_br = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String code = intent.getStringExtra(CODE_RESULT);
					searchFromServer(code);
				}
			};
			// A broadcast carrying a code under CODE_RESULT starts a server search for it. The
			// receiver stays registered until onDestroyView.
			getActivity().registerReceiver(_br, intentFilter);
			View v = inflater.inflate(R.layout.fragment_inventory_document, container, false);
			ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
			PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
			v.requestFocus();
			adapter = new InventoryDocumentPageAdapter(getActivity(), getChildFragmentManager(), _bus);
			pager.setAdapter(adapter);
			pager.setCurrentItem(InventoryDocumentPageAdapter.PRODUCTS_TAB);
			// A limit of 2 keeps the neighbouring pages alive, so they stay registered to hear bus
			// events while off screen.
			pager.setOffscreenPageLimit(2);
			tabs.setViewPager(pager);
			switch (getArguments().getString(ARG_TYPE)) {
				case ARG_TYPE_ID: {
					String docId = getArguments().getString(ARG_DOC_ID);
					if (!TextUtils.isEmpty(docId)) {
						// Each load task runs only if one with the same tag is not already
						// running, so recreating the view does not start a duplicate load.
						if (!_taskManager.isTaskRunning(GetInventoryDocumentTask.TAG)) {
							_taskManager.execute(new GetInventoryDocumentTask(), docId);
						}
					}
					break;
				}
				case ARG_TYPE_DOCUMENT:
					if (!_taskManager.isTaskRunning(LocalLoaderInventoryTask.TAG)) {
						_taskManager.execute(new LocalLoaderInventoryTask());
					}
					break;
			}
			return v;
		}
	}

  @Subscribe
  public void onEvent(UpdateEvent event) {
    // For example, a document from another branch gives false even when it is neither posted nor
    // marked, so the read-only menu is shown.
    _canChanged = !_document.isPosted() &&
            !_document.isMarked() &&
            TextUtils.equals(_document.getBranchId(), App.current().getBranch().getId());
    // The first UpdateEvent after loading starts the autosave chain if the document is editable;
    // later events skip this step.
    if (!_autoSaveOn) {
      autoSaveDocument();
    }
    // Rebuilds the menu only when onCreateOptionsMenu has already stored one, so the menu matches
    // the new edit state.
    if (_menu != null) {
      getActivity().invalidateOptionsMenu();
      makeMenu(getActivity().getMenuInflater());
    }
  }

  private void searchFromServer(String code) {
  	if (_taskManager != null) {
			// A code that arrives while a search is still running is dropped. With no document
			// loaded, the search is sent with an empty document id.
			if(!_taskManager.isTaskRunning(SearchInventoryProductsTask.TAG)) {
				_taskManager.executeOnExecutor(
						new SearchInventoryProductsTask(),
						(_document == null) ? "" : _document.getDocId(), code);
			}
		}
  }

	private void sendSearchResult(int result) {
		// The result code sent to listeners of "AUDIO_ACTION": 0 means one match, 1 several
		// matches, 2 no match or an error. The same codes go to the StatusPlayer.
		Intent i = new Intent("AUDIO_ACTION");
		i.putExtra("AUDIO_TYPE", result);
		getActivity().sendBroadcast(i);
	}

  private void updateList(final InventoryLine line) {
    // Writes the chosen line into the document through the database helper; the pages reload it
    // when RefreshList is posted.
    Db.execute(getActivity().getApplicationContext(), new IExecutableNonQuery() {
      @Override
      public void execute(DatabaseHelper helper) {
        _document.updateLine(helper, line);
      }
    });
  }

  @Override
  public void onTaskComplete(String sender, int code, String message, Object data) {
    super.onTaskComplete(sender, code, message, data);
    // Results that arrive after the fragment has lost its activity or view are ignored.
    if (getActivity() != null && getView() != null) {
      if (TextUtils.equals(sender, GetInventoryDocumentTask.TAG)) {
        if (code == 0) { // всё ок
          // A fetched document is first stored locally. The UpdateEvent is posted only when
          // LocalSaveInventoryDocumentTask finishes.
          _document = (InventoryDocument) data;
          if (_document != null) {
						if(!_taskManager.isTaskRunning(LocalSaveInventoryDocumentTask.TAG))
							_taskManager.execute(new LocalSaveInventoryDocumentTask(), _document);
          }
        } else {
          Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
          goBack();
        }
      } else if (TextUtils.equals(sender, LocalLoaderInventoryTask.TAG)) {
        if (code == 0) {
          _document = (InventoryDocument) data;
          post(new UpdateEvent(_document));
        } else {
          Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
          goBack();
        }
			} else if (TextUtils.equals(sender, SearchInventoryProductsTask.TAG)) {
				if (code == 0) {
					InventoryDocument document = (InventoryDocument) data;
					// The count picks the outcome. For example, three lines give sound and
					// broadcast code 1, and the lines are stored for the choice dialog instead of
					// being written to the document.
					int count = document.getLines().size();
					if (count == 0) {
						sendSearchResult(2);
						_player.play(2);
					} else if (count == 1) {
						_player.play(0);
						updateList(document.getLines().get(0));
						sendSearchResult(0);
					} else {
						_player.play(1);
						sendSearchResult(1);
						_history.clear();
						_history = document.getLines();
						// Only an external scanner opens the dialog here; a camera scan opens it
						// later in onActivityResult.
						if (_otgEnabled) {
							showAnyResultDialog();
						}
					}
				} else {
					_player.play(2);
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					sendSearchResult(2);
				}
				// Every search outcome, error included, refreshes the pages and closes the
				// progress dialog that a typed or external-scanner search opened.
				post(new RefreshList());
				hideProgressDialog();
      } else if (TextUtils.equals(sender, SaveInventoryDocumentTask.TAG)) {
        if (code == 0) {
          // A successful manual save clears the changed flag, so closing the document afterwards
          // does not ask for confirmation.
          Db.execute(getActivity(), new IExecutableNonQuery() {
            @Override
            public void execute(DatabaseHelper dbHelper) {
              _document.setWasChanged(dbHelper, false);
            }
          });
          Toast.makeText(getActivity(), getString(R.string.inventory_was_saved), Toast.LENGTH_LONG).show();
        } else {
          Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
        hideProgressDialog();
      } else if (TextUtils.equals(sender, ClearActualAmountTask.TAG)) {
        if (code == 0) {//Всё ок
          post(new RefreshList());
        } else {//Произошла ошибка
          Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
        hideProgressDialog();
      } else if (TextUtils.equals(sender, InventoryAutosaveTask.TAG)) {
        // Each autosave completion, whether it succeeded or failed, arms the next timer, provided
        // the document is still editable.
        autoSaveDocument();
        if (code == 0) {
          Db.execute(getActivity().getApplicationContext(), new IExecutableNonQuery() {
            @Override
            public void execute(DatabaseHelper dbHelper) {
              _document.setWasChanged(dbHelper, false);
            }
          });
        }
      } else if (TextUtils.equals(sender, LocalSaveInventoryDocumentTask.TAG)) {
				if (code == 0) {
					post(new UpdateEvent(_document));
				}
			}
    }
  }

  private void goBack() {
    interact(FragmentAction.REPLACE, ToolsFragment.newInstance(), ToolsFragment.TAG);
  }

  /**
   * Deletes every local inventory line and document row. It is called only when the document is
   * closed, just before the screen is replaced by the tools screen.
   */
  private void clearAllTables() {
    Db.execute(getActivity().getApplicationContext(), new IExecutableNonQuery() {
      @Override
      public void execute(DatabaseHelper dbHelper) {
        TableInventoryLines.clear(dbHelper);
        TableInventoryDocument.Clear(dbHelper);
      }
    });
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    _menu = menu;
    if (_menu != null) {
      makeMenu(inflater);
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  private void makeMenu(MenuInflater inflater) {
    // An editable document gets the full menu with the search action; any other document gets the
    // restricted one.
    if (_canChanged) {
      inflater.inflate(R.menu.inventory, _menu);
      setActionSearch(_menu);
    } else {
      inflater.inflate(R.menu.inventory_block_edit, _menu);
    }
  }

  private void setActionSearch(final Menu menu) {
    SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
    final MenuItem searchItem = menu.findItem(R.id.menu_search);
    final SearchView search = (SearchView) MenuItemCompat.getActionView(searchItem);
    search.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
    search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // An empty query does nothing. Any other query collapses the search box, shows progress
        // and starts the server search.
        if (query.length() > 0) {
          searchItem.collapseActionView();
          showProgressDialog(getString(R.string.action_barcode_scanning), getString(R.string.do_search));
          searchFromServer(query);
        }
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Typed text that fails the barcode pattern is replaced by its filtered form, without
        // submitting it.
        if (!BarcodeTextWatcher.matches(newText)) {
          String result = BarcodeTextWatcher.filter(newText);
          search.setQuery(result, false);
        }
        return true;
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Close and clear fall through to return false, while the other handled items return true.
      case R.id.action_document_close:
        closeDocument();
        break;
      case R.id.action_document_save:
        saveDocument();
        return true;
      case R.id.action_document_clear:
        clearDocument();
        break;
      case R.id.action_document_scanner_mode:
        selectScannerMode();
        return true;
      case R.id.menu_barcode:
        new IntentIntegrator(this, App.current().getPortraitOrientation(), _multiScanner, _delay).initiateScan();
        return true;
      case R.id.action_document_edit_comment:
        editComment(_document == null ? null : _document.getDocId(), DocumentType.INVENTORY);
        return true;
      case R.id.action_document_print:
        print();
        return true;
    }
    return false;

  }

  private void closeDocument() {
    if (_document == null) {
      clearAllTables();
      goBack();
    } else {
      // Unsaved changes require confirmation before the local tables are wiped. With no changes,
      // or no document, the tables are wiped straight away.
      if (_document.getWasChanged()) {
        //Постим вопрос о подтверждении
        DialogConfirm dialog = DialogConfirm.newInstance(getString(R.string.warning),
                getString(R.string.close_inventory_document));
        dialog.setOnDialogResultListener(new DialogConfirm.OnDialogResultListener() {
          @Override
          public void onPositiveResult() {
            clearAllTables();
            goBack();
          }

          @Override
          public void onNegativeResult() {
            //do nothing
          }
        });
        dialog.show(getFragmentManager(), DialogConfirm.TAG);
      } else {
        clearAllTables();
        goBack();
      }
    }
  }

  private void clearDocument() {
    DialogConfirm dialog = DialogConfirm.newInstance(getString(R.string.warning),
            getString(R.string.clear_actual_amount_text));
    dialog.setOnDialogResultListener(new DialogConfirm.OnDialogResultListener() {
      @Override
      public void onPositiveResult() {
        // Confirming the dialog does nothing while a clear is already running.
        if (!_taskManager.isTaskRunning(ClearActualAmountTask.TAG)) {
          showProgressDialog(getString(R.string.saving), getString(R.string.save_change));
          _taskManager.execute(new ClearActualAmountTask(), _document);
        }
      }

      @Override
      public void onNegativeResult() {
        //do nothing
      }
    });
    dialog.show(getFragmentManager(), DialogConfirm.TAG);
  }

  private void selectScannerMode() {
    DialogScannerMode dialog = DialogScannerMode.newInstance(_multiScanner, _delay);
    dialog.setOnDialogResultListener(new DialogScannerMode.OnDialogResultListener() {
      @Override
      public void positiverResult(boolean multiScanner, long delay) {
        // The chosen mode and delay are stored in the static fields. They are passed to every
        // later IntentIntegrator scan.
        _multiScanner = multiScanner;
        _delay = delay;
      }

      @Override
      public void negativeResult() {
      }
    });
    dialog.show(getFragmentManager(), DialogScannerMode.TAG);
  }

  private void saveDocument() {
    // A save request made while a save is already running is ignored, and no second progress
    // dialog is shown.
    if (!_taskManager.isTaskRunning(SaveInventoryDocumentTask.TAG)) {
      showProgressDialog(getString(R.string.saving), getString(R.string.saving_document));
      _taskManager.execute(new SaveInventoryDocumentTask(), _document);
    }
  }

  private void print() {
    DialogPrintInventoryDocument dialog = DialogPrintInventoryDocument.newInstance(_document);
    dialog.show(getFragmentManager(), DialogPrintInventoryDocument.TAG);
  }

  private void showAnyResultDialog() {
    // Both dialog outcomes empty the history. An external-scanner session just ends. In
    // multi-scanner mode the camera scan restarts, so scanning goes on without a menu tap.
    DialogInventoryList dialog = DialogInventoryList.newInstance(_history);
    final InventoryDocumentFragment fragment = this;
    dialog.setOnResultDialogListener(new DialogInventoryList.OnResultDialog() {
      @Override
      public void NegativeResult() {
        _history.clear();
        if (_otgEnabled) {
          _otgEnabled = false;
        } else if (_multiScanner) {
          new IntentIntegrator(fragment, App.current().getPortraitOrientation(), _multiScanner, _delay).initiateScan();
        }
      }

      @Override
      public void PositiveResult(InventoryLine line) {
        updateList(line);
        _history.clear();
        post(new RefreshList());
        if (_otgEnabled) {
          _otgEnabled = false;
        } else if (_multiScanner) {
          new IntentIntegrator(fragment, App.current().getPortraitOrientation(), _multiScanner, _delay).initiateScan();
        }
      }
    });
    // Allows state loss because the dialog may be shown from a task callback or activity result
    // after state has been saved.
    dialog.showAllowingStateLoss(getFragmentManager(), DialogInventoryList.TAG);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection must run before the bus is registered further down, because _bus is null until
    // then.
    CommonUtils.getAppComponent(getActivity()).inject(this);
	  _player = new StatusPlayer(getActivity());
    setHasOptionsMenu(true);
    // Until onEvent has set _canChanged, it is false in a new instance, so this call does nothing.
    if (!_autoSaveOn) {
      autoSaveDocument();
    }
    _bus.register(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    post(new RefreshList());
    // Both resume and start restart autosave only when a document exists and no timer chain is
    // active.
    if (_document != null &&
            !_autoSaveOn) {
      autoSaveDocument();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (_document != null &&
            !_autoSaveOn) {
      autoSaveDocument();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a scanner result carrying the SHOW_RESULT_DIALOG command opens the choice dialog from
    // the stored history.
    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
    if (result != null) {
      String cmd = result.getCmd();
      if (TextUtils.equals(cmd, "SHOW_RESULT_DIALOG")) {
        showAnyResultDialog();
      }
    }
  }

  private void autoSaveDocument() {
    if (_canChanged) {
      _autoSaveOn = true;
      // Because the tick interval equals the total time, the timer works as a single one-minute
      // delay; onTick does no work.
      final CountDownTimer timer = new CountDownTimer(AUTO_SAVE_TIME_LIMIT, AUTO_SAVE_TIME_LIMIT) {

        @Override
        public void onTick(long millisUntilFinished) {
          //do nothing
        }

        @Override
        public void onFinish() {
          if (_autoSaveOn) {
            // Without a task manager the chain stops and the flag is cleared, so a later lifecycle
            // call can start it again.
            if (_taskManager == null) {
              _autoSaveOn = false;
            } else {
              if (!_taskManager.isTaskRunning(InventoryAutosaveTask.TAG)) {
                _taskManager.execute(new InventoryAutosaveTask());
              } else {
                _taskManager.cancelTask(InventoryAutosaveTask.TAG);
                _taskManager.execute(new InventoryAutosaveTask());
              }
            }
          }
        }
      };
      timer.start();
    }
  }

  private void editComment(String docId, DocumentType documentType) {
    // Editing a comment needs a loaded document; until one is loaded the user is told to try
    // again.
    if (_document == null) {
      Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_SHORT).show();
    } else {
      DialogEditComment dialog = DialogEditComment.newInstance(docId, documentType, _document.getComment());
      dialog.setOnDialogResultListener(new DialogEditComment.OnDialogResultListener() {
        @Override
        public void onPositiveResult(int code, String message,
                                     final String data) {
          if (code == 0) {
            Db.execute(getActivity().getApplicationContext(), new IExecutableNonQuery() {

              @Override
              public void execute(DatabaseHelper helper) {
                _document.setComment(helper, data);
              }
            });
            // Posting the event rebuilds the edit state and menu after the new comment is stored.
            post(new UpdateEvent(_document));
          } else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
          }
        }

        @Override
        public void onNegativeResult() {
          //do nothing
        }
      });
      dialog.show(getFragmentManager(), DialogEditComment.TAG);
    }
  }

  private void post(Object object) {
    if (_bus != null) {
      _bus.post(object);
    }
  }

  @Override
  public void onBarcodeScan(String barcode) {
    // The progress dialog is shown only while the fragment is attached. The search and the
    // external-scanner flag are set in any case.
    if (isAdded()) {
      showProgressDialog(getString(R.string.action_barcode_scanning), getString(R.string.do_search));
    }
    _otgEnabled = true;
    searchFromServer(barcode);
  }
}
