/*
 * A LinearLayout that inflates its card layout into itself, binds the item image and name views
 * with ButterKnife, and exposes a setter for the name text.
 */
package com.fenralor.nugget.kid.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenralor.nugget.R;

public class InventoryCard extends LinearLayout {

    @BindView(R.id.item_won)
    ImageView itemImage;

    @BindView(R.id.item_name)
    TextView itemName;

    public InventoryCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated views to the card itself. Binding has to
        // follow this call, or the annotated fields would stay null.
        View view = layoutInflater.inflate(R.layout.inventory_card_custom_layout, this);
        ButterKnife.bind(this, view);
    }

    public void setItemName(String name){
        itemName.setText(name);
    }
}
