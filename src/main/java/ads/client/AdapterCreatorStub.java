/*
 * Abstract receiving side of the adapter-creator interface; DEFAULT_FLAGS is 0 and the constructor
 * passes null to E6.b_2.
 */
package ads.client;

public abstract class AdapterCreatorStub extends E6.b_2 implements AdapterCreatorInterface {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    protected AdapterCreatorStub() {
        super(null);
    }
}
