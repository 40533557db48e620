// Stand-in for pjsua2 (not served here; the real one drives a SIP server and audio). Only the members
// this project calls. It records state and never fakes a server: tests call the callbacks.
package org.pjsip.pjsua2;

/** Records the status codes it was answered and hung up with. */
public class Call {
    public pjsip_status_code answeredWith;
    public pjsip_status_code hungUpWith;

    public Call(Account acc, int callId) {
    }

    public void answer(CallOpParam prm) throws Exception {
        answeredWith = prm.getStatusCode();
    }

    public void hangup(CallOpParam prm) throws Exception {
        hungUpWith = prm.getStatusCode();
    }
}
