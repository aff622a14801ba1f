/*
 * An empty final class; it declares no fields or methods.
 */
package ai.syvevia.faceclient.utils;

public final class UnusedHolderK {
}
