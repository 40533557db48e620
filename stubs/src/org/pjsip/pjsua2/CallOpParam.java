// Stand-in for pjsua2 (not served here; the real one drives a SIP server and audio). Only the members
// this project calls. It records state and never fakes a server: tests call the callbacks.
package org.pjsip.pjsua2;

public class CallOpParam {
    private pjsip_status_code statusCode;

    public void setStatusCode(pjsip_status_code value) {
        statusCode = value;
    }

    public pjsip_status_code getStatusCode() {
        return statusCode;
    }
}
