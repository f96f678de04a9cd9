/*
 * Robolectric tests for the homework planner opened from menu row 3 and for the homework list it
 * leads to, run against the StandInServer rule. The planner form takes a subject (chosen from a
 * list or added through a dialog), the homework text, a date from a DatePickerDialog fragment and
 * an optional time from a TimePicker dialog, and each save goes through the server. The helpers
 * share one waiting rule: replied() holds until no progress dialog is showing, so every server
 * round trip is finished before the next step. The menu's pause, stop, restart, start and resume
 * are called by hand around the list screen, so the planner passes through the lifecycle it would
 * see when covered and uncovered.
 */
package com.draranor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import com.draranor.activitys.ActivityHomeWorkList;
import com.draranor.activitys.ActivitySplash;
import com.draranor.activitys.MenuActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.draranor.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The homework planner (menu row 3) and the homework list, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void plansHomeworkWithANewSubjectFromMenuRowThree() {
        MenuActivity menu = openPlanner(logInAsOla());
        EditText subject = (EditText) menu.findViewById(R.id.tvFlag);
        assertEquals("Lekseplanlegger", menu.toolBarTitle.getText().toString());
        // An ACTION_UP near the right end of the subject field opens the add-subject dialog; a
        // plain click, as in plan(), opens the list of subjects instead.
        subject.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, subject.getRight() - 5, 10, 0));
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.etAlertVeri)).setText("Fysikk");
        add.findViewById(R.id.btnSendAlert).performClick();
        replied();
        assertEquals("Fysikk", subject.getText().toString());
        // The month counts from 0, so month 0 of 2030, day 5 shows as "05/01/2030", while the list
        // shows the same date as "2030-01-05".
        write(menu, "Les kapittel 3", 2030, 0, 5, 8, 15);
        assertEquals("05/01/2030", text(menu, R.id.tvDof));
        assertEquals("08:15:00", text(menu, R.id.tvTof));
        save(menu);
        // A saved form clears all four inputs, ready for the next entry.
        for (int id : new int[]{R.id.etInsHW, R.id.tvFlag, R.id.tvDof, R.id.tvTof}) {
            assertEquals("", text(menu, id));
        }
        ActivityHomeWorkList list = seeList(menu);
        assertEquals(Arrays.asList("Fysikk", "Les kapittel 3", "2030-01-05", "08:15:00", "Ferdig"), row(list, R.id.lvHomeWork, 0));
    }

    @Test
    public void listShowsHomeworkAndDoneMovesItToTheDoneList() {
        MenuActivity menu = openPlanner(logInAsOla());
        // The two entries are planned out of order (20 February, then 10 February), and the list
        // shows them sorted by date, with the 10th first.
        plan(menu, "Skriv stil", 2030, 1, 20, 12, 0);
        plan(menu, "Regn oppgave 4", 2030, 1, 10, 9, 30);
        ActivityHomeWorkList list = seeList(menu);
        assertEquals(Arrays.asList("Matematikk", "Regn oppgave 4", "2030-02-10", "09:30:00", "Ferdig"), row(list, R.id.lvHomeWork, 0));
        assertEquals("Skriv stil", row(list, R.id.lvHomeWork, 1).get(1));
        ListView open = (ListView) list.findViewById(R.id.lvHomeWork);
        View done = open.getAdapter().getView(0, null, open).findViewById(R.id.btnFagOne);
        done.performClick();
        // The done button is disabled at once, which blocks a second tap while the move is in
        // flight.
        assertFalse(done.isEnabled());
        waitUntil(() -> ((ListView) list.findViewById(R.id.lvHomeWorkDone)).getAdapter().getCount() == 1);
        assertEquals(1, open.getAdapter().getCount());
        assertEquals("Skriv stil", row(list, R.id.lvHomeWork, 0).get(1));
        // A row in the done list shows only the homework, date and time, without the subject or
        // the button.
        assertEquals(Arrays.asList("Regn oppgave 4", "2030-02-10", "09:30:00"), row(list, R.id.lvHomeWorkDone, 0));
    }

    @Test
    public void plannedAgainAfterTheListTheChosenTimeIsSaved() {
        MenuActivity menu = openPlanner(logInAsOla());
        plan(menu, "Les dikt", 2030, 2, 1, 8, 15);
        // The menu is restarted between the two plans; the second entry, dated 2 March, lands in
        // row 1, and its time column (index 3) must be the newly picked one.
        backFromTheList(menu);
        plan(menu, "Lær gloser", 2030, 2, 2, 19, 45);
        assertEquals("19:45:00", row(seeList(menu), R.id.lvHomeWork, 1).get(3));
    }

    @Test
    public void timePickedInTheDialogOpenedBeforeTheListIsTheOneShown() {
        MenuActivity menu = openPlanner(logInAsOla());
        menu.findViewById(R.id.tvTof).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        // The time dialog stays open while the menu is sent through stop and restart, and the time
        // picked in it afterwards must still reach the field.
        backFromTheList(menu);
        TimePicker picker = (TimePicker) time.findViewById(R.id.tmp);
        picker.setCurrentHour(19);
        picker.setCurrentMinute(45);
        time.findViewById(R.id.btnDoneTime).performClick();
        assertEquals("19:45:00", text(menu, R.id.tvTof));
    }

    @Test
    public void homeworkPlannedWithoutATimeAfterASaveIsDueAtMidnight() {
        MenuActivity menu = openPlanner(logInAsOla());
        plan(menu, "Skriv stil", 2030, 1, 20, 12, 0);
        menu.findViewById(R.id.tvFlag).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // An hour of -1 skips the time picker after a previous save; the entry is then stored at
        // midnight, and its January date sorts it before the February one.
        write(menu, "Les bok", 2030, 0, 5, -1, 0);
        save(menu);
        assertEquals(Arrays.asList("Matematikk", "Les bok", "2030-01-05", "00:00:00", "Ferdig"), row(seeList(menu), R.id.lvHomeWork, 0));
    }

    @Test
    public void plannerFormChecks() {
        // User "2" has no subjects, so the splash leads to a menu whose subject field asks for one
        // to be added.
        prefs().edit().putString("userId", "2").commit();
        ActivitySplash splash = launch(ActivitySplash.class);
        pass(1100);
        MenuActivity menu = openPlanner(follow(splash, MenuActivity.class));
        EditText subject = (EditText) menu.findViewById(R.id.tvFlag);
        // No subjects yet ("No Course Found"): the field asks to add one and nothing is toasted.
        assertNull(ShadowToast.getLatestToast());
        assertEquals("Legg til fag", subject.getHint().toString());
        View finish = menu.findViewById(R.id.btnFinishHM);
        // The checks run in order: homework text first, then subject, then date; each tap reports
        // only the first missing input.
        finish.performClick();
        assertEquals("Vennligst skriv inn leksen.", ShadowToast.getTextOfLatestToast());
        ((EditText) menu.findViewById(R.id.etInsHW)).setText("Les");
        finish.performClick();
        assertEquals("Vennligst legg inn eller velg fag.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        subject.performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // An empty subject name is refused with a toast, and the dialog stays open for another
        // try.
        add.findViewById(R.id.btnSendAlert).performClick();
        assertEquals("Vennligst legg inn eller velg fag.", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.etAlertVeri)).setText("Kjemi");
        add.findViewById(R.id.btnSendAlert).performClick();
        replied();

        finish.performClick();
        assertEquals("Vennligst velg dato for leksen.", ShadowToast.getTextOfLatestToast());
        // After the date check fails, the button stays enabled and no dialog is left showing.
        assertTrue(finish.isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static MenuActivity openPlanner(MenuActivity menu) {
        shadowOf((ListView) menu.findViewById(R.id.lvMenu)).performItemClick(3);
        pass(250);
        replied();
        return menu;
    }

    /** Waits until the reply to the request in progress has been handled. */
    private static void replied() {
        // The condition also holds when no dialog has ever been shown, because a null latest
        // dialog is not a ProgressDialog.
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Fills in the form (the month counts from 0) with the first seeded subject and saves it. */
    private static void plan(MenuActivity menu, String homework, int year, int month, int day, int hour, int minute) {
        menu.findViewById(R.id.tvFlag).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        write(menu, homework, year, month, day, hour, minute);
        save(menu);
    }

    /** A negative hour leaves the time unpicked. */
    private static void write(MenuActivity menu, String homework, int year, int month, int day, int hour, int minute) {
        ((EditText) menu.findViewById(R.id.etInsHW)).setText(homework);
        menu.findViewById(R.id.tvDof).performClick();
        pass(0);
        // The date picker is a platform fragment under the tag "Datepickerdialog", so it is found
        // through getFragmentManager, not the support manager.
        DatePickerDialog date = (DatePickerDialog) menu.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The month passed here is 0-based, as in the picker itself; the OK button then applies
        // the date to the form.
        date.onDayOfMonthSelected(year, month, day);
        date.getDialog().findViewById(R.id.mdtp_ok).performClick();
        if (hour < 0) {
            return;
        }
        menu.findViewById(R.id.tvTof).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) time.findViewById(R.id.tmp);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        time.findViewById(R.id.btnDoneTime).performClick();
    }

    private static void save(MenuActivity menu) {
        menu.findViewById(R.id.btnFinishHM).performClick();
        replied();
        // The save confirmation is the latest alert once the progress dialog has gone, and it must
        // be dismissed before the form can be used again.
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Lekse er lagret.", shadowOf(saved).getMessage().toString());
        tap(saved, DialogInterface.BUTTON_POSITIVE);
    }

    /** Opens the homework list from the planner, the menu going to the background, and waits for it. */
    /** Opens the homework list and goes back from it to the planner, which starts again. */
    private static void backFromTheList(MenuActivity menu) {
        // The list is closed first, and then the menu is driven through restart, start and resume
        // in the order the platform uses, followed by a wait for any reload it sends.
        seeList(menu).finish();
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnRestart(menu);
        host.callActivityOnStart(menu);
        host.callActivityOnResume(menu);
        pass(250);
        replied();
    }

    private static ActivityHomeWorkList seeList(MenuActivity menu) {
        menu.findViewById(R.id.btnDtViseHM).performClick();
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // The menu is paused and stopped by hand as the list covers it, so that backFromTheList
        // can bring it back through a restart.
        host.callActivityOnPause(menu);
        host.callActivityOnStop(menu);
        ActivityHomeWorkList list = follow(menu, ActivityHomeWorkList.class);
        replied();
        return list;
    }

    private static List<String> row(ActivityHomeWorkList list, int listId, int position) {
        ListView view = (ListView) list.findViewById(listId);
        // getView with a null convertView builds a new row from the adapter's current data rather
        // than reading a view on screen.
        return visibleTexts(view.getAdapter().getView(position, null, view));
    }

    private static String text(MenuActivity menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }
}
