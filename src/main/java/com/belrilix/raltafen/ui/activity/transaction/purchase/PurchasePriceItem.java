/*
 * Compound row that shows a titled price and an amount. The title is read once from the XML
 * attributes, and updatePrice colours the current price against yesterday's before showing both
 * values.
 */
package com.belrilix.raltafen.ui.activity.transaction.purchase;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrilix.raltafen.R;

public class PurchasePriceItem extends LinearLayout {
    private Context context;
    private String title;
    private TextView titleView;
    private TextView numberView;
    private TextView amountView;

    private int greenColor;
    private int redColor;

    public PurchasePriceItem(Context context) {
        // Rows built in code get no title, so the title view is set to null and shows nothing.
        super(context, null);
        this.context = context;

        initView();
    }

    public PurchasePriceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TransactionPriceItem);
        // Index 0 is the first attribute declared in the TransactionPriceItem styleable.
        title = typedArray.getString(0);
        typedArray.recycle();

        initView();
    }

    private void initView() {
        redColor = context.getResources().getColor(R.color.common_red_color);
        greenColor = context.getResources().getColor(R.color.common_green_color);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.purchase_price_item, this);

        titleView = (TextView) findViewById(R.id.price_item_title);
        titleView.setText(title);

        numberView = (TextView) findViewById(R.id.price_item_number);
        amountView = (TextView) findViewById(R.id.price_item_amount);
    }

    /**
     * Both price strings must parse as floats. The current price is shown as given, in black when
     * equal to yesterday's, red when above and green when below, e.g. yesterday 10 and current
     * 10.5 gives red.
     */
    public void updatePrice(String yestodayPrice, String currentPrice, String amount) {
        float priceY = Float.parseFloat(yestodayPrice);
        float priceC = Float.parseFloat(currentPrice);
        int color;
        if (priceC == priceY) {
            color = Color.BLACK;
        } else if (priceC > priceY) {
            color = redColor;
        } else {
            color = greenColor;
        }

        numberView.setText(currentPrice);
        numberView.setTextColor(color);
        amountView.setText(amount);
    }

    /**
     * Returns whatever the price view currently shows. updatePrice sets it to the current price
     * string unchanged.
     */
    public String getData() {
        return numberView.getText().toString();
    }

    public TextView getTextView(){
        return numberView;
    }
}
