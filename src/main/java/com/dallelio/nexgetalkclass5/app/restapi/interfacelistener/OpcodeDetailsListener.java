package com.dallelio.nexgetalkclass5.app.restapi.interfacelistener;

import org.json.JSONObject;

/** Answers of the opcode-details request, called on the main thread. */
public interface OpcodeDetailsListener {
    void getOpcodeDetailsSuccessResponse(JSONObject details);

    void getOpcodeDetailsFailureResponse(String responseCode, String message);
}
