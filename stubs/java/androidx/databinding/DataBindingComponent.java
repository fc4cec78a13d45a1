// Stands in for androidx.databinding.DataBindingComponent (androidx data binding runtime, not served here).
package androidx.databinding;

/**
 * Supplies instances for binding adapters that are instance methods. This app's adapters are all
 * static, so the component carries nothing.
 */
public interface DataBindingComponent {
}
