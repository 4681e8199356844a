/*
 * Shows every instrument in the app-wide currencyDB map as a list and returns the one the user
 * taps to the activity that opened this screen. onCreate sets the layout, toolbar and list view,
 * and onCreateView builds the adapter. onStart rebuilds the rows from the map on every start and
 * wires the tap handler, which puts the chosen key in the result and closes the screen.
 */
package com.easy.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class AddInstrument extends AppCompatActivity {
    private static final String TAG = AddInstrument.class.getSimpleName();
    private Context mContext;
    private ListView instrumentList;
    private InstrumentAddAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_instrument);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Toolbar
        getSupportActionBar().setTitle(getString(R.string.watchlist_addinstrument));

        instrumentList = findViewById(R.id.instrument_list);
    }

    /**
     * Stores the context and builds the adapter that onStart fills; each call replaces the adapter
     * made by an earlier call.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs){
        this.mContext = context;
        adapter = new InstrumentAddAdapter(mContext);
        return super.onCreateView(name,context,attrs);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Rows follow the map's iteration order, and each entry becomes one row holding its key as
        // id and the pair's name.
        Iterator<Map.Entry<String, CurrencyPair>> itr = AppApplication.getInstance().currencyDB.entrySet().iterator();
        final ArrayList<InstrumentAdd> instrumentAddDataArray = new ArrayList<InstrumentAdd>();

        while(itr.hasNext())
        {
            Map.Entry<String, CurrencyPair> item = itr.next();
            String id = item.getKey();
            String name = item.getValue().name;

            instrumentAddDataArray.add(new InstrumentAdd(id, name));

        }

        // The rows are rebuilt on each start, so instruments added to currencyDB while the screen
        // was stopped appear on return.
        adapter.setDataSource(instrumentAddDataArray);
        instrumentList.setAdapter(adapter);

        //Item clicked listener
        instrumentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                // position indexes the same list the adapter shows, so the tapped row maps to its
                // entry.
                InstrumentAdd add = instrumentAddDataArray.get(position);

                Intent returnIntent = new Intent();
                returnIntent.putExtra("selectedID", add.id);
                // The caller gets result code 7 with the chosen key under the extra selectedID,
                // and finish then hands control back to it.
                setResult(7, returnIntent);
                finish();

            }
        });
    }
}
