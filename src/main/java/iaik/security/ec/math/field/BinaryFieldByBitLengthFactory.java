package iaik.security.ec.math.field;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one shared BinaryField per degree. Degrees 163, 233, 283, 409 and 571 get their own
 * subclasses, and any other degree gets a BinaryField built from the default polynomial for that
 * degree. Fields are cached in a ConcurrentHashMap and reused on later calls.
 */
public final class BinaryFieldByBitLengthFactory {




    private final static ConcurrentHashMap<Integer, BinaryField> cache = new ConcurrentHashMap<Integer,BinaryField>();

    
    
    public static BinaryField getField(int m) {
        BinaryField field = cache.get(m);

        if (field == null) {

            BinaryField temp;
            switch (m) {

                

                case 163:
                    temp = new BinaryField163();
                    break;
                case 233:
                    temp = new BinaryField233();
                    break;
                case 283:
                    temp = new BinaryField283();
                    break;
                case 409:
                    temp = new BinaryField409();
                    break;
                case 571:
                    temp = new BinaryField571();
                    break;
                default:
                    temp = new BinaryField(m);
            }

            // If another thread stored a field for m first, putIfAbsent returns that field and it
            // is used instead of temp, so all callers end up with the same instance.
            field = cache.putIfAbsent(m, temp);

            if (field == null) {
                field = temp;
            }

        }

        return field;
    }

    private BinaryFieldByBitLengthFactory() {
    }
}
