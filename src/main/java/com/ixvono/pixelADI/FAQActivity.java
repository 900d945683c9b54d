/*
 * Shows a fixed list of troubleshooting questions, and tapping one opens a dialog titled with the
 * question that holds its answer. The questions and answers are two parallel arrays, paired by
 * index into a map that the click handler looks up by the tapped row's text. The toolbar's Up
 * button goes back, and each resume logs the screen view.
 */
package com.ixvono.pixelADI;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvono.pixelADI.util.AppUtils;

import java.util.HashMap;

public class FAQActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // questions[i] is answered by answers[i]; both arrays hold 14 entries and have to stay
        // aligned whenever one of them is edited.
        final String[] questions = new String[] { "Does this app work on Pixel Launcher only?",
                "Is this a launcher app?",
                "What is an app drawer?",
                "What does this app do?",
                "How do I add an app drawer to my home screen?",
                "What is to be done after the app drawer is added?",
                "I added an app drawer to my home screen but can’t find it.",
                "My launcher does not let me remove the default app drawer.",
                "I created the app drawer once but I am not able to create it again.",
                "My app drawer button looks different.",
                "Where do changes take place when I change settings?",
                "I wish to try the design kit features before purchasing.",
                "The settings that I change do not get reflected in the drawer",
                "My app drawer icon on the homescreen got changed after the app update."
        };
        final String[] answers = new String[] {
                "No, this app works on other launchers too. Any launcher that has a classic home screen is supported like the Nova Launcher, " +
                        "Evie Launcher, Go Launcher, etc.",
                "No, this app is not a launcher app instead it is a drawer app. It is to be used with other launchers.",
                "Most launchers have an app drawer ‒ a screen that has a list of installed apps. " +
                        "You open it by clicking the app drawer button at the bottom of your home screens.",
                "This app provides a simple way to add a custom app drawer in other launchers.",
                "On the start screen of this app, click the blue button present at the center bottom with the plus symbol. " +
                        "This would create the app drawer on your launcher’s home screen.",
                "Go to your launcher screen and put the created app drawer button into the dock at the bottom. " +
                        "Once done, click it and the app drawer will open.",
                "There could be several reasons when this can happen.\n\n" +
                        "• Make sure that you have not denied the app the permission to create a shortcut on home screen.\n" +
                        "• Or try installing another supported launcher\n" +
                        "• If it still doesn’t work, please contact me with your issue.",
                "Many launchers have a fixed app drawer button on their home screens. There is nothing that can be done " +
                        "to remove that app drawer button. In such cases, it would be suggested to use the app with some other launchers.",
                "This happens when the launcher that you are using does not support multiple icons of the same type. " +
                        "To solve this, first remove any app drawer button present on the home screen; then create the app drawer again.",
                "Many launchers modify the shape of the icons according to their theme. " +
                        "This issue is common in launchers like the Mi Launcher. " +
                        "And so, your icon might slightly change its appearance when applied.",
                "The reflected changes can be seen by going back to the home screen and reopening the app drawer that you created.",
                "Yes, you can do that. Most design kit features can be tried before purchasing. " +
                        "Just change a few design kit settings and re-open the app drawer on home screen to see the reflected changes.\n\n" +
                        "These demos last until the app drawer is closed again. Once it is closed, the original design of the app drawer is restored.",
                "You might be changing the settings and opening the launcher's drawer instead of opening the Pixel Drawer. " +
                        "Or you might have created an App Drawer using root which again opens the original launcher drawer. " +
                        "The app settings and design kit only get correspond to the Pixel Drawer.",
                "Whenever the app drawer icons are updated in the app, the old app drawer icons might get changed or removed " +
                        "from the homescreen. You simply need to remove that icon from homescreen and go in the app to " +
                        "recreate another drawer. This however would not happen as often."
        };

        // Keys are the question strings, so two identical questions would keep only the later
        // answer. The loop runs up to answers.length, so questions needs at least as many entries.
        final HashMap<CharSequence, String> dataMap = new HashMap<>();
        for (int index = 0; index < answers.length; index++) {
            dataMap.put(questions[index],answers[index]);
        }


        // An ArrayAdapter given only a layout needs single_faq_item to be a TextView, and the
        // click handler depends on this when it casts the row.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.single_faq_item, questions);

        ListView lv = (ListView) findViewById(R.id.listview);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The row's displayed text is used both as the dialog title and as the key into
                // dataMap.
                new MaterialDialog.Builder(FAQActivity.this)
                        .title(((TextView) view).getText())
                        .content(dataMap.get(((TextView) view).getText()))
                        .positiveText("Cool")
                        .show();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled here, by going back; other items fall through to the
        // default handling.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs the screen view under the Troubleshoot name on every resume.
        AppUtils.trackScreen(getApplication(),"Troubleshoot");
    }
}
