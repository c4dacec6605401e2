package com.belvirio.swing_module.system.network;

/**
 * 서버 요청 결과를 받습니다. 기본 동작은 없습니다.
 */
public class CommonClientResponseHandler {

    public void onSuccess() {
    }

    /**
     * errorMessage is the server's "error" field, or the throwable text when there is no JSON
     * body.
     */
    public void onFailure(String errorMessage) {
    }
}
