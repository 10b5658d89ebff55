/*
 * A dialog that edits a document comment. Its arguments are the document id, the type code and the
 * current comment, and these three are also written to saved state so they survive recreation.
 * Save, or the keyboard's Done action, calls saveChanges. That call closes the dialog when the
 * text is unchanged, or otherwise starts SaveCommentAsyncTask with the id, the type string and the
 * new text. While the task runs, onShowProgress swaps the content for a progress view and blocks
 * cancelling. When it finishes, the dialog closes and reports the new text on code 0, or shows a
 * toast and the negative callback on failure.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.ui.custom.ProgressView;
import com.pelrero.websales.app.ui.tasks.document.SaveCommentAsyncTask;

/**
 * Диалог редактирования комментария к документу
 */
public class DialogEditComment extends BaseDialogFragment
    implements View.OnClickListener
{

  public static final String TAG = DialogEditComment.class.getSimpleName();

  public interface OnDialogResultListener {
    /**
     * The data argument is the text typed in the editor, not anything the save task returns.
     */
    void onPositiveResult(int code, String message, String data);
    void onNegativeResult();

  }

  // region Constants

  private static final String ARG_DOC_ID = "DocId";

  private static final String ARG_COMMENT = "Comment";

  private static final String ARG_DOC_TYPE = "DocType";

  // endregion

  // region Fields

  private EditText _editor;

  private LinearLayout _contentView;

  private ProgressView _progressView;

  private OnDialogResultListener _onDialogResultListener;

  private String _docId;

  private String _comment;

  private DocumentType _docType;

  // endregion

  // region Constructors

  public static DialogEditComment newInstance(String docId, DocumentType docType, String comment){
    DialogEditComment dialog = new DialogEditComment();
    Bundle args = new Bundle();
    args.putString(ARG_DOC_ID, docId);
    args.putString(ARG_COMMENT, comment);
    args.putInt(ARG_DOC_TYPE, docType.getCode());

    dialog.setArguments(args);

    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);

    if (getArguments() != null){
      _docId = getArguments().getString(ARG_DOC_ID);
      _comment = getArguments().getString(ARG_COMMENT);
      _docType = DocumentType.get(getArguments().getInt(ARG_DOC_TYPE));

      // Because the arguments are cleared, a recreated instance gets its values only from the
      // saved state below.
      getArguments().clear();
    }

    if (savedInstanceState != null){
      _docId = savedInstanceState.getString(ARG_DOC_ID);
      _comment = savedInstanceState.getString(ARG_COMMENT);
      // getInt returns 0 for a missing key, so presence is checked instead of passing 0 through
      // DocumentType.get.
      if (savedInstanceState.containsKey(ARG_DOC_TYPE)){
        _docType = DocumentType.get(savedInstanceState.getInt(ARG_DOC_TYPE));
      }
    }

    if (TextUtils.isEmpty(_docId) || _docType == null){
      this.dismissAllowingStateLoss();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState){
    super.onSaveInstanceState(outState);
    outState.putString(ARG_DOC_ID, _docId);
    outState.putString(ARG_COMMENT, _comment);
    // A type is written only when non-null, which matches the containsKey check in onCreate.
    if (_docType != null){
      outState.putInt(ARG_DOC_TYPE, _docType.getCode());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

    View v = null;

    if (!TextUtils.isEmpty(_docId)
        && _docType != null)
    {

      getDialog().setTitle(R.string.dialog_edit_comment_title);

      v = inflater.inflate(R.layout.dialog_edit_comment, null);

      _progressView = (ProgressView) v.findViewById(R.id.dialog_edit_comment_progress);
      _contentView = (LinearLayout) v.findViewById(R.id.dialog_edit_comment_content);

      initEditor(v);

      v.findViewById(R.id.btnSave).setOnClickListener(this);
      v.findViewById(R.id.btnClose).setOnClickListener(this);
    }

    return v;
  }

  // endregion

  // region Private

  private void initEditor(View rootView) {
    _editor = (EditText)rootView.findViewById(R.id.dialog_edit_comment_editor);
    _editor.setText("");
    // An empty or null comment leaves the editor blank.
    if (!TextUtils.isEmpty(_comment)) {
      _editor.append(_comment);
    }
    _editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        boolean res = false;

        // Only the Done action saves and consumes the event; other actions return false and keep
        // their default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          saveChanges();
          res = true;
        }

        return res;
      }
    });
  }

  private void negativeResult() {
    if (_onDialogResultListener != null) {
      _onDialogResultListener.onNegativeResult();
    }
  }

  private void positiveResult(int code, String message, String data) {
    if (_onDialogResultListener != null) {
      _onDialogResultListener.onPositiveResult(code, message, data);
    }
  }

  private void saveChanges() {
    // A tap while a save is running is ignored.
    if (!_taskManager.isTaskRunning(SaveCommentAsyncTask.TAG)){
      String newComment = _editor.getText().toString();
      // Unchanged text closes the dialog without a task or callback. For example, an original
      // "abc" that is left as "abc" simply dismisses.
      if (TextUtils.equals(newComment, _comment)) {
        dismiss();
      } else {
        // The type is sent as its toString value here, while the arguments and saved state carry
        // its integer code.
        _taskManager.execute(new SaveCommentAsyncTask(),
            new String[]{_docId, _docType.toString(), newComment});
      }
    }
  }

  // endregion



  // region Public

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnClose:
        // Close dismisses without calling onNegativeResult.
        dismiss();
        break;
      case R.id.btnSave:
        saveChanges();
        break;
    }
  }

  @Override
  public void onShowProgress(String sender, boolean isShow){
    super.onShowProgress(sender, isShow);

    if (getActivity() == null || getView() == null){
      return;
    }

    if (isShow){
      // The dialog cannot be cancelled while a save is in progress, so back or an outside tap
      // cannot close it mid-request.
      this.setCancelable(false);
      _progressView.setVisibility(View.VISIBLE);
      _contentView.setVisibility(View.GONE);
    } else{
      this.setCancelable(true);
      _progressView.setVisibility(View.GONE);
      _contentView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onTaskComplete(String sender, int code, String message, Object data){
    super.onTaskComplete(sender, code, message, data);

    if (getView() == null || getActivity() == null){
      return;
    }

    if (TextUtils.equals(sender, SaveCommentAsyncTask.TAG)){
      // The editor field is still held after dismissing, so its text can be read and passed as
      // data.
      this.dismissAllowingStateLoss();
      String newComment = _editor.getText().toString();
      if (code == 0){
        positiveResult(code, message, newComment);
      } else{
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        negativeResult();
      }
    }
  }

  @Override
  public void onTaskCancelled(String sender){
    super.onTaskCancelled(sender);

    // Any cancelled task ends the dialog as a negative result.
    negativeResult();
    this.dismissAllowingStateLoss();
  }

  public void setOnDialogResultListener(OnDialogResultListener dialogListener) {
    this._onDialogResultListener = dialogListener;
  }


  // endregion
}
