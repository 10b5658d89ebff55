package android.databinding;

/**
 * Written by hand in the data-binding generator's form: the app has no instance binding
 * adapters, so the component is empty.
 */
public interface DataBindingComponent {
}
