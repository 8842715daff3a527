/*
 * Shows Android date and time picker dialogs that open at the moment this object was created and
 * pass the chosen value, as zero-padded text, to the listener given to the constructor. Times are
 * sent as hours and minutes in 24-hour form, like "09:05", and dates as day/month/year, like
 * "07/03/" followed by the four-digit year. Each call to open a dialog builds a new callback that
 * forwards only the first result it gets.
 */
package vn.lanleno.vasc.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

import vn.lanleno.vasc.qlvbdh.R;

public class DateAndTimePicker {
    private Context context;
    /**
     * Read once at construction and never updated, so every dialog starts from that moment rather
     * than from the last value picked.
     */
    private Calendar mDateAndTime = Calendar.getInstance();
    private DateAndTimeListenner listerner;
    public DateAndTimePicker(Context context, DateAndTimeListenner listerner) {
        this.context = context;
        this.listerner = listerner;
    }
    public void openTimePicker(){
        TimePickerDialog.OnTimeSetListener mTimeListener =
                new TimePickerDialog.OnTimeSetListener(){
                    // Counts callbacks for this one dialog; only the first is forwarded, so a
                    // repeated onTimeSet for the same dialog never reaches the listener twice.
                    int callCount = 0;
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        if (callCount == 0) {
                            String strHour = String.valueOf(hourOfDay);
                            String strMinute = String.valueOf(minute);
                            // Pads single digits: hourOfDay 9 and minute 5 give "09:05".
                            if (strHour.length() < 2)
                                strHour = "0" + strHour;
                            if (strMinute.length() < 2)
                                strMinute = "0" + strMinute;
                            String strTime = strHour + ":" + strMinute ;
                            listerner.onSetTimeListerner(strTime);
                        }
                        callCount++;
                    }
                };
        TimePickerDialog dlg = new TimePickerDialog(context,
                R.style.DialogTheme,
                mTimeListener,
                mDateAndTime.get(Calendar.HOUR_OF_DAY),
                mDateAndTime.get(Calendar.MINUTE), true);
        dlg.show();
    }
    public void openDatePicker(){
        DatePickerDialog.OnDateSetListener mDateListener =
                new DatePickerDialog.OnDateSetListener(){
                    int callCount = 0;
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        if (callCount == 0) {
                            String strDay = String.valueOf(dayOfMonth);
                            // DatePicker months run from 0, so 1 is added: monthOfYear 2 with
                            // dayOfMonth 7 gives "07/03/" followed by the year.
                            String strMonth = String.valueOf(monthOfYear + 1);
                            if (strDay.length() < 2)
                                strDay = "0" + strDay;
                            if (strMonth.length() < 2)
                                strMonth = "0" + strMonth;
                            String strDate = strDay + "/" + strMonth
                                    + "/" + String.valueOf(year);
                            listerner.onSetDateListerner(strDate);
                        }
                        callCount++;
                    }
                };
        DatePickerDialog dlg = new DatePickerDialog(context,
                R.style.DialogTheme,
                mDateListener,
                mDateAndTime.get(Calendar.YEAR),
                mDateAndTime.get(Calendar.MONTH),
                mDateAndTime.get(Calendar.DAY_OF_MONTH));
        dlg.show();
    }

}
