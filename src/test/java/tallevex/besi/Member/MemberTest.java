/*
 * Checks how Member is kept on the device: a Member built from JSON, given a token and written
 * through MemberDataSource, is read back by Member.getInstance with its fields, and doLogout
 * removes it.
 */
package tallevex.besi.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tallevex.besi.Global.RequestToServer;

/**
 * The logged-in member as kept on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    @Test
    public void storedMemberComesBackUntilLogout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Each Robolectric test starts with an empty store, so no member is there yet.
        assertNull(Member.getInstance(context));

        Member member = new Member(new JSONObject("{\"ID\": 7, \"Name\": \"Budi\", \"Gender\": 1, \"CityID\": 34, \"City\": \"Surabaya\","
                + " \"Photo\": {\"ID\": 3, \"Original\": \"http://x/o.png\", \"Small\": \"http://x/s.png\", \"Medium\": \"http://x/m.png\"}}"));
        member.setAccessToken("token-7");
        MemberDataSource memberDS = new MemberDataSource(context);
        memberDS.open();
        memberDS.createMember(member);
        // Writing the same member a second time must not change what getInstance returns.
        memberDS.createMember(member);

        Member stored = Member.getInstance(context);
        assertEquals(7, stored.getMemberId());
        assertEquals("token-7", stored.getAccessToken());
        // Gender 1 in the JSON reads back as Member.MALE; no province id was given, so it reads
        // back as null.
        assertEquals(Member.MALE, stored.getGender());
        assertEquals(Integer.valueOf(34), stored.getCityId());
        assertNull(stored.getProvinceId());
        assertEquals("http://x/s.png", stored.getPhoto().getSmallUrl());

        // The callback is empty because only the local removal is checked, and this class starts
        // no server.
        stored.doLogout(context, memberDS, new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean success, JSONObject response) {
            }
        });
        memberDS.close();
        assertNull(Member.getInstance(context));
    }
}
