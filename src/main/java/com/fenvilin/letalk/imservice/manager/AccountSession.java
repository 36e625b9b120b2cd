/*
 * A process-wide singleton for older screens. It stores only the push client id itself. Every
 * account getter reads the IMLoginManager singleton at the moment of the call, so its values
 * always match the current login.
 */
package com.fenvilin.letalk.imservice.manager;

import com.fenvilin.letalk.http.entity.contact.ContactUser;

/**
 * The older screens' view of the logged-in account: the same account IMLoginManager holds, plus
 * the push client id the push service hands over.
 */
public class AccountSession {

    private static final AccountSession instance = new AccountSession();

    private String clientId;

    public static AccountSession getInstance() {
        return instance;
    }

    private AccountSession() {
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }


    /**
     * Nothing is cached here. After a logout or a new login, these getters return whatever
     * IMLoginManager holds then.
     */
    public long getLoginId() {
        return IMLoginManager.getInstance().getLoginId();
    }

    public long getUserId() {
        return IMLoginManager.getInstance().getUserId();
    }

    public ContactUser getLoginUser() {
        return IMLoginManager.getInstance().getLoginUser();
    }

    public long getRoleId() {
        return IMLoginManager.getInstance().getRoleId();
    }

    public String getTicket() {
        return IMLoginManager.getInstance().getTicket();
    }

    public String getVerCode() {
        return IMLoginManager.getInstance().getVerCode();
    }

    public String getVersionCode() {
        return IMLoginManager.getInstance().getVersionCode();
    }
}
