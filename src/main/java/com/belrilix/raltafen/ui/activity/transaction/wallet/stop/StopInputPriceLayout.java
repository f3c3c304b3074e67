/*
 * A price entry control: an EditText between add and reduce buttons that step the parsed value by
 * 0.01 and rewrite it with two decimals. A long press starts a background thread that posts one
 * step to the main handler every 100 ms while the button stays pressed and repeating is allowed. A
 * text watcher checks every edit against the limits from setPriceRange, enables only the button
 * that moves back toward the range, and clears the repeat flag at a limit. Losing focus clamps the
 * text into the range and reports it through PriceChangeListener, as button steps do.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet.stop;

import android.content.Context;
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
import com.raltafen.util.LogUtil;
import com.raltafen.util.ToastUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 带增加减少的输入价格的类
 *
 */
public class StopInputPriceLayout extends LinearLayout implements View.OnClickListener {
    private final int scale = 100;
    private EditText priceEditText;
    private View addButton;
    private View reduceButton;
    /**
     * Gate for setPriceBuyOrSale. Any click, long press or focus gain clears it, and nothing in
     * this class sets it back to true, so once the user touches the control, later default prices
     * no longer overwrite the text.
     */
    private boolean inputEnabled = true;
    /**
     * The repeat threads post their steps through this handler so the EditText is only changed on
     * the main thread.
     */
    private Handler mainHandler;
    /* 重复与否的flag */
    private boolean repeatEnabled = true;
    private Context context;
    /* 上下限 */
    private double lowerLimit = 0, upperLimit = 0;
    private DecimalFormat priceFormat;
    private PriceChangeListener priceListener;

    /**
     * Prepended to "lower~upper" in the limit toast; callers replace it through setTextToast.
     */
    private String toastPrefix = "触发价";

    public StopInputPriceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.mainHandler = RaltaFenApplication.getMainHandler();
        // Locale.US symbols keep '.' as the separator, so Float.parseFloat can read the text back;
        // "0.00" keeps two places, e.g. 1.5f becomes "1.50".
        priceFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        // Inflating with this view as the root attaches the layout's children to this
        // LinearLayout, which is why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.input_price_layout, this);
        priceEditText = (EditText) findViewById(R.id.input_price_edittext);
        addButton = findViewById(R.id.input_price_add);
        reduceButton = findViewById(R.id.input_price_reduce);
        // 注册侦听器
        addButton.setOnClickListener(this);
        reduceButton.setOnClickListener(this);
        // 长按侦听器
        addButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // Returning true consumes the long press, so the click handler does not add a
                // single extra step when the button is released.
                setChangeEnable(false);
                new Thread(new RepeatIncreaseTask()).start();
                return true;
            }
        });
        reduceButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                setChangeEnable(false);
                new Thread(new RepeatDecreaseTask()).start();
                return true;
            }
        });
        // 输入框监听
        priceEditText.setOnFocusChangeListener(new PriceFocusListener());
        // 输入文本改变监听
        priceEditText.addTextChangedListener(new PriceTextWatcher());
    }

    @Override
    public void onClick(View view) {
        // A single tap steps once and also takes over the field from default prices.
        switch (view.getId()) {
            case R.id.input_price_add:
                setChangeEnable(false);
                increasePrice();
                break;
            case R.id.input_price_reduce:
                setChangeEnable(false);
                decreasePrice();
                break;
        }
    }

    public void setTextToast(String toastPrefix) {
        this.toastPrefix = toastPrefix;
    }

    /**
     * 设置上下限
     *
     * @param lower
     * @param upper
     */
    public void setPriceRange(double lower, double upper) {
        this.lowerLimit = lower;
        this.upperLimit = upper;
        // The hint is plain double concatenation, e.g. setPriceRange(10.5, 12.0) shows
        // "10.5~12.0".
        priceEditText.setHint(lower + "~" + upper);
    }

    /**
     * 根据买卖设置默认价格
     *
     * @param price
     */
    public void setPriceBuyOrSale(String price) {
        if (inputEnabled) {
            priceEditText.setText(price);
        }
    }

    /**
     * 设置是否允许修改价格
     *
     * @param enable
     */
    public void setChangeEnable(boolean enable) {
        this.inputEnabled = enable;
    }

    /**
     * 在原价基础上增加0.01元，赋入输入框
     */
    private void increasePrice() {
        // Empty or unparsable text is reset to "0" with the cursor after it, and no listener is
        // told. Otherwise the value is stepped unless it equals upperLimit exactly, e.g. "12.34"
        // becomes "12.35". The text watcher handles values above the limit by disabling the add
        // button.
        String value = priceEditText.getText().toString();
        float curr;
        try {
            curr = Float.parseFloat(value);
        } catch (Exception ex) {
            priceEditText.setText("0");
            priceEditText.setSelection(1);
            return;
        }
        if (upperLimit != curr) {
            curr = curr + 0.01f;
            priceEditText.setText(priceFormat.format(curr));
            if (priceListener != null) {
                // The listener gets the unformatted float widened to double, not the rounded text.
                priceListener.onPriceChanged(curr);
            }
        }
    }

    /**
     * 在原价基础上减少0.01元，赋入输入框
     */
    private void decreasePrice() {
        String value = priceEditText.getText().toString();
        float curr;
        try {
            curr = Float.parseFloat(value);
        } catch (Exception ex) {
            priceEditText.setText("0");
            priceEditText.setSelection(1);
            return;
        }
        // Same as increasePrice, but it steps down by 0.01 and stops only at an exact match with
        // lowerLimit.
        if (lowerLimit != curr) {
            curr = curr - 0.01f;
            priceEditText.setText(priceFormat.format(curr));
            if (priceListener != null) {
                priceListener.onPriceChanged(curr);
            }
        }
    }

    /**
     * 对输入的数值进行校验，无效时返回-1
     */
    private double validateInput() {
        // Returns -1 for empty or unparsable text, for zero, or when a limit is -1, and leaves the
        // text alone in those cases. Otherwise it clamps: with limits 10.0~12.0, input 9 becomes
        // "10.0" and returns 10.0, and 13 becomes "12.0". Each setText here runs the text watcher
        // again.
        double price = -1;
        String value = priceEditText.getText().toString();
        if (!TextUtils.isEmpty(value)) {
            double input;
            try {
                input = Double.parseDouble(value);
            } catch (Exception ex) {
                return price;
            }
            if (input != 0 && upperLimit != -1 && lowerLimit != -1) {
                if (input < lowerLimit) {
                    //低于下限，自动转为下限
                    priceEditText.setText(lowerLimit + "");
                    price = lowerLimit;
                } else if (input > upperLimit) {
                    priceEditText.setText(upperLimit + "");
                    price = upperLimit;
                } else {
                    price = input;
                }
            }
        }
        return price;
    }

    /**
     * 获取输入框
     */
    public EditText getEditText() {
        return priceEditText;
    }

    /**
     * 获取价格
     * @return
     */
    public float getPrice() {
        // Unparsable or empty text yields 0; no clamping is done here.
        float price = 0;
        String priceStr = priceEditText.getText().toString();
        try {
            price = Float.parseFloat(priceStr);
        } catch (Exception ex) {

        }
        return price;
    }

    /**
     * 连续增加数字的线程
     */
    class RepeatIncreaseTask implements Runnable {
        public void run() {
            // isPressed is polled from the worker thread. The loop ends when the button is
            // released or when the watcher clears repeatEnabled at a limit, so a held button gives
            // about ten steps a second until it reaches a limit.
            while (addButton.isPressed() && repeatEnabled) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        increasePrice();
                    }
                });
                SystemClock.sleep(100);
            }
        }
    }

    /**
     * 连续减数字的线程
     */
    class RepeatDecreaseTask implements Runnable {
        public void run() {
            while (reduceButton.isPressed() && repeatEnabled) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        decreasePrice();
                    }
                });
                SystemClock.sleep(100);
            }
        }
    }

    /**
     * 价格输入框监听器
     *
     */
    class PriceFocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Focus gain stops default prices from overwriting the user's typing; focus loss is
            // when the typed value is clamped and reported.
            if (hasFocus) {
                // 获取焦点后不允许主动改变价格
                setChangeEnable(false);
                InputMethodUtil.showKeyboard(priceEditText, context);
            } else {
                InputMethodUtil.hideKeyboard(priceEditText, context);
                // 对数值进行校验
                // 算出百分比
                double price = validateInput();
                // Invalid input (-1) is not reported, so the scale display keeps its last value.
                if (price != -1 && priceListener != null) {
                    priceListener.onPriceChanged(price);
                }
            }
        }
    }

    /**
     * 价格输入框文本改变监听，主要用于判断输入值是否超过上下限，启用按钮
     */
    class PriceTextWatcher implements TextWatcher {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            String price = s.toString();

            // A lone "." is cleared. That setText runs this method again with "", which fails to
            // parse and returns; the outer call then fails to parse "." too.
            if (".".equals(price)) {
                priceEditText.setText("");
            }
            double value;
            // 输入值达到上限时只能减，达到下限时只能加
            try {
                value = Double.parseDouble(price);
            } catch (Exception ex) {
                LogUtil.logErrorWithTag("data", "格式转换出错: " + ex.toString());
                return;
            }
            // At or above the upper limit only decreasing is allowed, e.g. with 10~12, "12.00"
            // disables add. Before setPriceRange both limits are 0, so any positive value lands
            // here. The toast shows on every edit that stays at a limit.
            if (value >= upperLimit) {
                addButton.setEnabled(false);
                reduceButton.setEnabled(true);
                //不允许重复触发
                repeatEnabled = false;
                ToastUtils.showShort(toastPrefix + lowerLimit + "~" + upperLimit);
            } else if (value <= lowerLimit) {
                addButton.setEnabled(true);
                reduceButton.setEnabled(false);
                //不允许重复触发
                repeatEnabled = false;
                ToastUtils.showShort(toastPrefix + lowerLimit + "~" + upperLimit);
            } else {
                addButton.setEnabled(true);
                reduceButton.setEnabled(true);
                // Back inside the range, repeating is allowed again, but a repeat thread that has
                // already exited does not restart; a new long press is needed.
                repeatEnabled = true;
            }
        }
    }

    /**
     * 设置价格改变的回调
     *
     * @param priceListener
     */
    public void setListener(PriceChangeListener priceListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.priceListener = priceListener;
    }

    /**
     * 价格改变监听
     */
    public interface PriceChangeListener {
        void onPriceChanged(double price);
    }
}
