/*
 * Covers the developer tools. The menu opens DeveloperActivity on a long press of its achievements
 * button when this device's id is in the admins list of the game settings document. The tools
 * screen searches, edits and totals the saves in new_users. clear runs before and after each test
 * and removes that settings document and the three saves the tests write. Screens are driven by
 * their visible texts: click finds a view by what it shows, and search types an id and presses the
 * search button.
 */
package com.ixsaren.RE21;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsaren.RE21.Developer.DeveloperActivity;
import com.ixsaren.RE21.Menu.MenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Map;

import static com.ixsaren.RE21.CloudTest.doc;
import static com.ixsaren.RE21.CloudTest.map;
import static com.ixsaren.RE21.CloudTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The admin list behind the menu's achievements button, and the developer tools. */
public class DeveloperTest extends AppTestCase {

    @Before
    @After
    public void clear() {
        doc("game", "settings").delete();
        for (String id : new String[]{DEVICE_ID, "user-a", "user-b"}) doc("new_users", id).delete();
    }

    @Test
    public void longPressOnAchievementsOpensToolsOnlyForAdmins() {
        // The admins value is one string of ids joined by ";", with DEVICE_ID the second one here.
        doc("game", "settings").set(map("admins", "admin-0;" + DEVICE_ID));
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The short run lets the menu read the settings document before the long press.
        runFor(100);
        menu.findViewById(R.id.achBtn).performLongClick();
        assertEquals(DeveloperActivity.class, follow(menu).getClass());

        // Neither id matches the device now, so the long press must start nothing.
        doc("game", "settings").set(map("admins", "admin-0;admin-1"));
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        runFor(100);
        menu.findViewById(R.id.achBtn).performLongClick();
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void searchShowsTheFieldsAndAnEditIsStoredForTheNextLaunch() {
        doc("new_users", "user-a").set(save(3, 0, false));
        DeveloperActivity tools = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        View fields = tools.findViewById(R.id.fields);

        // An id with no save hides the fields; user-a has one, so they show.
        search(tools, "nobody");
        assertEquals(View.GONE, fields.getVisibility());
        search(tools, "user-a");
        assertEquals(View.VISIBLE, fields.getVisibility());

        click(tools, "keys");
        // The keys field opens an input dialog whose view is the EditText that takes the new
        // value.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("15");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(100);
        // After the dialog's OK, the save holds 15 keys and _loadFromDb true, so that user's next
        // launch loads this copy, as CloudTest checks.
        Map<String, Object> stored = doc("new_users", "user-a").get().getResult().getData();
        assertEquals(15L, ((Map<?, ?>) stored.get("values")).get("keys"));
        assertEquals(true, stored.get("_loadFromDb"));

        search(tools, "user-a");
        // An empty id hides the fields again even after a user was found.
        search(tools, "");
        assertEquals(View.GONE, fields.getVisibility());
    }

    @Test
    public void loadAddsTheStatistics() {
        doc("new_users", "user-a").set(save(3, 4, false));
        doc("new_users", "user-b").set(save(12, 9, true));
        DeveloperActivity tools = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        // Load reads the new_users saves; from the two here, statistics gets six rows, the first
        // ending in a count of 2 and the fourth holding keys 3 + 12 = 15 and the mean record (4 +
        // 9) / 2, shown as 6.
        click(tools, tools.getString(R.string.load));
        runFor(100);
        ViewGroup statistics = tools.findViewById(R.id.statisticField);
        assertEquals(6, statistics.getChildCount());
        assertTrue(text(statistics.getChildAt(0)).endsWith("Всего - 2"));
        String values = text(statistics.getChildAt(3));
        assertTrue(values, values.contains("Всего ключей - 15") && values.contains("Средний рекорд - 6"));
    }

    static void search(Activity tools, String id) {
        ((EditText) tools.findViewById(R.id.androidIdField)).setText(id);
        click(tools, tools.getString(R.string.search));
        runFor(100);
    }

    /** Clicks the view that shows the given text, as a person taps it. */
    static void click(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text containing the given string, ignoring case, so the
        // exact equals below picks the view that shows only that text.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text(view).equals(text)) {
                view.performClick();
                return;
            }
        }
        // No exact match fails the test and names the text that was sought.
        throw new AssertionError("no view shows " + text);
    }

    static String text(View view) {
        // Works only for TextViews; any other view throws a ClassCastException.
        return ((TextView) view).getText().toString();
    }
}
