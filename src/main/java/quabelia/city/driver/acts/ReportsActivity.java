package quabelia.city.driver.acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.driver.R;
import quabelia.city.driver.acts.stock.StockReportActivity;
import quabelia.city.driver.utils.Transitions;

public class ReportsActivity extends AppCompatActivity
{
    private Context context = ReportsActivity.this;
    private String TAG = ReportsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        init();
    }

    private void init()
    {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.item_reports));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public void showMySales(View view)
    {
        startActivity(new Intent(context, MySalesActivity.class));
        Transitions.startActivity(context);
    }

    public void showStockReport(View view)
    {
        startActivity(new Intent(context, StockReportActivity.class));
        Transitions.startActivity(context);
    }

    public void showMyCustomers(View view)
    {
        startActivity(new Intent(context, CustomersActivity.class));
        Transitions.startActivity(context);
    }

    public void showPurchaseReport(View view)
    {
        startActivity(new Intent(context, MySalesActivity.class));
        Transitions.startActivity(context);
    }

    public void showSellingReports(View view)
    {
        startActivity(new Intent(context, MySalesActivity.class));
        Transitions.startActivity(context);
    }

    public void showOthers(View view)
    {
        startActivity(new Intent(context, OtherReportsActivity.class));
        Transitions.startActivity(context);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The up arrow goes through onBackPressed so both ways out use the same finishing
        // transition.
        if (id == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        Transitions.finishActivity(context);
    }
}
