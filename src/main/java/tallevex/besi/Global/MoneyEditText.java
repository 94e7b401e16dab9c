/*
 * An EditText that reformats its text as a grouped number on every edit through an inner
 * TextWatcher, using '.' as the thousands separator, and reports its value as a double. The
 * watcher is created by the field initializer and registered in each constructor; on each change
 * it strips the separators, parses the number, writes back the formatted text and moves the cursor
 * by the change in length.
 */
package tallevex.besi.Global;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

public class MoneyEditText extends EditText {



    CurrencyTextWatcher textWatcher = new CurrencyTextWatcher(MoneyEditText.this);

    public MoneyEditText(Context context) {
        super(context);
        this.addTextChangedListener(textWatcher);
    }

    public MoneyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.addTextChangedListener(textWatcher);
    }

    public double getValue(){
        if(getText().toString().trim().isEmpty()){
            return 0;
        }else{
            return CT.currencyStringToDouble(getText().toString().trim());
        }
    }

    /**
     * Usage: CurrencyTextWatcher editTextValue = new CurrencyTextWatcher(somEditText);
     * editText.addTextChangedListener(editTextValue);
     */
    public class CurrencyTextWatcher implements TextWatcher {

        private DecimalFormat df;
        private DecimalFormat dfnd;
        private boolean hasFractionalPart;

        private EditText editText;


        public CurrencyTextWatcher(EditText editText) {
            super();

            DecimalFormatSymbols symbols = new DecimalFormatSymbols();

        // Currency "Rp." prefix
        symbols.setCurrencySymbol( "Rp." );
        // Thousand separators
        symbols.setGroupingSeparator( '.' );
        // Decimal separators
        symbols.setMonetaryDecimalSeparator( ',' );

            df = new DecimalFormat();
            df.setDecimalFormatSymbols( symbols );

            dfnd = new DecimalFormat();
            dfnd.setDecimalFormatSymbols( symbols );

            hasFractionalPart = false;
            setEditText(editText);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Recorded before afterTextChanged runs, so the reformat knows whether the text holds
            // the format's decimal separator.
            hasFractionalPart = charSequence.toString().contains(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()));
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // The watcher detaches itself while it rewrites the text, otherwise setText would fire
            // afterTextChanged again and recurse; it re-attaches at the end even when parsing
            // fails.
            getEditText().removeTextChangedListener(this);
            try {
                int inilen, endlen;
                inilen = getEditText().getText().length();
                String v = editable.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
                Number n = df.parse(v);
                int cp = getEditText().getSelectionStart();
                if (hasFractionalPart) {
                    getEditText().setText(df.format(n));
                } else {
                    getEditText().setText(dfnd.format(n));
                }
                endlen = getEditText().getText().length();
                // Shifts the cursor by the number of characters the reformat added or removed;
                // with a three-digit grouping, typing 5 at the end of "1.234" gives "1.2345",
                // reformatted to "12.345", the same length, so the cursor stays after the 5.
                int sel = (cp + (endlen - inilen));
                if (sel > 0 && sel <= getEditText().getText().length()) {
                    getEditText().setSelection(sel);
                } else {
                    // An out-of-range target, such as zero, falls back to just before the last
                    // character.
                    getEditText().setSelection(getEditText().getText().length() - 1);
                }
            } catch (NumberFormatException nfe) {
                // do nothing?
            } catch (ParseException e) {
                // do nothing?
            }

            getEditText().addTextChangedListener(this);
        }

        public EditText getEditText() {
            return editText;
        }

        public void setEditText(EditText editText) {
            this.editText = editText;
        }

    }
}
