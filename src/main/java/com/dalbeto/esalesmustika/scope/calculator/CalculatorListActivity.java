/*
 * Lists the two calculators as plain text rows and opens the chosen one's activity; the home
 * button closes the list.
 */
package com.dalbeto.esalesmustika.scope.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dalbeto.esalesmustika.R;

public class CalculatorListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ArrayAdapter adapter;

    /**
     * Order matters: onItemClick maps position 0 to CalculatorActivity and position 1 to
     * CalculatorCBActivity, so reordering this array means changing that switch too.
     */
    protected String[] menuItems = {"Kalkulator KPA", "Kalkulator Cara Bayar"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kalkulator_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        listView = findViewById(R.id.lstvw_kalkulator);

        adapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1,
                menuItems);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                startActivity(new Intent(this,CalculatorActivity.class));
                break;
            case 1:
                startActivity(new Intent(this, CalculatorCBActivity.class));
                break;
            default:
                // Reached only by a position with no case, such as an item added to menuItems
                // without a matching branch.
                Toast.makeText(this, "not available for now!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The home button simply finishes this screen, returning to whatever activity launched
            // it.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
