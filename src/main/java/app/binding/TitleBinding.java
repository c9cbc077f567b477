/*
 * Declares the abstract data-binding base for a title row. It holds a bindable CharSequence title
 * and typed references to a TextView, a ReplaceableTextView and the ConstraintLayout around them.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.weldaza.fma.feature.common.view.ReplaceableTextView;

public abstract class TitleBinding extends ViewDataBinding {

    @Bindable
    protected CharSequence mTitle;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final ReplaceableTextView replaceableText;
    @NonNull
    public final ConstraintLayout rootLayout;

    protected TitleBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView titleText,
            ReplaceableTextView replaceableText, ConstraintLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.replaceableText = replaceableText;
        this.rootLayout = rootLayout;
    }

    /**
     * Abstract, so a subclass decides how the title reaches the views; this type declares no
     * getter for mTitle.
     */
    public abstract void setTitle(@Nullable CharSequence title);
}
