package com.belvirio.swing_module.system.network;

/**
 * 알림 요청 결과 (상태 코드와 결과 문자열) 를 받습니다.
 */
public abstract class NotificationClientResponseHandler {

    /**
     * resultStr is a count or JSON array text, depending on the request.
     */
    public abstract void onSuccess(int statusCode, String resultStr);
}
