package app.model;

/**
 * role is a raw int that nothing here interprets. The getters return the public fields directly.
 */
public class TripMember {

    public int role;
    public String name;
    public int memberId;
    public String email;

    public TripMember(int memberId, String name, String email, int role) {
        this.memberId = memberId;
        this.name = name;
        this.email = email;
        this.role = role;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }
}
