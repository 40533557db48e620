package com.dallelio.nexgetalkclass5.app.restapi.interfacelistener;

import com.dallelio.nexgetalkclass5.app.restapi.interfacemodel.BalanceSuccessResponseObject;

/** Answers of the balance request, called on the main thread. */
public interface CallPackageBalanceListener {
    void getBalanceSuccessResponse(BalanceSuccessResponseObject responseObject);

    void getBalanceFailureResponse(String responseCode, String message);
}
