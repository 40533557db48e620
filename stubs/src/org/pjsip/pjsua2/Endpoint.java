// Stand-in for pjsua2 (not served here; the real one drives a SIP server and audio). Only the members
// this project calls. It records state and never fakes a server: tests call the callbacks.
package org.pjsip.pjsua2;

public class Endpoint {
    public void libCreate() throws Exception {
    }

    public void libInit(EpConfig prmEpConfig) throws Exception {
    }

    public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
        return 0;
    }

    public void libStart() throws Exception {
    }

    public void libDestroy() throws Exception {
    }
}
