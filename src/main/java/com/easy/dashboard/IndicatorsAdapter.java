/*
 * Shows each indicator as a list row and wires the row's controls to app-wide state held on
 * AppApplication. Row order comes from indicatorListing, and row data from indicatorDB, looked up
 * by each listing entry's id. The favourite toggle edits favouriteList, saves it with Paper,
 * reloads the indicator data and redraws the list. The other buttons pass the row's id on, either
 * to an activity through an Intent extra or to a fragment placed in content_frame.
 */
package com.easy.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import io.paperdb.Paper;

import java.io.InputStream;
import java.util.TreeMap;

/**
 * The layout inflater is taken from the context once and reused for every row.
 */
public class IndicatorsAdapter extends BaseAdapter {
    private static final String TAG = IndicatorsAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private Context mContext;
    
    public IndicatorsAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
    }
    
    /**
     * The row count follows the shared listing, so changes to that list appear after
     * notifyDataSetChanged.
     */
    public int getCount() {
        return AppApplication.getInstance().indicatorListing.size();
    }

    /**
     * The position is first turned into an id through the listing, then that id is looked up in
     * the indicator data; getView casts the result to Indicator.
     */
    public Object getItem(int position) {
        String id = AppApplication.getInstance().indicatorListing.get(position).id;
        return AppApplication.getInstance().indicatorDB.get(id);
    }

    public long getItemId(int position) {
        return position;
    }
    
    // Retrieve the item on the index position of a tree map
    public Object getElementByIndex(TreeMap map, int position)
    {
        // A TreeMap key set iterates in ascending key order, so position 0 gives the value of the
        // smallest key; a position at or beyond the map size throws
        // ArrayIndexOutOfBoundsException.
        return map.get(map.keySet().toArray()[position]);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = mInflater.inflate(R.layout.list_item_indicator, parent, false);
        final ImageView thumbnail = rowView.findViewById(R.id.indicator_thumbnail);
        final TextView name = rowView.findViewById(R.id.indicator_name);
        final TextView desc = rowView.findViewById(R.id.indicator_desc);
        final Indicator indicatorInfo = (Indicator)getItem(position);

        name.setText(indicatorInfo.name); 
        desc.setText(indicatorInfo.desc);
        
        // If the icon asset can't be opened or decoded, the loader returns null, and the thumbnail
        // shows no image.
        thumbnail.setImageBitmap(loadBitmapFromAssets(mContext,indicatorInfo.icon));
        
        final ToggleButton toggle = rowView.findViewById(R.id.toggleButton_favourite);
    
        // The checked state is set before the listener below is attached, so this initial setup
        // does not trigger a favourite write.
        if (AppApplication.getInstance().favouriteList.contains(indicatorInfo.id)) {
            toggle.setChecked(true);
        }    
        else
        {
            toggle.setChecked(false);
        }       
        
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {            

                // Remove / Add favourite from list
                if(isChecked){
                    AppApplication.getInstance().favouriteList.add(indicatorInfo.id);
                    Log.d(TAG, indicatorInfo.id + " is checked");
                }else{
                    AppApplication.getInstance().favouriteList.remove(indicatorInfo.id);
                    Log.d(TAG, indicatorInfo.id + " is unchecked");
                }        

                // Update paper db and refresh indicators list display
                Paper.book().write("favouriteList", AppApplication.getInstance().favouriteList);
                AppApplication.getInstance().reloadIndicatorsDB();
                notifyDataSetChanged();
                
            }
        });

        Button button = rowView.findViewById(R.id.button_learnmore);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, About.class);
                // The flag lets an activity be started from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("targetInfo", indicatorInfo.id);
                mContext.startActivity(intent);                 
            }
        });
        
        Button btn_settings = rowView.findViewById(R.id.button_settings);

        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, Settings.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("targetIndicator", indicatorInfo.id);
                mContext.startActivity(intent);                 
            }
        });
        
        Button btn_subscription = rowView.findViewById(R.id.button_subscription);

        btn_subscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedId = indicatorInfo.id;
                // The id travels to the fragment through its arguments Bundle, under the same
                // "targetIndicator" key used for Settings.
                Bundle b = new Bundle();
                b.putString("targetIndicator", selectedId);
                SubscriptionView siFragment = new SubscriptionView();
                siFragment.setArguments(b);
                ((Activity)mContext).getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame,siFragment).addToBackStack( "indicators" ).commit();            
            }
        });
        
        Button btn_library = rowView.findViewById(R.id.button_library);

        btn_library.setOnClickListener(new View.OnClickListener() {
            @Override    
            public void onClick(View v) {
                String selectedId = indicatorInfo.id;
                // Unlike the subscription view, the library fragment is a shared instance, and it
                // gets its target through a shared field set just before it is shown.
                AppApplication.getInstance().currentLibraryIndicator = selectedId;
                ((Activity) mContext).getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, AppApplication.getInstance().libraryFragment).addToBackStack( "indicators" ).commit();            
            }
        });
        
        return rowView;
    }  

    /**
     * Any failure while opening or decoding the asset is ignored and yields null. The finally
     * block closes the stream whether or not decoding worked.
     */
    public Bitmap loadBitmapFromAssets(Context context, String path)
    {
        InputStream stream = null;
        Bitmap bitmap = null;

        try
        {
            stream = context.getAssets().open( path );
            bitmap = BitmapFactory.decodeStream( stream );
        }
        catch ( Exception e )
        {
        }
        finally
        {
            if ( stream != null )
            {
                try
                {
                    stream.close();
                }
                catch ( Exception e )
                {
                }
            }       
        }

        return bitmap;
    }            
}
