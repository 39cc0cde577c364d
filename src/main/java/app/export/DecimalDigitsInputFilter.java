package app.export;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter {
    // Store a regex for input filter
    public Pattern pattern;

    /* DecimalDigitsInputFilter
     * Input filter that restricts the number of integer and decimal digits.
     */
    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        // For example, digits 5 and 2 give "[0-9]{0,4}+((\.[0-9]{0,1})?)||(\.)?", which allows at
        // most four integer digits and one decimal digit. The empty middle alternative also
        // matches empty text.
        pattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero-1) + "}" +
                "+((\\.[0-9]{0," + (digitsAfterZero-1) + "})?)" +
                "||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Reject the input if the current text does not match the pattern
        Matcher matcher = pattern.matcher(dest);
        if (!matcher.matches()) {
            // Returning an empty string discards the characters being inserted.
            return "";
        }
        else {
            // Returning null accepts the edit unchanged.
            return null;
        }
    }
}
