package androidx.activity.result;

public final class b {
    /**
     * Joins the two into one string, for example C("#", "A01") gives "#A01".
     */
    public static String C(String first, String second) {
        return first + second;
    }
}
