/*
 * Shows a help screen for one market indicator, picked by the "targetInfo" string passed in the
 * launching intent's extras. onCreate uses that key to choose a layout, fills the toolbar and a
 * version line from the package manager, and stops there for most keys. For the four Ichimoku keys
 * it also builds a long explanatory text and colors the phrases naming weak, neutral and strong
 * bullish or bearish signals before placing it in the info1 view. All work happens once, in
 * onCreate; the activity keeps no state beyond the key and the version view.
 */
package com.easy.dashboard;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class About extends AppCompatActivity {

    /**
     * Starts as "" so that, when the intent carries no extras, the comparisons below can still
     * run; an empty key matches no branch.
     */
    private String targetInfo = "";

    /**
     * Kept as a field, though it is only used inside onCreate.
     */
    private TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Reads the extra by its generic key and casts it to String, so the sender must put a
            // String under "targetInfo".
            targetInfo = (String) extras.get("targetInfo");
        }

        // Maps the key to a layout resource; the first matching branch wins. Some keys share a
        // layout, such as rsi and rsi7, macdsignal and macdcenter, and emacross and emacross5.
        if (targetInfo.equals("rsi")) {
            setContentView(R.layout.activity_about_rsi);
        } else if (targetInfo.equals("rsi7")) {
            // The 7-period RSI key reuses the same RSI help layout as the 14-period one.
            setContentView(R.layout.activity_about_rsi);
        } else if (targetInfo.equals("sto")) {
            setContentView(R.layout.activity_about_sto);
        } else if (targetInfo.equals("cci")) {
            setContentView(R.layout.activity_about_cci);
        } else if (targetInfo.equals("aroon")) {
            setContentView(R.layout.activity_about_aroon);
        } else if (targetInfo.equals("stochrsi")) {
            setContentView(R.layout.activity_about_stochrsi);
        } else if (targetInfo.equals("atr")) {
            setContentView(R.layout.activity_about_atr);
        } else if (targetInfo.equals("doji")) {
            setContentView(R.layout.activity_about_doji);
        } else if (targetInfo.equals("trend")) {
            setContentView(R.layout.activity_about_trend);
        } else if (targetInfo.equals("psar")) {
            setContentView(R.layout.activity_about_psar);
        } else if (targetInfo.equals("mom")) {
            setContentView(R.layout.activity_about_mom);
        } else if (targetInfo.equals("macdsignal")) {
            setContentView(R.layout.activity_about_macd);
        } else if (targetInfo.equals("macdcenter")) {
            // Both MACD signal variants are explained by one layout.
            setContentView(R.layout.activity_about_macd);
        } else if (targetInfo.equals("fractals")) {
            setContentView(R.layout.activity_about_fractals);
        } else if (targetInfo.equals("breakout")) {
            setContentView(R.layout.activity_about_breakout);
        } else if (targetInfo.equals("demarker")) {
            setContentView(R.layout.activity_about_demarker);
        } else if (targetInfo.equals("multitfrsi")) {
            setContentView(R.layout.activity_about_multitfrsi);
        } else if (targetInfo.equals("divergencersi")) {
            setContentView(R.layout.activity_about_divergencersi);
        } else if (targetInfo.equals("alligator")) {
            setContentView(R.layout.activity_about_alligator);
        } else if (targetInfo.equals("adx")) {
            setContentView(R.layout.activity_about_adx);
        } else if (targetInfo.equals("tenkan")) {
            setContentView(R.layout.activity_about_tenkan);
        } else if (targetInfo.equals("kijun")) {
            setContentView(R.layout.activity_about_kijun);
        }  else if (targetInfo.equals("kumo")) {
            setContentView(R.layout.activity_about_kumo);
        } else if (targetInfo.equals("senkou")) {
            setContentView(R.layout.activity_about_senkou);
        } else if (targetInfo.equals("chikou")) {
            setContentView(R.layout.activity_about_chikou);
        } else if (targetInfo.equals("pinbar")) {
            setContentView(R.layout.activity_about_pinbar);
        } else if (targetInfo.equals("emacross")) {
            setContentView(R.layout.activity_about_emacross);
        } else if (targetInfo.equals("emacross5")) {
            // The 5/20 EMA cross key reuses the 50/200 EMA cross layout.
            setContentView(R.layout.activity_about_emacross);
        } else if (targetInfo.equals("mfi")) {
            setContentView(R.layout.activity_about_mfi);
        } else if (targetInfo.equals("bbands")) {
            setContentView(R.layout.activity_about_bbands);
        } else if (targetInfo.equals("engulfing")) {
            setContentView(R.layout.activity_about_engulfing);
        } else if (targetInfo.equals("ao")) {
            setContentView(R.layout.activity_about_ao);
        }

        // The lookups here and at the version line search the layout just set, so each about
        // layout must contain views with the ids toolbar and version.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Stays "" if the lookup below fails, so the screen then reads "Version: " with nothing
        // after it.
        String versionName = "";
        try {
            // Asks the package manager about this app's own package with no extra flags; only the
            // version name is used.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only printed; the screen still opens with the empty version name.
            e.printStackTrace();
        }

        version = findViewById(R.id.version);
        // For a version name of 2.1 the line reads "Version: 2.1".
        version.setText("Version: " + versionName);

        // Six background spans, one per signal grade; weak grades use pale tints, neutral grades
        // use brighter tints, and strong grades use dark green or dark red. Each span object is
        // attached only once below.
        BackgroundColorSpan weak_bullish_color = new BackgroundColorSpan(Color.rgb(168, 240, 168));
        BackgroundColorSpan neutral_bullish_color = new BackgroundColorSpan(Color.rgb(85, 251, 85));
        BackgroundColorSpan strong_bullish_color = new BackgroundColorSpan(Color.rgb(6, 150, 6));
        BackgroundColorSpan weak_bearish_color = new BackgroundColorSpan(Color.rgb(246, 199, 199));
        BackgroundColorSpan neutral_bearish_color = new BackgroundColorSpan(Color.rgb(244, 107, 107));
        BackgroundColorSpan strong_bearish_color = new BackgroundColorSpan(Color.rgb(175, 34, 34));

        // Stays "" for every key except the four Ichimoku keys, and is then never shown.
        String information = "";

        // Only the Ichimoku tenkan, kijun, senkou and chikou keys get a text built in code; the
        // other layouts carry their own content.
        if (targetInfo.equals("tenkan")) {
            information = "Ichimoku Kinko Hyo, or Ichimoku Cloud, is a technical indicator that is used to gauge momentum along with future areas of support and resistance. The all-in-one technical indicator is comprised of five lines called the tenkan-sen, kijun-sen, senkou span A, senkou span B and chickou span.\n\nThe Ichimoku indicator is best used in conjunction with other forms of technical analysis despite its goal of being an all-in-one indicator.\n\nOne of the most often used, and robust systems for the Ichimoku Kinko Hyo is the Tenkan-Kijun Cross Setup. It is simple, efficient, and great at picking up trends and trend reversals. It is best for the traders interested in trading trends or momentum type moves.\n\nThe Tenkan-Kijun Cross signal occurs when the Tenkan Sen crosses the Kijun Sen.\n\nA bullish signal occurs when the Tenkan Sen crosses from below to above the Kijun Sen. A weak bullish signal occurs when the cross is below the Kumo. A neutral bullish signal occurs when the cross is inside the Kumo. A strong bullish signal occurs when the cross is above the Kumo.\n\nA bearish signal occurs when the Tenkan Sen crosses from above to below the Kijun Sen. A weak bearish signal occurs when the cross is above the Kumo. A neutral bearish signal occurs when the cross is inside the Kumo. A strong bearish signal occurs when the cross is below the Kumo.";

        } else if (targetInfo.equals("kijun")) {
            information = "Ichimoku Kinko Hyo, or Ichimoku Cloud, is a technical indicator that is used to gauge momentum along with future areas of support and resistance. The all-in-one technical indicator is comprised of five lines called the tenkan-sen, kijun-sen, senkou span A, senkou span B and chickou span.\n\nThe Ichimoku indicator is best used in conjunction with other forms of technical analysis despite its goal of being an all-in-one indicator.\n\nThe Kijun Sen, also known as the Standard or Base line, is a moving average of the highest high and lowest low over the last 26 trading days. As with the Tenkan Sen, the Kijun Sen is primarily used to measure momentum, however because of its longer time period it is a more reliable indicator of trend.\n\nThe Kijun Sen Cross signal occurs when the price crosses the Kijun Sen.\n\nA bullish signal occurs when the price crosses from below to above the Kijun Sen. A weak bullish signal occurs when the cross is below the Kumo. A neutral bullish signal occurs when the cross is inside the Kumo. A strong bullish signal occurs when the cross is above the Kumo.\n\nA bearish signal occurs when the price crosses from above to below the Kijun Sen. A weak bearish signal occurs when the cross is above the Kumo. A neutral bearish signal occurs when the cross is inside the Kumo. A strong bearish signal occurs when the cross is below the Kumo.";

        } else if (targetInfo.equals("senkou")) {
            information = "Ichimoku Kinko Hyo, or Ichimoku Cloud, is a technical indicator that is used to gauge momentum along with future areas of support and resistance. The all-in-one technical indicator is comprised of five lines called the tenkan-sen, kijun-sen, senkou span A, senkou span B and chickou span.\n\nThe Ichimoku indicator is best used in conjunction with other forms of technical analysis despite its goal of being an all-in-one indicator.\n\nThe Senkou Span Cross occurs when the Senkou Span A cuts the Senkou Span B.\n\nSince the two Senkou lines are projected forward by 26 periods respect the current price, the element to be checked when the signal is realized is where the price is positioned compared to the Kumo.\n\nA bullish signal occurs when the Senkou Span A crosses from below to above the Senkou Span B. A weak bullish signal occurs if the current price is below the Kumo. A neutral bullish signal occurs if the current price is inside the Kumo. A strong bullish signal occurs if the current price is above the Kumo.\n\nA bearish signal occurs when the Senkou Span A crosses from above to below the Senkou Span B. A weak bearish signal occurs if the current price is above the Kumo. A neutral bearish signal occurs if the current price is inside the Kumo. A strong bearish signal occurs if the current price is below the Kumo.\n\n";

        } else if (targetInfo.equals("chikou")) {
            information = "Ichimoku Kinko Hyo, or Ichimoku Cloud, is a technical indicator that is used to gauge momentum along with future areas of support and resistance. The all-in-one technical indicator is comprised of five lines called the tenkan-sen, kijun-sen, senkou span A, senkou span B and chickou span.\n\nThe Ichimoku indicator is best used in conjunction with other forms of technical analysis despite its goal of being an all-in-one indicator.\n\nThe Chikou Span, also known as the Lagging line, is the closing price plotted 26 trading days behind, i.e. into the past, providing an at-a-glance view of how the price compares to that 26 days ago. The Chikou Span Cross signal occurs when the Chikou Span (Lagging line) rises above or falls below the price. The strength of the signal is determined by the relationship of the price on the date of the signal (not the trigger) to the Kumo (Cloud).\n\nA bullish signal occurs when the Chikou Span rises from below to above the price. A weak bullish signal occurs if the current price is below the Kumo. A neutral bullish signal occurs if the current price is inside the Kumo.    A strong bullish signal occurs if the current price is above the Kumo.\n\nA bearish signal occurs when the Chikou Span falls from above to below the price. A weak bearish signal occurs if the current price is above the Kumo. A neutral bearish signal occurs if the current price is inside the Kumo. A strong bearish signal occurs if the current price is below the Kumo.\n\n";

        }

        // Repeats the four keys from the chain above; a new Ichimoku key needs an entry in both
        // places, and its layout needs a TextView with id info1.
        if (targetInfo.equals("tenkan") || targetInfo.equals("kijun") || targetInfo.equals("senkou") || targetInfo.equals("chikou")) {
            TextView info_content = findViewById(R.id.info1);
            // The builder holds the same characters as information, so offsets found by matching
            // the plain string fit the builder exactly.
            SpannableStringBuilder ssb = new SpannableStringBuilder(information);

            // each highlighted phrase needs its own span object; reusing one would move it

            //weak bullish
            Pattern pattern = Pattern.compile("weak bullish signal");
            // Matching runs on the plain string. Each phrase is literal text with no regex
            // metacharacters, so it matches as written.
            Matcher matcher = pattern.matcher(information);
            // find is called once, so only the first occurrence would be colored. Each of the six
            // phrases appears exactly once in each of the four texts.
            if (matcher.find()) {
                // White text over the tinted background marks the phrase. "weak bullish signal" is
                // 19 characters, so end is start + 19. INCLUSIVE_INCLUSIVE would stretch the span
                // over text typed at either edge, but the text is not edited afterwards.
                ssb.setSpan(new ForegroundColorSpan(Color.WHITE), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // Attaches the pale green background to the same range as the white text.
                ssb.setSpan(weak_bullish_color, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            //neutral bullish
            pattern = Pattern.compile("neutral bullish signal");
            matcher = pattern.matcher(information);
            if (matcher.find()) {
                ssb.setSpan(new ForegroundColorSpan(Color.WHITE), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // Same steps as above, with the bright green background.
                ssb.setSpan(neutral_bullish_color, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            //strong bullish
            pattern = Pattern.compile("strong bullish signal");
            matcher = pattern.matcher(information);
            if (matcher.find()) {
                ssb.setSpan(new ForegroundColorSpan(Color.WHITE), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // The dark green span marks the strongest bullish grade.
                ssb.setSpan(strong_bullish_color, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            //weak bearish
            pattern = Pattern.compile("weak bearish signal");
            matcher = pattern.matcher(information);
            if (matcher.find()) {
                ssb.setSpan(new ForegroundColorSpan(Color.WHITE), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // Bearish phrases use the red family, from the pale pink for the weak grade.
                ssb.setSpan(weak_bearish_color, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            //neutral bearish
            pattern = Pattern.compile("neutral bearish signal");
            matcher = pattern.matcher(information);
            if (matcher.find()) {
                ssb.setSpan(new ForegroundColorSpan(Color.WHITE), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // The mid red background marks the neutral bearish grade.
                ssb.setSpan(neutral_bearish_color, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            //strong bearish
            pattern = Pattern.compile("strong bearish signal");
            matcher = pattern.matcher(information);
            if (matcher.find()) {
                ssb.setSpan(new ForegroundColorSpan(Color.WHITE), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // The dark red span marks the strongest bearish grade.
                ssb.setSpan(strong_bearish_color, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // Passing the builder keeps its spans, so the colored phrases show in the view.
            info_content.setText(ssb);
        }
    }

    /**
     * Only calls the base class; it adds no behavior of its own.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
}
