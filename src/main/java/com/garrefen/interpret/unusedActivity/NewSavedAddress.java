/*
 * Shows a two-column grid of saved addresses on the layout that the payment-method screen also
 * uses, and adjusts that layout's title, floating add button and total-amount row for this screen.
 * onCreate binds and adjusts the views first, then populateRecyclerView builds a fixed in-memory
 * list of fifteen DISavedAddress items and hands it to NewLocationAdressAdapter. A SpanSizeLookup
 * reads that same list so that the last item spans the whole row.
 */
package com.garrefen.interpret.unusedActivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.adapters.NewLocationAdressAdapter;
import com.garrefen.interpret.data_types.DIAddressType;
import com.garrefen.interpret.data_types.DISavedAddress;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 * This class represent the all screen which is display saved adress list view along  with FloatActionButton to Add New saved address.
 */
public class NewSavedAddress extends DIActivity {

    /**
     * Bound once in onCreate, before any listener or list setup reads them.
     */
    private TextView tvTitle;
    private LinearLayout llTotalAmountContainer;
    private FloatingActionButton floatBtnAddAddress;

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_payment_method);
        tvTitle = findViewById(R.id.tvTitle);
        llTotalAmountContainer = findViewById(R.id.llTotalAmountContainer);
        floatBtnAddAddress = findViewById(R.id.floatBtnAddAddress);
        tvTitle.setText(getString(R.string.title_saved_address));
        floatBtnAddAddress.setVisibility(View.VISIBLE);
        // The add button is shown and the total-amount row is hidden with GONE, which, unlike
        // INVISIBLE, also frees the row's space.
        llTotalAmountContainer.setVisibility(View.GONE);

        floatBtnAddAddress.setOnClickListener(v -> {
            Toast.makeText(NewSavedAddress.this, "Clicked on Floating Add button", Toast.LENGTH_SHORT).show();
        });

        populateRecyclerView();

    }

    private void populateRecyclerView() {

        // Declared final so the anonymous SpanSizeLookup below can read its size. The list is
        // built anew on each onCreate.
        final ArrayList<DISavedAddress> addresses = new ArrayList<>();
        addresses.add(new DISavedAddress(DIAddressType.WORK, "Work Address", "100 Example Avenue Apt. 1"));
        addresses.add(new DISavedAddress(DIAddressType.WORK, "Second Work Address", "200 Sample Road Apt. 2"));
        addresses.add(new DISavedAddress(DIAddressType.HOME, "Home Address", "300 Placeholder Lane Apt. 3"));
        addresses.add(new DISavedAddress(DIAddressType.WORK, "Work Address", "100 Example Avenue Apt. 1"));
        addresses.add(new DISavedAddress(DIAddressType.WORK, "Second Work Address", "200 Sample Road Apt. 2"));
        addresses.add(new DISavedAddress(DIAddressType.HOME, "Home Address", "300 Placeholder Lane Apt. 3"));
        addresses.add(new DISavedAddress(DIAddressType.WORK, "Work Address", "100 Example Avenue Apt. 1"));
        addresses.add(new DISavedAddress(DIAddressType.WORK, "Second Work Address", "200 Sample Road Apt. 2"));
        addresses.add(new DISavedAddress(DIAddressType.HOME, "Home Address", "300 Placeholder Lane Apt. 3"));
        addresses.add(new DISavedAddress(DIAddressType.WORK, "Work Address", "100 Example Avenue Apt. 1"));
        addresses.add(new DISavedAddress(DIAddressType.WORK, "Second Work Address", "200 Sample Road Apt. 2"));
        addresses.add(new DISavedAddress(DIAddressType.HOME, "Home Address", "300 Placeholder Lane Apt. 3"));
        addresses.add(new DISavedAddress(DIAddressType.WORK, "Work Address", "100 Example Avenue Apt. 1"));
        addresses.add(new DISavedAddress(DIAddressType.WORK, "Second Work Address", "200 Sample Road Apt. 2"));
        addresses.add(new DISavedAddress(DIAddressType.HOME, "Home Address", "300 Placeholder Lane Apt. 3"));

        // The grid uses the shared layout's recycler view, which keeps the payment-method id.
        RecyclerView savedPaymentMethodsRecyclerView = findViewById(R.id.recyclerPaymentMethod);

        // The grid has two spans per row, so items that take one span sit side by side.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Set a span size of the last item in the layout manager to fill the entire row
                if (position == addresses.size() - 1) {
                    // With fifteen items, positions 0 to 13 take one span each and fill seven
                    // rows. Position 14 takes both spans, so it fills the eighth row alone instead
                    // of leaving the right cell empty. With an even count such as fourteen,
                    // position 12 would sit alone and position 13 would wrap to a full row of its
                    // own.
                    return 2;
                }
                return 1;
            }
        });

        savedPaymentMethodsRecyclerView.setLayoutManager(gridLayoutManager);
        // The span lookup compares positions with addresses.size(), so its last-row rule matches
        // the adapter only while the adapter's item count equals that size.
        NewLocationAdressAdapter recyclerViewAdapter = new NewLocationAdressAdapter(this, addresses);
        savedPaymentMethodsRecyclerView.setAdapter(recyclerViewAdapter);

    }

}
