/*
 * A confirmation dialog for a document. It receives the document id and a type code as arguments.
 * The Send SMS button starts InternetSaleSMSSendTask with the document id. The code field,
 * submitted by the give-invoice button or the Enter key, starts CheckInternetSaleTask with the id
 * and the typed code. Results come back through onTaskComplete, which shows a toast, calls the
 * listener's positive callback on a successful check, and hides the progress view that was shown
 * when the task started. The dialog never dismisses itself, so the owner of the listener must
 * close it.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.ui.custom.ProgressView;
import com.pelrero.websales.app.ui.tasks.document.CheckInternetSaleTask;
import com.pelrero.websales.app.ui.tasks.document.InternetSaleSMSSendTask;

public class DialogConfirmOnline extends BaseDialogFragment
    implements View.OnClickListener{

  public static final String TAG = DialogConfirmOnline.class.getSimpleName();


  /**
   * onPositiveResult fires only after a check task reports code 0, and onNegativeResult fires only
   * from the Close button; neither callback dismisses the dialog.
   */
  public interface OnDialogResultListener{
    void onPositiveResult();
    void onNegativeResult();
  }

  private static final String ARG_DOC_ID = "DocId";
  private static final String ARG_DOC_TYPE = "DocType";

  private String _docId;
  private DocumentType _docType;

  private OnDialogResultListener _dialogListener;

  private EditText _txtCodeInput;
  private ProgressView _progressView;


  public static DialogConfirmOnline newInstance(String docId, DocumentType docType){
    DialogConfirmOnline dialog = new DialogConfirmOnline();
    Bundle args = new Bundle();
    args.putString(ARG_DOC_ID, docId);
    // The type is stored as its integer code so it fits in the Bundle; onCreate turns it back with
    // DocumentType.get.
    args.putInt(ARG_DOC_TYPE, docType.getCode());
    dialog.setArguments(args);

    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);

    if (getArguments() != null){
      _docId = getArguments().getString(ARG_DOC_ID);
      _docType = DocumentType.get(getArguments().getInt(ARG_DOC_TYPE));

      // The arguments are cleared after reading and the fields are not written to saved state, so
      // a recreated instance finds no id and is dismissed by the check below.
      getArguments().clear();
    }

    // An empty id or a code that DocumentType.get cannot map closes the dialog at once;
    // onCreateView then returns null because the id is empty.
    if (TextUtils.isEmpty(_docId) || _docType == null){
      this.dismissAllowingStateLoss();
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){


    View v = null;

    if (!TextUtils.isEmpty(_docId)){

      getDialog().setTitle(R.string.dialog_confirm_online_title);

      v = inflater.inflate(R.layout.dialog_confirm_online, null);

      _txtCodeInput = (EditText)v.findViewById(R.id.txtCodeInput);
      _progressView = (ProgressView)v.findViewById(R.id.dialog_confirm_internet_sale);

      v.findViewById(R.id.btnClose).setOnClickListener(this);
      v.findViewById(R.id.btnGiveInvoice).setOnClickListener(this);
      v.findViewById(R.id.btnSendSMS).setOnClickListener(this);

      // Enter on key-down submits the code and consumes the event; any other key returns false so
      // the EditText still handles typing.
      _txtCodeInput.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

          boolean res = false;

          if (event.getAction() == KeyEvent.ACTION_DOWN
              && keyCode  == KeyEvent.KEYCODE_ENTER){
            sendCode();
            res = true;
          }

          return  res;
        }
      });

    }

    return  v;
  }



  public void setOnDialogResultListener(OnDialogResultListener dialogListener) {
    this._dialogListener = dialogListener;
  }

  /**
   * Task results are told apart by the sender TAG, and code 0 means success for both tasks.
   */
  @Override
  public void onTaskComplete(String sender, int code, String message, Object data){
    super.onTaskComplete(sender, code, message, data);

    // If the view or activity is gone, the dialog was closed or detached while the task ran, so no
    // UI is touched.
    if (getView() == null || getActivity() == null){
      return;
    }

    if (TextUtils.equals(sender, CheckInternetSaleTask.TAG)){
      // Проверка, есть ли код
      if (code == 0){
        Toast.makeText(getActivity(), R.string.dialog_confirm_online_key_ok, Toast.LENGTH_LONG)
            .show();

        if (_dialogListener != null){
          _dialogListener.onPositiveResult();
        }
      } else{
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        // After a failed check the field is emptied so the user types the code again.
        _txtCodeInput.setText("");
      }
    } else if (TextUtils.equals(sender, InternetSaleSMSSendTask.TAG)){
      // Отправлено смс
      if (code == 0){

        Toast.makeText(
            getActivity(),
            getString(R.string.dialog_confirm_online_sms_was_send),
            Toast.LENGTH_LONG)
            .show();
      }
      else{
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
      }
    }

    // The progress view is hidden for every sender, whether the result was a success or a failure.
    hideProgressView();
  }

  private void hideProgressView(){
    _progressView.setVisibility(View.GONE);
  }
  private void showProgressView(String message){
    _progressView.setVisibility(View.VISIBLE);
    _progressView.setText(message);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.btnClose:
        if (_dialogListener != null){
          _dialogListener.onNegativeResult();
        }
        break;

      case R.id.btnSendSMS:
        try {

          // Taps while an SMS task is still running are ignored, so only one SMS request is in
          // flight at a time.
          if (!_taskManager.isTaskRunning(InternetSaleSMSSendTask.TAG)){

            showProgressView(getString(R.string.dialog_confirm_online_sending_message));
            _taskManager.execute(new InternetSaleSMSSendTask(), new String[]{_docId});
          }

        } catch (Exception ex){
          Ln.e(TAG, "_btnSendSMS.setOnClickListener", ex);
        }
        break;

      case R.id.btnGiveInvoice:
        sendCode();
        break;

      default:
        break;
    }
  }

  private void sendCode(){
    try {

      // Fewer than four characters only shows an error. For example, "123" gives the toast, while
      // "1234" starts the check with {docId, "1234"}, unless a check is already running.
      if (_txtCodeInput.getText().length() < 4){
        Toast.makeText(
            getActivity(),
            getString(R.string.dialog_confirm_online_error_key),
            Toast.LENGTH_LONG)
            .show();

      } else if (!_taskManager.isTaskRunning(CheckInternetSaleTask.TAG)){

        showProgressView(getString(R.string.dialog_confirm_online_input_key));
        _taskManager.execute(new CheckInternetSaleTask(),
            new String[]{_docId, _txtCodeInput.getText().toString()});

      }

    }
    catch (Exception ex){
      Ln.e(TAG, "_btnSendSMS.setOnClickListener", ex);
    }
  }
}
