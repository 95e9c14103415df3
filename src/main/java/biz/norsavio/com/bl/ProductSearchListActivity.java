package biz.norsavio.com.bl;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import biz.norsavio.com.bl.Adapter.ProductSearchListAdapter;
import biz.norsavio.com.bl.BLL.ProductManager;
import biz.norsavio.com.bl.Models.Product;
import biz.norsavio.com.bl.fragments.BundleKeys;
import biz.norsavio.com.bl.utlis.ListFilter;
import biz.norsavio.com.bl.utlis.SnackMessage;

import java.io.Serializable;
import java.util.List;

/**
 * Lists the products, those already in the form's commitment list shown apart and not to be
 * picked, asks the committed quantity of the tapped one and returns it under BundleKeys.Product.
 */
public class ProductSearchListActivity extends AppCompatActivity implements ProductManager.OnProductListener {

    private ListView listView;
    private ProductManager productManager;
    private List<Product> selectedProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);

        listView = findViewById(R.id.listView);
        ((EditText) findViewById(R.id.searchEditText)).addTextChangedListener(new ListFilter(listView));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                askQuantity((Product) parent.getItemAtPosition(position));
            }
        });

        selectedProducts = getIntent().getParcelableArrayListExtra(BundleKeys.ParcelableProductList.name());
        productManager = new ProductManager(this);
        productManager.loadProductList(this);
    }

    private void askQuantity(final Product product) {
        final View quantityView = getLayoutInflater().inflate(R.layout.dialog_quantity, null);
        new AlertDialog.Builder(this)
                .setTitle(product.productName)
                .setView(quantityView)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String quantity = ((EditText) quantityView.findViewById(R.id.edittext_quantity)).getText().toString();
                        if (quantity.equals("")) {
                            SnackMessage.show(ProductSearchListActivity.this, "Please give quantity", false);
                            return;
                        }
                        product.quantity = Integer.parseInt(quantity);
                        Intent data = new Intent();
                        data.putExtra(BundleKeys.Product.name(), (Serializable) product);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            productManager.loadProductListFromInternet(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void didProductLoad(List<Product> productList) {
        listView.setAdapter(new ProductSearchListAdapter(this, productList, selectedProducts));
    }

    @Override
    public void didFailProductLoad(String message) {
        SnackMessage.show(this, message, false);
    }

    @Override
    public void didError(String message) {
        LoginActivity.showError(this, message);
    }

    public interface OnProductSelectedListener {
        void didSelectProduct(Product product);
    }
}
