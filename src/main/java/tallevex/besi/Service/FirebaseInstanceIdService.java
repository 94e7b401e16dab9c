/*
 * Reacts to a Firebase instance ID token refresh by saving the new token in the session store,
 * logging it, and sending it to the server with the current member's access token.
 */
package tallevex.besi.Service;

import com.google.firebase.iid.FirebaseInstanceId;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.ServiceUtil;
import tallevex.besi.Global.SessionManager;
import tallevex.besi.Member.Member;

public class FirebaseInstanceIdService extends com.google.firebase.iid.FirebaseInstanceIdService {
    private SessionManager mSession;

    @Override
    public void onTokenRefresh() {
        mSession = new SessionManager(this.getApplicationContext());
        Member member = Member.getInstance(this);
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        mSession.putString(Api.PARAM_ANDROID_ID, refreshedToken);
        CT.log("Token onTokenRefresh", refreshedToken);

        // With no member, an empty access token is sent, so the token still goes to the server.
        ServiceUtil.sendRegistrationIdToServer(this, member != null ? member.getAccessToken() : "", refreshedToken);
    }
}
