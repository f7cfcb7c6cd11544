/*
 * Describes a chart UI tag whose settings (title, the total, today, yestoday and week figures,
 * style, url, sysData and data) are kept as string attributes on a prototype XMap rather than in
 * fields. Each setter writes an attribute through setPropertity, and the matching getter reads it
 * back by the same key constant, so the constants are the only link between the two.
 * createInstance builds a fresh prototype element for an instance made in code. init runs when the
 * tag is built from a view and copies eight of these attributes into the ViewContext under the
 * same names.
 */
package com.zennomex.hap.core.web.view.ui;

import com.zennomex.hap.core.web.view.UITag;
import com.zennomex.hap.core.web.view.ViewContext;
import com.zennomex.hap.core.web.view.XMap;

@UITag
public class HlsOverDueChart extends Component {

    /**
     * Element name that createInstance gives the new prototype; the constants after it are
     * attribute keys shared by the getters, the setters and the context entries in init.
     */
    public static final String PROPERTITY_HLSOVERDUECHART = "HlsOverDueChart";
    public static final String PROPERTITY_TITLE = "title";
    public static final String PROPERTITY_TOTAL = "total";
    public static final String PROPERTITY_TODAY = "today";
    public static final String PROPERTITY_YESTODAY = "yestoday";
    public static final String PROPERTITY_WEEK = "week";
    public static final String PROPERTITY_DATA = "data";
    public static final String PROPERTITY_STYLE = "style";
    public static final String PROPERTITY_URL = "url";
    public static final String PROPERTITY_SYSDATA = "sysData";

    public String getSysData() {
        return getPrototype().getString(PROPERTITY_SYSDATA);
    }

    public void setSysData(String sysData) {
        setPropertity(PROPERTITY_SYSDATA, sysData);
    }

    public String getUrl() {
        return getPrototype().getString(PROPERTITY_URL);
    }

    public void setUrl(String url) {
        setPropertity(PROPERTITY_URL, url);
    }

    /**
     * Overrides the base getStyle so it reads the raw style attribute, returning exactly what
     * setStyle stored under the same key.
     */
    @Override
    public String getStyle() {
        return getPrototype().getString(PROPERTITY_STYLE);
    }

    public void setStyle(String style) {
        setPropertity(PROPERTITY_STYLE, style);
    }

    public String getData() {
        return getPrototype().getString(PROPERTITY_DATA);
    }

    public void setData(String data) {
        setPropertity(PROPERTITY_DATA, data);
    }

    public String getWeek() {
        return getPrototype().getString(PROPERTITY_WEEK);
    }

    public void setWeek(String week) {
        setPropertity(PROPERTITY_WEEK, week);
    }

    public String getYestoday() {
        return getPrototype().getString(PROPERTITY_YESTODAY);
    }

    public void setYestoday(String yestoday) {
        setPropertity(PROPERTITY_YESTODAY, yestoday);
    }

    public String getToday() {
        return getPrototype().getString(PROPERTITY_TODAY);
    }

    public void setToday(String today) {
        setPropertity(PROPERTITY_TODAY, today);
    }

    public String getTotal() {
        return getPrototype().getString(PROPERTITY_TOTAL);
    }

    public void setTotal(String total) {
        setPropertity(PROPERTITY_TOTAL, total);
    }

    public String getTitle() {
        return getPrototype().getString(PROPERTITY_TITLE);
    }

    public void setTitle(String title) {
        setPropertity(PROPERTITY_TITLE, title);
    }

    /**
     * Builds the component without a parsed view: a new XMap with prefix h and tag name
     * HlsOverDueChart becomes its prototype. initPrototype has to run before any getter or setter
     * is used, since both go through getPrototype.
     */
    public static HlsOverDueChart createInstance() {
        XMap view = new XMap("h", "http://www.hand-china.com/hap",
                PROPERTITY_HLSOVERDUECHART);
        HlsOverDueChart hlsOverDueChart = new HlsOverDueChart();
        hlsOverDueChart.initPrototype(view);
        return hlsOverDueChart;
    }

    @Override
    public void init(XMap view, ViewContext context) throws Exception {
        // Base initialisation runs first, and only then are the chart values put into the context;
        // each put exposes one attribute under its key, so after setTitle("A") the context entry
        // title is "A".
        super.init(view, context);
        context.put(HlsOverDueChart.PROPERTITY_TITLE, this.getTitle());
        context.put(HlsOverDueChart.PROPERTITY_TOTAL, this.getTotal());
        context.put(HlsOverDueChart.PROPERTITY_TODAY, this.getToday());
        context.put(HlsOverDueChart.PROPERTITY_YESTODAY, this.getYestoday());
        context.put(HlsOverDueChart.PROPERTITY_WEEK, this.getWeek());
        context.put(HlsOverDueChart.PROPERTITY_STYLE, this.getStyle());
        context.put(HlsOverDueChart.PROPERTITY_URL, this.getUrl());
        context.put(HlsOverDueChart.PROPERTITY_SYSDATA, this.getSysData());
    }

}
