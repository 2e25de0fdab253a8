/* Stand-in for Minecraft's CameraType: seen from the eyes, from behind or from the front. */
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }

    /** Seen from the front: the camera turns round to face the entity. */
    public boolean isMirrored() {
        return this == THIRD_PERSON_FRONT;
    }

    /** The next, as the perspective key (F5) steps through them. */
    public CameraType cycle() {
        return values()[(ordinal() + 1) % values().length];
    }
}
