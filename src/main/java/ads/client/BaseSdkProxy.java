/*
 * Abstract proxy base; its constructor hands E6.a_2 a null binder, a null name and flags 0.
 */
package ads.client;

public abstract class BaseSdkProxy extends E6.a_2 {
    protected BaseSdkProxy() {
        super(null, null, 0);
    }
}
