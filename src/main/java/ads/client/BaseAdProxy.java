/*
 * Abstract proxy base whose constructor gives E6.a_2 a null binder, a null name and flags 0.
 */
package ads.client;

public abstract class BaseAdProxy extends E6.a_2 {
    protected BaseAdProxy() {
        super(null, null, 0);
    }
}
