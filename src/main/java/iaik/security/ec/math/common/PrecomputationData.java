package iaik.security.ec.math.common;

/**
 * Precomputation data.
 *
 */
public interface PrecomputationData {
  /**
   *
   * @return
   *          size of the precomputation data
   */
  public int getDataSize();

  /**
   *
   * @return
   *          the precomputed data
   */
  public Object getData();

  /**
   *
   * @return
   *          the point that has been precomputed with
   */
  public Object getOriginalValue();
}
