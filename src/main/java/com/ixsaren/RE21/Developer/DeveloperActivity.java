/*
 * Developer screen that looks up one user document in the Firestore "new_users" collection, lets
 * the developer overwrite single fields of it, and builds statistics over every user document.
 * searchClicked stores the typed id in the shared id field and shows the field list only when that
 * document exists. fieldClicked later reuses that id to read, modify and write back the whole
 * document. loadClicked reads the whole collection, tallies counters per document, ranks countries
 * with sortByValue and appends text views with the totals. All Firestore work is asynchronous, so
 * results arrive in success listeners after the click handlers return.
 */
package com.ixsaren.RE21.Developer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixsaren.RE21.Classes.BaseActivity;
import com.ixsaren.RE21.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DeveloperActivity extends BaseActivity{
    /**
     * Firestore handle set in onCreate and used by every handler below.
     */
    FirebaseFirestore dbs;
    /**
     * Document id of the user last searched, set by searchClicked and read by fieldClicked when OK
     * is pressed, so it holds whatever was typed in the most recent search.
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);
        try {
            dbs = FirebaseFirestore.getInstance();
        } catch (Exception ex) {
            // If the Firestore instance cannot be obtained, the screen closes at once, since every
            // button handler depends on dbs.
            finish();
        }
    }

    /**
     * Returns true only when Integer.parseInt accepts the text: "-5" gives true, while "5.0",
     * "abc" and "3000000000" (beyond int range) give false.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch(NumberFormatException e) {
            return false;
        } catch(NullPointerException e) {
            return false;
        }
        return true;
    }

    /**
     * The clicked view is a TextView whose text is the field name; the dialog asks for a new value
     * and, on OK, writes it into the searched user's document under id.
     */
    public void fieldClicked(View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        EditText editbox = new EditText(this);
        String fieldName = ((TextView)v).getText().toString();
        dialog.setMessage("Новое значение:");
        dialog.setTitle(fieldName);
        dialog.setView(editbox);
        String fields;
        // The field name picks the nested map it belongs to: "keys" goes under values, the three
        // settings flags go under settings, and every other name is treated as a trump under
        // trumps.
        switch (fieldName){
            case "keys":
                fields = "values"; break;
            case "ads":
            case "unlimited":
            case "solo":
                fields = "settings"; break;
            default:
                fields = "trumps"; break;
        }
        dialog.setPositiveButton("ОК", (DialogInterface dialog_, int which) -> {
            String value = editbox.getText().toString();
            // The document is read again here instead of reusing the search result, so the change
            // is applied to its current contents.
            dbs.collection("new_users").document(id)
                    .get().addOnSuccessListener((DocumentSnapshot docSnapshot) -> {
                        Map<String, Object> docMap = (HashMap<String, Object>) docSnapshot.getData();
                        Map<String, Object> fieldsMap = (HashMap<String, Object>) docMap.get(fields);
                        // Numeric input is stored as an Integer; anything else becomes a Boolean
                        // that is true only for "true" in any letter case, so "12" stores 12,
                        // "True" stores true and "yes" stores false.
                        fieldsMap.put(fieldName, isInteger(value) ? Integer.parseInt(value) :
                                Boolean.parseBoolean(value));
                        docMap.put(fields, fieldsMap);
                        // The whole map is written back with update, together with the _loadFromDb
                        // flag set to true.
                        docMap.put("_loadFromDb",true);
                        dbs.collection("new_users").document(id).update(docMap)
                                .addOnSuccessListener(res -> {});
                    });
            // The dialog closes right away; the read and write finish later in their listeners.
            dialog_.cancel();
        });
        dialog.setNegativeButton("Отмена", (dialog_, which) -> dialog_.cancel());
        dialog.show();
    }

    public void searchClicked(View v) {
        EditText androidIdField = findViewById(R.id.androidIdField);
        id = androidIdField.getText().toString();
        // An empty id is not searched because Firestore rejects an empty document path, and the
        // field list is hidden so that no field can be edited under it.
        if (!id.equals("")) {
            dbs.collection("new_users").document(id)
                    .get().addOnSuccessListener((DocumentSnapshot docSnapshot) -> {
                        if (docSnapshot.exists()){
                            findViewById(R.id.fields).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.fields).setVisibility(View.GONE);
                        }
                    });
        } else findViewById(R.id.fields).setVisibility(View.GONE);
    }

    public void loadClicked(View v) {
        // Reads every user document in one query; the counters below are filled per document and
        // shown only once the loop ends.
        dbs.collection("new_users").get().addOnSuccessListener((QuerySnapshot docsSnapshot) -> {
            // Total users is the number of documents returned, including any left out of the
            // weekly count.
            int users = docsSnapshot.size();
            int thisWeek = 0;
            int adsDisabled=0; int noTutorial=0; int unlimited=0; int solo=0;
            HashMap<String, Integer> auditory = new HashMap<>();
            int tabuse=0; int tallin=0; int tdeceit=0; int tdummy=0; int tgoal17=0;
            int tsteal=0; int ttoss=0; int ttherapy=0;
            int achCat=0; int achCovidPensioner=0; int achCovidAdult=0; int achCovidTeen=0;
            int achNoCards=0; int achAllTrumps=0;
            int keys=0; int multiplayerGames = 0;
            int record=0; int usersWithRecord=0;

            for (DocumentSnapshot docSnapshot : docsSnapshot){
                Map<String, Object> docMap = docSnapshot.getData();
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    // The stored date is read as GMT time, so the day difference does not depend
                    // on the device time zone.
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    // The stored value is expected to look like "something - dd/MM/yyyy HH:mm:ss".
                    // Without " - ", index 1 throws ArrayIndexOutOfBoundsException, and that is
                    // not caught here.
                    String date = docMap.get("_date").toString().split(" - ")[1];
                    Calendar cal1 = Calendar.getInstance();
                    long ms1 = cal1.getTimeInMillis();
                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTime(sdf.parse(date));
                    long ms2 = cal2.getTimeInMillis();
                    // Whole days since the stored date, truncated: 7 days 20 hours gives 7 and
                    // counts as this week, 8 days 1 hour gives 8 and does not. A date in the
                    // future gives a negative value and is counted too.
                    long days = (ms1 - ms2) / (24 * 60 * 60 * 1000);
                    if (days <= 7) thisWeek += 1;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String user_country = docMap.get("_locale").toString();
                // The locale text is split at the underscore and the second part taken as the
                // country code, e.g. "ru_RU" gives "RU", which getDisplayCountry turns into a
                // country name in the device language; those names are counted in auditory.
                Locale loc = new Locale("", user_country.split("_")[1]);
                if (auditory.get(loc.getDisplayCountry()) != null)
                    auditory.put(loc.getDisplayCountry(), auditory.get(loc.getDisplayCountry())+1);
                else
                    auditory.put(loc.getDisplayCountry(), 1);
                Map<String, Object> trumps = (Map<String, Object>) docMap.get("trumps");
                // Each trump flag is read as a boolean and counted when true.
                if ((boolean) trumps.get("abuse"))     tabuse++;
                if ((boolean) trumps.get("allin"))     tallin++;
                if ((boolean) trumps.get("deceit"))    tdeceit++;
                if ((boolean) trumps.get("dummy"))     tdummy++;
                if ((boolean) trumps.get("goal17"))    tgoal17++;
                if ((boolean) trumps.get("steal"))     tsteal++;
                if ((boolean) trumps.get("therapy"))    ttherapy++;
                if ((boolean) trumps.get("toss"))     ttoss++;
                Map<String, Object> settings = (Map<String, Object>) docMap.get("settings");
                // Ads are counted as disabled when their flag is false; the other three settings
                // are counted when their flag is true.
                if (!(boolean) settings.get("ads"))
                    adsDisabled += 1;
                if ((boolean) settings.get("tutorial"))
                    noTutorial += 1;
                if ((boolean) settings.get("unlimited"))
                    unlimited += 1;
                if ((boolean) settings.get("solo"))
                    solo += 1;
                // Achievements sit in their own try block: if the map or a key is absent, the
                // exception is swallowed, the remaining achievement checks for that user are
                // skipped and counts already made stay.
                try {
                    Map<String, Object> achieves = (Map<String, Object>) docMap.get("achieves");
                    if ((boolean) achieves.get("cat"))
                        achCat += 1;
                    if ((boolean) achieves.get("covidAdult"))
                        achCovidAdult += 1;
                    if ((boolean) achieves.get("covidTeen"))
                        achCovidTeen += 1;
                    if ((boolean) achieves.get("covidPensioner"))
                        achCovidPensioner += 1;
                    if ((boolean) achieves.get("noCards"))
                        achNoCards += 1;
                    if ((boolean) achieves.get("allTrumps"))
                        achAllTrumps += 1;
                } catch (Exception ignored) {}
                Map<String, Object> values = (Map<String, Object>) docMap.get("values");
                // Firestore returns whole numbers as Long, hence the long casts; the += compound
                // assignments narrow back to int. Only users with a non-zero record enter the
                // average.
                if ((long) values.get("record") != 0) {
                    record += (long) values.get("record");
                    usersWithRecord += 1;
                }
                keys += (long) values.get("keys");
                multiplayerGames += (long) values.get("multiplayer_games");
            }
            // sortByValue returns a LinkedHashMap, which is a HashMap subclass, so the cast holds
            // and iteration follows descending user count.
            HashMap<String, Integer> sortedAuditory = (HashMap<String, Integer>) sortByValue(auditory, false);
            Iterator it = sortedAuditory.keySet().iterator();
            int ck=0;
            String sAuditory = "";
            // top three countries by user count
            while (it.hasNext()) {
                if (ck==3) break;
                String cg = (String) it.next();
                sAuditory +="    "+cg+" - "+sortedAuditory.get(cg)+"\n";
                ck++;
            }
            // Every country line ends with a newline, and this drops only the last one. With no
            // users there is no line and the text stays empty.
            String finalAuditory = sAuditory.isEmpty() ? "" : sAuditory.substring(0,sAuditory.length()-1);
            // Integer average of the non-zero records: records 10 and 15 give 25 / 2 = 12; with no
            // records it shows 0.
            int recordAvg = usersWithRecord != 0 ? record / usersWithRecord : 0;
            // Copies into effectively final locals so the UI lambda below can capture them.
            int finalThisWeek = thisWeek, finaltabuse = tabuse, finaltallin = tallin,
                    finaltdeceit = tdeceit, finaltdummy = tdummy, finaltgoal17 = tgoal17,
                    finaltsteal = tsteal, finalttherapy = ttherapy,
                    finalttoss = ttoss, finaladsDisabled = adsDisabled,
                    finalnoTutorial = noTutorial, finalUnlimited = unlimited,
                    finalSolo = solo, finalAchCat = achCat, finalAchCovidAdult = achCovidAdult,
                    finalAchCovidTeen = achCovidTeen, finalAchCovidPensioner = achCovidPensioner,
                    finalachNoCards = achNoCards, finalachAllTrumps = achAllTrumps,
                    finalKeys = keys, finalMultiplayerGames = multiplayerGames;
            // Each call appends six new text views to statisticField without clearing it, so a
            // second load shows the statistics twice.
            runOnUiThread(() -> {
                LinearLayout statisticField = findViewById(R.id.statisticField);
                AppCompatTextView uc = new AppCompatTextView(new ContextThemeWrapper(this, R.style.DevText));
                uc.setText("Человек: \n   За неделю - "+finalThisWeek+"\n   Всего - "+users);
                statisticField.addView(uc);
                AppCompatTextView a = new AppCompatTextView(new ContextThemeWrapper(this, R.style.DevText));
                a.setText("Аудитория: \n"+finalAuditory);
                statisticField.addView(a);
                AppCompatTextView sr = new AppCompatTextView(new ContextThemeWrapper(this, R.style.DevText));
                sr.setText("По настройкам: \n   Отключено реклам - "+finaladsDisabled
                        +"\n   Не прошли обучение - "+finalnoTutorial
                        +"\n   Бесконечный - "+finalUnlimited
                        +"\n   Одинокий Мишаня - "+finalSolo);
                statisticField.addView(sr);
                AppCompatTextView se = new AppCompatTextView(new ContextThemeWrapper(this, R.style.DevText));
                se.setText("По значениям: \n   Всего ключей - "+finalKeys
                        +"\n   Средний рекорд - "+recordAvg
                        +"\n   Сыграно онлайн - "+finalMultiplayerGames);
                statisticField.addView(se);
                AppCompatTextView sk = new AppCompatTextView(new ContextThemeWrapper(this, R.style.DevText));
                sk.setText("По козырям: \n"+
                        "   abuse - "+finaltabuse+"\n"+
                        "   allin - "+ finaltallin+"\n"+
                        "   deceit - "+ finaltdeceit+"\n"+
                        "   dummy - "+ finaltdummy+"\n"+
                        "   goal17 - "+ finaltgoal17+"\n"+
                        "   steal - "+ finaltsteal+"\n"+
                        "   toss - "+ finalttoss+"\n"+
                        "   therapy - "+ finalttherapy);
                statisticField.addView(sk);
                AppCompatTextView sa = new AppCompatTextView(new ContextThemeWrapper(this, R.style.DevText));
                sa.setText("По достижениям: \n"+
                        "   Covid (легкий) - "+ finalAchCovidTeen+"\n"+
                        "   Covid (средний) - "+ finalAchCovidAdult+"\n"+
                        "   Covid (тяжелый) - "+ finalAchCovidPensioner+"\n"+
                        "   Кот - "+ finalAchCat+"\n"+
                        "   0 карт в колоде - "+ finalachNoCards+"\n"+
                        "   Все козыри - "+ finalachAllTrumps);
                statisticField.addView(sa);
            });
        });
    }

    /**
     * Returns a new map with the same entries ordered by value, descending when isAsc is false:
     * {A=3, B=5, C=1} becomes B, A, C.
     */
    private static Map<String, Integer> sortByValue(Map<String, Integer> hm, boolean isAsc){
        List<Map.Entry<String, Integer>> list = new LinkedList<Map.Entry<String, Integer>>(hm.entrySet());
        // Collections.sort is stable, so countries with equal counts keep the order the source map
        // iterated them in.
        Collections.sort(list, (Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) -> {
            if (isAsc)
                return (o1.getValue()).compareTo( o2.getValue() );
            else
                return (o2.getValue()).compareTo( o1.getValue() );

        });
        // LinkedHashMap keeps insertion order, which carries the sorted order to callers that
        // iterate it.
        Map<String, Integer> temp = new LinkedHashMap<String, Integer>();
        for (Map.Entry<String, Integer> aa : list) {
            temp.put(aa.getKey(), aa.getValue());
        }
        return temp;
    }
}
