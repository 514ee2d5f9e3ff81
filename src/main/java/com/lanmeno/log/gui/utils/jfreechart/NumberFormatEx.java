package com.lanmeno.log.gui.utils.jfreechart;

import com.lanmeno.log.gui.utils.UIUtils;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Format for axis tick labels. Subclasses implement only format(double, ...); labels are never
 * parsed.
 */
abstract class NumberFormatEx extends NumberFormat {

    @Override
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
        return format((double) number, toAppendTo, pos);
    }

    @Override
    public Number parse(String source, ParsePosition parsePosition) {
        throw new UnsupportedOperationException();
    }

    /**
     * Shows as many fraction digits as the unit size needs: unit 0.01 gives 2, unit 2.5 gives 1
     * and unit 250 gives none. For example, 1234.5 with unit 0.5 gives "1 234.5" (hair space).
     */
    protected static String formatNumberForUnitSize(double number, double unitSize) {
        return formatNumberForUnitSize(number, unitSize, false);
    }

    /**
     * With allDigits, trailing zeros stay: 2 with unit 0.02 gives "2.00".
     */
    protected static String formatNumberForUnitSize(double number, double unitSize, boolean allDigits) {
        int digits = Math.max(0, -(int) Math.floor(Math.log10(unitSize)));
        double scaled = unitSize * Math.pow(10, digits);
        if (Math.abs(scaled - Math.rint(scaled)) > 1e-6) {
            digits++;
        }
        NumberFormat nf = UIUtils.getNumberFormat();
        nf.setMaximumFractionDigits(digits);
        nf.setMinimumFractionDigits(allDigits ? digits : 0);
        return nf.format(number);
    }
}
