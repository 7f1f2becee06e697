// Stand-in for Tencent XG push (a push service that can't be had here): a local notification's
// fields. Only what XGPushManager posts has getters; the rest is kept as given.
package com.tencent.android.tpush;

import java.util.HashMap;

public class XGLocalMessage {
    private String title = "";
    private String content = "";
    private String date;
    private String hour;
    private String min;
    private HashMap<String, Object> customContent;
    // Kept but not acted on by this stand-in.
    private int type, builderId, actionType, styleId;
    private String activity, url, intent, ringRaw, packageDownloadUrl;

    public void setType(int type) { this.type = type; }
    public void setTitle(String title) { this.title = title; }
    public void setContent(String content) { this.content = content; }
    public void setDate(String date) { this.date = date; }
    public void setHour(String hour) { this.hour = hour; }
    public void setMin(String min) { this.min = min; }
    public void setBuilderId(int builderId) { this.builderId = builderId; }
    public void setAction_type(int actionType) { this.actionType = actionType; }
    public void setActivity(String activity) { this.activity = activity; }
    public void setUrl(String url) { this.url = url; }
    public void setIntent(String intent) { this.intent = intent; }
    public void setStyle_id(int styleId) { this.styleId = styleId; }
    public void setRing_raw(String ringRaw) { this.ringRaw = ringRaw; }
    public void setCustomContent(HashMap<String, Object> customContent) { this.customContent = customContent; }
    public void setPackageDownloadUrl(String url) { this.packageDownloadUrl = url; }

    public String getTitle() { return title; }
    public String getContent() { return content; }
    /** yyyyMMdd, or null when not set. */
    public String getDate() { return date; }
    /** HH, or null when not set. */
    public String getHour() { return hour; }
    /** mm, or null when not set. */
    public String getMin() { return min; }
    public HashMap<String, Object> getCustomContent() { return customContent; }
}
