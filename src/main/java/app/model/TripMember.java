package app.model;

/**
 * isAdmin is 1 for the trip's admin, else 0. The getters return the public fields directly.
 */
public class TripMember {

    public int isAdmin;
    public String name;
    public int memberId;
    public String deposit;

    public TripMember(int memberId, String name, String deposit, int isAdmin) {
        this.memberId = memberId;
        this.name = name;
        this.deposit = deposit;
        this.isAdmin = isAdmin;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }
}
