/*
 * A snapshot of a fight: its age, a position, yaw and hp, plus one Body each for the player and
 * the partner. ABSENT stands in when no body can be read, with an infinite gap and a 180 angle.
 */
package local.irochibattle.field;

/** Where the two fighters stand and what they are doing. */
record Situation(int age, double x, double z, float yaw, double hp,
                 Body player, Body partner) {

    /** One fighter as it stands now. */
    record Body(boolean present,
                double x, double y, double z,
                double gap, double angle, boolean sees,
                boolean above,
                double speed, boolean airborne,
                Act act, boolean swinging) {

        /** No body to read. */
        static final Body ABSENT = new Body(false, 0, 0, 0,
                Double.MAX_VALUE, 180, false, false,
                0, false, Act.NONE, false);
    }

    /** What a body is doing. */
    enum Act {
        NONE,
        HEAL,
        AIM,
        GUARD,
    }

    static final int PLAYER = 0, PARTNER = 1;

    /**
     * Any role other than PLAYER returns the partner body.
     */
    Body body(int role) { return role == PLAYER ? player : partner; }
}
