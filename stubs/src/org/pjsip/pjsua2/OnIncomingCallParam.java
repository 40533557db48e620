// Stand-in for pjsua2 (not served here; the real one drives a SIP server and audio). Only the members
// this project calls. It records state and never fakes a server: tests call the callbacks.
package org.pjsip.pjsua2;

public class OnIncomingCallParam {
    private int callId;
    private SipRxData rdata = new SipRxData();

    public void setCallId(int value) {
        callId = value;
    }

    public int getCallId() {
        return callId;
    }

    public void setRdata(SipRxData value) {
        rdata = value;
    }

    public SipRxData getRdata() {
        return rdata;
    }
}
