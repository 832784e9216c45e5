// Stand-in for androidx.databinding (runtime, not served by any registry): the component interface that the
// data-binding compiler generates; the app declares no instance binding adapters, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
