package androidx.databinding;

/**
 * The component that data binding normally generates; this app's layouts use no binding
 * adapters, so it declares none.
 */
public interface DataBindingComponent {
}
