// Stand-in for the camera barcode scanner (a device): this activity reads no camera. It takes the
// code to "scan" from the intent extra EXTRA_CODE, or typed into its text field and confirmed
// with Done/Enter, and answers as the scanner does (see IntentIntegrator).
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Plain form: returns the code as the result (IntentIntegrator.EXTRA_RESULT). Search form: sends
 * each code as the broadcast ACTION_SEARCH_CODE with EXTRA_CODE_RESULT and waits for the screen's
 * ACTION_AUDIO answer (EXTRA_AUDIO_TYPE 0 found, 1 several found, 2 not found). Several found
 * ends the scan with the command CMD_SHOW_RESULT_DIALOG; otherwise a single scan ends on the
 * answer with no contents (the code went by broadcast). A multi scan takes the next code after
 * the delay.
 */
public class CaptureActivity extends Activity {

    public static final String EXTRA_CODE = "CODE";
    public static final String ACTION_SEARCH_CODE = "SEARCH_CODE";
    public static final String EXTRA_CODE_RESULT = "CODE_RESULT";
    public static final String ACTION_AUDIO = "AUDIO_ACTION";
    public static final String EXTRA_AUDIO_TYPE = "AUDIO_TYPE";
    public static final String CMD_SHOW_RESULT_DIALOG = "SHOW_RESULT_DIALOG";

    private static final int AUDIO_SEVERAL_FOUND = 1;

    private final Handler _handler = new Handler();
    private boolean _multiScan;
    private boolean _search;
    private long _delay;
    private TextView _status;
    private EditText _input;
    private BroadcastReceiver _receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        _multiScan = intent.getBooleanExtra(IntentIntegrator.EXTRA_MULTI_SCAN, false);
        _search = intent.getBooleanExtra(IntentIntegrator.EXTRA_SEARCH, false);
        _delay = intent.getLongExtra(IntentIntegrator.EXTRA_DELAY, 0);
        setRequestedOrientation(intent.getBooleanExtra(IntentIntegrator.EXTRA_PORTRAIT, true)
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        _status = new TextView(this);
        _input = new EditText(this);
        _input.setSingleLine(true);
        _input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        _input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String code = v.getText().toString().trim();
                if (code.length() > 0) {
                    v.setText(null);
                    scan(code);
                }
                return true;
            }
        });
        layout.addView(_status);
        layout.addView(_input);
        setContentView(layout);

        if (_search) {
            _receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent answer) {
                    onAnswer(answer.getIntExtra(EXTRA_AUDIO_TYPE, 2));
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_AUDIO);
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(_receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(_receiver, filter);
            }
        }

        String code = intent.getStringExtra(EXTRA_CODE);
        if (code != null) {
            scan(code);
        }
    }

    @Override
    protected void onDestroy() {
        _handler.removeCallbacksAndMessages(null);
        if (_receiver != null) {
            unregisterReceiver(_receiver);
        }
        super.onDestroy();
    }

    private void scan(String code) {
        if (!_search) {
            setResult(RESULT_OK, new Intent().putExtra(IntentIntegrator.EXTRA_RESULT, code));
            finish();
            return;
        }
        _input.setEnabled(false);
        _status.setText(code);
        sendBroadcast(new Intent(ACTION_SEARCH_CODE).putExtra(EXTRA_CODE_RESULT, code));
        // A multi scan takes the next code after the delay, answered or not.
        if (_multiScan) {
            _handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    _input.setEnabled(true);
                }
            }, _delay);
        }
    }

    private void onAnswer(int type) {
        if (type == AUDIO_SEVERAL_FOUND) {
            setResult(RESULT_OK, new Intent().putExtra(IntentIntegrator.EXTRA_CMD, CMD_SHOW_RESULT_DIALOG));
            finish();
        } else if (!_multiScan) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
