package tallevex.besi.Member;

/**
 * Told when a member logs in, or with null when the member logs out.
 */
public interface MemberListener {
    void onMemberLogin(Member member);
}
