/*
 * Robolectric tests that launch the app, run the DatePickerPlugin actions through PageCall, reach
 * the dialog each action opens with ShadowDialog.getLatestDialog, press its buttons, and check the
 * text that reached the page. Each test gets a fresh activity from launch, so no dialog carries
 * over between tests.
 */
package com.weltavel.pluginbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.weltavel.CordovaApp;
import com.weltavel.R;

import java.util.Calendar;

import org.apache.cordova.PageCall;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DatePickerPluginTest {
    private CordovaApp app;

    @Before
    public void launch() {
        app = Robolectric.buildActivity(CordovaApp.class).setup().get();
    }

    @Test
    public void dateOpensOnTheGivenDayAndAnswersTheChoice() {
        PageCall call = PageCall.exec(app, "DatePickerPlugin", "date", "[\"2024-03-05\"]");
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        assertEquals(2024, picker.getYear());
        // DatePicker months count from zero, so March is 2 here, while the answer at the next
        // assertion reports it as 3.
        assertEquals(2, picker.getMonth());
        assertEquals(5, picker.getDayOfMonth());
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive click only queues the answer, and await idles the main looper for up to
        // 1000 ms until the call is finished.
        assertEquals("{\"year\":2024,\"month\":3,\"day\":5}", call.await(1000).last());
    }

    @Test
    public void dateThatDoesNotParseOpensOnToday() {
        // A date argument that does not parse is not an error; the dialog falls back to the
        // current day.
        PageCall.exec(app, "DatePickerPlugin", "date", "[\"tomorrow\"]");
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), picker.getYear());
        // The day is compared as the day of the year, so one number covers both month and day.
        assertEquals(today.get(Calendar.DAY_OF_YEAR), dayOfYear(picker));
    }

    @Test
    public void timePadsHoursAndMinutesUnderTen() {
        // Values under ten come back as two-character strings, while 15 and 30 come back as JSON
        // numbers, so the field type depends on the value.
        assertEquals("{\"hour\":\"07\",\"min\":\"05\"}", chooseTime(7, 5));
        assertEquals("{\"hour\":15,\"min\":30}", chooseTime(15, 30));
    }

    @Test
    public void datetimeAnswersTheChosenDateAndChangedTime() {
        PageCall call = PageCall.exec(app, "DatePickerPlugin", "datetime", "[\"2024-03-05\"]");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The datetime dialog is an AlertDialog with its own layout, and its time part is found by
        // the R.id.timepicker view.
        TimePicker time = dialog.findViewById(R.id.timepicker);
        time.setHour(14);
        time.setMinute(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the prefix is checked because more digits follow the minutes; the failure message
        // shows the whole answer.
        assertTrue(call.await(1000).last(), call.last().startsWith("2024-03-05 14:30:"));
    }

    @Test
    public void datetimeCancelAnswersNothing() {
        PageCall call = PageCall.exec(app, "DatePickerPlugin", "datetime", "[\"2024-03-05\"]");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel sends no result, so last is null after the short wait.
        assertNull(call.await(100).last());
    }

    /**
     * Sets the time on the dialog, presses OK, and returns the text of the answer.
     */
    private String chooseTime(int hour, int minute) {
        PageCall call = PageCall.exec(app, "DatePickerPlugin", "time", "[]");
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        return call.await(1000).last();
    }

    /**
     * Builds a Calendar from the year, zero-based month and day, so 2024, 2, 5 gives 31 + 29 + 5 =
     * 65 in that leap year.
     */
    private static int dayOfYear(DatePicker picker) {
        Calendar shown = Calendar.getInstance();
        shown.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return shown.get(Calendar.DAY_OF_YEAR);
    }
}
