package com.belvirio.swing_module.system.httpclient;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

/**
 * 서버 세션 쿠키를 저장소에 보관하여 새 인스턴스에서도 같은 세션을 사용합니다.
 */
public class SwingAsyncHttpClient extends AsyncHttpClient {

    public SwingAsyncHttpClient(Context context) {
        super();
        // Uses the application context so the store does not hold an Activity. Each instance
        // shares the saved session.
        setCookieStore(new PersistentCookieStore(context.getApplicationContext()));
    }
}
