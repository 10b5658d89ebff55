/*
 * Lets the user enter or scan a serial number for each item in a list and checks each entry
 * against its validation type. Typed text is written back through a TextWatcher to both a
 * position-indexed copy and the SerialNumber itself, keyed by the position the row currently holds
 * in ViewHolder.ref. Validation runs only from setScanningResult or isValidAll, which record
 * per-position error messages; setValidation shows those messages when a row is bound. Scanning is
 * started through an OnScanningListener, which receives the row's ViewHolder and hands it back
 * with the barcode.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.views.SerialNumber;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SerialNumbersListAdapter extends BaseAdapter {
    /**
     * Codes compared against SerialNumber.getValidationType(). Any other value gets the unknown
     * hint and passes validation once the generic checks pass.
     */
    private static final int SN_1415 = 1;
    private static final int SN_C_11 = 3;
    private static final int SN_R_11 = 2;
    private static final int IMEI = 0;
    private static final int UNMASKED = 4;

    private final LayoutInflater _inflater;
    private final Context _context;

    private final List<SerialNumber> _serials;

    /**
     * Entered text per position, seeded from each serial's current value; it is created only when
     * the list is non-empty.
     */
    private SparseArray<String> _serialsFromEditor;

    /**
     * Error message per position. The presence of a key is what marks that row invalid in
     * setValidation.
     */
    private SparseArray<String> _validationMessages;

    private OnScanningListener _scanningListener;

    public SerialNumbersListAdapter(Context context, List<SerialNumber> serials) {
        _inflater = LayoutInflater.from(context);
        _context = context;
        _serials = serials;

        // With an empty or null list this map stays null. With a count of zero no row is bound, so
        // the watcher never writes to it.
        if (getCount() > 0) {
            _serialsFromEditor = new SparseArray<String>(getCount());
            for (int i = 0; i < serials.size(); i++) {
                _serialsFromEditor.put(i, serials.get(i).getSn());
            }
        }

        _validationMessages = new SparseArray<String>(getCount());
    }

    @Override
    public int getCount() {
        return (_serials == null) ? 0 : _serials.size();
    }

    @Override
    public Object getItem(int position) {
        return _serials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.dialog_serial_numbers_row, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView)convertView.findViewById(R.id.dialog_serial_numbers_row_name);
            viewHolder.sn = (EditText)convertView.findViewById(R.id.dialog_serial_numbers_row_sn);
            viewHolder.barcode = (ImageView)convertView.findViewById(R.id.dialog_serial_numbers_row_barcode);
            viewHolder.validationMessage = (TextView)convertView.findViewById(R.id.dialog_serial_numbers_row_validation_message);

            // The listeners are attached once per inflated row and read vh.ref when they fire, so
            // after recycling they write to whichever position the row now shows.
            final ViewHolder vh = viewHolder;
            viewHolder.sn.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Values are trimmed before storing, so "  ABC-1 " is kept as "ABC-1".
                    _serialsFromEditor.put(vh.ref, s.toString().trim());
                    _serials.get(vh.ref).setSn(s.toString().trim());
                }
            });

            viewHolder.barcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(_scanningListener != null) {
                        _scanningListener.onBeginScanning(vh);
                    }
                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final SerialNumber row = _serials.get(position);

        // ref must be set before the setText call below. setText fires the watcher, which has to
        // write the restored text back to this position rather than to the row's previous one.
        viewHolder.ref = position;
        viewHolder.name.setText(row.getProductName());
        viewHolder.sn.setText(_serialsFromEditor.get(position));
        // setHint receives the string resource id returned by getValidationType.
        viewHolder.sn.setHint(getValidationType(row.getValidationType()));
        setValidation(viewHolder);

        return convertView;
    }

    /**
     * Maps a validation type to a hint string resource: four types share the serial-number hint,
     * IMEI has its own, and anything else gets the unknown-type hint.
     */
    private int getValidationType(int type) {
        if(type == SN_1415 || type == SN_C_11 || type == SN_R_11 || type == UNMASKED) {
            return R.string.dialog_serial_numbers_row_sn_hint;
        } else if(type == IMEI) {
            return R.string.dialog_serial_numbers_row_imei_hint;
        } else {
            return R.string.dialog_serial_numbers_row_unknown_hint; // неизвестный тип валидации
        }
    }

    /**
     * setText also fires the row's watcher, which stores the barcode for viewHolder.ref. The value
     * is then validated and the message area refreshed right away.
     */
    public void setScanningResult(ViewHolder viewHolder, String barcode) {
        viewHolder.sn.setText(barcode);
        isValidSerialNumber(viewHolder.ref, barcode);
        setValidation(viewHolder);
    }

    /**
     * Uses &= rather than returning early so every position is validated and gets its message
     * updated. Visible rows show the new messages only when they are next bound. An empty or null
     * list counts as valid.
     */
    public boolean isValidAll() {
        if(_serials == null || _serials.size() == 0) {
            return true;
        }

        boolean result = true;
        for (int i = 0; i < _serials.size(); i++) {
            final SerialNumber serial = _serials.get(i);
            result &= isValidSerialNumber(i, serial.getSn());
        }

        return result;
    }

    /**
     * Checks run in this order: empty, any character other than a letter, digit or hyphen, a
     * 13-character value starting with "880", then the type-specific rule. The first failure
     * stores its message and returns false, and passing every check removes any earlier message.
     * For example, "8801234567890" fails as an EAN before its type is considered, and "AB 12"
     * fails on the space.
     */
    private boolean isValidSerialNumber(int position, String val) {
        final int type = _serials.get(position).getValidationType();

        if (val.length() == 0) {
            _validationMessages.put(position, _context.getResources().getString(R.string.dialog_serial_numbers_validation_empty));
            Ln.d("isValidSerialNumber", "empty");
            return false;
        }

        Pattern pattern = Pattern.compile("[^a-zA-Z0-9-]", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        Matcher match = pattern.matcher(val);
        if (match.find()) {
            _validationMessages.put(position, _context.getResources().getString(R.string.dialog_serial_numbers_validation_has_invalid_chars));
            Ln.d("isValidSerialNumber", "has invalid chars");
            return false;
        }

        if ((val.length() == 13) && (val.indexOf("880") == 0)) {
            _validationMessages.put(position, _context.getResources().getString(R.string.dialog_serial_numbers_validation_ean_detected));
            Ln.d("validateSn1415", "%s -> false, is EAN", val);
            return false;
        }

        boolean result = true;
        switch (type) {
            case UNMASKED:
                if(!isValidUnmasked(val)) {
                    _validationMessages.put(position, _context.getResources().getString(R.string.dialog_serial_numbers_validation_unmasked_invalid));
                    result = false;
                }
                break;
            case SN_C_11:
                if(!isValidSnC11(val)) {
                    _validationMessages.put(position, _context.getResources().getString(R.string.dialog_serial_numbers_validation_c11_invalid));
                    result = false;
                }
                break;
            case SN_R_11:
                if(!isValidSnR11(val)) {
                    _validationMessages.put(position, _context.getResources().getString(R.string.dialog_serial_numbers_validation_r11_invalid));
                    result = false;
                }
                break;
            case SN_1415:
                if (!isValidSn1415(val)) {
                    _validationMessages.put(position, _context.getResources().getString(R.string.dialog_serial_numbers_validation_sn1415_invalid));
                    result = false;
                }
                break;
            case IMEI:
                if (!isValidIMEI(val)) {
                    _validationMessages.put(position, _context.getResources().getString(R.string.dialog_serial_numbers_validation_imei_invalid));
                    result = false;
                }
                break;
            default:
                break;
        }

        // Unknown types fall through the switch with result still true, so they pass once the
        // generic checks do.
        if(result) {
            _validationMessages.remove(position);
        }
        return result;
    }

    /**
     * Invalid rows show their message and the invalid text colour. Valid rows clear and hide the
     * message and use the valid colour, which recycled rows need.
     */
    private void setValidation(ViewHolder viewHolder) {
        if(_validationMessages.indexOfKey(viewHolder.ref) >= 0) { // Если сообщение об ошибке есть содержит сообщение с ошибкой и показываемся
            viewHolder.validationMessage.setText(_validationMessages.get(viewHolder.ref));
            viewHolder.validationMessage.setVisibility(View.VISIBLE);
            viewHolder.sn.setTextColor(viewHolder.sn.getResources().getColor(R.color.validation_invalid_edit_text));
        } else { // иначе убираемся вообще
            viewHolder.validationMessage.setText(null);
            viewHolder.validationMessage.setVisibility(View.GONE);
            viewHolder.sn.setTextColor(viewHolder.sn.getResources().getColor(R.color.validation_valid_edit_text));
        }
    }

    /**
     * Accepts any value of exactly 14 or 15 characters.
     */
    private boolean isValidSn1415(String value) {
        if (value.length() == 14 || value.length() == 15) {
            Ln.d("validateSn1415", "%s -> true", value);
            return true;
        } else {
            Ln.d("validateSn1415", "%s -> false", value);
            return false;
        }
    }

    /**
     * This method and isValidSnC11 accept exactly 11 characters starting with an uppercase R or C
     * respectively. indexOf is case-sensitive, so a lowercase first letter fails.
     */
    private boolean isValidSnR11(String value) {
        if (!(value.length() == 11 && value.indexOf("R") == 0)) {
            Ln.d("validateSnR11", "%s -> false", value);
            return false;
        }
        return true;
    }

    private boolean isValidSnC11(String value) {
        if (!(value.length() == 11 && value.indexOf("C") == 0)) {
            Ln.d("validateSnC11", "%s -> false", value);
            return false;
        }
        return true;
    }

    /**
     * Requires exactly 15 characters and then a passing Luhn checksum. The length check runs
     * first, so checkLuhn only sees 15-character values from here.
     */
    private boolean isValidIMEI(String value) {
        boolean luhn;
        boolean length;
        length = value.length() == 15;
        if (!length) {
            Ln.d("validateIMEI", "%s -> != 15", value);
            return false;
        }

        luhn = checkLuhn(value);
        if (luhn) {
            Ln.d("validateIMEI", "%s -> luhn == true", value);
        } else {
            Ln.d("validateIMEI", "%s -> luhn == false", value);
        }

        return (luhn);
    }

    /**
     * Any value of at least four characters passes.
     */
    private boolean isValidUnmasked(String value) {
        if (value.length() < 4) {
            Ln.d("validateUnmasked", "%s -> false", value);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Luhn checksum. Parity makes every second digit counting leftwards from the last one the
     * doubled digit, starting with the second-to-last. Doubled values above 9 have 9 subtracted,
     * and the total must be a multiple of 10. For "18", parity is 0, so the 1 doubles to 2; adding
     * 8 gives 10, which passes.
     */
    private boolean checkLuhn(String input) {
        boolean result = false;
        int sum = 0;
        int numDigits = input.length();
        int parity = numDigits % 2;
        for(int i = 0; i < numDigits; i++) {
            int digit = Character.getNumericValue(input.charAt(i));
            if(i % 2 == parity) {
                digit *= 2;
            }
            if(digit > 9) {
                digit -= 9;
            }
            sum += digit;
        }
        if(sum % 10 == 0) {
            result = true;
        }
        return result;
    }

    public void setOnScanningListener(OnScanningListener listener) {
        _scanningListener = listener;
    }

    /**
     * Public so the scanning listener can receive it in onBeginScanning and pass it back to
     * setScanningResult; ref is the position the row currently shows.
     */
    public static class ViewHolder {
        TextView name;
        EditText sn;
        ImageView barcode;
        int ref;
        TextView validationMessage;
    }
}
