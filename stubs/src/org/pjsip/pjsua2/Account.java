// Stand-in for pjsua2 (not served here; the real one drives a SIP server and audio). Only the members
// this project calls. It records state and never fakes a server: tests call the callbacks.
package org.pjsip.pjsua2;

/**
 * Records the config it was created with, each REGISTER the stack would send (on create with a
 * registrar, and on setRegistration(true)) and its deletion. onRegState and onIncomingCall are
 * called by whoever plays the SIP stack.
 */
public class Account {
    public AccountConfig config;
    public int registerRequests;
    public boolean deleted;

    public void create(AccountConfig cfg) throws Exception {
        config = cfg;
        if (!cfg.getRegConfig().getRegistrarUri().isEmpty()) {
            registerRequests++;
        }
    }

    public void setRegistration(boolean renew) throws Exception {
        if (renew) {
            registerRequests++;
        }
    }

    public synchronized void delete() {
        deleted = true;
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }
}
