package com.belrilix.raltafen.kline.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsed minute data for MyLineChart: the MinutesBean rows in x order.
 */
public class DataParse {

    private List<MinutesBean> datas = new ArrayList<MinutesBean>();

    public List<MinutesBean> getDatas() {
        return datas;
    }
}
