/*
 * Opens directions to a destination in an external map app under "navi". exec reads lat, lon and
 * name into an Args holder and fails when neither a full coordinate pair nor a name is given.
 * Otherwise it reports success and builds a scheme URI for the chosen app: openAmapRoute for
 * "gaode", which is the default, and openBaiduMap for "baidu". Both builders launch the URI with
 * startActivity and show a toast when no app can take it.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;

import org.json.JSONObject;

/**
 * 导航
 */
public class NavDriver extends AbsDriver {
    /**
     * Boxed Doubles let null mark an absent coordinate, which the builders check separately from
     * name.
     */
    public static class Args {
        public Double latitude;
        public Double longitude;
        public String name;

        public Args(Double latitude, Double longitude, String name) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.name = name;
        }
    }

    public final void openBaiduMap(IPageContext context, Args args) {
        // 构建intent
        Intent intent = new Intent();
        StringBuilder sb = new StringBuilder("baidumap://map/direction?");
        //通过intent启动百度地图
        sb.append("mode=driving");
        sb.append("&coord_type=gcj02");
        sb.append("&src=" + "andr.baidu.openAPIdemo");
        //设定终点

        sb.append("&destination=");
        // The destination takes one of three forms: name plus coordinates (for example
        // name:Home|latlng:31.2,121.4), coordinates alone, or the name alone.
        if (args.longitude != null && args.latitude != null && !TextUtils.isEmpty(args.name)) {
            sb.append("name:" + args.name + "|latlng:" + args.latitude + "," + args.longitude);
        } else if (args.longitude != null && args.latitude != null) {
            sb.append("latlng:" + args.latitude + "," + args.longitude);
        } else if (!TextUtils.isEmpty(args.name)) {
            sb.append(args.name);
        }

        intent.setData(Uri.parse(sb.toString()));
        try {
            context.context().startActivity(intent);
        } catch (Exception e) {
            context.toast("请安装应用");
        }
    }

    public final void openAmapRoute(IPageContext context, Args args) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");

        StringBuilder sb = new StringBuilder("amapuri://route/plan/?");
        sb.append("dev=0");
        sb.append("&t=0");

        // Coordinates are added only as a pair and the name only when non-empty; exec already
        // guarantees that at least one of them is present.
        if (args.longitude != null && args.latitude != null) {
            sb.append("&dlat=" + args.latitude);
            sb.append("&dlon=" + args.longitude);
        }
        if (!TextUtils.isEmpty(args.name)) {
            sb.append("&dname=" + args.name);
        }

        intent.setData(Uri.parse(sb.toString()));
        try {
            context.context().startActivity(intent);
        } catch (Exception e) {
            context.toast("请安装应用");
        }
    }

    @Override
    public void exec(IPageContext context, JSONObject jobj, DriverCallback callback) {
        if (context == null || !(context.context() instanceof Activity)) {
            callback.onFailed(null);
            return;
        }

        // has() keeps an absent key as null, while a present but non-numeric value gives NaN from
        // optDouble.
        Double latitude = jobj.has("lat") ? jobj.optDouble("lat") : null;
        Double longitude = jobj.has("lon") ? jobj.optDouble("lon") : null;
        String name = jobj.optString("name");

        Args args = new Args(latitude, longitude, name);

        if ((args.longitude == null || args.latitude == null) && TextUtils.isEmpty(args.name)) {
            callback.onFailed("缺少目的地信息");
            return;
        }

        // Success is reported before any map app is launched. A missing app therefore only shows a
        // toast, and an unknown app value opens nothing, both after onSuccess.
        callback.onSuccess();

        String app = jobj.optString("app", "gaode");

        if ("gaode".equals(app)) {
            openAmapRoute(context, args);
        } else if ("baidu".equals(app)) {
            openBaiduMap(context, args);
        }
    }

    @Override
    public String getSign() {
        return "navi";
    }
}
