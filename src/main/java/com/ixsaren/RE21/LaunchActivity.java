/*
 * Runs the splash screen that decides whether the player may reach the menu. A background thread
 * compares the cloud version number with the installed versionCode; online results are cached in
 * settings so offline launches can still be held back. A newer cloud version leads to
 * needToUpdate, and anything else leads to init. On the first launch of a version code, init
 * restores progress from Firestore, trying three collections in turn. On later launches it
 * refreshes from new_users when online. The normal paths end with a message to openMenu, which
 * saves and opens MenuActivity. A separate thread pulses the loading text until onDestroy
 * interrupts it.
 */
package com.ixsaren.RE21;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixsaren.RE21.Classes.BaseActivity;
import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.Menu.MenuActivity;

import java.util.HashMap;

public class LaunchActivity extends BaseActivity {
    Thread scaleAnim;
    Thread connectingThread;
    Thread initThread;

    /**
     * The handler is created during construction on the main thread, so messages are handled
     * there. The message content is ignored: any message saves, opens MenuActivity with
     * start=true, closes the splash and plays the fade transition.
     */
    Handler openMenu = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sc.dataSave();
            Intent intent = new Intent(LaunchActivity.this, MenuActivity.class);
            intent.putExtra("start",true);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // This is the installed versionCode that BWTApplication stored at startup.
        final int ver = sc.numberver;

        // Posting to the view defers the change until the view is attached.
        findViewById(R.id.loadingText).post(() -> findViewById(R.id.loadingText).setVisibility(View.VISIBLE));

        //проверяем на версию игры
        connectingThread = new Thread(() -> {

            // The network check runs on connectingThread, off the main thread.
            if (sc.isInternetAvailable()) {
                FirebaseFirestore db = FirebaseFirestore.getInstance();
                db.collection("game").document("version").get().addOnSuccessListener(documentSnapshot -> {
                    // Firestore returns whole numbers as Long, so the value is unboxed to long and
                    // then narrowed. With 66 installed, a cloud value of 66 passes (66 <= 66) and
                    // 67 triggers needToUpdate.
                    int cloudVersion = (int) ((long)documentSnapshot.get("number"));
                    // The cached value lets later offline launches still block an outdated build.
                    sc.settings.edit().putInt("version", cloudVersion).commit();
                    if (cloudVersion <= ver) {

                        init();

                    } else {

                        needToUpdate();
                    }
                }).addOnFailureListener(e -> {
                    // A failed request is taken as offline: the cached version decides.
                    if (sc.settings.getInt("version", ver) <= ver) init();
                    else needToUpdate();
                });
            } else {
                // Using ver as the default means a version that was never fetched always passes.
                if (sc.settings.getInt("version", ver) <= ver) {

                    init();

                } else {

                    needToUpdate();
                }
            }
        });
        connectingThread.start();

        //анимация
        scaleAnim = new Thread(() -> {
            // Even ticks scale the text to 1 and odd ticks to 0.7. Each tick takes 500 ms, the
            // same as its animation.
            int index = 0;
            while (true) {
                try {
                    // The lambda needs an effectively final copy, because index keeps changing.
                    int finalIndex = index;
                    LaunchActivity.this.runOnUiThread(() -> {
                        if (finalIndex % 2 == 0)
                            findViewById(R.id.loadingText).animate().scaleX(1f).scaleY(1f).setDuration(500).start();
                        else
                            findViewById(R.id.loadingText).animate().scaleX(.7f).scaleY(.7f).setDuration(500).start();

                    });
                    index++;
                    // An interrupt during the sleep lands in the catch block and ends the thread.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        scaleAnim.start();

    }

    private void init() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The first-launch flag is keyed by the versionCode as a string, with a default of true.
        // Each new version code is therefore treated as a first launch again.
        SharedPreferences firstLaunch = getSharedPreferences("firstLaunch",MODE_PRIVATE);

        initThread = new Thread(() -> {
            //проверяем первый ли запуск
            if (firstLaunch.getBoolean(""+ sc.numberver,true)) {
                //проверяем есть ли сейчас интернет или нет
                if (sc.isInternetAvailable()) {
                    // The Firestore calls are started on the UI thread, and their listeners run on
                    // the main thread.
                    LaunchActivity.this.runOnUiThread(() -> {
                        // A failed lookup is taken as no connection: progress cannot be restored
                        // yet, so the app closes as it does offline.
                        OnFailureListener failed = e -> {
                            sc.showToast(this, getString(R.string.firstlaunchconnect));
                            new Handler().postDelayed(this::finish, 3000);
                        };
                        // The lookup order is users, then "ver - 58", then new_users. A failed
                        // request at any step closes the app through failed.
                        DocumentReference ref = db.collection("users").document(sc.android_id);
                        ref.get().addOnSuccessListener(documentSnapshot -> {

                            if (documentSnapshot.exists()) {
                                //загрузка старого мета в нью ver
                                try {
                                    loadFromCloud(documentSnapshot);
                                    // The source document is deleted after copying, so later
                                    // lookups go past this collection.
                                    ref.delete();
                                    // Clearing the flag sends the next launch of this version code
                                    // down the else branch.
                                    firstLaunch.edit().putBoolean(""+sc.numberver,false).commit();
                                    openMenu.sendEmptyMessageDelayed(0,500);
                                } catch (Exception ignored) {
                                }
                            } else {
                                //check 58 data
                                DocumentReference refFirst = db.collection("ver - 58").document(sc.android_id);
                                refFirst.get().addOnSuccessListener(documentSnapshot2 -> {
                                   if (documentSnapshot2.exists()){
                                       //загрузка старого мета в нью ver
                                       try {
                                           loadFromCloud(documentSnapshot2);
                                           refFirst.delete();
                                           firstLaunch.edit().putBoolean(""+sc.numberver,false).commit();
                                           openMenu.sendEmptyMessageDelayed(0,500);
                                       } catch (Exception e) {
                                       }
                                   }else {
                                       // If neither older document exists, progress comes from
                                       // new_users or, failing that, from a fresh default save.
                                       db.collection("new_users").document(sc.android_id).get().addOnSuccessListener(documentSnapshot1 -> {

                                           if (documentSnapshot1.exists()) {
                                               loadFromCloud(documentSnapshot1);
                                           } else {
                                               //создаём базовую сохр
                                               sc.dataSave();
                                           }
                                           // The flag is cleared on both paths before the menu
                                           // opens.
                                           firstLaunch.edit().putBoolean(""+sc.numberver,false).commit();
                                           openMenu.sendEmptyMessageDelayed(0,500);
                                       }).addOnFailureListener(failed);
                                   }
                                }).addOnFailureListener(failed);

                            }
                        }).addOnFailureListener(failed);
                    });
                } else {
                    //нет интернета
                    runOnUiThread(() -> {
                        sc.showToast(this, getString(R.string.firstlaunchconnect));
                        new Handler().postDelayed(this::finish, 3000);
                    });
                }
            } else {
                //проверка есть ли сейчас интернет или нет
                if (sc.isInternetAvailable()) {
                    runOnUiThread(() -> {
                        // On later launches, cloud data overwrites local progress whenever the
                        // fetch succeeds.
                        db.collection("new_users").document(sc.android_id).get().addOnSuccessListener(documentSnapshot -> {
                            loadFromCloud(documentSnapshot);
                            // A second reference is used to set _loadFromDb to false after the
                            // load.
                            db.collection("new_users").document(sc.android_id).update("_loadFromDb", false);
                            openMenu.sendEmptyMessageDelayed(0,500);
                        }).addOnFailureListener(e -> {
                            // On failure the menu still opens with local data after the toast.
                            runOnUiThread(() -> sc.showToast(this, getString(R.string.connectfailedtocloud)));
                            openMenu.sendEmptyMessageDelayed(0,500);
                        });
                    });
                } else {
                    // Offline, the menu opens with whatever progress is stored locally.
                    openMenu.sendEmptyMessageDelayed(0,500);
                }

            }
        });
        initThread.start();
    }

    /**
     * The empty body keeps back from leaving the splash before loading ends.
     */
    @Override
    public void onBackPressed() {
        //Нельзя выйти назад перед загрузкой
    }

    void needToUpdate() {
        //нужно обновить игру
        runOnUiThread(() -> sc.showToast(this, getString(R.string.updategame)));
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID));

            startActivity(intent);
            finish();

        }, 3500);
    }

    @Override
    protected void onDestroy() {
        // Of the three workers, only scaleAnim sleeps, so the interrupt ends its loop.
        if (scaleAnim != null) scaleAnim.interrupt();
        if (connectingThread != null) connectingThread.interrupt();
        if (initThread != null) initThread.interrupt();
        super.onDestroy();
    }

    /**
     * The document's three maps are copied into three preference stores. Each group is in its own
     * try block, so a null map or a missing or wrong-typed field stops the rest of that group
     * only. Writes made before the failure stay in the editor and are committed at the end.
     */
    private void loadFromCloud(DocumentSnapshot documentSnapshot) {
        //Загруженная мета
        HashMap<String, Object> values = (HashMap<String, Object>) documentSnapshot.get("values");
        HashMap<String, Object> settings = (HashMap<String, Object>) documentSnapshot.get("settings");
        HashMap<String, Object> trumps = (HashMap<String, Object>) documentSnapshot.get("trumps");
        SharedPreferences.Editor editorSet = sc.settings.edit();
        SharedPreferences.Editor editorVal = sc.values.edit();
        SharedPreferences.Editor editorTrump = sc.trumps.edit();
//Настройки
        try {
            editorSet.putBoolean("ads", (boolean) settings.get("ads"));
            editorSet.putBoolean("unlimited", (boolean) settings.get("unlimited"));

            editorSet.putBoolean("solo", (boolean) settings.get("solo"));
            editorSet.putBoolean("tutorial", (boolean) settings.get("tutorial"));
        } catch (Exception ignored) {
        }
//Прогресс (записей, скока побед на вирусе)
        try {
            // Numbers arrive as Long and are narrowed to int.
            editorVal.putInt("keys", (int) ((long) (values.get("keys"))));

            long temp_record = (long) (values.get("record"));
            editorVal.putInt("record", (int) temp_record);
            // This value replaces the solo flag set earlier in the same editor. For example, a
            // record of 5 gives true and 4 gives false.
            editorSet.putBoolean("solo", temp_record >= 5);

            editorVal.putInt("multiplayer_games", (int) ((long) (values.get("multiplayer_games"))));

            // Any positive covid_wins count sets that trump key.
            if ((long) (values.get("covid_wins")) > 0) {
                editorTrump.putBoolean("2131886340", true);
            }
        } catch (Exception ignored) {
        }
//Козыри
        try {
            // Each cloud trump name is written under a fixed numeric key string. The first missing
            // or non-boolean entry skips the ones after it.
            editorTrump.putBoolean("2131886288", (boolean) trumps.get("abuse"));
            editorTrump.putBoolean("2131886289", (boolean) trumps.get("allin"));
            editorTrump.putBoolean("2131886295", (boolean) trumps.get("deceit"));
            editorTrump.putBoolean("2131886297", (boolean) trumps.get("dummy"));
            editorTrump.putBoolean("2131886311", (boolean) trumps.get("goal17"));
            editorTrump.putBoolean("2131886338", (boolean) trumps.get("steal"));
            editorTrump.putBoolean("2131886314", (boolean) trumps.get("therapy"));
            editorTrump.putBoolean("2131886339", (boolean) trumps.get("toss"));
            editorTrump.putBoolean("2131886340", (boolean) trumps.get("trick"));
        } catch (Exception ignored) {
        }

        // commit writes each store synchronously, so the data is on disk before the caller sends
        // the openMenu message.
        editorSet.commit();
        editorVal.commit();
        editorTrump.commit();

    }
}
