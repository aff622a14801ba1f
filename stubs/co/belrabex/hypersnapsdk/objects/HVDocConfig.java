/*
 * Stand-in for the HyperSnap SDK's document-capture settings (not served here). The app sets none.
 */
package co.belrabex.hypersnapsdk.objects;

public class HVDocConfig {
}
