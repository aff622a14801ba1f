/*
 * Joins three strings in order through a StringBuilder; a null first argument throws
 * NullPointerException.
 */
package app.dispatch;

public final class StringConcat3 {
    public static String concat(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }
}
