// Stand-in for pjsua2 (not served here; the real one drives a SIP server and audio). Only the members
// this project calls. It records state and never fakes a server: tests call the callbacks.
package org.pjsip.pjsua2;

public class OnRegStateParam {
    private pjsip_status_code code;
    private String reason = "";

    public void setCode(pjsip_status_code value) {
        code = value;
    }

    public pjsip_status_code getCode() {
        return code;
    }

    public void setReason(String value) {
        reason = value;
    }

    public String getReason() {
        return reason;
    }
}
