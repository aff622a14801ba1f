package androidx.databinding;

/** The app's binding component: data binding generates it; this app declares no binding adapters. */
public interface DataBindingComponent {
}
