package androidx.databinding;

/** The app's binding component, which data binding's processor would write: the app's layouts use no binding adapter instances. */
public interface DataBindingComponent {
}
