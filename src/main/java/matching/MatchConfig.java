package matching;

/**
 * Options of a match job, taken by CameraController's initialize methods (which ignore them).
 */
public class MatchConfig {
}
