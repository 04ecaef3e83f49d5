/*
 * Shows a payment-method list. onCreate inflates the layout and sets the title from a string
 * resource, then populateRecyclerView fills a vertical RecyclerView with generated card labels
 * through NewPaymentMethodAdapter.
 */
package com.garrefen.interpret.unusedActivity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.adapters.NewPaymentMethodAdapter;
import com.garrefen.interpret.inherited_classes.DIActivity;

import java.util.ArrayList;

public class NewPaymentMethod extends DIActivity {
    private TextView tvTitle;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_payment_method);


        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.title_payment_method));


        populateRecyclerView();
    }


    private void populateRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerPaymentMethod);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        ArrayList<String> paymentMethodList = new ArrayList<>();
        // Runs for i = 1 through 20, so 20 card labels are added, each ending in its counter. The
        // add entry is appended afterwards, giving the adapter 21 items with that entry last, at
        // index 20.
        for (int i = 1; i <= 20; i++) {
            paymentMethodList.add("Visa - 1111 " + i);
        }
        paymentMethodList.add("Add Card");


        NewPaymentMethodAdapter adapter = new NewPaymentMethodAdapter(NewPaymentMethod.this, paymentMethodList);
        recyclerView.setAdapter(adapter);
    }
}
