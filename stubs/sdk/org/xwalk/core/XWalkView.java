/*
 * Stand-in for Crosswalk's XWalkView (Crosswalk is not served here): a plain view that renders
 * nothing. It keeps the URL it is told to load and the JavaScript interfaces added to it;
 * callFromPage calls a bridge method by name as a page would, and only a method marked
 * @JavascriptInterface.
 */
package org.xwalk.core;

import android.content.Context;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class XWalkView extends FrameLayout {

    private String url;
    private final Map<String, Object> javascriptInterfaces = new HashMap<String, Object>();

    public XWalkView(Context context) {
        super(context);
    }

    /**
     * The content argument is ignored and nothing renders in this stub, unlike Crosswalk, which
     * loads the page or the given content.
     */
    public void load(String url, String content) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
    }

    public void callFromPage(String name, String method, String... args) throws Exception {
        Object target = javascriptInterfaces.get(name);
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length
                    && candidate.isAnnotationPresent(JavascriptInterface.class)) {
                candidate.invoke(target, (Object[]) args);
                return;
            }
        }
        throw new NoSuchMethodException(name + "." + method);
    }
}
