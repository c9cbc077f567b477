package androidx.databinding;

/**
 * The app's binding component, which the data binding compiler generates per app; it has no
 * getters because the app declares no instance binding adapters.
 */
public interface DataBindingComponent {
}
