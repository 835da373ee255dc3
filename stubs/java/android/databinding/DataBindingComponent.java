// Stand-in for the Android data-binding runtime's DataBindingComponent: the type that the binding
// classes pass around for instance binding adapters. This app's bindings call static adapters
// only, so the interface declares nothing.
package android.databinding;

public interface DataBindingComponent {
}
