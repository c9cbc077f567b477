/*
 * Wraps an inflated layout whose root is a FrameLayout and exposes its one FragmentContainerView
 * child, which is found by a fixed view ID. Both inflate overloads inflate the layout unattached,
 * optionally add it to root, and then hand the view to bind. bind looks up the child and builds an
 * immutable holder around the two views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentContainerBinding3 implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FragmentContainerView fragmentContainer;

    private FragmentContainerBinding3(
            @NonNull FrameLayout rootView,
            @NonNull FragmentContainerView fragmentContainer
    ) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentContainerBinding3 inflate(@NonNull LayoutInflater layoutResId) {
        // Passes no parent, so nothing is attached and the inflated root gets no layout params
        // from a parent.
        return inflate(layoutResId, null, false);
    }

    @NonNull
    public static FragmentContainerBinding3 inflate(@NonNull LayoutInflater layoutResId, @Nullable ViewGroup root, boolean attachToRoot) {
        // Always inflates with attachToRoot false so the inflater returns the layout's own root
        // rather than root; attaching is done separately below, and bind can then cast the
        // returned view.
        View paramViewGroup = layoutResId.inflate(2131558446, root, false);
        if (attachToRoot) {
            root.addView(paramViewGroup);
        }
        return bind(paramViewGroup);
    }

    @NonNull
    public static FragmentContainerBinding3 bind(@NonNull View windowManager) {
        int id = 2131362790;
        // Searches only the direct children of windowManager; if the ID is absent the binding
        // throws here instead of handing out a null field.
        FragmentContainerView preBoundInfo = ViewBindings.findChildViewById(windowManager, id);
        if (preBoundInfo == null) {
            String id2 = windowManager.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(id2));
        }

        // The cast requires windowManager to be the FrameLayout root of this layout; another view
        // type throws ClassCastException.
        return new FragmentContainerBinding3((FrameLayout) windowManager, preBoundInfo);
    }
}
