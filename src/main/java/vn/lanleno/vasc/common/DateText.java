/*
 * An EditText that lets the user pick a date instead of typing it. Tapping the field, or giving it
 * focus, opens a DatePickerDialog that starts on today's date, and the chosen date is written back
 * as dd-MM-yyyy. The dialog and both listeners are built in a Runnable posted from the
 * constructor, so they exist only once the UI thread runs it.
 */
package vn.lanleno.vasc.common;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateText extends EditText {
    DatePickerDialog datePickerDialog;
    /**
     * Locale.US keeps the digits ASCII whatever the device language.
     */
    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    public DateText(Context context, AttributeSet attrs) {
        super(context, attrs);
        post(new Runnable() {
            @Override
            public void run() {
                Calendar newCalendar = Calendar.getInstance();
                datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // DatePicker months start at 0, as Calendar's do, so monthOfYear 2 passes
                        // straight through and prints as 03.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        setText(dateFormatter.format(newDate.getTime()));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        datePickerDialog.show();
                    }
                });
                setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) datePickerDialog.show();
                    }
                });
            }
        });
    }
}
