/*
 * Drives LaunchActivity against Firestore under Robolectric. Each test seeds documents for
 * DEVICE_ID and runs the launch for a set time. It then follows the screen the launch started and
 * checks the local preferences and the stored documents. clearSaves runs before and after every
 * test, so no save carries over, and it resets the version document to 66, which the launch
 * accepts as current. First and later launches are told apart through the "firstLaunch"
 * preferences that notFirstLaunch and firstLaunchAgain write.
 */
package com.ixsaren.RE21;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.Menu.MenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch (version check, restore and load of the cloud save) and the cloud save it ends with. */
public class CloudTest extends AppTestCase {

    /**
     * The three collections a save can sit under for this device; clearSaves deletes the device's
     * document in each.
     */
    static final String[] SAVES = {"users", "ver - 58", "new_users"};

    @Before
    @After
    public void clearSaves() {
        // The network is turned back on first, since unreadableStoreIsTakenAsOffline turns it off
        // and the deletes below must reach the store.
        FirebaseFirestore.getInstance().enableNetwork();
        for (String collection : SAVES) doc(collection, DEVICE_ID).delete();
        // 66 lets the version check pass; newerVersionOpensTheStorePageInsteadOfTheMenu raises it
        // to 67 to make it fail.
        doc("game", "version").set(map("number", 66));
    }

    /** The network check passes but the store can't be read: a first launch closes as it does
     * offline, a later one opens the menu with a toast. */
    @Test
    public void unreadableStoreIsTakenAsOffline() {
        FirebaseFirestore.getInstance().disableNetwork();
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The toast is out within a second; the further three seconds let the launch finish itself
        // without starting any screen.
        runFor(1000);
        assertEquals(launch.getString(R.string.firstlaunchconnect), ShadowToast.getTextOfLatestToast());
        runFor(3000);
        assertTrue(launch.isFinishing());
        assertNull(shadowOf(launch).getNextStartedActivity());

        // The same failure on a later launch goes on to the menu, with a toast about the cloud
        // instead.
        notFirstLaunch();
        assertEquals(MenuActivity.class, launch().getClass());
        assertEquals(launch.getString(R.string.connectfailedtocloud), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstLaunchRestoresTheOldSaveAndMovesIt() {
        // The old "users" save carries keys 7 and record 6; the other expected local values come
        // from save(): 2 multiplayer games, unlimited, no ads and tutorial false.
        doc("users", DEVICE_ID).set(save(7, 6, false));
        assertEquals(MenuActivity.class, launch().getClass());

        assertEquals(7, sc.values.getInt("keys", 0));
        assertEquals(6, sc.values.getInt("record", 0));
        assertEquals(2, sc.values.getInt("multiplayer_games", 0));
        assertTrue(sc.settings.getBoolean("solo", false));
        assertTrue(sc.settings.getBoolean("unlimited", false));
        assertFalse(sc.settings.getBoolean("ads", true));
        assertFalse(sc.settings.getBoolean("tutorial", true));
        // Local owned flags are keyed by the trump's name string id, so these keys are numbers,
        // while the cloud copy names each trump, as "abuse".
        assertTrue(sc.trumps.getBoolean("2131886288", false));
        assertFalse(sc.trumps.getBoolean("2131886340", true));

        // The restored save is moved: the old document is gone, and a new one under new_users
        // holds this device's build, locale and progress, with a date prefixed "GMT - ".
        assertFalse(stored("users").exists());
        DocumentSnapshot saved = stored("new_users");
        assertEquals(sc.build, saved.getString("_userPhone"));
        assertTrue(saved.getString("_date").startsWith("GMT - "));
        assertEquals(sc.locale, saved.getString("_locale"));
        assertEquals(7L, ((Map<?, ?>) saved.get("values")).get("keys"));
        assertEquals(true, ((Map<?, ?>) saved.get("settings")).get("solo"));
        assertEquals(true, ((Map<?, ?>) saved.get("trumps")).get("abuse"));
    }

    @Test
    public void newerVersionOpensTheStorePageInsteadOfTheMenu() {
        doc("game", "version").set(map("number", 67));
        assertTheStorePageOpens();
    }

    /** A launch of an outdated build: the toast, then the store page, and the launch closes. */
    static void assertTheStorePageOpens() {
        // Four seconds, twice launch()'s wait, lets both the toast and the store intent come out
        // before anything is checked.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        runFor(4000);
        assertEquals(launch.getString(R.string.updategame), ShadowToast.getTextOfLatestToast());
        Intent store = shadowOf(launch).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID), store.getData());
        // The store intent was the only one started, so after it is taken none is left.
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void laterLaunchLoadsTheFlaggedSaveAndClearsTheFlag() {
        notFirstLaunch();
        Map<String, Object> save = save(12, 0, true);
        // _loadFromDb asks a later launch to take the cloud copy over local progress, and the
        // launch writes it back as false once loaded.
        save.put("_loadFromDb", true);
        doc("new_users", DEVICE_ID).set(save);
        assertEquals(MenuActivity.class, launch().getClass());
        assertEquals(12, sc.values.getInt("keys", 0));
        assertEquals(false, stored("new_users").get("_loadFromDb"));
    }

    @Test
    public void laterLaunchWithoutACloudSaveKeepsLocalProgressAndSavesIt() {
        notFirstLaunch();
        // With no save in any collection on a later launch, the local 5 keys stay and the launch
        // uploads them as a new new_users document.
        sc.values.edit().putInt("keys", 5).commit();
        assertEquals(MenuActivity.class, launch().getClass());
        assertEquals(5, sc.values.getInt("keys", 0));
        assertEquals(5L, ((Map<?, ?>) stored("new_users").get("values")).get("keys"));
    }

    /** users, then "ver - 58", then new_users; with none, a base copy of local progress. */
    @Test
    public void firstLaunchRestoresInOrder() {
        // Both collections hold a save, and keys 3 wins, so "ver - 58" is read before new_users
        // and then deleted.
        doc("ver - 58", DEVICE_ID).set(save(3, 0, false));
        doc("new_users", DEVICE_ID).set(save(9, 0, false));
        launch();
        assertEquals(3, sc.values.getInt("keys", 0));
        assertFalse(stored("ver - 58").exists());

        // Clearing firstLaunch makes the next launch a first one again; new_users is seeded anew
        // since the previous launch rewrote it.
        firstLaunchAgain();
        doc("new_users", DEVICE_ID).set(save(9, 0, false));
        launch();
        assertEquals(9, sc.values.getInt("keys", 0));

        firstLaunchAgain();
        // With no save anywhere, the first launch keeps the local 4 keys and uploads them.
        doc("new_users", DEVICE_ID).delete();
        sc.values.edit().putInt("keys", 4).commit();
        assertEquals(MenuActivity.class, launch().getClass());
        assertEquals(4L, ((Map<?, ?>) stored("new_users").get("values")).get("keys"));
    }

    static Activity launch() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Two seconds covers a launch that reads the store and moves on; follow then builds the
        // screen it started, or returns null if there is none.
        runFor(2000);
        return follow(launch);
    }

    static void notFirstLaunch() {
        // Setting the key "66" to false marks the first launch as done.
        RuntimeEnvironment.getApplication().getSharedPreferences("firstLaunch", Context.MODE_PRIVATE)
                .edit().putBoolean("66", false).commit();
    }

    static void firstLaunchAgain() {
        RuntimeEnvironment.getApplication().getSharedPreferences("firstLaunch", Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    static com.google.firebase.firestore.DocumentReference doc(String collection, String id) {
        return FirebaseFirestore.getInstance().collection(collection).document(id);
    }

    static DocumentSnapshot stored(String collection) {
        // The task's result is read straight away, with no wait.
        return doc(collection, DEVICE_ID).get().getResult();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Entries come as key and value pairs; an odd count throws at the last key, because i + 1
        // is then out of range.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** A saved snapshot as the game writes it: 2 online games, no ads, unlimited, the abuse trump. */
    static Map<String, Object> save(int keys, int record, boolean tutorial) {
        // Ints go in, but Firestore hands numbers back as longs, hence the 7L, 5L and 15L expected
        // in the asserts.
        return map("_userPhone", "phone", "_date", "GMT - 01/02/2024 10:00:00", "_locale", "en_US", "_loadFromDb", false,
                "values", map("keys", keys, "record", record, "multiplayer_games", 2),
                "settings", map("ads", false, "unlimited", true, "solo", false, "tutorial", tutorial),
                "trumps", map("abuse", true, "allin", false, "deceit", false, "dummy", false, "goal17", false,
                        "steal", false, "therapy", false, "toss", false, "trick", false));
    }
}
