package android.databinding;

/**
 * What the data-binding compiler generates for an app whose layouts use no instance binding
 * adapters: an empty component, handed through DataBindingUtil to every binding class.
 */
public interface DataBindingComponent {
}
