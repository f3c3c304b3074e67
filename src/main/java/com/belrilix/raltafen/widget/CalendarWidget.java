/*
 * Shows a three-page date strip centred on today. Twenty-one consecutive days, from ten days back
 * to ten days ahead, are built as yyyy-MM-dd strings and short labels, then split seven per page
 * across three inflated pages of a ViewPager. The constructor must run loadDates before initViews,
 * because fillCells reads both string lists by index. Each date cell gets a click listener that
 * clears the highlight on all three pages, highlights the tapped cell and forwards the full date
 * to the registered DataListener. The two arrow images step the pager one page left or right
 * within its three pages.
 */
package com.belrilix.raltafen.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.util.LogUtil;
import com.belrilix.raltafen.util.listener.DataListener;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.adapter.ViewPagerAdapter2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarWidget implements OnClickListener {
    private ViewPager viewPager;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * Seven day-number cells of the first page, in the order findDateTextViews adds them; index i
     * in each page list lines up with an offset into dateStrings.
     */
    private List<TextView> firstDateTexts;
    private List<TextView> secondDateTexts;
    private List<TextView> thirdDateTexts;
    /**
     * Seven label cells per page, filled from labelStrings with the same index offsets as the date
     * cells.
     */
    private List<TextView> firstLunarTexts;
    private List<TextView> secondLunarTexts;
    private List<TextView> thirdLunarTexts;
    /**
     * Twenty-one labels parallel to dateStrings: 今天 for today, otherwise the last character of the
     * day-of-week text.
     */
    private List<String> labelStrings;
    /**
     * Twenty-one yyyy-MM-dd strings, oldest first: index 0 is ten days ago and index 10 is today.
     */
    private List<String> dateStrings;
    /**
     * Pager index from 0 to 2, refreshed from the ViewPager before each arrow move.
     */
    private int currentPage;
    private DataListener selectListener;
    private Context context;
    private View rootView;

    public CalendarWidget(@NonNull Context context, @NonNull View root) {
        // On a null argument only an error is logged and construction stops, leaving every field
        // null.
        if (context == null || root == null) {
            LogUtil.logError("参数不可为空！");
            return;
        }
        this.context = context;
        this.rootView = root;
        // Dates come first because fillCells, reached from initViews, indexes into both lists.
        loadDates();
        initViews();
    }

    private void loadDates() {
        dateStrings = buildDateList(1);
        labelStrings = buildDateList(2);
    }

    private void initViews() {
        // Returns early once the pager is set, so pages and listeners are set up only once.
        if (viewPager != null) {
            return;
        }
        viewPager = (ViewPager) rootView.findViewById(R.id.home_calendar_viewpager);
        leftArrow = (ImageView) rootView.findViewById(R.id.home_calendar_left_img);
        rightArrow = (ImageView) rootView.findViewById(R.id.home_calendar_right_img);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<View> pagerViews = new ArrayList<View>();
        View firstView = inflater.inflate(R.layout.home_calendar_item_layout, null);
        View secondView = inflater.inflate(R.layout.home_calendar_item_layout, null);
        View thirdView = inflater.inflate(R.layout.home_calendar_item_layout, null);
        pagerViews.add(firstView);
        pagerViews.add(secondView);
        pagerViews.add(thirdView);
        viewPager.setAdapter(new ViewPagerAdapter2(pagerViews));
        // Opens on the middle page, which holds today.
        viewPager.setCurrentItem(1);
        currentPage = viewPager.getCurrentItem();
        bindPages(firstView, secondView, thirdView);
        // Page 1 shows indices 0 to 6, page 2 indices 7 to 13 and page 3 indices 14 to 20, so
        // today at index 10 lands in the fourth cell of page 2.
        fillCells(firstDateTexts, 1, 1);
        fillCells(firstLunarTexts, 1, 2);
        fillCells(secondDateTexts, 2, 1);
        fillCells(secondLunarTexts, 2, 2);
        fillCells(thirdDateTexts, 3, 1);
        fillCells(thirdLunarTexts, 3, 2);
    }

    private void bindPages(View firstView, View secondView, View thirdView){
        firstDateTexts = findDateTextViews(firstView);
        secondDateTexts = findDateTextViews(secondView);
        thirdDateTexts = findDateTextViews(thirdView);
        firstLunarTexts = findLunarTextViews(firstView);
        secondLunarTexts = findLunarTextViews(secondView);
        thirdLunarTexts = findLunarTextViews(thirdView);
    }

    /**
     * Returns the seven label cells in id order; a cell's position in this list decides which
     * label it receives.
     */
    public List<TextView> findLunarTextViews(View view) {
        List<TextView> textViews = new ArrayList<TextView>();
        textViews.add((TextView) view.findViewById(R.id.calendar_id_cl_one));
        textViews.add((TextView) view.findViewById(R.id.calendar_id_cl_two));
        textViews.add((TextView) view.findViewById(R.id.calendar_id_cl_three));
        textViews.add((TextView) view.findViewById(R.id.calendar_id_cl_four));
        textViews.add((TextView) view.findViewById(R.id.calendar_id_cl_five));
        textViews.add((TextView) view.findViewById(R.id.calendar_id_cl_six));
        textViews.add((TextView) view.findViewById(R.id.calendar_id_cl_seven));
        return textViews;
    }

    /**
     * Returns the seven day-number cells in id order; position i receives dateStrings at the page
     * offset plus i.
     */
    public List<TextView> findDateTextViews(View view) {
        List<TextView> textViews = new ArrayList<TextView>();
        textViews.add((TextView) view.findViewById(R.id.calendar_id_one));
        textViews.add((TextView) view.findViewById(R.id.calendar_id_two));
        textViews.add((TextView) view.findViewById(R.id.calendar_id_three));
        textViews.add((TextView) view.findViewById(R.id.calendar_id_four));
        textViews.add((TextView) view.findViewById(R.id.calendar_id_five));
        textViews.add((TextView) view.findViewById(R.id.calendar_id_six));
        textViews.add((TextView) view.findViewById(R.id.calendar_id_seven));
        return textViews;
    }

    /**
     * Builds both lists in one pass, returning the dates for styleType 1 and the labels for any
     * other value. For each i from 10 down to -10, the calendar is reset to now and its day of
     * month set to today minus i. Calendar's default lenient mode rolls a result such as day 0 or
     * day 35 into the neighbouring month, so 21 consecutive days come out oldest first.
     */
    private List<String> buildDateList(int styleType) {
        List<String> labels = new ArrayList<String>();
        List<String> dates = new ArrayList<String>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("E");
        Calendar calendar = Calendar.getInstance();
        for (int i = 10; i >= -10; i--) {
            calendar.setTime(new Date());
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - i);
            labels.add(formatLabel(sdf2.format(calendar.getTime()), sdf.format(calendar.getTime())));
            dates.add(sdf.format(calendar.getTime()));
        }
        if (styleType == 1) {
            return dates;
        }
        return labels;
    }

    /**
     * Writes one page's seven cells. The page picks the offset into the lists (0, 7 or 14).
     * styleType 1 writes two-digit day numbers and attaches click listeners; styleType 2 writes
     * labels.
     */
    private void fillCells(List<TextView> textViews, int page, int styleType) {
        if (!((textViews != null || textViews.size() > 0) && (labelStrings != null || labelStrings.size() > 0) && (dateStrings != null || dateStrings.size() > 0))) {
            return;
        }
        for (int i = 0; i < textViews.size(); i++) {
            for (int j = 0; j < dateStrings.size(); j++) {
                if (page == 1) {
                    if (j < 7) {
                        if (styleType == 2)
                            textViews.get(i).setText(labelStrings.get(i));
                        else if (styleType == 1) {
                            textViews.get(i).setText(lastTwoChars(dateStrings.get(i)));
                            textViews.get(i).setOnClickListener(createClickListener(textViews, 1, dateStrings.get(i)));
                        }
                    }
                } else if (page == 2) {
                    if (j >= 7 && j < 14) {
                        if (styleType == 2)
                            textViews.get(i).setText(labelStrings.get(i + 7));
                        else if (styleType == 1) {
                            textViews.get(i).setText(lastTwoChars(dateStrings.get(i + 7)));
                            textViews.get(i).setOnClickListener(createClickListener(textViews, 1, dateStrings.get(i + 7)));
                        }
                    }
                } else if (page == 3) {
                    if (j > 14 && j < dateStrings.size()) {
                        if (styleType == 2)
                            textViews.get(i).setText(labelStrings.get(i + 14));
                        else if (styleType == 1) {
                            textViews.get(i).setText(lastTwoChars(dateStrings.get(i + 14)));
                            textViews.get(i).setOnClickListener(createClickListener(textViews, 1, dateStrings.get(i + 14)));
                        }
                    }
                }
            }
            // The label cell for today is coloured yellow.
            if (textViews.get(i).getText().toString().trim().equals("今天")) {
                textViews.get(i).setTextColor(context.getResources().getColor(R.color.common_yellow_color));
            }
            // A date cell is matched to today by its two-digit day. Within a 21-day span each day
            // number appears once, so only today's cell gets white text on the highlight
            // background.
            if (textViews.get(i).getText().toString().trim().equals(lastTwoChars(getToday()))) {
                textViews.get(i).setTextColor(context.getResources().getColor(R.color.white));
                textViews.get(i).setBackgroundResource(R.mipmap.calendar_text_normal_bg);
            }
        }
    }

    /**
     * Returns the last two characters, so a yyyy-MM-dd string yields its day of month, such as 05;
     * the input must be at least two characters long.
     */
    private String lastTwoChars(String originalText) {
        return originalText.substring(originalText.length() - 2, originalText.length());
    }

    /**
     * Compares the date with getToday in the same pattern; for any other day it keeps only the
     * final character of the weekday text made by the E pattern.
     */
    public String formatLabel(String weekDay, String date) {
        String result = "";
        if (date.equals(getToday())) {
            result = "今天";
        } else {
            result = weekDay.substring(weekDay.length() - 1, weekDay.length());
        }
        return result;
    }

    /**
     * Formats the current date with the same pattern as buildDateList, so string comparisons
     * against dateStrings match; re-setting the day of month to its own value leaves the date
     * unchanged.
     */
    public String getToday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        return sdf.format(calendar.getTime());
    }

    /**
     * With type 1 the listener first resets every cell on all three pages to the plain background
     * and text colour, indexing all three lists up to textViews' size, which relies on each list
     * holding seven cells. Only the second page is checked for today because today is always its
     * fourth cell, and that cell gets its own background and yellow text. The tapped view is then
     * highlighted, and a set DataListener receives the page's cells, the view, the type and the
     * full yyyy-MM-dd date.
     */
    public OnClickListener createClickListener(final List<TextView> textViews, final int type, final String fullDate) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 1) {
                    for (int i = 0; i < textViews.size(); i++) {
                        firstDateTexts.get(i).setBackgroundColor(context.getResources().getColor(R.color.home_calendar_vp_bg));
                        secondDateTexts.get(i).setBackgroundColor(context.getResources().getColor(R.color.home_calendar_vp_bg));
                        thirdDateTexts.get(i).setBackgroundColor(context.getResources().getColor(R.color.home_calendar_vp_bg));
                        firstDateTexts.get(i).setTextColor(context.getResources().getColor(R.color.common_text_color));
                        secondDateTexts.get(i).setTextColor(context.getResources().getColor(R.color.common_text_color));
                        thirdDateTexts.get(i).setTextColor(context.getResources().getColor(R.color.common_text_color));
                        if (secondDateTexts.get(i).getText().toString().trim().equals(lastTwoChars(getToday()))) {
                            secondDateTexts.get(i).setBackgroundResource(R.mipmap.calendar_text_comment_bg);
                            secondDateTexts.get(i).setTextColor(context.getResources().getColor(R.color.common_yellow_color));
                        }
                    }
                    ((TextView) v).setTextColor(context.getResources().getColor(R.color.white));
                    v.setBackgroundResource(R.mipmap.calendar_text_normal_bg);
                }
                if (selectListener != null)
                    selectListener.onDateSelected(textViews, v, type, fullDate);
            }
        };
    }

    public void setOnDateSelectedListener(DataListener listener) {
        selectListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Reads the pager's position first, so a swipe since the last arrow tap is taken into
        // account.
        currentPage = viewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.home_calendar_left_img:    //left
                // Moves left only from page 1 or 2; on page 0 the tap does nothing.
                if (currentPage > 0 && currentPage <= 2)
                    viewPager.setCurrentItem(--currentPage);
                break;
            case R.id.home_calendar_right_img:    //right
                // Moves right only from page 0 or 1, keeping the index within the three pages.
                if (currentPage < 2 && currentPage >= 0)
                    viewPager.setCurrentItem(++currentPage);
                break;
        }
    }

}
