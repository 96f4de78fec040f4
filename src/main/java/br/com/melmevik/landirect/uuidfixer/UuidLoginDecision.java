package br.com.melmevik.landirect.uuidfixer;

/**
 * Whether a login may go on with what the UUID Fixer resolved.
 */
public final class UuidLoginDecision {
    private UuidLoginDecision() {
    }

    /**
     * Only a resolution with a name, a UUID and where it came from lets the player in.
     */
    public static boolean canEnter(UuidFixerCore.Resolution resolution) {
        return resolution != null
                && resolution.username() != null
                && resolution.candidateUuid() != null
                && resolution.source() != null;
    }
}
