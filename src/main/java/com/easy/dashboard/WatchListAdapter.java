/*
 * Feeds an expandable list in which each group is one instrument and each group's children are the
 * indicators of the selected indicator list, all read from the shared AppApplication singleton.
 * getGroupView turns a key from the data source into the instrument's name through currencyDB.
 * getChildView and getChildrenCount read selectedList to choose among indicatorsArray_1, _2 and
 * _3, and getChildView then reads one value per timeframe from serverJSONObject. Pattern
 * indicators go to updateImageView, which maps integer codes to asset images loaded by
 * loadBitmapFromAssets; the others go to updateTextView, which maps values to text and colours.
 * Subscription checks decide whether a row shows six timeframes, three, or only a locked name row,
 * and setDataSource must be called before the list asks for any group.
 */
package com.easy.dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter keeps no copy of the indicator lists or the server values; every call reads the
 * singleton afresh, so rows show whatever state it holds when the list next draws.
 */
public class WatchListAdapter extends BaseExpandableListAdapter {

    private static final String TAG = WatchListAdapter.class.getSimpleName();
    /**
     * Used for asset access in loadBitmapFromAssets and for the inflater that getGroupView
     * fetches.
     */
    private Context mContext;
    /**
     * Fetched once in the constructor and used for every child row.
     */
    private LayoutInflater mInflater;
    /**
     * Group keys, one per group, each looked up in currencyDB for its display name. It is null
     * until setDataSource runs, and getGroupCount and getGroup read it with no check.
     */
    private List<String> mDataSource;
    private HashMap<String, List<String>> expandableListDetail;
    private List<String> expandableListTitle;

    /**
     * Only the child rows use the inflater fetched here; getGroupView fetches its own from
     * mContext.
     */
    public WatchListAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores the reference as given rather than a copy, so later changes to the caller's list
     * change the group count and keys the next time the list reads them.
     */
    public void setDataSource(List<String> dataset) {
        this.mDataSource = dataset;
    }


    /**
     * Builds one indicator row for the instrument at groupPosition and the indicator at
     * childPosition of the selected list. Every branch inflates a fresh layout instead of reusing
     * convertView, so a recycled row of another layout type is never returned with the wrong
     * fields.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // Indexed by the same groupPosition as getGroup, so watchListArray and mDataSource must
        // list instruments in the same order: the first keys the server JSON, the second keys
        // currencyDB for the name.
        String instrumentID = AppApplication.getInstance().watchListArray.get(groupPosition);
        // An empty selected list yields the single placeholder row that getChildrenCount reserves
        // by returning 1 for it. Returning here also keeps get(childPosition) below off an empty
        // list.
        if (AppApplication.getInstance().selectedList == 0) {
            if (AppApplication.getInstance().indicatorsArray_1.size() == 0) {
                convertView = mInflater.inflate(R.layout.list_item_noindicator, parent, false);
                return convertView;
            }
        } else if (AppApplication.getInstance().selectedList == 1) {
            if (AppApplication.getInstance().indicatorsArray_2.size() == 0) {
                convertView = mInflater.inflate(R.layout.list_item_noindicator, parent, false);
                return convertView;
            }
        } else if (AppApplication.getInstance().selectedList == 2) {
            if (AppApplication.getInstance().indicatorsArray_3.size() == 0) {
                convertView = mInflater.inflate(R.layout.list_item_noindicator, parent, false);
                return convertView;
            }
        }
        // Takes the id at childPosition from the same list chosen above; getChildrenCount bounds
        // childPosition by that list's size.
        String indicatorID = "";
        if (AppApplication.getInstance().selectedList == 0) {
            indicatorID = AppApplication.getInstance().indicatorsArray_1.get(childPosition);
        } else if (AppApplication.getInstance().selectedList == 1) {
            indicatorID = AppApplication.getInstance().indicatorsArray_2.get(childPosition);
        } else if (AppApplication.getInstance().selectedList == 2) {
            indicatorID = AppApplication.getInstance().indicatorsArray_3.get(childPosition);
        }

        // The results of both lookups are dereferenced with no check, so every selected indicator
        // id needs an entry in indicatorDB and every group key needs one in currencyDB.
        Indicator indicator = AppApplication.getInstance().indicatorDB.get(indicatorID);
        String indicatorName = indicator.name;
        String categoryID = (String) getGroup(groupPosition);
        CurrencyPair instrument = AppApplication.getInstance().currencyDB.get(categoryID);
        String categoryTitle = instrument.name;
        // getString throws JSONException if the instrument, the indicator or any of the six
        // timeframe keys is absent. The catch then shows a row with the indicator name alone.
        try {
            JSONObject indicatorJSON = AppApplication.getInstance().serverJSONObject.getJSONObject(instrumentID).getJSONObject(indicatorID);
            // Values are read as strings; the helpers parse them to int themselves.
            String m5 = indicatorJSON.getString("m5");
            String m15 = indicatorJSON.getString("m15");
            String m30 = indicatorJSON.getString("m30");
            String h1 = indicatorJSON.getString("h1");
            String h4 = indicatorJSON.getString("h4");
            String d1 = indicatorJSON.getString("d1");

            // These five ids are drawn as images by updateImageView and every other id takes the
            // text branch. A new pattern indicator has to be added both here and in
            // updateImageView, which sets no image for an id it does not list.
            if (indicatorID.equals("doji") || indicatorID.equals("fractals") || indicatorID.equals("pinbar") || indicatorID.equals("emacross") || indicatorID.equals("emacross5")) {
                // A row is locked unless the user has the full subscription or one for this
                // indicator. Locked rows show only h1, h4 and d1, while unlocked rows show all six
                // timeframes.
                if (!AppApplication.getInstance().hasFullSubscription() && !AppApplication.getInstance().hasSubscription(indicatorID)) {
                    // Among locked rows, instruments whose names start with Commodities, Indices
                    // or Cryptocurrencies get the name-only layout with no values. For example, a
                    // name such as "Indices: X" has 10 characters and starts with "Indices", so it
                    // takes this branch, while any other name gets the three-timeframe layout.
                    if (categoryTitle.length() > 6 && (categoryTitle.startsWith("Commodities") || categoryTitle.startsWith("Indices") || categoryTitle.startsWith("Cryptocurrencies"))) {
                        convertView = mInflater.inflate(R.layout.list_item_instrument_full_sub, parent, false);
                        TextView instrumentTextView = convertView.findViewById(R.id.instrument);
                        instrumentTextView.setText(indicatorName.toUpperCase());
                    } else {
                        convertView = mInflater.inflate(R.layout.list_item_instrument_doji_sub, parent, false);
                        TextView instrumentTextView = convertView.findViewById(R.id.instrument);
                        ImageView h1ImageView = convertView.findViewById(R.id.h1);
                        ImageView h4ImageView = convertView.findViewById(R.id.h4);
                        ImageView d1ImageView = convertView.findViewById(R.id.d1);
                        instrumentTextView.setText(indicatorName.toUpperCase());
                        // m5, m15 and m30 were still read above, so a missing key among them sends
                        // even this three-cell row to the catch.
                        updateImageView(h1ImageView, h1, indicatorID);
                        updateImageView(h4ImageView, h4, indicatorID);
                        updateImageView(d1ImageView, d1, indicatorID);
                    }
                } else {
                    // Unlocked pattern row: six image cells filled in timeframe order from m5 to
                    // d1.
                    convertView = mInflater.inflate(R.layout.list_item_instrument_doji, parent, false);
                    TextView instrumentTextView = convertView.findViewById(R.id.instrument);
                    ImageView m5ImageView = convertView.findViewById(R.id.m5);
                    ImageView m15ImageView = convertView.findViewById(R.id.m15);
                    ImageView m30ImageView = convertView.findViewById(R.id.m30);
                    ImageView h1ImageView = convertView.findViewById(R.id.h1);
                    ImageView h4ImageView = convertView.findViewById(R.id.h4);
                    ImageView d1ImageView = convertView.findViewById(R.id.d1);
                    instrumentTextView.setText(indicatorName.toUpperCase());
                    updateImageView(m5ImageView, m5, indicatorID);
                    updateImageView(m15ImageView, m15, indicatorID);
                    updateImageView(m30ImageView, m30, indicatorID);
                    updateImageView(h1ImageView, h1, indicatorID);
                    updateImageView(h4ImageView, h4, indicatorID);
                    updateImageView(d1ImageView, d1, indicatorID);

                }
            } else {
                // Same lock test and name rule as the image branch, but the cells are TextViews
                // styled by updateTextView.
                if (!AppApplication.getInstance().hasFullSubscription() && !AppApplication.getInstance().hasSubscription(indicatorID)) {
                    if (categoryTitle.length() > 6 && (categoryTitle.startsWith("Commodities") || categoryTitle.startsWith("Indices") || categoryTitle.startsWith("Cryptocurrencies"))) {
                        convertView = mInflater.inflate(R.layout.list_item_instrument_full_sub, parent, false);
                        TextView instrumentTextView = convertView.findViewById(R.id.instrument);
                        instrumentTextView.setText(indicatorName.toUpperCase());
                    } else {
                        convertView = mInflater.inflate(R.layout.list_item_instrument_sub, parent, false);
                        TextView instrumentTextView = convertView.findViewById(R.id.instrument);
                        TextView h1TextView = convertView.findViewById(R.id.h1);
                        TextView h4TextView = convertView.findViewById(R.id.h4);
                        TextView d1TextView = convertView.findViewById(R.id.d1);
                        instrumentTextView.setText(indicatorName.toUpperCase());
                        updateTextView(h1TextView, h1, indicatorID);
                        updateTextView(h4TextView, h4, indicatorID);
                        updateTextView(d1TextView, d1, indicatorID);
                    }
                } else {
                    // Unlocked text row: all six timeframes, each cell styled by the same rule for
                    // this indicator.
                    convertView = mInflater.inflate(R.layout.list_item_instrument, parent, false);
                    TextView instrumentTextView = convertView.findViewById(R.id.instrument);
                    TextView m5TextView = convertView.findViewById(R.id.m5);
                    TextView m15TextView = convertView.findViewById(R.id.m15);
                    TextView m30TextView = convertView.findViewById(R.id.m30);
                    TextView h1TextView = convertView.findViewById(R.id.h1);
                    TextView h4TextView = convertView.findViewById(R.id.h4);
                    TextView d1TextView = convertView.findViewById(R.id.d1);
                    instrumentTextView.setText(indicatorName.toUpperCase());
                    updateTextView(m5TextView, m5, indicatorID);
                    updateTextView(m15TextView, m15, indicatorID);
                    updateTextView(m30TextView, m30, indicatorID);
                    updateTextView(h1TextView, h1, indicatorID);
                    updateTextView(h4TextView, h4, indicatorID);
                    updateTextView(d1TextView, d1, indicatorID);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            // The fallback uses the name-only locked layout, so a row with missing data looks the
            // same as a locked commodity row.
            convertView = mInflater.inflate(R.layout.list_item_instrument_full_sub, parent, false);
            ((TextView) convertView.findViewById(R.id.instrument)).setText(indicatorName.toUpperCase());
        }
        // Whichever branch ran, convertView now holds a layout inflated in this call, not the one
        // passed in.
        return convertView;
    }

    /**
     * Counts children from the selected list alone, so every group has the same number of rows. An
     * empty list still reports 1, matching the placeholder in getChildView, and a selectedList
     * other than 0, 1 or 2 reports 0, so the group expands to nothing.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (AppApplication.getInstance().selectedList == 0) {
            if (AppApplication.getInstance().indicatorsArray_1.size() == 0) return 1;
            return AppApplication.getInstance().indicatorsArray_1.size();
        } else if (AppApplication.getInstance().selectedList == 1) {
            if (AppApplication.getInstance().indicatorsArray_2.size() == 0) return 1;
            return AppApplication.getInstance().indicatorsArray_2.size();
        } else if (AppApplication.getInstance().selectedList == 2) {
            if (AppApplication.getInstance().indicatorsArray_3.size() == 0) return 1;
            return AppApplication.getInstance().indicatorsArray_3.size();
        }
        return 0;
    }

    /**
     * Returns the raw key from mDataSource; both view methods cast it to String and look it up in
     * currencyDB.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return mDataSource.get(groupPosition);
    }

    /**
     * Ids are plain positions, which shift when mDataSource is reordered; hasStableIds returns
     * false to match.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Reads the size on each call, so it follows the list passed to setDataSource.
     */
    @Override
    public int getGroupCount() {
        return mDataSource.size();
    }

    @Override
    public Object getChild(int group,int item){
        return null;
    }
    @Override
    public long getChildId(int group,int item){
        return 0;
    }
    @Override
    public boolean isChildSelectable(int parentPosition, int childPosition) {
        return true;
    }
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Unlike getChildView this reuses convertView, because every group uses the single
     * list_group_instrument layout; only the title text and bold face are set on each call.
     */
    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String categoryID = (String) getGroup(listPosition);
        CurrencyPair instrument = AppApplication.getInstance().currencyDB.get(categoryID);
        String categoryTitle = instrument.name;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so layout parameters from the XML root are not applied
            // against the list.
            convertView = layoutInflater.inflate(R.layout.list_group_instrument, null);
        }
        TextView listTitleTextView = convertView.findViewById(R.id.listTitle);
        listTitleTextView.setTypeface(null, Typeface.BOLD);
        listTitleTextView.setText(categoryTitle);
        return convertView;
    }

    /**
     * Parses value as an int before checking the id, so a non-numeric value throws
     * NumberFormatException even for an id this method does not draw. Within each id, its listed
     * codes pick its own images, -99999 picks doji/NA.png and any other number picks
     * doji/neutral.png; an unlisted id leaves the ImageView unchanged.
     */
    private void updateImageView(ImageView imageView, String value, String indicatorID){
        int dojiValue = Integer.parseInt(value);
        // Doji uses codes 1 to 4 for four images: "3" parses to 3 and loads doji/dragonfly.png,
        // while "0" or "5" loads the neutral image.
        if (indicatorID.equals("doji")) {
            if (dojiValue == 1) {
                imageView.setImageBitmap(loadBitmapFromAssets(mContext, "doji/doji.png"));
            } else if (dojiValue == 2) {
                imageView.setImageBitmap(loadBitmapFromAssets(mContext, "doji/longlegged.png"));
            } else if (dojiValue == 3) {
                imageView.setImageBitmap(loadBitmapFromAssets(mContext, "doji/dragonfly.png"));
            } else if (dojiValue == 4) {
                imageView.setImageBitmap(loadBitmapFromAssets(mContext, "doji/gravestone.png"));
            } else if (dojiValue == -99999) {
                imageView.setImageBitmap(loadBitmapFromAssets(mContext, "doji/NA.png"));
            } else {
                imageView.setImageBitmap(loadBitmapFromAssets(mContext, "doji/neutral.png"));
            }

        } else if (indicatorID.equals("fractals")) {
            // For fractals, and likewise pinbar and emacross below, 1 and -1 pick the two images
            // from the id's own folder, and the NA and neutral images still come from the doji
            // folder.
            if (dojiValue == 1) {
                imageView.setImageBitmap(loadBitmapFromAssets(mContext, "fractals/Up.png"));
            } else if (dojiValue == -1) {
                imageView.setImageBitmap(loadBitmapFromAssets(mContext, "fractals/Down.png"));
            } else if (dojiValue == -99999) {
                imageView.setImageBitmap(loadBitmapFromAssets(mContext, "doji/NA.png"));
            } else {
                imageView.setImageBitmap(loadBitmapFromAssets(mContext, "doji/neutral.png"));
            }

        } else if (indicatorID.equals("pinbar")) {
            if (dojiValue == 1) {
                imageView.setImageBitmap(loadBitmapFromAssets(mContext, "pinbar/bullpin.png"));
            } else if (dojiValue == -1) {
                imageView.setImageBitmap(loadBitmapFromAssets(mContext, "pinbar/bearpin.png"));
            } else if (dojiValue == -99999) {
                imageView.setImageBitmap(loadBitmapFromAssets(mContext, "doji/NA.png"));
            } else {
                imageView.setImageBitmap(loadBitmapFromAssets(mContext, "doji/neutral.png"));
            }

        } else if (indicatorID.equals("emacross") || indicatorID.equals("emacross5")) {
            // Reached for both emacross and emacross5, which share the same two images.
            if (dojiValue == 1) {
                imageView.setImageBitmap(loadBitmapFromAssets(mContext, "emacross/bull.png"));
            } else if (dojiValue == -1) {
                imageView.setImageBitmap(loadBitmapFromAssets(mContext, "emacross/bear.png"));
            } else if (dojiValue == -99999) {
                imageView.setImageBitmap(loadBitmapFromAssets(mContext, "doji/NA.png"));
            } else {
                imageView.setImageBitmap(loadBitmapFromAssets(mContext, "doji/neutral.png"));
            }

        }
    }


    /**
     * Opens and decodes the asset on every call with no cache, so each row redraw reads its images
     * again. Any failure to open or decode is swallowed and yields null; the finally block closes
     * the stream whether or not decoding succeeded and ignores errors from close.
     */
    public Bitmap loadBitmapFromAssets(Context context, String path)  {
        InputStream stream = null;
        try {
            stream = context.getAssets().open(path);
            return BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    /**
     * Each oscillator id parses data as an int and compares it with that id's two thresholds from
     * AppApplication: at or above the overbought one gives white text on red, at or below the
     * oversold one gives white on green, and anything else gives black on a background with alpha
     * 0, which is transparent. The overbought test runs first, so a value meeting both shows red.
     * Only "-" skips parsing, any other non-integer throws NumberFormatException, and an id
     * matching no branch leaves the TextView untouched.
     */
    private void updateTextView(TextView textView, String data, String indicatorID) {
        if (indicatorID.equals("rsi")) {
            // In this branch and the other threshold branches "-" is shown as it is and styled
            // neutral; the label branches further down show "NA" instead.
            if (data.equals("-")) {
                textView.setText(data);
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int rsi = Integer.parseInt(data);
                // Worked example: with rsi_overbought at 70 and rsi_oversold at 30, "75" gives 75
                // >= 70 and turns red; "25" fails that test and 25 <= 30 turns green; "50" stays
                // neutral.
                if (rsi >= AppApplication.getInstance().rsi_overbought) {
                    textView.setText(data);
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (rsi <= AppApplication.getInstance().rsi_oversold) {
                    textView.setText(data);
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    textView.setText(data);
                    textView.setTextColor(Color.BLACK);
                    textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (indicatorID.equals("rsi7")) {
            if (data.equals("-")) {
                textView.setText(data);
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int rsi7 = Integer.parseInt(data);
                if (rsi7 >= AppApplication.getInstance().rsi7_overbought) {
                    textView.setText(data);
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (rsi7 <= AppApplication.getInstance().rsi7_oversold) {
                    textView.setText(data);
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    textView.setText(data);
                    textView.setTextColor(Color.BLACK);
                    textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (indicatorID.equals("sto")) {
            if (data.equals("-")) {
                textView.setText(data);
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int sto = Integer.parseInt(data);
                if (sto >= AppApplication.getInstance().sto_overbought) {
                    textView.setText(data);
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (sto <= AppApplication.getInstance().sto_oversold) {
                    textView.setText(data);
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    textView.setText(data);
                    textView.setTextColor(Color.BLACK);
                    textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (indicatorID.equals("cci")) {
            if (data.equals("-")) {
                textView.setText(data);
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int cci = Integer.parseInt(data);
                if (cci >= AppApplication.getInstance().cci_overbought) {
                    textView.setText(data);
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (cci <= AppApplication.getInstance().cci_oversold) {
                    textView.setText(data);
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    textView.setText(data);
                    textView.setTextColor(Color.BLACK);
                    textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (indicatorID.equals("stochrsi")) {
            if (data.equals("-")) {
                textView.setText(data);
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int stochrsi = Integer.parseInt(data);
                if (stochrsi >= AppApplication.getInstance().stochrsi_overbought) {
                    textView.setText(data);
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (stochrsi <= AppApplication.getInstance().stochrsi_oversold) {
                    textView.setText(data);
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    textView.setText(data);
                    textView.setTextColor(Color.BLACK);
                    textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (indicatorID.equals("aroon")) {
            if (data.equals("-")) {
                textView.setText(data);
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int aroon = Integer.parseInt(data);
                // Aroon reverses the order and the colours: at or below aroon_downtrend is red and
                // at or above aroon_uptrend is green. The low test runs first, so overlapping
                // thresholds favour red.
                if (aroon <= AppApplication.getInstance().aroon_downtrend) {
                    textView.setText(data);
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (aroon >= AppApplication.getInstance().aroon_uptrend) {
                    textView.setText(data);
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    textView.setText(data);
                    textView.setTextColor(Color.BLACK);
                    textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (indicatorID.equals("demarker")) {
            if (data.equals("-")) {
                textView.setText(data);
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int demarker = Integer.parseInt(data);
                if (demarker >= AppApplication.getInstance().demarker_overbought) {
                    textView.setText(data);
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (demarker <= AppApplication.getInstance().demarker_oversold) {
                    textView.setText(data);
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    textView.setText(data);
                    textView.setTextColor(Color.BLACK);
                    textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (indicatorID.equals("mfi")) {
            if (data.equals("-")) {
                textView.setText(data);
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int mfi = Integer.parseInt(data);
                if (mfi >= AppApplication.getInstance().mfi_overbought) {
                    textView.setText(data);
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (mfi <= AppApplication.getInstance().mfi_oversold) {
                    textView.setText(data);
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    textView.setText(data);
                    textView.setTextColor(Color.BLACK);
                    textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (indicatorID.equals("atr") || indicatorID.equals("adx")) {
            // atr and adx only set the text; colour and background stay as the freshly inflated
            // layout gives them, and "-" is shown as it is.
            textView.setText(data);
        } else if (indicatorID.equals("trend")) {
            if (data.equals("-")) {
                textView.setText(data);
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int trend = Integer.parseInt(data);
                // trend shows a glyph instead of the number: -1 is styled red, 1 green and any
                // other number neutral.
                if (trend == -1) {
                    textView.setText("\u25bc");
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (trend == 1) {
                    textView.setText("\u25b2");
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    textView.setText("\u25fc\ufe0e");
                    textView.setTextColor(Color.BLACK);
                    textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (indicatorID.equals("mom") || indicatorID.equals("macdcenter") || indicatorID.equals("macdsignal") || indicatorID.equals("breakout") || indicatorID.equals("alligator") || indicatorID.equals("kumo")) {
            // These six ids map -1 to SELL on red, 1 to BUY on green and any other number to "-"
            // in neutral style, while a "-" input shows as "NA".
            if (data.equals("-")) {
                textView.setText("NA");
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int value = Integer.parseInt(data);
                if (value == -1) {
                    textView.setText("SELL");
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (value == 1) {
                    textView.setText("BUY");
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    textView.setText("-");
                    textView.setTextColor(Color.BLACK);
                    textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (indicatorID.equals("bbands")) {
            if (data.equals("-")) {
                textView.setText("NA");
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int value = Integer.parseInt(data);
                // bbands flips the colours used elsewhere: -1 shows "Lower" on green and 1 shows
                // "Upper" on red.
                if (value == -1) {
                    textView.setText("Lower");
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(36, 211, 78));
                } else if (value == 1) {
                    textView.setText("Upper");
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(206, 13, 31));
                } else {
                    textView.setText("-");
                    textView.setTextColor(Color.BLACK);
                    textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (indicatorID.equals("engulfing") || indicatorID.equals("ao")) {
            if (data.equals("-")) {
                textView.setText("NA");
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                // engulfing and ao use the same -1 and 1 scheme with Bearish and Bullish labels.
                int value = Integer.parseInt(data);
                if (value == -1) {
                    textView.setText("Bearish");
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (value == 1) {
                    textView.setText("Bullish");
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    textView.setText("-");
                    textView.setTextColor(Color.BLACK);
                    textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (indicatorID.equals("tenkan") || indicatorID.equals("kijun") || indicatorID.equals("senkou") || indicatorID.equals("chikou")) {
            if (data.equals("-")) {
                textView.setText("NA");
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                // Codes -3 to 3 grade the background: magnitude 1 is the palest shade and 3 the
                // darkest, red for negative and green for positive, with the same SELL or BUY
                // label at each step. For example "-2" gives SELL on rgb(244, 107, 107), while 0
                // or 4 falls through to a neutral "-".
                int value = Integer.parseInt(data);
                if (value == -1) {
                    textView.setText("SELL");
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(246, 199, 199));
                } else if (value == -2) {
                    textView.setText("SELL");
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(244, 107, 107));
                } else if (value == -3) {
                    textView.setText("SELL");
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(175, 34, 34));
                } else if (value == 1) {
                    textView.setText("BUY");
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(168, 240, 168));
                } else if (value == 2) {
                    textView.setText("BUY");
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(85, 251, 85));
                } else if (value == 3) {
                    textView.setText("BUY");
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(6, 150, 6));
                } else {
                    textView.setText("-");
                    textView.setTextColor(Color.BLACK);
                    textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        } else if (indicatorID.equals("psar")) {
            // psar shows "-" as it is, unlike the SELL and BUY group above, which shows "NA" for
            // it; its numeric codes follow that group's -1 and 1 scheme.
            if (data.equals("-")) {
                textView.setText(data);
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
            } else {
                int psar = Integer.parseInt(data);
                if (psar == -1) {
                    textView.setText("SELL");
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(206, 13, 31));
                } else if (psar == 1) {
                    textView.setText("BUY");
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundColor(Color.rgb(36, 211, 78));
                } else {
                    textView.setText("-");
                    textView.setTextColor(Color.BLACK);
                    textView.setBackgroundColor(Color.argb(0, 1, 1, 1));
                }
            }
        }
    }

}
