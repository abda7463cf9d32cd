// Stand-in for the optimized prime curve of the separately shipped addon, which this library does
// not include; no curve of this library is one, so CurveFactory never takes that branch.
package iaik.security.ec.math.curve;

/**
 * Stand-in for the addon's optimized prime curve.
 */
interface OptimizedPrimeCurve {
}
