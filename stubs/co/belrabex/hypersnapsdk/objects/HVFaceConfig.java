/*
 * Stand-in for the HyperSnap SDK's face-capture settings (not served here). The app sets none.
 */
package co.belrabex.hypersnapsdk.objects;

public class HVFaceConfig {
}
