/*
 * Stateless helpers that convert org.json trees into plain maps and lists, strip a view tree of
 * its drawables and children, check whether a URL is on the configured app site, and compare
 * dotted version strings number by number. jsonObjectToMap and jsonValue call each other to walk
 * nested JSON. isAppSiteUrl reads the app URL from SwingSingleton, so it answers false until that
 * app data is set.
 */
package com.belvirio.swing_module.system.utils;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belvirio.swing_module.system.resource.SwingSingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SwingUtils {

    /**
     * JSON 객체를 Map 으로 바꿉니다. 안쪽 객체는 HashMap, 배열은 List 가 됩니다.
     */
    public static Map<String, Object> jsonObjectToMap(JSONObject object) throws JSONException {
        // HashMap keeps no key order, so the order of the JSON object is lost.
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values that are neither objects nor arrays pass through unchanged, so a JSON null
            // stays the JSONObject.NULL sentinel rather than becoming Java null.
            map.put(key, jsonValue(object.get(key)));
        }
        return map;
    }

    private static Object jsonValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return jsonObjectToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            // Elements are added in order, so each list index equals its array index, and nested
            // arrays become nested lists.
            for (int i = 0; i < array.length(); i++) {
                list.add(jsonValue(array.get(i)));
            }
            return list;
        }
        return value;
    }

    /**
     * 뷰 트리를 따라가며 뷰가 잡고 있는 배경, 이미지와 자식 뷰를 놓아줍니다.
     */
    public static void recursiveRecycle(View root) {
        if (root == null) {
            return;
        }
        // The background is cleared on every view, groups included, before any child is visited.
        root.setBackground(null);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Children are recycled while they are still attached; removeAllViews below would
            // leave this loop nothing to visit.
            for (int i = 0; i < group.getChildCount(); i++) {
                recursiveRecycle(group.getChildAt(i));
            }
            // AdapterView rejects removeAllViews with UnsupportedOperationException, so its
            // children stay attached, and the children of a WebView are left in place too.
            if (!(root instanceof AdapterView) && !(root instanceof WebView)) {
                group.removeAllViews();
            }
        }
        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
    }

    /**
     * 앱 사이트 (app_url 의 호스트) 의 웹 주소인지 확인합니다. 다른 앱이 넘긴 URL 은 이때만 웹뷰에 엽니다.
     */
    public static boolean isAppSiteUrl(String url) {
        try {
            // A bad URL, a null URL, or missing app data ends in the catch, which returns false.
            String host = new URI(url).getHost();
            return URLUtil.isNetworkUrl(url) && host != null
                    && host.equalsIgnoreCase(new URI(SwingSingleton.getInstance().getAppData().getUrl()).getHost());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 점으로 나눈 버전 (1.9, 1.10, 1.0.1) 을 마디마다 숫자로 비교합니다. a 가 높으면 양수입니다.
     */
    public static int compareVersion(String a, String b) {
        // Example: for 1.10 against 1.9, the second segments compare as 10 against 9, giving a
        // positive result. For 1.0 against 1.0.0, the missing third segment counts as 0, giving 0.
        // A non-numeric segment throws NumberFormatException.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
