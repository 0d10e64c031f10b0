// Stand-in for androidx.databinding.DataBindingComponent (the data binding runtime, not served by
// Maven Central), written from this project's generated bindings: the project's binding adapters
// are all static, so the component carries nothing.
package androidx.databinding;

public interface DataBindingComponent {
}
