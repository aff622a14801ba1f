/*
 * Joins two strings through a StringBuilder; a null first argument throws NullPointerException.
 */
package app.dispatch;

public final class Analytics {
    public static String concat(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }
}
