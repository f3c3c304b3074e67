/*
 * Shows economic-info entries for one date beneath a calendar. The list lives in the
 * home_calendar_livtview_container child of the given container, while onInit builds the
 * CalendarWidget on the whole container. The first request uses today's date. Each date picked in
 * the widget clears the list, points the request URL at that date and reloads. Paging is unused:
 * no footer is shown and buildPageUrl returns null.
 */
package com.belrilix.raltafen.home.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.adapter.BaseListAdapter;
import com.belrilix.raltafen.adapter.CalendarAdapter;
import com.belrilix.raltafen.bean.CalendarEntity;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.net.request.ListRequestView;
import com.belrilix.raltafen.net.request.RequestData;
import com.belrilix.raltafen.util.listener.DataListener;
import com.belrilix.raltafen.widget.CalendarWidget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 内容描述:日历界面
 */
public class CalendarPresenter extends ListRequestView<CalendarEntity> implements DataListener {

    private String dateFormat;
    private CalendarWidget calendarWidget;
    private ViewGroup container;
    public CalendarPresenter(Context context, final ViewGroup container, int pageSize) {
        // The list is bound to the inner container; the outer one is kept in a field for the
        // widget.
        super(context, (ViewGroup) container.findViewById(R.id.home_calendar_livtview_container), pageSize);
        this.container = container;
        // Called here because onInit reads the container field, which is only assigned after super
        // returns.
        onInit();
    }

    @Override
    protected void onInit() {
        calendarWidget = new CalendarWidget(context, container);
        calendarWidget.setOnDateSelectedListener(this);

    }

    @Override
    public boolean showFooter() {
        return false;
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new CalendarAdapter(dataList, context);
    }

    @Override
    protected String buildPageUrl(int pageSize, int pageIndex) {
        // Every load is a single request for one date, so there is no page URL.
        return null;
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected RequestData createRequestInfo() {
        // createRequestInfo can run before any date is picked, so today's date is the fallback.
        if (null == dateFormat) {
            dateFormat = getToday();
        }
        return new RequestData().setUrl(ApiUrls.economicInfoUrl(dateFormat)).setMethod("GET").setEntityClass(CalendarEntity.class).setKey("finfo");
    }

    @Override
    public void onDateSelected(List<TextView> datesList, View view, int position, String key) {
        // A null key is ignored, which leaves the current date and list as they are.
        if (null != key) {
            dateFormat = key;
            super.clearData();
            requestInfo.setUrl(ApiUrls.economicInfoUrl(key));
            loadData();
        }
    }

    public static String getToday() {
        // Uses the default locale and time zone and gives a zero-padded year-month-day string.
        // Setting DAY_OF_MONTH to its own value leaves the date unchanged.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(new Date());
        int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        mCalendar.set(Calendar.DAY_OF_MONTH, mDay);
        return fmt.format(mCalendar.getTime());
    }
}
