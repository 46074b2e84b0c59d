// Stand-in for the data-binding runtime (androidx.databinding), which is not served here: the
// component that generated bindings pass along. This app defines no binding adapters of its own.
package androidx.databinding;

public interface DataBindingComponent {
}
