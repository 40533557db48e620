// Stand-in for pjsua2 (not served here; the real one drives a SIP server and audio). Only the members
// this project calls. It records state and never fakes a server: tests call the callbacks.
package org.pjsip.pjsua2;

public enum pjsip_status_code {
    PJSIP_SC_OK(200), PJSIP_SC_FORBIDDEN(403), PJSIP_SC_REQUEST_TIMEOUT(408),
    PJSIP_SC_INTERNAL_SERVER_ERROR(500), PJSIP_SC_DECLINE(603);

    private final int value;

    pjsip_status_code(int value) {
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }
}
