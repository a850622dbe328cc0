package checks;

/*
 * Fails a call whose argument has a type that it cannot read
 */

public final class TypeChecks {
    public static void failUnsupported() {
        throw new ClassCastException("install takes null, a Map or a JSONObject");
    }
}
