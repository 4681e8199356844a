/*
 * Edits the settings of the indicator named by the "targetIndicator" extra. The three check boxes
 * mirror its membership in AppApplication's indicatorsArray_1 to _3, and up to two fields show
 * thresholds looked up by name. Save changes the shared lists in place, writes each to Paper under
 * the key AppApplication reads at start, applies each threshold that parses and closes the screen.
 * thresholds stays null for an indicator without thresholds, and both loops check for that.
 */
package com.easy.dashboard;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Settings of the indicator given in the "targetIndicator" extra: which of the three watch lists
 * hold it and, where it has them, its two thresholds. Save stores them in AppApplication and Paper.
 */
public class Settings extends AppCompatActivity {

    private String targetIndicator;
    private CheckBox[] listBoxes;
    private String[] thresholds;
    private TextView[] labels;
    private EditText[] fields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        targetIndicator = getIntent().getStringExtra("targetIndicator");
        getSupportActionBar().setTitle(AppApplication.getInstance().indicatorDB.get(targetIndicator).name);

        // Box i corresponds to watchList(i), so this order must match lists 1, 2 and 3.
        listBoxes = new CheckBox[]{findViewById(R.id.checkbox_list1), findViewById(R.id.checkbox_list2), findViewById(R.id.checkbox_list3)};
        for (int i = 0; i < listBoxes.length; i++) {
            listBoxes[i].setChecked(watchList(i).contains(targetIndicator));
        }

        labels = new TextView[]{findViewById(R.id.label_upper), findViewById(R.id.label_lower)};
        fields = new EditText[]{findViewById(R.id.field_upper), findViewById(R.id.field_lower)};
        // Aroon's pair is named uptrend/downtrend, so it gets its own field names and labels.
        if (targetIndicator.equals("aroon")) {
            thresholds = new String[]{"aroon_uptrend", "aroon_downtrend"};
            labels[0].setText("Uptrend");
            labels[1].setText("Downtrend");
        } else if (Arrays.asList(AppApplication.THRESHOLDS).contains(targetIndicator + "_overbought")) {
            // Other indicators have thresholds only if THRESHOLDS holds "<id>_overbought". "cci"
            // gives cci_overbought and cci_oversold, while "atr" has none and hides the section.
            thresholds = new String[]{targetIndicator + "_overbought", targetIndicator + "_oversold"};
        } else {
            findViewById(R.id.thresholds).setVisibility(View.GONE);
        }
        for (int i = 0; thresholds != null && i < thresholds.length; i++) {
            fields[i].setText(String.valueOf(AppApplication.getInstance().getThreshold(thresholds[i])));
        }

        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Any index other than 0 or 1 gives the third list.
     */
    private ArrayList<String> watchList(int index) {
        if (index == 0) {
            return AppApplication.getInstance().indicatorsArray_1;
        } else if (index == 1) {
            return AppApplication.getInstance().indicatorsArray_2;
        }
        return AppApplication.getInstance().indicatorsArray_3;
    }

    private void save() {
        for (int i = 0; i < listBoxes.length; i++) {
            // The list is AppApplication's own object, so the change is visible to other screens
            // at once.
            ArrayList<String> list = watchList(i);
            if (!listBoxes[i].isChecked()) {
                list.remove(targetIndicator);
            } else if (!list.contains(targetIndicator)) {
                list.add(targetIndicator);
            }
            // Every list is written, changed or not, under the same key that onCreate restores.
            Paper.book().write("indicatorsArray_" + (i + 1), list);
        }

        for (int i = 0; thresholds != null && i < thresholds.length; i++) {
            try {
                // A value that does not parse leaves the previous threshold in place; labels[i]
                // names the field in the message.
                int value = Integer.parseInt(fields[i].getText().toString().trim());
                AppApplication.getInstance().setThreshold(thresholds[i], value);
                Paper.book().write(thresholds[i], value);
            } catch (NumberFormatException e) {
                Toast.makeText(this, labels[i].getText() + " is not a number: it stays at "
                        + AppApplication.getInstance().getThreshold(thresholds[i]) + ".", Toast.LENGTH_LONG).show();
            }
        }
        // Closes even when a value was refused; the toast reports it.
        finish();
    }
}
