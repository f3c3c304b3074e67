/*
 * Price entry field with step buttons, used on the order screen. Pushed market prices arrive
 * through setPriceBuyOrSale and updatePrice, but only while changeEnable is true. Tapping a step
 * button or focusing the field clears that flag, so the user's own entry stops being overwritten
 * until setChangeEnable(true) is called. Stepping works in 0.01 steps bounded by the limits from
 * setPriceLimit. Long presses repeat the step from a worker thread through the shared handler.
 * Losing focus clamps the typed value into the limits.
 */
package com.belrilix.raltafen.ui.activity.transaction.purchase;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.raltafen.util.InputMethodUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class InputPriceLayout extends LinearLayout implements View.OnClickListener {
    private View addButton;
    private View reduceButton;

    private Context context;
    private EditText editText;

    /**
     * Shared application handler. Repeating steps are posted here so the EditText is changed there
     * rather than on the worker thread.
     */
    private Handler handler;

    private int greenColor;
    private int redColor;

    final private int upperStep = 1000;
    final private int lowerStep = 100;
    /**
     * Reference price for updatePrice. Values above it flash red and values below it flash green.
     */
    private float priceYesterday;

    private boolean changeEnable = true;

    /**
     * Both limits stay 0 until setPriceLimit is called. A limit of -1 switches off clamping in
     * checkPriceRange, and a lowerPrice of -1 lifts the floor in decreasePrice.
     */
    private double upperPrice = 0;
    private double lowerPrice = 0;

    private DecimalFormat decimalFormat;

    public InputPriceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        handler = RaltaFenApplication.getMainHandler();
        greenColor = context.getResources().getColor(R.color.trade_green);
        redColor = context.getResources().getColor(R.color.common_red_color);
        // Locale.US fixes '.' as the decimal separator, so formatted steps can be read back by
        // Float.parseFloat.
        decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.input_price_layout, this);

        editText = (EditText) findViewById(R.id.input_price_edittext);

        addButton = findViewById(R.id.input_price_add);
        reduceButton = findViewById(R.id.input_price_reduce);

        addButton.setOnClickListener(this);
        reduceButton.setOnClickListener(this);

        addButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The loop thread runs while the button stays pressed and posts one step every 100
                // ms, e.g. a one-second hold gives about ten steps.
                setChangeEnable(false);
                new Thread(new AddPriceRunnable()).start();
                return true;
            }
        });

        reduceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setChangeEnable(false);
                new Thread(new ReducePriceRunnable()).start();
                return true;
            }
        });

        editText.setOnFocusChangeListener(new PriceFocusListener());
        editText.addTextChangedListener(new PriceTextWatcher());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_price_reduce:
                setChangeEnable(false);
                decreasePrice();
                break;
            case R.id.input_price_add:
                setChangeEnable(false);
                increasePrice();
                break;
        }
    }

    public void setPriceLimit(double lowerPrice, double upperPrice) {
        this.lowerPrice = lowerPrice;
        this.upperPrice = upperPrice;
    }

    public void setPriceBuyOrSale(String newPrice) {
        if (changeEnable) {
            editText.setText(newPrice);
        }
    }

    public void setPriceYestoday(String priceYestoday) {
        // The text must parse as a float, otherwise parseFloat throws.
        this.priceYesterday = Float.parseFloat(priceYestoday);
    }

    public void setChangeEnable(boolean changeEnable) {
        this.changeEnable = changeEnable;
    }

    /**
     * Unparsable text, including an empty field, is replaced by "0" with the cursor after it, and
     * no step is taken. The comparison is done in rounded cents so float error cannot decide the
     * limit.
     */
    private void increasePrice() {
        String priceText = editText.getText().toString();
        float price = 0;

        try {
            price = Float.parseFloat(priceText);
        } catch (Exception e) {
            editText.setText("0");
            editText.setSelection(1);
            return;
        }
        if (upperPrice <= 0 || Math.round(price * 100) < Math.round(upperPrice * 100)) {
            // Steps only while the price is below upperPrice, which is 0 until the limits arrive.
            // The result has two decimals, e.g. 12.34 becomes "12.35".
            editText.setText(decimalFormat.format(price + 0.01f));
        }
    }

    /**
     * The floor applies unless lowerPrice is -1. With the default floor 0, for example, 0.01 steps
     * down to "0.00" and 0 stays put. An unparsable field becomes "0", as in increasePrice.
     */
    private void decreasePrice() {
        String priceText = editText.getText().toString();
        float price = 0;

        try {
            price = Float.parseFloat(priceText);
        } catch (Exception e) {
            editText.setText("0");
            editText.setSelection(1);
            return;
        }

        if (lowerPrice == -1 || Math.round(price * 100) > Math.round(lowerPrice * 100)) {
            editText.setText(decimalFormat.format(price - 0.01f));
        }
    }

    /**
     * Runs when focus is lost. Empty, unparsable and zero entries are left alone, as is everything
     * while either limit is -1. Otherwise the entry is clamped, e.g. with limits 10 and 12 the
     * text "12.5" becomes "12.0", because a double's toString is written back.
     */
    private void checkPriceRange() {
        String priceText = editText.getText().toString();

        if (TextUtils.isEmpty(priceText)) {
            return;
        }

        float price;
        try {
            price = Float.parseFloat(priceText);
        } catch (Exception ignored) {
            return;
        }

        if (price == 0) {
            return;
        }

        //检测限价范围是否有效
        if (upperPrice == -1 || lowerPrice == -1) {
            return;
        }

        if (price < lowerPrice) {
            editText.setText(lowerPrice + "");
        }

        if (price > upperPrice) {
            editText.setText(upperPrice + "");
        }
    }

    /**
     * A string equal to the current text is ignored, so an unchanged tick never flashes.
     * updatedPrice must parse as a float. A changed price fades the background from red or green
     * to white over 1000 ms, using ArgbEvaluator because the property holds colours.
     */
    public void updatePrice(String updatedPrice) {
        if (!changeEnable) {
            return;
        }

        String oldPrice = editText.getText().toString();
        if(updatedPrice.equals(oldPrice)){
            return;
        }
        float nowPrice = Float.parseFloat(updatedPrice);
        // A price equal to yesterday's is written without a flash.
        if (priceYesterday == nowPrice) {
            editText.setText(updatedPrice);
            return;
        }

        int endColor;
        if (priceYesterday > nowPrice) {
            endColor = greenColor;
        } else {
            endColor = redColor;
        }

        ObjectAnimator animator = ObjectAnimator.ofInt(editText,
                "backgroundColor", endColor, Color.WHITE);
        animator.setEvaluator(new ArgbEvaluator());
        animator.setDuration(1000);
        animator.start();

        editText.setText(updatedPrice);
    }

    public EditText getEditText() {
        return editText;
    }

    class AddPriceRunnable implements Runnable {
        @Override
        public void run() {
            // isPressed is re-read every 100 ms. Releasing the button ends the loop after at most
            // one more posted step.
            while (addButton.isPressed()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        InputPriceLayout.this.increasePrice();
                    }
                });
                SystemClock.sleep(100);
            }
        }
    }

    class ReducePriceRunnable implements Runnable {
        @Override
        public void run() {
            while (reduceButton.isPressed()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        InputPriceLayout.this.decreasePrice();
                    }
                });
                SystemClock.sleep(100);
            }
        }
    }

    class PriceFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus freezes pushed updates and opens the keyboard. Losing focus closes the
            // keyboard and applies the limits.
            if (hasFocus) {
                setChangeEnable(false);
                InputMethodUtil.showKeyboard(editText, context);
            } else {
                InputMethodUtil.hideKeyboard(editText, context);
                checkPriceRange();
            }
        }
    }

    class PriceTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String newText = s.toString();
            // A lone "." is cleared. The resulting empty text does not match again, so the watcher
            // does not loop.
            if(".".equals(newText)){
                editText.setText("");
            }
        }
    }

    /**
     * Returns 0 for empty or unparsable text.
     */
    public float getPrice() {
        String priceText = editText.getText().toString();
        float price = 0;
        try {
            price = Float.parseFloat(priceText);
        } catch (Exception ignored) {

        }
        return price;
    }
}
