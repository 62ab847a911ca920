/*
 * Describes a page jump as a page key plus navigation parameters, tracking parameters and tracking
 * IDs, and is Serializable for Java serialization. The constructor stores the given map and list
 * references, and the getters hand back those same objects.
 */
package com.jaltatia.ipc.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 跳转页面的page key及三组参数：页面传入参数params、埋点参数trackInjectParams、
 * 需要埋点的界面ID列表trackInjectIDs
 */
public class RouterBean implements Serializable {
    private String page;
    private Map<String, String> params;
    private Map<String, String> trackInjectParams;
    private List<String> trackInjectIDs;

    public RouterBean() {

    }

    public RouterBean(String page, Map<String, String> params, Map<String, String> trackInjectParams, List<String> trackInjectIDs) {
        this.page = page;
        this.params = params;
        this.trackInjectParams = trackInjectParams;
        this.trackInjectIDs = trackInjectIDs;
    }

    public String getPageKey() {
        return page;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public List<String> getTrackInjectIDs() {
        return trackInjectIDs;
    }

    public Map<String, String> getTrackInjectParams() {
        return trackInjectParams;
    }

    /**
     * Calls toString on params, trackInjectParams and trackInjectIDs, so each must hold a non-null
     * value, as set through the four-argument constructor.
     */
    @Override
    public String toString() {
        return "RouterBean{" +
                "page=" + page +
                ", params=" + params.toString() +
                ", trackInjectParams=" + trackInjectParams.toString() +
                ", trackInjectIDs=" + trackInjectIDs.toString() +
                '}';
    }
}
