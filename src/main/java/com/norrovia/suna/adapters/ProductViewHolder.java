package com.norrovia.suna.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrovia.suna.R;

/**
 * ViewHolder for {@link ProductMarketAdapter}
 */
public class ProductViewHolder extends RecyclerView.ViewHolder
                                          implements View.OnClickListener {
    /**
     * The image for resource type of the product
     */
    public ImageView resourceImage;
    /**
     * The seller's name
     */
    public TextView seller;
    /**
     * Stock details, prefixed with the quality if there is one
     */
    public TextView stock;
    /**
     * Price
     */
    public TextView price;

    /**
     * Constructor of {@code ProductViewHolder}
     * Sets up references to its views
     * and sets its OnClickListener
     * @param itemView the View
     */
    public ProductViewHolder(View itemView) {
        // A click anywhere on the row opens the buy dialog.
        super(itemView);
        // initialize the views
        resourceImage = (ImageView) itemView.findViewById(R.id.product_resource_img);
        seller = (TextView) itemView.findViewById(R.id.product_seller);
        stock = (TextView) itemView.findViewById(R.id.product_stock);
        price = (TextView) itemView.findViewById(R.id.product_price);
        // OnClickListener
        itemView.setOnClickListener(this);
        // ...and no recycling
        setIsRecyclable(false);
    }

    /**
     * Implements the {@link View.OnClickListener} interface
     * After clicking an item in the product market list,
     * {@link AlertDialog} will be displayed with appropriate details and options
     * @param v the View
     */
    @Override
    public void onClick(View v) {
        // getPosition() is this holder's position. All four reads index the static product list,
        // so that list must still be the one this row was bound from.
        final String itemId = ProductMarketAdapter.products.get(getPosition()).getId();
        // strip the "resource_" prefix
        String product = ProductMarketAdapter.products.get(getPosition()).getResourceImage().replace("resource_","");
        String seller = ProductMarketAdapter.products.get(getPosition()).getSeller();
        final String maxStock = ProductMarketAdapter.products.get(getPosition()).getStock();

        // show dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(ProductMarketAdapter.context);
        // The title uses the image name without its "resource_" prefix. For example,
        // "resource_iron" gives "Buy iron from " followed by the seller.
        builder.setTitle("Buy "+product+" from "+seller);
        builder.setMessage("Enter Quantity");

        // create EditText
        final EditText quantityInput = new EditText(ProductMarketAdapter.context);
        // The signed flag allows a minus sign to be typed. Zero and negative amounts are rejected
        // when BUY is pressed.
        quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
        quantityInput.setSingleLine(true);

        // set layout params of the EditText
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        quantityInput.setLayoutParams(lp);
        // set EditText's background color
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
            quantityInput.setBackgroundColor(ProductMarketAdapter.activity.getResources().getColor(R.color.white));
        // set view
        builder.setView(quantityInput);

        // set the buttons
        builder.setPositiveButton("BUY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // quantity stays 0 when the input is empty or not a whole number, so such input
                // gets the "greater than 0" message.
                int quantity = 0;
                try {
                    quantity = Integer.parseInt(quantityInput.getText().toString().trim());
                } catch(Exception e) {}
                // The checks run in this order: non-positive first, then above stock. With stock
                // "50", 0 and 51 are refused and 1 to 50 are sent.
                if (quantity <= 0) {
                    Toast.makeText(ProductMarketAdapter.context,
                            "Quantity must be greater than 0", Toast.LENGTH_SHORT). show();
                } else if(quantity > Integer.parseInt(maxStock)){
                    Toast.makeText(ProductMarketAdapter.context,
                            "Quantity is greater than available stock", Toast.LENGTH_SHORT). show();
                } else {
                    // The request carries the input text itself rather than the parsed int.
                    ProductMarketAdapter.buyStock("", itemId, quantityInput.getText().toString());
                }
            }
        });
        // BUY ALL sends the full stock string and ignores the input field.
        builder.setNeutralButton("BUY ALL", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProductMarketAdapter.buyStock("", itemId, maxStock);
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling closes the dialog without sending any request.
                dialog.cancel();
            }
        });
        builder.show();
    }
}
