/*
 * Builds the rows of a list of trading instruments for whichever indicator the app currently has
 * selected in AppApplication.currentLibraryIndicator. getView picks one of two row layouts:
 * pattern indicators (doji, fractals, pinbar, emacross, emacross5) show one image per timeframe
 * through updateImageView, and all other indicators show one coloured text cell per timeframe
 * through updateTextView. Access is decided on every call from the remote-config flag and the
 * subscription checks, and it controls both the M5 cell and whether a row for a Commodities,
 * Indices or Cryptocurrencies instrument is swapped for a locked layout. setDataSource must be
 * called before the list asks for a count or a row.
 */
package com.easy.dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

public class InstrumentAdapter extends BaseAdapter {

    private static final String TAG = InstrumentAdapter.class.getSimpleName();
    /**
     * Kept for the layout inflater and for reading image files from the app's assets in
     * loadBitmapFromAssets.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list by reference, so later changes to that list are seen by getCount and
     * getItem; this class never calls notifyDataSetChanged itself.
     */
    private ArrayList<Instrument> mDataSource;

    /**
     * The inflater is fetched once here and reused for every row that getView builds.
     */
    public InstrumentAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Must run before the adapter is attached or refreshed: getCount and getItem dereference this
     * field and throw NullPointerException while it is still null.
     */
    public void setDataSource(ArrayList<Instrument> dataSource) {
        mDataSource = dataSource;
    }

    @Override
    public int getCount() {
        // An empty list gives zero rows, so getView is never called for it.
        return mDataSource.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable if the list is reordered or replaced.
        return position;
    }

    @Override
    public Object getItem(int pos) {
        // getView casts this result to Instrument, so every element of the data source must be an
        // Instrument.
        return mDataSource.get(pos);
    }

    /**
     * True only when the remote config value for "covid19_specialaccess" is exactly the string
     * "1"; any other value, including an empty string, gives false.
     */
    private Boolean hasSpecialAccess() {

        if (AppApplication.getInstance().remoteConfig.getString("covid19_specialaccess").equals("1")) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reassigned below, and in the locked case replaced by a second inflated layout, so the
        // view returned is whichever was inflated last.
        View rowView = null;

        // The five pattern indicators use the image layout; any other value of
        // currentLibraryIndicator, including one updateTextView does not know, falls to the text
        // layout.
        if (AppApplication.getInstance().currentLibraryIndicator.equals("doji") || AppApplication.getInstance().currentLibraryIndicator.equals("fractals") || AppApplication.getInstance().currentLibraryIndicator.equals("pinbar") || AppApplication.getInstance().currentLibraryIndicator.equals("emacross") || AppApplication.getInstance().currentLibraryIndicator.equals("emacross5")) {
            // Each call inflates a fresh row and does not read convertView, so no image or colour
            // carries over from an earlier row.
            rowView = mInflater.inflate(R.layout.list_item_instrument_doji, parent, false);

            TextView instrumentTextView = rowView.findViewById(R.id .instrument);
            ImageView m5ImageView = rowView.findViewById(R.id.m5);
            ImageView m15ImageView = rowView.findViewById(R.id.m15);
            ImageView m30ImageView = rowView.findViewById(R.id.m30);
            ImageView h1ImageView = rowView.findViewById(R.id.h1);
            ImageView h4ImageView = rowView.findViewById(R.id.h4);
            ImageView d1ImageView = rowView.findViewById(R.id.d1);

            // Taken from mDataSource at the same position the list asked for.
            Instrument instrument = (Instrument) getItem(position);

            instrumentTextView.setText(instrument.name);

            // Without access the M5 column shows the "not available" image
            if (hasSpecialAccess() || AppApplication.getInstance().hasFullSubscription() || AppApplication.getInstance().hasSubscription(AppApplication.getInstance().currentLibraryIndicator)) {
                // With access, the real M5 value is parsed and mapped to an image for the current
                // indicator.
                updateImageView(m5ImageView, instrument.m5_val, AppApplication.getInstance().currentLibraryIndicator);
            } else {
                // The string "-99999" is the value updateImageView maps to the NA image for all
                // four indicator groups.
                updateImageView(m5ImageView, "-99999", AppApplication.getInstance().currentLibraryIndicator);
            }

            // Commodities, indices and cryptocurrencies are locked without access
            if ((instrument.name.length() > 6) && (instrument.name.startsWith("Commodities") || instrument.name.startsWith("Indices") || instrument.name.startsWith("Cryptocurrencies")) && !hasSpecialAccess() && !AppApplication.getInstance().hasFullSubscription() && !AppApplication.getInstance().hasSubscription(AppApplication.getInstance().currentLibraryIndicator)) {
                // The image row built above, including the M5 image already set, is dropped; the
                // locked layout shows only the instrument name. Example: a row named "Indices"
                // plus more text, with the flag not "1" and neither subscription check true, gets
                // this layout.
                rowView = mInflater.inflate(R.layout.list_item_instrument_full_sub, parent, false);
                TextView specialAccessInstrumentTextView = rowView.findViewById(R.id .instrument);
                specialAccessInstrumentTextView.setText(instrument.name);
            } else {
                // Reached when the row is not locked; M15 through D1 are filled from their own
                // values even when M5 was forced to NA above.
                updateImageView(m15ImageView, instrument.m15_val, AppApplication.getInstance().currentLibraryIndicator);
                updateImageView(m30ImageView, instrument.m30_val, AppApplication.getInstance().currentLibraryIndicator);
                updateImageView(h1ImageView, instrument.h1_val, AppApplication.getInstance().currentLibraryIndicator);
                updateImageView(h4ImageView, instrument.h4_val, AppApplication.getInstance().currentLibraryIndicator);
                updateImageView(d1ImageView, instrument.d1_val, AppApplication.getInstance().currentLibraryIndicator);
            }

        } else {
            // Text layout for every indicator that is not one of the five image-based ones.
            rowView = mInflater.inflate(R.layout.list_item_instrument, parent, false);

            TextView instrumentTextView = rowView.findViewById(R.id .instrument);
            TextView m5TextView = rowView.findViewById(R.id.m5);
            TextView m15TextView = rowView.findViewById(R.id.m15);
            TextView m30TextView = rowView.findViewById(R.id.m30);
            TextView h1TextView = rowView.findViewById(R.id.h1);
            TextView h4TextView = rowView.findViewById(R.id.h4);
            TextView d1TextView = rowView.findViewById(R.id.d1);

            Instrument instrument = (Instrument) getItem(position);

            instrumentTextView.setText(instrument.name);

            // The same three-way access test as in the image branch; any one of them grants the M5
            // value.
            if (hasSpecialAccess() || AppApplication.getInstance().hasFullSubscription() || AppApplication.getInstance().hasSubscription(AppApplication.getInstance().currentLibraryIndicator)) {
                updateTextView(m5TextView, instrument.m5_val);
            } else {
                // "-" is the locked marker; updateTextView shows it as "-" or "NA" depending on
                // the indicator, and for atr and adx writes it as is.
                updateTextView(m5TextView, "-");
            }

            // Same lock rule as the image branch: a matching category prefix with none of the
            // three access checks true replaces the row with the locked layout.
            if ((instrument.name.length() > 6) && (instrument.name.startsWith("Commodities") || instrument.name.startsWith("Indices") || instrument.name.startsWith("Cryptocurrencies")) && !hasSpecialAccess() && !AppApplication.getInstance().hasFullSubscription() && !AppApplication.getInstance().hasSubscription(AppApplication.getInstance().currentLibraryIndicator)) {
                // The text cells, including M5 set above, belong to the discarded layout and are
                // not shown.
                rowView = mInflater.inflate(R.layout.list_item_instrument_full_sub, parent, false);
                TextView specialAccessInstrumentTextView = rowView.findViewById(R.id .instrument);
                specialAccessInstrumentTextView.setText(instrument.name);
            } else {
                // Each value goes through updateTextView, so each must be "-" or integer text for
                // indicators that parse it.
                updateTextView(m15TextView, instrument.m15_val);
                updateTextView(m30TextView, instrument.m30_val);
                updateTextView(h1TextView, instrument.h1_val);
                updateTextView(h4TextView, instrument.h4_val);
                updateTextView(d1TextView, instrument.d1_val);
            }

        }

        // Either the indicator row or the locked row, never null, since both branches inflate a
        // layout.
        return rowView;
    }

    /**
     * Maps one integer-coded value to an image from the assets folder for the given indicator
     * type. Values outside an indicator's known codes fall back to the neutral image, and a type
     * not in the four groups leaves the view unchanged.
     */
    private void updateImageView(ImageView view, String value, String type) {
        // Parsed before the type is checked, so non-integer text such as "-" throws
        // NumberFormatException even for a type that would set nothing.
        int intValue = Integer.parseInt(value);
        // Doji uses codes 1 to 4 for four shapes; any other code except -99999 shows the neutral
        // image, so 0 or 5 both give neutral.
        if (type.equals("doji")) {
            if (intValue == 1) {
                Bitmap bitmap  = loadBitmapFromAssets(mContext, "doji/doji.png");
                view.setImageBitmap(bitmap);
            } else if (intValue == 2) {
                Bitmap bitmap  = loadBitmapFromAssets(mContext, "doji/longlegged.png");
                view.setImageBitmap(bitmap);
            } else if (intValue == 3) {
                Bitmap bitmap  = loadBitmapFromAssets(mContext, "doji/dragonfly.png");
                view.setImageBitmap(bitmap);
            } else if (intValue == 4) {
            Bitmap bitmap  = loadBitmapFromAssets(mContext, "doji/gravestone.png");
            view.setImageBitmap(bitmap);
            } else if (intValue == -99999) {
            // The NA and neutral images live in the doji folder and are shared by every indicator
            // group in this method.
            Bitmap bitmap  = loadBitmapFromAssets(mContext, "doji/NA.png");
            view.setImageBitmap(bitmap);
            } else {
                Bitmap bitmap  = loadBitmapFromAssets(mContext, "doji/neutral.png");
                view.setImageBitmap(bitmap);
            }
        } else if (type.equals("fractals")) {
            // Fractals, pinbar and emacross use 1 for the upward or bullish image and -1 for the
            // downward or bearish one.
            if (intValue == 1) {
                Bitmap bitmap  = loadBitmapFromAssets(mContext, "fractals/Up.png");
                view.setImageBitmap(bitmap);
            } else if (intValue == -1) {
                Bitmap bitmap  = loadBitmapFromAssets(mContext, "fractals/Down.png");
                view.setImageBitmap(bitmap);
            } else if (intValue == -99999) {
                Bitmap bitmap  = loadBitmapFromAssets(mContext, "doji/NA.png");
                view.setImageBitmap(bitmap);
            } else {
                Bitmap bitmap  = loadBitmapFromAssets(mContext, "doji/neutral.png");
                view.setImageBitmap(bitmap);
            }
        } else if (type.equals("pinbar")) {
            // Same 1 and -1 coding as fractals, with pinbar images.
            if (intValue == 1) {
                Bitmap bitmap  = loadBitmapFromAssets(mContext, "pinbar/bullpin.png");
                view.setImageBitmap(bitmap);
            } else if (intValue == -1) {
                Bitmap bitmap  = loadBitmapFromAssets(mContext, "pinbar/bearpin.png");
                view.setImageBitmap(bitmap);
            } else if (intValue == -99999) {
                Bitmap bitmap  = loadBitmapFromAssets(mContext, "doji/NA.png");
                view.setImageBitmap(bitmap);
            } else {
                Bitmap bitmap  = loadBitmapFromAssets(mContext, "doji/neutral.png");
                view.setImageBitmap(bitmap);
            }
        } else if (type.equals("emacross") || type.equals("emacross5")) {
            // emacross and emacross5 share the same image set.
            if (intValue == 1) {
                Bitmap bitmap  = loadBitmapFromAssets(mContext, "emacross/bull.png");
                view.setImageBitmap(bitmap);
            } else if (intValue == -1) {
                Bitmap bitmap  = loadBitmapFromAssets(mContext, "emacross/bear.png");
                view.setImageBitmap(bitmap);
            } else if (intValue == -99999) {
                Bitmap bitmap  = loadBitmapFromAssets(mContext, "doji/NA.png");
                view.setImageBitmap(bitmap);
            } else {
                Bitmap bitmap  = loadBitmapFromAssets(mContext, "doji/neutral.png");
                view.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Opens a file relative to the assets root and decodes it; returns null if opening or decoding
     * throws, and BitmapFactory also returns null for data it cannot decode, which setImageBitmap
     * treats as clearing the image.
     */
    public Bitmap loadBitmapFromAssets(Context context, String path) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            // The path is relative to the assets directory, for example "doji/NA.png".
            inputStream = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            // The finally block still runs after this return, so a stream that did open is closed.
            return null;
        } finally {
            // The stream is closed whether decoding succeeded or failed; an error while closing is
            // ignored so it cannot replace the result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        // Reached only when no exception was thrown; may still be null if the bytes were not a
        // decodable image.
        return bitmap;
    }

    /**
     * Writes one cell's text, text colour and background for the indicator held in AppApplication,
     * not one passed in. Threshold indicators colour red when a value is at or past one limit and
     * green at or past the other; signal indicators map codes such as -1 and 1 to words or arrows;
     * an unknown indicator leaves the cell as inflated.
     */
    private void updateTextView(TextView view, String value) {

        // Read from the shared AppApplication instance on each call, so a cell reflects the
        // indicator selected at the time it is drawn.
        if (AppApplication.getInstance().currentLibraryIndicator.equals("rsi")) {
            // "-" is the locked cell from getView or a value the server does not have. Any other
            // string goes to parseInt, which throws on non-integer text.
            if (value.equals("-")) {
                view.setText(value);
                view.setTextColor(Color.BLACK);
                // Alpha 0 makes the background fully transparent; the colour channels have no
                // visible effect.
                view.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                // Values are whole numbers as text; "55" parses, "55.3" throws.
                int val = Integer.parseInt(value);
                // The overbought test runs first, so if the limits overlap a value meeting both is
                // shown red. With example limits of 70 and 30, 75 is red, 25 is green and 50 stays
                // black on transparent.
                if (val >= AppApplication.getInstance().rsi_overbought) {
                    view.setText(value);
                    view.setTextColor(Color.WHITE);
                    // Red background with white text marks the overbought side.
                    view.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (val <= AppApplication.getInstance().rsi_oversold) {
                    view.setText(value);
                    view.setTextColor(Color.WHITE);
                    // Green background with white text marks the oversold side.
                    view.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    view.setText(value);
                    view.setTextColor(Color.BLACK);
                    view.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (AppApplication.getInstance().currentLibraryIndicator.equals("rsi7")) {
            if (value.equals("-")) {
                view.setText(value);
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int val = Integer.parseInt(value);
                // Same three-way colouring as rsi but with the rsi7 limits; sto, cci, stochrsi,
                // demarker and mfi below follow the identical pattern, each with its own pair of
                // limits from AppApplication.
                if (val >= AppApplication.getInstance().rsi7_overbought) {
                    view.setText(value);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (val <= AppApplication.getInstance().rsi7_oversold) {
                    view.setText(value);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    view.setText(value);
                    view.setTextColor(Color.BLACK);
                    view.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (AppApplication.getInstance().currentLibraryIndicator.equals("sto")) {
            if (value.equals("-")) {
                view.setText(value);
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int val = Integer.parseInt(value);
                if (val >= AppApplication.getInstance().sto_overbought) {
                    view.setText(value);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (val <= AppApplication.getInstance().sto_oversold) {
                    view.setText(value);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    view.setText(value);
                    view.setTextColor(Color.BLACK);
                    view.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (AppApplication.getInstance().currentLibraryIndicator.equals("cci")) {
            if (value.equals("-")) {
                view.setText(value);
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int val = Integer.parseInt(value);
                if (val >= AppApplication.getInstance().cci_overbought) {
                    view.setText(value);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (val <= AppApplication.getInstance().cci_oversold) {
                    view.setText(value);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    view.setText(value);
                    view.setTextColor(Color.BLACK);
                    view.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (AppApplication.getInstance().currentLibraryIndicator.equals("stochrsi")) {
            if (value.equals("-")) {
                view.setText(value);
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int val = Integer.parseInt(value);
                if (val >= AppApplication.getInstance().stochrsi_overbought) {
                    view.setText(value);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (val <= AppApplication.getInstance().stochrsi_oversold) {
                    view.setText(value);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    view.setText(value);
                    view.setTextColor(Color.BLACK);
                    view.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (AppApplication.getInstance().currentLibraryIndicator.equals("demarker")) {
            if (value.equals("-")) {
                view.setText(value);
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int val = Integer.parseInt(value);
                if (val >= AppApplication.getInstance().demarker_overbought) {
                    view.setText(value);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (val <= AppApplication.getInstance().demarker_oversold) {
                    view.setText(value);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    view.setText(value);
                    view.setTextColor(Color.BLACK);
                    view.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (AppApplication.getInstance().currentLibraryIndicator.equals("mfi")) {
            if (value.equals("-")) {
                view.setText(value);
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int val = Integer.parseInt(value);
                if (val >= AppApplication.getInstance().mfi_overbought) {
                    view.setText(value);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (val <= AppApplication.getInstance().mfi_oversold) {
                    view.setText(value);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    view.setText(value);
                    view.setTextColor(Color.BLACK);
                    view.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (AppApplication.getInstance().currentLibraryIndicator.equals("aroon")) {
            if (value.equals("-")) {
                view.setText(value);
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int val = Integer.parseInt(value);
                // Aroon checks the low limit first and colours it red, then the high limit in
                // green, the reverse order of the oscillators above.
                if (val <= AppApplication.getInstance().aroon_downtrend) {
                    view.setText(value);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (val >= AppApplication.getInstance().aroon_uptrend) {
                    view.setText(value);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    view.setText(value);
                    view.setTextColor(Color.BLACK);
                    view.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (AppApplication.getInstance().currentLibraryIndicator.equals("atr") || AppApplication.getInstance().currentLibraryIndicator.equals("adx")) {
            // atr and adx show the raw string with no parsing or colouring, so "-" and decimal
            // text are both accepted here.
            view.setText(value);
        } else if (AppApplication.getInstance().currentLibraryIndicator.equals("trend")) {
            // Trend shows arrows instead of numbers: -1 is a downward triangle on red, 1 an upward
            // triangle on green, anything else a square.
            if (value.equals("-")) {
                view.setText(value);
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int val = Integer.parseInt(value);
                if (val == -1) {
                    view.setText("\u25BC");
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (val == 1) {
                    view.setText("\u25B2");
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    // The U+FE0E selector asks for the text form of the square rather than an
                    // emoji rendering.
                    view.setText("\u25FC\uFE0E");
                    view.setTextColor(Color.BLACK);
                    view.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (AppApplication.getInstance().currentLibraryIndicator.equals("mom") || AppApplication.getInstance().currentLibraryIndicator.equals("macdcenter") || AppApplication.getInstance().currentLibraryIndicator.equals("macdsignal") || AppApplication.getInstance().currentLibraryIndicator.equals("breakout") || AppApplication.getInstance().currentLibraryIndicator.equals("alligator") || AppApplication.getInstance().currentLibraryIndicator.equals("kumo")) {
            // These six indicators share one mapping: "-" shows "NA", -1 "SELL" on red, 1 "BUY" on
            // green, and any other integer "-".
            if (value.equals("-")) {
                view.setText("NA");
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int val = Integer.parseInt(value);
                if (val == -1) {
                    view.setText("SELL");
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (val == 1) {
                    view.setText("BUY");
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    // A parsed value other than -1 or 1, such as 0, shows "-", which differs from
                    // the "NA" used for the locked marker.
                    view.setText("-");
                    view.setTextColor(Color.BLACK);
                    view.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (AppApplication.getInstance().currentLibraryIndicator.equals("bbands")) {
            // Bollinger values map -1 to "Lower" and 1 to "Upper", with the colours the other way
            // round from the BUY and SELL groups: lower is green, upper is red.
            if (value.equals("-")) {
                view.setText("NA");
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int val = Integer.parseInt(value);
                if (val == -1) {
                    view.setText("Lower");
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(36, 211, 78));
                } else if (val == 1) {
                    view.setText("Upper");
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(206, 13, 31));
                } else {
                    view.setText("-");
                    view.setTextColor(Color.BLACK);
                    view.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (AppApplication.getInstance().currentLibraryIndicator.equals("engulfing")) {
            // Engulfing and ao use the same mapping: -1 "Bearish" on red, 1 "Bullish" on green.
            if (value.equals("-")) {
                view.setText("NA");
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int val = Integer.parseInt(value);
                if (val == -1) {
                    view.setText("Bearish");
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (val == 1) {
                    view.setText("Bullish");
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    view.setText("-");
                    view.setTextColor(Color.BLACK);
                    view.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (AppApplication.getInstance().currentLibraryIndicator.equals("ao")) {
            if (value.equals("-")) {
                view.setText("NA");
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int val = Integer.parseInt(value);
                if (val == -1) {
                    view.setText("Bearish");
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (val == 1) {
                    view.setText("Bullish");
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    view.setText("-");
                    view.setTextColor(Color.BLACK);
                    view.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (AppApplication.getInstance().currentLibraryIndicator.equals("tenkan") || AppApplication.getInstance().currentLibraryIndicator.equals("kijun") || AppApplication.getInstance().currentLibraryIndicator.equals("senkou") || AppApplication.getInstance().currentLibraryIndicator.equals("chikou")) {
            // These four indicators grade strength from -3 to 3; each sign shares one label and
            // the shade darkens with magnitude.
            if (value.equals("-")) {
                view.setText("NA");
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int val = Integer.parseInt(value);
                // -1 is the palest red and -3 the darkest; 1 to 3 follow the same light-to-dark
                // order in green, and 0 or values beyond 3 show "-".
                if (val == -1) {
                    view.setText("SELL");
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(246, 199, 199));
                } else if (val == -2) {
                    view.setText("SELL");
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(244, 107, 107));
                } else if (val == -3) {
                    view.setText("SELL");
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(175, 34, 34));
                } else if (val == 1) {
                    view.setText("BUY");
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(168, 240, 168));
                } else if (val == 2) {
                    view.setText("BUY");
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(85, 251, 85));
                } else if (val == 3) {
                    view.setText("BUY");
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(6, 150, 6));
                } else {
                    view.setText("-");
                    view.setTextColor(Color.BLACK);
                    view.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (AppApplication.getInstance().currentLibraryIndicator.equals("psar")) {
            // psar uses BUY and SELL like the group above, but the locked marker stays "-" rather
            // than becoming "NA".
            if (value.equals("-")) {
                view.setText(value);
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int val = Integer.parseInt(value);
                if (val == -1) {
                    view.setText("SELL");
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (val == 1) {
                    view.setText("BUY");
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    view.setText("-");
                    view.setTextColor(Color.BLACK);
                    view.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        }

    }

}
