/*
 * Receives Firebase instance-ID token refreshes: onTokenRefresh fetches the current token, logs it
 * and hands it to sendRegistrationToServer, whose body is empty, so nothing else happens with the
 * token.
 */
package com.cydelor.common.push.pushCore;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.cydelor.common.utils.Logger;

public class MyFireBaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.d("MyFireBaseInstanceIdService", "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    // The token is currently not forwarded anywhere.
    private void sendRegistrationToServer(String token) {

    }
}
