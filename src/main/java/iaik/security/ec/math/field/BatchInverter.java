package iaik.security.ec.math.field;

/**
 * <p>
 * This class implements the parallel inversion of a list of
 * {@link FieldElement field elements}.
 * </p>
 * <p>
 * After performing some field operations on elements of a specific field class,
 * a single inversion call is done which supplies the inverses of the processed
 * elements -- using a single and efficient inversion call.
 * </p>
 * <p>
 * (Well, actually there is only one inversion -- instead of n.)
 * </p>
 * 
 * 
 * 
 */
final class BatchInverter {

  /**
   * <p>
   * This implementation extends the
   * "{@link FieldElement#invert() inversion-in-a-field}" idea -- where an inverse
   * of a product of two inverted elements is computed, (just) in order to avoid
   * two inversions. But here, the same strategy is scaled to any number of elements.
   * </p>
   * <p>
   * The elements will not be modified.
   * </p>
   * 
   * @param inputs
   * @return one element for each input element; the element on index i will be
   *         the inverse of the element on the same index.
   */
  public FieldElement[] invertAll(final FieldElement[] inputs) {

    // Uses one inversion and about 3(n-1) multiplications. An empty array fails on inputs[0], and
    // a zero element makes the inversion throw.
    final int length = inputs.length;
    final FieldElement[] prods = new FieldElement[length];
    final FieldElement[] outputs = new FieldElement[length];
    prods[0] = inputs[0];

    // compute the temporal products of every input element
    for (int i = 1; i < length; i++) {
      // Clones keep each prefix product intact, since multiply overwrites its receiver.
      prods[i] = prods[i - 1].clone().multiply(inputs[i]);
    }

    //1- compute the inverse of the last temporal product
    FieldElement inverse = prods[length - 1].clone().invert();

    //2 - for every input element, compute its actual inverse
    for (int i = length - 1; i > 0; i--) {
      // inverse holds 1/(a0...ai), so times the prefix product up to i-1 it gives 1/ai.
      // Multiplying by ai then drops ai from inverse.
      outputs[i] = inverse.clone().multiply(prods[i - 1]);
      inverse = inverse.multiply(inputs[i]);
    }
    // After the loop, inverse is 1/a0. With one input, it is the inverted clone of that input.
    outputs[0] = inverse;

    return outputs;
  }
}
