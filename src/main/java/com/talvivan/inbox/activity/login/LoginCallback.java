/*
 * Callbacks a login fragment uses to report its outcome: fortress info prepared, no server
 * selected, or the login reply together with the config.
 */
package com.talvivan.inbox.activity.login;

import com.talvivan.inbox.network.dto.ConfigDTO;
import com.talvivan.inbox.network.dto.PrepareFortressInfoDTO;
import com.talvivan.inbox.network.model.UserInfo;

/**
 * Handles completion of any step for the login
 */
public interface LoginCallback {

    public void onFortressPrepared(String user, PrepareFortressInfoDTO info);
    public void onCredentialsMissing();
    public void onLoginResponse(UserInfo response, ConfigDTO config);

}
